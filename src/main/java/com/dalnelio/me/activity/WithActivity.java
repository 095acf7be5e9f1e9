/*
 * Fetches per-year gift statistics from the server and shows them in a pull-to-refresh list, one
 * card per year with its record count, total amount and a per-project breakdown. initView binds
 * the views, fillView sets up the header and the adapter and starts the first load, and
 * bindListener attaches handlers that use that adapter, so bindListener depends on fillView having
 * run first. The adapter and loadData share listStats: each load empties and refills that same
 * list and notifies the adapter rather than replacing the list. Tapping a card opens the record
 * screen with that year's model.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.recycler.RecyclerAdapter;
import com.dalnelio.framework.adapter.recycler.RecyclerViewHolder;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.StatsModel;
import com.dalnelio.me.model.WithStatsModel;
import com.dalnelio.me.view.ProjectStatsView;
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

/**
 * ------------------------------------------------------------------
 * 简要描述：随礼统计Activity
 */
public class WithActivity extends BaseActivity implements OnTabActivityResultListener {

    private SwipeRefreshLayout srl_with;
    private RecyclerView rv_with;
    private RecyclerAdapter<WithStatsModel> adapter;
    private List<WithStatsModel> listStats = new ArrayList<>();
    private View view_empty; // 空界面显示

    /**
     * Always gives two decimal places and no grouping, so 1234.5 is shown as 1234.50.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    @Override
    public void initView() {
        setContentView(R.layout.activity_with);
        srl_with = (SwipeRefreshLayout) findViewById(R.id.srl_with);
        rv_with = (RecyclerView) findViewById(R.id.rv_with);
        view_empty = findViewById(R.id.view_empty);
    }

    @Override
    public void initData() {
        srl_with.setColorSchemeResources(R.color.app_color, android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("随礼");

        Drawable drawableLeft = getResources().getDrawable(R.mipmap.ic_setting);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        tv_head_left.setCompoundDrawables(drawableLeft, null, null, null);
        tv_head_right.setVisibility(View.VISIBLE);
        tv_head_right.setText("");
        Drawable drawableRight = getResources().getDrawable(R.mipmap.ic_search);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        tv_head_right.setCompoundDrawables(null, null, drawableRight, null);

        // The adapter is given listStats itself, which is why loadData must refill this list in
        // place instead of assigning a new one.
        adapter = new RecyclerAdapter<WithStatsModel>(mContext, listStats, R.layout.item_with) {
            @Override
            public void convert(RecyclerViewHolder holder, WithStatsModel item, int position) {
                StatsModel stats = item.getStats();
                holder.setText(R.id.tv_year, MessageFormat.format("{0}年", stats.getTableName()));
                // The count is turned into a String first so MessageFormat does not apply number
                // grouping; 1200 would otherwise appear as 1,200.
                holder.setText(R.id.tv_total_count, MessageFormat.format("共{0}笔", String.valueOf(stats.getTotalCount())));
                holder.setText(R.id.tv_total_money, MessageFormat.format("总金额￥{0}", df.format(stats.getTotalMoney())));
                ProjectStatsView statsView = holder.getView(R.id.view_project_stats);
                // The year's per-project figures are passed whole to the custom view inside the
                // card.
                statsView.setData(item.getProjectStats());
            }
        };
        rv_with.setHasFixedSize(true);
        // A grid with a span count of 1 lays the cards out as a single column.
        rv_with.setLayoutManager(new GridLayoutManager(mContext, 1));
        rv_with.setAdapter(adapter);
        loadData();
    }

    @Override
    public void bindListener() {
        // The cast assumes this activity runs inside a MainActivity, whose drawer the left header
        // button opens.
        tv_head_left.setOnClickListener(view -> ((MainActivity) getParent()).openDrawer());
        srl_with.setOnRefreshListener(() -> loadData());
        adapter.setOnItemClickListener((view, position) -> {
            // The click position indexes listStats directly, so it lines up with the adapter only
            // while both use the same list.
            WithStatsModel stats = listStats.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("with_record_stats", stats);
            UIHelper.startActivity(mContext, WithRecordActivity.class, bundle);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_with:
                UIHelper.startActivity(mContext, WithCeremonyAddActivity.class);
                break;
            case R.id.tv_head_right:
                // The search screen is started with the host's search request code.
                UIHelper.startActivityForResult(mContext, SearchActivity.class, MainActivity.SEARCH_REQUEST_CODE, null);
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // A cache expiry of 0 makes every refresh go to the server instead of reusing a cached
        // reply for the same GET.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.STATS_WITH, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The spinner is turned on when the request starts; onSuccess and onFailure each
                // turn it off.
                srl_with.setRefreshing(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    srl_with.setRefreshing(false);
                    // The list is cleared before parsing, so a reply that fails to parse leaves it
                    // empty, and the catch shows it empty.
                    listStats.clear();
                    listStats.addAll(JSON.parseArray(responseInfo.result, WithStatsModel.class));
                    adapter.notifyDataSetChanged();
                    // The empty view is hidden first and shown again only when the reply holds no
                    // years.
                    view_empty.setVisibility(View.GONE);
                    if (listStats.size() == 0) {
                        view_empty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // The notify is still needed, since listStats may already be cleared and the
                    // list must drop rows it no longer has data for.
                    adapter.notifyDataSetChanged();
                    view_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the cards already shown are kept; only the spinner stops.
                srl_with.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Runs the same reload as the swipe gesture.
        loadData();
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
