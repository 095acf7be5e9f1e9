/*
 * Shows gift-giving statistics as one tab per year, each backed by a year-filtered WithFragment.
 * When the launching intent carries "stats_year_tag", only that year is shown and no request is
 * made. Otherwise loadData asks the server for the list of years and builds the tabs from the
 * reply. Tabs are built by initTab from listYear into the list the pager adapter holds, so
 * fillView must create the adapter before loadData runs.
 */
package com.dalnelio.me.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.FragmentPagerModel;
import com.dalnelio.framework.adapter.SampleFragmentPagerAdapter;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.widget.viewpagerindicator.SimpleViewPagerIndicator;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.fragment.WithFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class WithStatsActivity extends BaseActivity {

    private static final String TAG = WithStatsActivity.class.getSimpleName();

    private ViewPager view_pager;
    private SimpleViewPagerIndicator line_tab_indicator;
    private List<FragmentPagerModel> listFragmentPager;//tab列表数据源
    private SampleFragmentPagerAdapter adapter;

    /**
     * 0 means no year was passed, so all years come from the server.
     */
    private int statsYear = 0;
    /**
     * Years in tab order; loadData fills it and initTab turns each entry into a page.
     */
    private List<Integer> listYear = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_with_stats);
        line_tab_indicator = ((SimpleViewPagerIndicator) this.findViewById(R.id.line_tab_indicator));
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

        String title = "随礼统计";
        // Only positive years appear in the title; otherwise the generic title stays.
        if (statsYear > 0) {
            title = MessageFormat.format("{0}年随礼统计", String.valueOf(statsYear));
        }

        tv_head_title.setText(title);

        adapter = new SampleFragmentPagerAdapter(mContext, getSupportFragmentManager(), listFragmentPager);
        view_pager.setAdapter(adapter);
        view_pager.setOffscreenPageLimit(0);

        loadData();
    }

    private void loadData() {

        listYear.clear();
        // A passed-in year skips the network and shows a single tab for it.
        if (statsYear != 0) {
            listYear.add(statsYear);
            initTab();
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // Cache expiry 0 makes each visit fetch the current year list instead of a cached one.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.WITH_YEAR, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在加载数据，请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Cleared again because the reply arrives later, after the list was emptied at
                    // the start of loadData.
                    listYear.clear();
                    List<Object> years = JSON.parseArray(responseInfo.result);
                    for (Object yearValue : years) {
                        // Each element is parsed from its text, so numbers and numeric strings
                        // both work; [2015, "2016"] gives tabs 2015 and 2016. A non-numeric
                        // element throws, which is logged, and no tabs are built.
                        listYear.add(Integer.parseInt(yearValue.toString()));
                    }

                    initTab();

                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                } finally {
                    // Runs whether parsing succeeds or throws, so the loading dialog is always
                    // dismissed after a reply.
                    UIHelper.hideLoading();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.e(TAG, msg);
                UIHelper.hideLoading();
            }
        });

    }

    private void initTab() {
        try {
            listFragmentPager.clear();
            for (Integer year : listYear) {
                // String.valueOf avoids MessageFormat's grouping, so 2016 shows as "2016年", not
                // "2,016年".
                String moduleName = MessageFormat.format("{0}年", String.valueOf(year));
                // An empty second argument asks the fragment for all records of that year.
                listFragmentPager.add(new FragmentPagerModel(moduleName, WithFragment.newInstance(year, "")));
            }

            adapter.notifyDataSetChanged();
            line_tab_indicator.setViewPager(view_pager);
        } catch (Exception ex) {
            MyLog.e(TAG, ex.getMessage());

        }
    }

}
