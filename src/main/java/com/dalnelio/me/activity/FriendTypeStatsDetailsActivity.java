/*
 * Lists per-friend gift totals for one friend type and year, both taken from the intent, and lets
 * the user narrow the list by friend name. fillView builds the adapter over listStats and starts
 * the first loadData. Pull-to-refresh and every edit of the filter field call loadData again. Each
 * call sends a GET with the type name, the current filter and the year, and the response refills
 * listStats in place so the adapter, which holds that same list, redraws. Tapping a row opens
 * SearchResultActivity for that friend.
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

/**
 * 随礼统计明细
 */
public class FriendTypeStatsDetailsActivity extends BaseActivity {

    /**
     * Intent extra key for the year whose statistics are listed.
     */
    public static final String STATS_YEAR_TAG = "stats_year";

    /**
     * Intent extra key for the friend type name sent as the typeName query parameter.
     */
    public static final String STATS_FRIEND_TYPE_NAME_TAG = "stats_friend_type_name";

    private ClearEditText et_filter;

    private SwipeRefreshLayout srl_stats;

    private ListView lv_stats;

    private View view_empty;

    /**
     * Shared with the adapter, so it is cleared and refilled rather than replaced; a new list
     * object would leave the adapter showing the old one.
     */
    private List<FriendStatsModel> listStats = new ArrayList<>();
    private CommonAdapter<FriendStatsModel> adapter;

    private String typeName;
    private int year;

    /**
     * Two decimal places, e.g. 12.5 formats as "12.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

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
        typeName = getIntent().getStringExtra(STATS_FRIEND_TYPE_NAME_TAG);
        // Defaults to 0 when the caller passes no year, and that 0 is then sent as the year
        // parameter.
        year = getIntent().getIntExtra(STATS_YEAR_TAG, 0);

        srl_stats.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("随礼统计明细");

        adapter = new CommonAdapter<FriendStatsModel>(mContext, listStats,
                R.layout.item_friend_type_stats_details) {
            @Override
            public void convert(ViewHolder holder, FriendStatsModel model, int position) {
                holder.setText(R.id.tv_friend_name, model.getFriendName());
                holder.setText(R.id.tv_total_count,
                        MessageFormat.format("{0}笔", String.valueOf(model.getTotalCount())));
                // E.g. a total of 12.5 is shown as "￥12.50".
                holder.setText(R.id.tv_total_money, "￥" + df.format(model.getTotalMoney()));
            }
        };
        lv_stats.setAdapter(adapter);

        // Relies on typeName and year from initData and on the adapter created just above, since
        // the response handler notifies it.
        loadData();
    }

    @Override
    public void bindListener() {
        srl_stats.setOnRefreshListener(() -> loadData());

        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                final String key = charSequence.toString();

                // Posting defers the reload until this callback has returned, so loadData reads
                // the updated text; every change starts its own request.
                new Handler().post(() -> loadData());

                // When the field becomes empty, the unfiltered list is reloaded and the keyboard
                // is also hidden.
                if (TextUtils.isEmpty(key)) {
                    //隐藏软键盘
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(et_filter.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        lv_stats.setOnItemClickListener((adapterView, view, position, id) -> {
            // position indexes listStats directly, which matches the rows because the adapter
            // draws from that same list.
            FriendStatsModel model = listStats.get(position);

            Bundle bundle = new Bundle();
            // Passes the friend's name, type and type name as strings under these literal keys.
            bundle.putString("search_result_friend_name_tag",
                    model.getFriendName());
            bundle.putString("search_result_friend_type_tag",
                    model.getFriendType());
            bundle.putString("search_result_friend_type_name_tag",
                    model.getTypeName());
            UIHelper.startActivity(mContext, SearchResultActivity.class, bundle);
        });

        lv_stats.setOnScrollListener(new SwpipeListViewOnScrollListener(srl_stats));
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The filter is captured at send time so the response handler can tell whether the field
        // has changed since.
        final String filter = et_filter.getText().toString().trim();

        HttpUtils http = new HttpUtils();
        // A zero cache expiry sends each GET to the server instead of returning a cached response
        // for the same query.
        http.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();

        // 查询参数（由RequestParams编码）
        params.addQueryStringParameter("typeName", typeName);
        params.addQueryStringParameter("friendName", filter);
        // The year is sent as text, e.g. 0 when no year was passed.
        params.addQueryStringParameter("year", String.valueOf(year));
        http.send(HttpRequest.HttpMethod.GET, URLS.STATS_FRIENDTYPE_DETAILS, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Hides the empty view at the start of each request; it shows again only
                        // if the new result is empty.
                        view_empty.setVisibility(View.GONE);
                        srl_stats.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Responses for an older filter are dropped, e.g. typing "a" then "ab"
                        // sends two requests and only the "ab" response may fill the list; the
                        // spinner is left for that response to stop.
                        if (!filter.equals(et_filter.getText().toString().trim())) return;
                        srl_stats.setRefreshing(false);

                        List<FriendStatsModel> list = JSON.parseArray(responseInfo.result,
                                FriendStatsModel.class);
                        listStats.clear();
                        listStats.addAll(list);
                        adapter.notifyDataSetChanged();

                        // An empty result leaves the list cleared and shows the empty view
                        // instead.
                        if (list.size() == 0) {
                            view_empty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure only the spinner stops, and the rows from the last successful
                        // load stay.
                        srl_stats.setRefreshing(false);
                    }
                });
    }
}
