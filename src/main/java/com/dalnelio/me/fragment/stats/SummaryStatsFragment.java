/*
 * Shows one year's summary as a pie chart and a list, with one row per category named by
 * getTableName, both backed by the shared listStats. onCreateView wires the views, the year
 * picker, refresh and the tap handlers, then starts the first load. loadData fetches the year's
 * JSON array, refills listStats and calls generateData, which colours one slice per row and saves
 * that colour on the row for the list swatch. Taps on a slice or a row go through statsClick,
 * which chooses GiftsStatsActivity or WithStatsActivity and passes the year under STATS_YEAR_TAG.
 */
package com.dalnelio.me.fragment.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.recycler.RecyclerAdapter;
import com.dalnelio.framework.adapter.recycler.RecyclerViewHolder;
import com.dalnelio.framework.utils.ColorUtils;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.GiftsStatsActivity;
import com.dalnelio.me.activity.WithStatsActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.SelectYearModel;
import com.dalnelio.me.model.StatsModel;
import com.dalnelio.me.view.SelectYearView;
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

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * 总体统计
 */
public class SummaryStatsFragment extends Fragment {
    private final static String TAG = ProjectStatsFragment.class.getSimpleName();

    /**
     * Extras key for the year passed to the activities that statsClick opens. It is public, so
     * other classes can use the same key.
     */
    public final static String STATS_YEAR_TAG = "stats_year_tag";

    /**
     * Backs both the adapter and the slices, in the same order, so slice and row positions index
     * it alike.
     */
    private List<StatsModel> listStats = new ArrayList<>();

    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout srl_stats;
    private PieChartView chart;//饼图
    private RecyclerView rv_summary_stats;
    private PieChartData data;
    private RecyclerAdapter<StatsModel> adapter;
    private SelectYearView syv_year;
    private TextView tv_tips;
    private ScrollView sv_wrap;
    private View view_empty;

    private boolean hasLabels = true;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = false;
    private boolean hasLabelForSelected = false;

    /**
     * Row money always shows two decimals, e.g. 800 becomes "800.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    /**
     * The year value 0 is sent as year=0 until the picker reports another year.
     */
    private SelectYearModel yearModel = new SelectYearModel(0);

    public static SummaryStatsFragment newInstance() {
        return new SummaryStatsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_summary_stats, container, false);

        srl_stats = (SwipeRefreshLayout) view.findViewById(R.id.srl_stats);
        layoutManager = new LinearLayoutManager(getActivity());
        sv_wrap = (ScrollView) view.findViewById(R.id.sv_wrap);
        syv_year = (SelectYearView) view.findViewById(R.id.syv_year);
        chart = (PieChartView) view.findViewById(R.id.chart);
        rv_summary_stats = (RecyclerView) view.findViewById(R.id.rv_summary_stats);
        view_empty = view.findViewById(R.id.view_empty);
        tv_tips = (TextView) view_empty.findViewById(R.id.tv_tips);
        tv_tips.setText("当前年份暂无收/随汇总数据");

        srl_stats.setColorSchemeResources(
                R.color.app_color,
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // Reads the colour that generateData stored, so generateData must run before
        // notifyDataSetChanged for the swatches to match the slices.
        adapter = new RecyclerAdapter<StatsModel>(getActivity(), listStats, R.layout.item_summary_stats) {
            @Override
            public void convert(RecyclerViewHolder holder, StatsModel item, int position) {
                holder.getView(R.id.view_color).setBackgroundColor(ColorUtils.darkenColor(item.getColor()));
                holder.setText(R.id.tv_category_name, item.getTableName());
                // String.valueOf avoids grouping separators, e.g. 1500 becomes "1500笔".
                holder.setText(R.id.tv_total_count, MessageFormat.format("{0}笔", String.valueOf(item.getTotalCount())));
                holder.setText(R.id.tv_total_money, MessageFormat.format("￥{0}", df.format(item.getTotalMoney())));
            }
        };
        rv_summary_stats.setLayoutManager(layoutManager);
        rv_summary_stats.setAdapter(adapter);

        syv_year.setSelectYearListener(year -> {
            // Re-picking the shown year does not refetch; pull-to-refresh reloads it.
            if (year.getValue() == yearModel.getValue()) return;
            yearModel = year;
            loadData();
        });

        rv_summary_stats.setFocusable(false);

        srl_stats.setOnRefreshListener(() -> {
            loadData();
        });

        /**
         * 添加饼形图的点击事件
         */
        chart.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int position, SliceValue value) {
                // Before any rows arrive, a touch does nothing instead of indexing an empty list.
                if (listStats.size() == 0) return;
                statsClick(listStats.get(position));
            }

            @Override
            public void onValueDeselected() {

            }
        });

        adapter.setOnItemClickListener((itemView, position) -> {
            if (listStats.size() == 0) return;
            statsClick(listStats.get(position));
        });

        // Starts the first load once every view the callbacks touch is bound.
        loadData();

        return view;
    }

    /**
     * 获取解析数据
     */
    private void loadData() {
        HttpUtils httpUtils = new HttpUtils();
        // Expiry 0 keeps a repeated GET from being answered with a cached response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        // With year 2016 this gives "<STATS_SUMMARY>?year=2016". String.valueOf prevents "2,016".
        String url = MessageFormat.format("{0}?year={1}", URLS.STATS_SUMMARY, String.valueOf(yearModel.getValue()));
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                view_empty.setVisibility(View.GONE);
                // Each load starts with the chart shown and the empty view hidden; onSuccess hides
                // the chart again when the year has no records.
                chart.setVisibility(View.VISIBLE);
                srl_stats.setRefreshing(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The list is cleared before parsing, so if parsing throws, the list stays
                    // empty while the catch shows the empty view.
                    listStats.clear();
                    List<StatsModel> list = JSON.parseArray(responseInfo.result, StatsModel.class);
                    listStats.addAll(list);
                    generateData();
                    adapter.notifyDataSetChanged();
                    sv_wrap.smoothScrollTo(0, 0);
                    // The year counts as empty when the first two rows hold no records between
                    // them. Counts 0 and 0 show the empty view, while 3 and 0 keep the chart. With
                    // fewer than two rows, get throws and the catch shows the empty view.
                    if (listStats.get(0).getTotalCount() + listStats.get(1).getTotalCount() == 0) {
                        view_empty.setVisibility(View.VISIBLE);
                        chart.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    view_empty.setVisibility(View.VISIBLE);
                    chart.setVisibility(View.GONE);
                    MyLog.e(TAG, e.getMessage());
                } finally {
                    srl_stats.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only stops the spinner, leaving the previous rows and chart in
                // place.
                srl_stats.setRefreshing(false);
            }
        });
    }

    /**
     * 生成饼形图
     */
    private void generateData() {
        List<SliceValue> values = new ArrayList<>();
        for (StatsModel stats : listStats) {
            // The colour is saved on the row so its list swatch uses the same colour as its slice.
            int color = ColorUtils.nextColor();
            SliceValue sliceValue = new SliceValue(stats.getTotalMoney(), color);
            // For example, 收礼 with 1200.5 across 3 records reads "收礼:1,200.5,共3笔" in an English
            // locale, since MessageFormat groups both numbers.
            sliceValue.setLabel(MessageFormat.format("{0}:{1},共{2}笔", stats.getTableName(), stats.getTotalMoney(), stats.getTotalCount()));//格式化数据显示的文字
            values.add(sliceValue);
            stats.setColor(color);
        }

        // A new PieChartData replaces the old one on every load, and startDataAnimation animates
        // to the new values.
        data = new PieChartData(values);
        data.setHasLabels(hasLabels);//文字
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);//是否以箭头的方向在外侧显示文字
        data.setHasCenterCircle(hasCenterCircle);//饼形图是否以圆心显示

        chart.setPieChartData(data);
        chart.startDataAnimation();
    }

    /**
     * Opens GiftsStatsActivity only for the 收礼 row when it has at least one record. Every other
     * row, including 收礼 with zero records, opens WithStatsActivity. Both receive the selected year
     * under STATS_YEAR_TAG.
     */
    private void statsClick(StatsModel statsModel) {
        if (listStats.size() == 0) return;
        Bundle bundle = new Bundle();
        bundle.putInt(STATS_YEAR_TAG, yearModel.getValue());
        if (statsModel.getTableName().equals("收礼") && statsModel.getTotalCount() > 0) {
            UIHelper.startActivity(getActivity(), GiftsStatsActivity.class, bundle);
        } else {
            UIHelper.startActivity(getActivity(), WithStatsActivity.class, bundle);
        }
    }
}
