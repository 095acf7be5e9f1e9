/*
 * Shows one year's per-project totals as a pie chart and a list, both built from the shared
 * listStats. onCreateView wires the views, the year picker, pull-to-refresh and the slice and row
 * taps, then starts the first load. loadData fetches the year's rows as JSON, replaces listStats
 * and calls generateData, which makes one slice per row and stores each slice's colour on its row
 * so the list swatch matches it. A tap on a slice or a row opens ProjectStatsDetailsActivity with
 * the selected year and that project's name.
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
import com.dalnelio.me.activity.ProjectStatsDetailsActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.ProjectStatsModel;
import com.dalnelio.me.model.SelectYearModel;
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
 * 项目统计
 */
public class ProjectStatsFragment extends Fragment {
    private final static String TAG = ProjectStatsFragment.class.getSimpleName();

    /**
     * Backs the adapter and the pie slices. Slice i and row i are the same entry, so a slice
     * position indexes this list directly.
     */
    private List<ProjectStatsModel> listStats = new ArrayList<>();

    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout srl_stats;
    private PieChartView chart;//饼图
    private RecyclerView rv_stats;
    private PieChartData data;
    private RecyclerAdapter<ProjectStatsModel> adapter;
    private SelectYearView syv_year;
    private TextView tv_tips;
    private ScrollView sv_wrap;
    private View view_empty;

    /**
     * These settings are copied into each new PieChartData by generateData.
     */
    private boolean hasLabels = true;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = false;
    private boolean hasLabelForSelected = false;

    /**
     * Row money always shows two decimals, e.g. 1234.5 becomes "1234.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    /**
     * The year value 0 is sent as year=0 until the picker reports a different year.
     */
    private SelectYearModel yearModel = new SelectYearModel(0);

    public static ProjectStatsFragment newInstance() {
        return new ProjectStatsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutManager = new LinearLayoutManager(getActivity());

        View view = inflater.inflate(R.layout.fragment_project_stats, container, false);

        srl_stats = (SwipeRefreshLayout) view.findViewById(R.id.srl_stats);
        sv_wrap = (ScrollView) view.findViewById(R.id.sv_wrap);
        syv_year = (SelectYearView) view.findViewById(R.id.syv_year);
        chart = (PieChartView) view.findViewById(R.id.chart);
        rv_stats = (RecyclerView) view.findViewById(R.id.rv_stats);
        view_empty = view.findViewById(R.id.view_empty);
        // The empty-state view holds its own tips text, which is set here to this tab's message.
        tv_tips = (TextView) view_empty.findViewById(R.id.tv_tips);
        tv_tips.setText("当前年份暂无随礼数据");
        srl_stats.setColorSchemeResources(
                R.color.app_color,
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // The swatch colour read here is the one generateData stored on the row, so generateData
        // must run before the adapter is notified or the rows keep their previous colour.
        adapter = new RecyclerAdapter<ProjectStatsModel>(getActivity(), listStats, R.layout.item_project_stats) {
            @Override
            public void convert(RecyclerViewHolder holder, ProjectStatsModel item, int position) {
                holder.getView(R.id.view_color).setBackgroundColor(ColorUtils.darkenColor(item.getColor()));
                holder.setText(R.id.tv_project_name, item.getProjectName());
                // String.valueOf keeps MessageFormat from adding grouping separators, e.g. 1500
                // shows as "1500笔".
                holder.setText(R.id.tv_total_count, MessageFormat.format("{0}笔", String.valueOf(item.getTotalCount())));
                holder.setText(R.id.tv_total_money, MessageFormat.format("￥{0}", df.format(item.getTotalMoney())));
            }
        };
        rv_stats.setLayoutManager(layoutManager);
        rv_stats.setAdapter(adapter);

        syv_year.setSelectYearListener(year -> {
            // Picking the year already shown does not refetch; pull-to-refresh is the way to
            // reload it.
            if (year.getValue() == yearModel.getValue()) return;
            yearModel = year;
            loadData();
        });

        /**
         * 添加饼形图的点击事件
         */
        chart.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int position, SliceValue value) {
                // The list is empty until rows arrive, so a touch before then is ignored rather
                // than indexing an empty list.
                if (listStats.size() == 0) return;
                // Slices are built in list order, so the slice position is also the row index.
                ProjectStatsModel stats = listStats.get(position);
                Bundle bundle = new Bundle();
                // Uses the same extras keys as the row click below, so both paths open the same
                // details.
                bundle.putInt("stats_year", yearModel.getValue());
                bundle.putString("stats_project_name", stats.getProjectName());
                UIHelper.startActivity(getActivity(), ProjectStatsDetailsActivity.class, bundle);
            }

            @Override
            public void onValueDeselected() {

            }
        });

        rv_stats.setFocusable(false);

        adapter.setOnItemClickListener((itemView, position) -> {
            ProjectStatsModel stats = listStats.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("stats_year", yearModel.getValue());
            bundle.putString("stats_project_name", stats.getProjectName());
            UIHelper.startActivity(getActivity(), ProjectStatsDetailsActivity.class, bundle);
        });

        // Pull-to-refresh reloads the year currently held in yearModel.
        srl_stats.setOnRefreshListener(() -> {
            loadData();
        });

        // The first load starts only after the views are bound, because its callbacks update them.
        loadData();

        return view;
    }

    /**
     * 获取解析数据
     */
    private void loadData() {
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of 0 means a repeated GET for the same year goes to the network instead
        // of reusing a cached response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        // With year 2016 this gives "<STATS_PROJECT>?year=2016". String.valueOf stops
        // MessageFormat from writing the year as "2,016".
        String url = MessageFormat.format("{0}?year={1}", URLS.STATS_PROJECT, String.valueOf(yearModel.getValue()));
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The spinner started here is stopped in the finally block of onSuccess or in
                // onFailure.
                view_empty.setVisibility(View.GONE);
                srl_stats.setRefreshing(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // fastjson maps the array to models. A malformed body throws before the list
                    // changes, and the catch then shows the empty view.
                    List<ProjectStatsModel> list = JSON.parseArray(responseInfo.result, ProjectStatsModel.class);
                    // The old rows go only when new ones arrive, so overlapping loads do not add up
                    // and a row tapped during a reload or after a failed one is still in the list.
                    listStats.clear();
                    listStats.addAll(list);
                    // This runs before notifyDataSetChanged so the rows bind with the colours
                    // assigned in this pass.
                    generateData();
                    adapter.notifyDataSetChanged();
                    // Scrolls the wrapping ScrollView back to the top so the chart is in view
                    // after new rows arrive.
                    sv_wrap.smoothScrollTo(0, 0);
                    chart.setVisibility(View.VISIBLE);
                    // An empty array still clears the list and the chart data; the chart is then
                    // swapped for the empty view.
                    if (list.size() == 0) {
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
                // A network failure only stops the spinner. The previous rows, chart and
                // visibility stay as they were.
                srl_stats.setRefreshing(false);
            }
        });
    }

    /**
     * 生成饼形图
     */
    private void generateData() {
        List<SliceValue> values = new ArrayList<>();
        for (ProjectStatsModel stats : listStats) {
            // Each row takes the next colour from ColorUtils and keeps it through setColor, which
            // the adapter reads for the swatch.
            int color = ColorUtils.nextColor();
            SliceValue sliceValue = new SliceValue(stats.getTotalMoney(), color);
            // The money in the label uses MessageFormat's locale number format rather than df. For
            // example, project "A" with 1234.5 reads "A:1,234.5" in an English locale.
            sliceValue.setLabel(MessageFormat.format("{0}:{1}", stats.getProjectName(), stats.getTotalMoney()));//格式化数据显示的文字
            values.add(sliceValue);
            stats.setColor(color);
        }

        // Each load replaces the chart data with a new PieChartData, and startDataAnimation
        // animates the chart toward the new slice values.
        data = new PieChartData(values);
        data.setHasLabels(hasLabels);//文字
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);//是否以箭头的方向在外侧显示文字
        data.setHasCenterCircle(hasCenterCircle);//饼形图是否以圆心显示

        chart.setPieChartData(data);
        chart.startDataAnimation();
    }
}
