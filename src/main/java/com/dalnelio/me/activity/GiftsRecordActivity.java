/*
 * Shows one gift book's received-gift records as pager tabs: an 全部 tab followed by one tab per
 * relationship type, each a GiftsFragment given the book id and a type name. The book and its
 * per-type counts and totals arrive in the intent as a BookStatsModel. initData unpacks them, and
 * fillView builds the adapter and the first set of tabs. The header plus icon opens
 * GiftsAddActivity, and when an add or edit returns RESULT_OK, loadData refetches the per-type
 * stats and initTab rebuilds the tabs. initData uses views found in initView, and initTab needs
 * the adapter created in fillView, so those steps must run in that order.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalnelio.database.domain.AccountBook;
import com.dalnelio.framework.adapter.FragmentPagerModel;
import com.dalnelio.framework.adapter.SampleFragmentPagerAdapter;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.widget.viewpagerindicator.SimpleViewPagerIndicator;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.fragment.GiftsFragment;
import com.dalnelio.me.model.BookModel;
import com.dalnelio.me.model.BookStatsModel;
import com.dalnelio.me.model.StatsModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class GiftsRecordActivity extends BaseActivity {
    /**
     * Public and equal to 2; a RESULT_OK result carrying this code reloads the stats exactly as an
     * add does.
     */
    public static final int GIFTS_EDIT_REQUEST_CODE = 2;
    private static final String TAG = GiftsRecordActivity.class.getSimpleName();
    private final int GIFTS_ADD_REQUEST_CODE = 1;
    public static final String GIFTS_RECORD_BOOK_TAG = "gifts_record_book";
    //标签Pager
    private SimpleViewPagerIndicator line_tab_indicator;
    private ViewPager view_pager;
    private SampleFragmentPagerAdapter adapter;
    private List<FragmentPagerModel> listFragmentPager;
    private GiftsFragment firstFragment;
    private BookStatsModel bookStatsModel;
    /**
     * Per-type stats that drive every tab after the first; it is replaced in initData and refilled
     * by loadData.
     */
    private List<StatsModel> listStats = new ArrayList<StatsModel>();
    /**
     * Formats money with two decimals and no grouping separators, e.g. 1500 becomes 1500.00 and
     * 1234.5 becomes 1234.50.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private BookModel book;

    @Override
    public void initView() {
        setContentView(R.layout.activity_gifts_record);
        line_tab_indicator = (SimpleViewPagerIndicator) findViewById(R.id.line_tab_indicator);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void initData() {
        // Required extra: the next lines take both book and listStats from it, so the opener must
        // supply it under GIFTS_RECORD_BOOK_TAG.
        bookStatsModel = (BookStatsModel) getIntent().getSerializableExtra(GIFTS_RECORD_BOOK_TAG);
        line_tab_indicator.setSelectedColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setIndicatorColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setBackgroundColor(Color.WHITE);
        listFragmentPager = new ArrayList<>();
        book = bookStatsModel.getBook();
        listStats = bookStatsModel.getFriendTypeStats();
        // Kept in a field so every rebuild of the tabs reuses this same 全部 fragment, which is
        // created with an empty type name.
        firstFragment = GiftsFragment.newInstance(book.getBookId(), "");
    }

    @Override
    public void fillView() {
        String title = MessageFormat.format("【{0}】收礼明细", book.getBookName());
        tv_head_title.setText(title);
        tv_head_right.setVisibility(View.VISIBLE);
        // The text is emptied so the right header shows only the plus icon set below.
        tv_head_right.setText("");
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.ic_plus);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would not appear.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        tv_head_right.setCompoundDrawables(null, null, rightDrawable, null);
        // The adapter is built over listFragmentPager itself, so initTab edits that list and then
        // calls notifyDataSetChanged.
        adapter = new SampleFragmentPagerAdapter(mContext, getSupportFragmentManager(), listFragmentPager);
        view_pager.setAdapter(adapter);
        view_pager.setOffscreenPageLimit(0);
        initTab();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_right:
                // GiftsAddActivity receives the book as an AccountBook built from the BookModel's
                // id, name and date, under the key gifts_add_book.
                AccountBook accountBook = new AccountBook(book.getBookId(), book.getBookName(), book.getBookDate());
                Bundle bundle = new Bundle();
                bundle.putSerializable("gifts_add_book", accountBook);
                UIHelper.startActivityForResult(mContext, GiftsAddActivity.class, GIFTS_ADD_REQUEST_CODE, bundle);
                break;
        }
    }

    /**
     * 获取分类统计
     */
    private void loadData() {
        // Requests the per-type stats for this book only, e.g. STATS_GIFTS?bookId=<id>.
        String urlstr = MessageFormat.format("{0}?bookId={1}", URLS.STATS_GIFTS, book.getBookId());
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // A zero cache expiry keeps a GET repeated after an add or edit from being answered out of
        // the xUtils HTTP cache.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, urlstr, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UIHelper.showLoading(mContext, "");
                    }

                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // The list is cleared before parsing, so a parse failure leaves it
                            // empty, and the tabs are rebuilt from it. hideLoading sits in finally
                            // so the dialog closes on every outcome.
                            listStats.clear();
                            List<StatsModel> list = JSON.parseArray(responseInfo.result, StatsModel.class);
                            listStats.addAll(list);
                            initTab();
                        } catch (Exception ex) {
                            // listStats was cleared before the parse, so this rebuild leaves only
                            // the 全部 tab.
                            MyLog.e(TAG, ex.getMessage());
                            initTab();
                        } finally {
                            UIHelper.hideLoading();
                        }
                    }

                    public void onFailure(HttpException error, String msg) {
                        // On a network failure the stats list and the tabs stay as they were.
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
            // The list is rebuilt from scratch on every call, so repeated loads never duplicate
            // tabs.
            listFragmentPager.clear();
            listFragmentPager.add(0, new FragmentPagerModel("全部", firstFragment));
            // A stat named 同事 with 3 records totalling 1500 gets the label 同事（3）<br/>共:1500.00, a
            // stat named 全部 keeps its bare name, and entries with an empty name get no tab.
            for (StatsModel m : listStats) {
                String chartName = m.getTableName();
                if (TextUtils.isEmpty(chartName)) {
                    continue;
                }
                if (!m.getTableName().equals("全部")) {
                    // The count goes through String.valueOf because MessageFormat would otherwise
                    // group a number's digits, turning 1200 into 1,200.
                    chartName = MessageFormat.format("{0}（{1}）<br/>共:{2}", chartName, String.valueOf(m.getTotalCount()), df.format(m.getTotalMoney()));
                }
                // Each type tab gets a new GiftsFragment for this book, given the raw type name
                // rather than the decorated label.
                listFragmentPager.add(new FragmentPagerModel(chartName, GiftsFragment.newInstance(book.getBookId(), m.getTableName())));
            }
            adapter.notifyDataSetChanged();
            // The indicator is bound to the pager again after each rebuild so it works from the
            // updated adapter.
            line_tab_indicator.setViewPager(view_pager);
        } catch (Exception ex) {
            MyLog.e(TAG, ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onRefresh() {
        //加载数据
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child activity changes nothing here.
        if (resultCode != RESULT_OK)//-1 == RESULT_OK
        {
            return;
        }
        // Both an add and an edit refetch the per-type stats, because either can change a type's
        // count and total.
        switch (requestCode) {
            case GIFTS_ADD_REQUEST_CODE:
                onRefresh();
                break;
            case GIFTS_EDIT_REQUEST_CODE:
                onRefresh();
                break;
        }
    }
}
