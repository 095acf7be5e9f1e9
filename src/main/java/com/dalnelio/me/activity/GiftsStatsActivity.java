/*
 * Shows received-gift records for a year as one pager tab per gift book. The year comes from the
 * stats_year_tag extra and is 0 when that extra is absent. fillView sets the title, attaches the
 * adapter over listFragmentPager and starts loadData. loadData fetches the book list for that year
 * into listBook, and initTab turns each book into a tab labelled with its name and date and
 * holding a GiftsFragment for that book.
 */
package com.dalnelio.me.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.FragmentPagerModel;
import com.dalnelio.framework.adapter.SampleFragmentPagerAdapter;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.widget.viewpagerindicator.SimpleViewPagerIndicator;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.fragment.GiftsFragment;
import com.dalnelio.me.model.BookModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 收礼统计
 * Stats Activity:收礼统计
 */
public class GiftsStatsActivity extends BaseActivity {
    private static final String TAG = GiftsStatsActivity.class.getSimpleName();
    //标签Pager
    private SimpleViewPagerIndicator line_tab_indicator;
    private ViewPager view_pager;
    private SampleFragmentPagerAdapter adapter;
    private List<FragmentPagerModel> listFragmentPager;
    /**
     * 0 means no year was passed; the title then omits the year, but the request still sends it.
     */
    private int statsYear = 0;
    private List<BookModel> listBook = new ArrayList<BookModel>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_gifts_stats);
        line_tab_indicator = (SimpleViewPagerIndicator) findViewById(R.id.line_tab_indicator);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void initData() {
        statsYear = getIntent().getIntExtra("stats_year_tag", 0);
        line_tab_indicator.setSelectedColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setIndicatorColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setBackgroundColor(Color.WHITE);
        listFragmentPager = new ArrayList<>();
    }

    @Override
    public void fillView() {
        String title = "收礼统计";
        if (statsYear > 0) {
            // For 2023 this gives 2023年收礼统计; String.valueOf keeps MessageFormat from grouping the
            // digits into 2,023.
            title = MessageFormat.format("{0}年收礼统计", String.valueOf(statsYear));
        }
        tv_head_title.setText(title);
        adapter = new SampleFragmentPagerAdapter(mContext, getSupportFragmentManager(), listFragmentPager);
        view_pager.setAdapter(adapter);
        view_pager.setOffscreenPageLimit(0);
        // Tabs exist only after this request succeeds; until then the pager shows an adapter with
        // no pages.
        loadData();
    }

    /**
     * 获取礼簿
     */
    private void loadData() {
        // The year is a path segment, e.g. BOOK_LIST/2023, or BOOK_LIST/0 when no year was passed.
        String urlstr = MessageFormat.format("{0}/{1}", URLS.BOOK_LIST, String.valueOf(statsYear));
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // A zero cache expiry makes every open fetch the book list from the server rather than the
        // xUtils HTTP cache.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, urlstr, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UIHelper.showLoading(mContext, "正在加载数据，请稍等...");
                    }

                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // If parsing throws after this clear, initTab is not called, so the
                            // pager keeps its previous tabs while listBook is empty; finally still
                            // hides the dialog.
                            listBook.clear();
                            List<BookModel> list = JSON.parseArray(responseInfo.result, BookModel.class);
                            listBook.addAll(list);
                            initTab();
                        } catch (Exception ex) {
                        } finally {
                            UIHelper.hideLoading();
                        }
                    }

                    public void onFailure(HttpException error, String msg) {
                        MyLog.e(TAG, msg);
                        UIHelper.hideLoading();
                    }
                });
    }

    /**
     * 添加Tab
     */
    private void initTab() {
        try {
            listFragmentPager.clear();
            for (BookModel m : listBook) {
                // The label is the book name, a <br/> break, then the book date as formatted by
                // DateHelper.getYYYYMMDD.
                String chartName = MessageFormat.format("{0}<br/>{1}", m.getBookName(), DateHelper.getYYYYMMDD(m.getBookDate()));
                // Each tab gets its own GiftsFragment for that book with an empty type name, the
                // same arguments the 全部 tab uses in GiftsRecordActivity.
                listFragmentPager.add(new FragmentPagerModel(chartName, GiftsFragment.newInstance(m.getBookId(), "")));
            }
            // The adapter is built over listFragmentPager, so this notify picks up the rebuilt
            // list; binding the indicator afterwards makes it work from the new pages.
            adapter.notifyDataSetChanged();
            line_tab_indicator.setViewPager(view_pager);
        } catch (Exception ex) {
            MyLog.e(TAG, ex.getMessage());
        }
    }
}
