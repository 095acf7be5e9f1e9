/*
 * Shows one year's gift-giving records in swipeable tabs. Tab one is "全部", followed by one tab per
 * project category. initData reads the year's WithStatsModel from the launching intent and takes
 * the per-project totals from it. fillView sets the header, attaches the pager adapter and builds
 * the tabs from those totals. After an add or edit screen returns RESULT_OK, loadData fetches
 * fresh totals for the year from the server. It then refills listStats in place and rebuilds the
 * tabs.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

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
import com.dalnelio.me.model.StatsModel;
import com.dalnelio.me.model.WithStatsModel;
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

public class WithRecordActivity extends BaseActivity {

    private static final String TAG = "GiftsRecordActivity";
    /**
     * Intent extra key; the launching intent must carry a Serializable WithStatsModel under it,
     * because initData reads it without a null check.
     */
    public static final String WITH_RECORD_STATS_TAG = "with_record_stats";

    /**
     * Public so code outside this activity can start an edit screen with it; onActivityResult
     * refreshes for this code as well.
     */
    public static final int WITH_EDIT_REQUEST_CODE = 2;

    /**
     * Created once in initData and reused as the "全部" tab every time initTab rebuilds the list.
     */
    private WithFragment firstFragment;//第一个fragment
    private ViewPager view_pager;
    private SimpleViewPagerIndicator line_tab_indicator;
    /**
     * Shared with the pager adapter, which fillView builds over this same list; initTab clears and
     * refills it, then notifies the adapter.
     */
    private List<FragmentPagerModel> listFragmentPager;//tab列表数据源
    private SampleFragmentPagerAdapter adapter;

    private WithStatsModel withStatsModel;
    private List<StatsModel> listStats;

    private final int WITH_ADD_REQUEST_CODE = 1;
    private int year;

    /**
     * Two fixed decimals for the money shown in tab titles, e.g. 1200 becomes "1200.00".
     */
    private DecimalFormat df;

    public WithRecordActivity() {
        listStats = new ArrayList<>();
        df = new DecimalFormat("0.00");
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_with_record);
        line_tab_indicator = ((SimpleViewPagerIndicator) this.findViewById(R.id.line_tab_indicator));
        view_pager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    public void initData() {
        withStatsModel = (WithStatsModel) this.getIntent().getSerializableExtra(WITH_RECORD_STATS_TAG);
        // The overall stats' table name must be a plain decimal year such as "2016"; any other
        // text makes parseInt throw.
        year = Integer.parseInt(withStatsModel.getStats().getTableName());
        // listStats now refers to the model's own list, so the later clear and addAll in loadData
        // change that list.
        listStats = withStatsModel.getProjectStats();

        line_tab_indicator.setSelectedColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setIndicatorColor(getResources().getColor(R.color.app_color));
        line_tab_indicator.setBackgroundColor(Color.WHITE);

        listFragmentPager = new ArrayList<>();

        // An empty table name gives the fragment for the whole year rather than a single project.
        firstFragment = WithFragment.newInstance(year, "");
    }

    @Override
    public void fillView() {
        // String.valueOf keeps MessageFormat from grouping the year, which would show 2016 as
        // "2,016".
        tv_head_title.setText(MessageFormat.format("{0}年随礼明细", String.valueOf(year)));
        tv_head_right.setVisibility(View.VISIBLE);
        tv_head_right.setText("");
        Drawable drawable_right = getResources().getDrawable(R.mipmap.ic_plus);
        drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(), drawable_right.getMinimumHeight());
        tv_head_right.setCompoundDrawables(null, null, drawable_right, null);

        // Must be created before initTab runs, because initTab calls notifyDataSetChanged on it.
        adapter = new SampleFragmentPagerAdapter(mContext, getSupportFragmentManager(), listFragmentPager);
        view_pager.setAdapter(adapter);
        view_pager.setCurrentItem(0);
        view_pager.setOffscreenPageLimit(0);

        initTab();
    }


    @Override
    public void bindListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_right:
                // Opens the add screen; its RESULT_OK comes back through onActivityResult with
                // WITH_ADD_REQUEST_CODE.
                UIHelper.startActivityForResult(mContext, WithCeremonyAddActivity.class, WITH_ADD_REQUEST_CODE, null);
                break;
        }
    }

    private void loadData() {

        // For year 2016 this gives the STATS_WITH address plus "?year=2016".
        String url = MessageFormat.format("{0}?year={1}", URLS.STATS_WITH, String.valueOf(year));

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // Cache expiry 0 means a refresh after adding or editing gets fresh totals rather than a
        // cached response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    listStats.clear();
                    listStats.addAll(JSON.parseArray(responseInfo.result, StatsModel.class));
                    initTab();

                } catch (Exception e) {
                } finally {
                    // Hiding in finally dismisses the loading dialog even when parsing or tab
                    // building throws.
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
            for (StatsModel stats : listStats) {
                String moduleName = stats.getTableName();
                if (!stats.getTableName().equals("全部")) {
                    // Category tabs show name, record count and total on two lines. For example,
                    // count 3 and money 1200 give "name（3）<br/>共:1200.00". A stats entry named
                    // "全部" keeps its bare name.
                    moduleName = MessageFormat.format("{0}（{1}）<br/>共:{2}", moduleName, String.valueOf(stats.getTotalCount()), df.format(stats.getTotalMoney()));
                }

                // Each category gets a new fragment filtered by its raw table name, not by the
                // decorated title.
                listFragmentPager.add(new FragmentPagerModel(moduleName, WithFragment.newInstance(year, stats.getTableName())));
            }

            //第一个tab
            listFragmentPager.add(0, new FragmentPagerModel("全部", firstFragment));

            adapter.notifyDataSetChanged();
            // Rebinding the indicator after the adapter changes makes it redraw its tabs from the
            // new page list.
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
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the tabs as they are.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case WITH_ADD_REQUEST_CODE:
                //添加随礼记录
                onRefresh();
                break;
            case WITH_EDIT_REQUEST_CODE:
                //编辑随礼记录
                onRefresh();
                break;
        }
    }
}
