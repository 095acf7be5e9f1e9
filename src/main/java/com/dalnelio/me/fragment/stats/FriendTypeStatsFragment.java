/*
 * Shows yearly totals per friend type as a pie chart and as a list, and both read one shared list.
 * First showing the view, pulling to refresh and picking a different year all call loadData.
 * loadData fetches rows for the current yearModel, refills listStats and calls generateData to
 * rebuild the chart. generateData stores each slice's color on its row so the list swatches match
 * the slices, so it must run before the adapter is notified. Tapping a slice or a list row opens
 * the details screen with the chosen year and type name.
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
import com.dalnelio.me.activity.FriendTypeStatsDetailsActivity;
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
 * 好友分类统计
 */
public class FriendTypeStatsFragment extends Fragment {
    private static final String TAG = FriendTypeStatsFragment.class.getSimpleName();

    private SwipeRefreshLayout srl_stats;
    private ScrollView sv_wrap;
    private SelectYearView syv_year;
    private PieChartView chart;
    /**
     * A new object is built on every generateData call and handed to the chart; this field only
     * keeps the latest one.
     */
    private PieChartData data;
    private RecyclerView rv_friend_type_stats;
    private TextView tv_tips;
    private View view_empty;

    private LinearLayoutManager layoutManager;
    private RecyclerAdapter<StatsModel> adapter;
    /**
     * The same list object is given to the adapter, read by both click listeners and walked by
     * generateData. It is therefore changed in place and never reassigned.
     */
    private List<StatsModel> listStats = new ArrayList<>();

    /**
     * These display flags are copied into each new PieChartData: labels are drawn on the slices
     * rather than outside them, for every slice rather than only the selected one, and with no
     * center hole.
     */
    private boolean hasLabels = true;
    private boolean hasLabelsOutside = false;
    private boolean hasCenterCircle = false;
    private boolean hasLabelForSelected = false;

    /**
     * Money is shown with exactly two decimals, so 1234.5 becomes 1234.50.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Replaced only when the year view reports a different value; loadData and both click
     * listeners read its value.
     */
    private SelectYearModel yearModel = new SelectYearModel(0);

    public static FriendTypeStatsFragment newInstance() {
        return new FriendTypeStatsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutManager = new LinearLayoutManager(getActivity());
        View view = inflater.inflate(R.layout.fragment_friend_type_stats, container, false);
        srl_stats = (SwipeRefreshLayout) view.findViewById(R.id.srl_stats);
        sv_wrap = (ScrollView) view.findViewById(R.id.sv_wrap);
        syv_year = (SelectYearView) view.findViewById(R.id.syv_year);
        chart = (PieChartView) view.findViewById(R.id.chart);
        rv_friend_type_stats = (RecyclerView) view.findViewById(R.id.rv_friend_type_stats);
        view_empty = view.findViewById(R.id.view_empty);
        tv_tips = (TextView) view_empty.findViewById(R.id.tv_tips);
        tv_tips.setText("当前年份暂无随礼统计数据");

        srl_stats.setColorSchemeResources(R.color.app_color, android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        adapter = new RecyclerAdapter<StatsModel>(getActivity(), listStats, R.layout.item_friend_type_stats) {
            @Override
            public void convert(RecyclerViewHolder holder, StatsModel m, int position) {
                // generateData has already stored the slice color on each row, so this swatch is
                // the darkened form of that row's slice color.
                holder.getView(R.id.view_color).setBackgroundColor(ColorUtils.darkenColor(m.getColor()));
                holder.setText(R.id.tv_friend_type_name, m.getTableName());
                // The count is turned into a String first because MessageFormat would group a
                // number argument, giving 1,234笔 instead of 1234笔.
                holder.setText(R.id.tv_total_count, MessageFormat.format("{0}笔", String.valueOf(m.getTotalCount())));
                holder.setText(R.id.tv_total_money, MessageFormat.format("￥{0}", df.format(m.getTotalMoney())));
            }
        };
        rv_friend_type_stats.setLayoutManager(layoutManager);
        rv_friend_type_stats.setAdapter(adapter);

        syv_year.setSelectYearListener(year -> {
            // Picking the year already in use sends no request.
            if (year.getValue() == yearModel.getValue()) return;
            yearModel = year;
            loadData();
        });

        chart.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int position, SliceValue value) {
                // Slice index position equals the listStats index because generateData adds one slice per
                // entry in list order. The guard covers a touch while the list is empty, before any
                // rows arrive.
                if (listStats.size() == 0) {
                    return;
                }
                StatsModel m = listStats.get(position);
                Bundle b = new Bundle();
                b.putInt("stats_year", yearModel.getValue());
                b.putString("stats_friend_type_name", m.getTableName());
                UIHelper.startActivity(getActivity(), FriendTypeStatsDetailsActivity.class, b);
            }

            @Override
            public void onValueDeselected() {

            }
        });

        // 禁止显示时自动滚动到底部
        rv_friend_type_stats.setFocusable(false);

        // Adapter positions map straight onto listStats with no offset, and the details screen
        // gets the same extras as a slice tap.
        adapter.setOnItemClickListener(((itemView, position) -> {
            StatsModel m = listStats.get(position);
            Bundle b = new Bundle();
            b.putInt("stats_year", yearModel.getValue());
            b.putString("stats_friend_type_name", m.getTableName());
            UIHelper.startActivity(getActivity(), FriendTypeStatsDetailsActivity.class, b);
        }));

        srl_stats.setOnRefreshListener(() -> {
            loadData();
        });
        loadData();
        return view;
    }

    /**
     * 加载分类统计数据
     */
    private void loadData() {
        HttpUtils httpUtils = new HttpUtils();
        // With cache expiry 0, each load goes to the server instead of reusing an earlier reply
        // for the same URL.
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        // The year is passed as a String for the same reason as the count: as a number,
        // MessageFormat would write 1234 as 1,234 in the query.
        String url = MessageFormat.format("{0}?year={1}", URLS.STATS_FRIEND_TYPE, String.valueOf(yearModel.getValue()));
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The empty view stays hidden while loading; only onSuccess can show it again.
                view_empty.setVisibility(View.GONE);
                srl_stats.setRefreshing(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    List<StatsModel> listResult = JSON.parseArray(responseInfo.result, StatsModel.class);
                    // The list is emptied only when new rows arrive, so overlapping loads do not add
                    // up and the adapter never shows rows the list no longer holds.
                    listStats.clear();
                    listStats.addAll(listResult);
                    // This call must come before notifyDataSetChanged, because it sets the row
                    // colors that convert reads.
                    generateData();
                    adapter.notifyDataSetChanged();
                    // After new rows arrive, the outer ScrollView returns to the top, where the
                    // chart is.
                    sv_wrap.smoothScrollTo(0, 0);
                    if (listResult.size() == 0) {
                        view_empty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Parsing happens before the clear, so a bad reply keeps the old rows and
                    // chart while still showing the empty view and logging the message.
                    view_empty.setVisibility(View.VISIBLE);
                    MyLog.e(TAG, e.getMessage());
                } finally {
                    // This runs on both paths, so the spinner stops even after an exception.
                    srl_stats.setRefreshing(false);
                }
            }


            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only stops the spinner; the rows and chart from the last
                // success stay as they were.
                srl_stats.setRefreshing(false);
            }
        });
    }

    /**
     * 生成饼图数据
     */
    private void generateData() {
        List<SliceValue> values = new ArrayList<>();
        for (StatsModel m : listStats) {
            // Colors come from ColorUtils one per row in list order, so slice i and list row i
            // share a color.
            int color = ColorUtils.nextColor();
            SliceValue sliceValue = new SliceValue(m.getTotalMoney(), color);
            // The label reads name:amount, and the amount uses MessageFormat's default number
            // style rather than df.
            sliceValue.setLabel(MessageFormat.format("{0}:{1}", m.getTableName(), m.getTotalMoney()));
            values.add(sliceValue);
            m.setColor(color);
        }

        data = new PieChartData(values);
        data.setHasLabels(hasLabels);
        data.setHasLabelsOnlyForSelected(hasLabelForSelected);
        data.setHasLabelsOutside(hasLabelsOutside);
        data.setHasCenterCircle(hasCenterCircle);
        // A fresh PieChartData replaces every old slice; an empty list gives a chart with no
        // slices.
        chart.setPieChartData(data);
        chart.startDataAnimation();
    }
}
