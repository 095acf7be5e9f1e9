/*
 * Shows, for the project and year passed in the launching intent, a per-friend list of gift
 * records with each friend's record count and money total, filterable by friend name. Every reload
 * goes through loadData, which reads the filter box and the intent values, sends a GET and
 * replaces the shared listStats that the adapter renders. The first fillView, pull-to-refresh and
 * every text change in the filter all start a reload, and a reply whose filter text no longer
 * matches the box is discarded. Tapping a row opens SearchResultActivity for that friend.
 */
package com.dalnelio.me.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.extended.SwpipeListViewOnScrollListener;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.FriendStatsModel;
import com.dalnelio.me.view.ClearEditText;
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

public class ProjectStatsDetailsActivity extends BaseActivity {
    /**
     * Intent extra keys a caller uses to pass the project name and the year; initData reads the
     * same constants back.
     */
    public static final String STATS_PROJECT_NAME_TAG = "stats_project_name";
    public static final String STATS_YEAR_TAG = "stats_year";

    private ClearEditText et_filter;
    private SwipeRefreshLayout srl_stats;
    private ListView lv_stats;
    private View view_empty;

    /**
     * Backing list shared with the adapter; it changes only in onSuccess, which then calls
     * notifyDataSetChanged, and row clicks index into it by position.
     */
    private List<FriendStatsModel> listStats = new ArrayList<FriendStatsModel>();
    private CommonAdapter<FriendStatsModel> adapter;

    private String projectName;
    private int year;

    private DecimalFormat df = new DecimalFormat("0.00");//格式化小数点，保留两位

    @Override
    public void initView() {
        setContentView(R.layout.activity_project_stats_details);

        et_filter = (ClearEditText) findViewById(R.id.et_filter);
        srl_stats = (SwipeRefreshLayout) findViewById(R.id.srl_stats);
        lv_stats = (ListView) findViewById(R.id.lv_stats);
        view_empty = findViewById(R.id.view_empty);
    }

    @Override
    public void initData() {
        projectName = getIntent().getStringExtra(STATS_PROJECT_NAME_TAG);
        // A missing year extra defaults to 0, which loadData then sends as the string "0".
        year = getIntent().getIntExtra(STATS_YEAR_TAG, 0);
        srl_stats.setColorSchemeResources(R.color.app_color, android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("随礼统计明细");
        adapter = new CommonAdapter<FriendStatsModel>(mContext, listStats, R.layout.item_project_stats_details) {
            @Override
            public void convert(ViewHolder viewHolder, FriendStatsModel item, int position) {
                viewHolder.setText(R.id.tv_friend_name, item.getFriendName());
                // The count is turned into a string before formatting so MessageFormat applies no
                // number grouping: a count of 1234 shows as 1234笔 rather than 1,234笔.
                viewHolder.setText(R.id.tv_total_count, MessageFormat.format("{0}笔",
                        String.valueOf(item.getTotalCount())));
                // Money always shows two decimals, so 12.5 becomes ￥12.50 and 1234.567 becomes
                // ￥1234.57.
                viewHolder.setText(R.id.tv_total_money, "￥" + df.format(item.getTotalMoney()));
            }
        };
        lv_stats.setAdapter(adapter);
        // The first load runs here, after the adapter is attached; it reads et_filter and
        // srl_stats, so the views found in initView must already exist.
        loadData();
    }

    @Override
    public void bindListener() {
        srl_stats.setOnRefreshListener(() -> {
            loadData();
        });

        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String tempName = charSequence.toString();
                // Each keystroke posts its own reload, so several requests can be in flight at
                // once; the stale-reply check in onSuccess keeps only the one that matches the
                // current text.
                new Handler().post(
                        () -> loadData()
                );
                //当文本清空时，强迫关闭输入法
                if (TextUtils.isEmpty(tempName)) {
                    // Clearing the box also triggers the reload above with an empty friendName, so
                    // the unfiltered list comes back while the keyboard closes.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_filter.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        lv_stats.setOnItemClickListener((parent, view, position, id) -> {
            // No header view is added to this ListView here, so the click position maps straight
            // onto listStats.
            FriendStatsModel stats = listStats.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("search_result_friend_name_tag",
                    stats.getFriendName());
            bundle.putString("search_result_friend_type_tag",
                    stats.getFriendType());
            bundle.putString("search_result_friend_type_name_tag",
                    stats.getTypeName());
            UIHelper.startActivity(mContext, SearchResultActivity.class, bundle);
        });

        lv_stats.setOnScrollListener(new SwpipeListViewOnScrollListener(srl_stats));
    }

    private void loadData() {
        // The filter is read at send time and kept for the reply check in onSuccess; surrounding
        // spaces are dropped, so " ab " and "ab" send the same query.
        String friendName = et_filter.getText().toString().trim();
        HttpUtils httpUtils = new HttpUtils();
        // A zero cache expiry keeps xUtils from answering a repeated GET from its response cache,
        // so a refresh with an unchanged query still reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        // RequestParams encodes each value, so a name with a space or "&" arrives as typed.
        params.addQueryStringParameter("projectName", projectName);
        params.addQueryStringParameter("friendName", friendName);
        params.addQueryStringParameter("year", String.valueOf(year));
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.STATS_PROJECT_DETAILS, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The empty view is hidden for the duration of every request and comes back only
                // when a successful reply has no rows; a failure leaves it hidden.
                view_empty.setVisibility(View.GONE);
                srl_stats.setRefreshing(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply for an older filter text is dropped; the reload for the current text fills
                // the list.
                if (!friendName.equals(et_filter.getText().toString().trim())) return;
                srl_stats.setRefreshing(false);
                List<FriendStatsModel> list = JSON.parseArray(responseInfo.result, FriendStatsModel.class);
                // Old rows are dropped only when new ones arrive, so overlapping reloads do not add
                // up and a failed reload keeps the rows shown.
                listStats.clear();
                listStats.addAll(list);
                adapter.notifyDataSetChanged();
                if (list.size() == 0) {
                    view_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Only the spinner is stopped; the rows already shown stay as they were and no
                // message is displayed.
                srl_stats.setRefreshing(false);
            }
        });
    }
}
