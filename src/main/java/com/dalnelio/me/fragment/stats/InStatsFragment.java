/*
 * Lists per-friend balances from the income endpoint in a paged XListView that can be filtered by
 * friend name. ListViewFragmentBase supplies the list view, adapter, empty view, tip text,
 * pageIndex, initListView, refreshListView and onError; this class assigns the views and
 * implements getData. Typing in the filter resets paging to the first page and reloads, and
 * getData then either replaces the rows or appends a page. Each row has two buttons that open the
 * gift or ceremony add screens prefilled with that friend, and tapping the row itself opens the
 * search result screen for the friend.
 */
package com.dalnelio.me.fragment.stats;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.GiftsAddActivity;
import com.dalnelio.me.activity.SearchResultActivity;
import com.dalnelio.me.activity.WithCeremonyAddActivity;
import com.dalnelio.me.base.ListViewFragmentBase;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.ExpensesStatsModel;
import com.dalnelio.me.view.ClearEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 收入统计
 */
public class InStatsFragment extends ListViewFragmentBase {

    private static final String TAG = InStatsFragment.class.getSimpleName();

    private ClearEditText et_filter;

    /**
     * Backs the adapter. getData clears and refills it in place, and the row click listener reads
     * it by index.
     */
    private List<ExpensesStatsModel> listStats = new ArrayList<>();

    /**
     * Balances are shown with exactly two decimals.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public static InStatsFragment newInstance() {
        return new InStatsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_stats, container, false);
        lv_common = (XListView) view.findViewById(R.id.lv_common);
        empty_view = view.findViewById(R.id.view_empty);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        et_filter = (ClearEditText) view.findViewById(R.id.et_filter);

        adapter = new CommonAdapter<ExpensesStatsModel>(getActivity(), listStats, R.layout.item_expenses_in) {
            @Override
            public void convert(ViewHolder helper, ExpensesStatsModel m, int position) {
                helper.setText(R.id.tv_friend_name, m.getFriendName());
                // Shows withMoney minus giftsMoney, so 500 and 120 give 380.00; a negative
                // difference keeps its minus sign.
                helper.setText(R.id.tv_out_money, df.format(m.getWithMoney() - m.getGiftsMoney()));

                //添加收礼记录
                TextView tv_gifts = (TextView) helper.getView(R.id.tv_gifts);
                // The listener is set on every bind, so a reused row view's button acts on the row
                // it currently shows.
                tv_gifts.setOnClickListener(v -> {
                    Bundle b = new Bundle();
                    b.putString("gifts_friend_name_tag", m.getFriendName());
                    b.putString("gifts_friend_type_tag", m.getFriendType());
                    b.putString("gifts_friend_type_name_tag", m.getTypeName());
                    UIHelper.startActivity(getActivity(), GiftsAddActivity.class, b);
                });

                //添加随礼记录
                TextView tv_with = (TextView) helper.getView(R.id.tv_with);
                tv_with.setOnClickListener(v -> {
                    Bundle b = new Bundle();
                    b.putString("with_friend_name_tag", m.getFriendName());
                    b.putString("with_friend_type_tag", m.getFriendType());
                    b.putString("with_friend_type_name_tag", m.getTypeName());
                    UIHelper.startActivity(getActivity(), WithCeremonyAddActivity.class, b);
                });
            }
        };

        // 单项点击
        lv_common.setOnItemClickListener((parent, clickView, pos, id) -> {
            // The list position is taken as one ahead of the listStats index: pos 3 opens row 2,
            // and pos 0 is clamped to row 0.
            int position = pos - 1;
            if (position < 0) {
                position = 0;
            }
            // A shifted index past the end of listStats throws, and the catch only logs it, so no
            // screen opens.
            try {
                ExpensesStatsModel m = listStats.get(position);
                Bundle b = new Bundle();
                b.putString("search_result_friend_name_tag", m.getFriendName());
                b.putString("search_result_friend_type_tag", m.getFriendType());
                b.putString("search_result_friend_type_name_tag", m.getTypeName());

                UIHelper.startActivity(getActivity(), SearchResultActivity.class, b);
            } catch (Exception e) {
                MyLog.e(TAG, e.getMessage());
            }
        });

        initListView();

        //EditText内容改变的监听
        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String filterStr = s.toString();
                // Posting defers the reload until this text callback returns; each keystroke posts
                // its own reload.
                new Handler().post(() -> {
                    //数据内容发生变化时，初始化pageIndex以及重新加载数据
                    pageIndex = 1;
                    // 2：刷新状态
                    lv_common.setState(2);
                    getData();
                });
                // Clearing the filter also hides the soft keyboard.
                if (TextUtils.isEmpty(filterStr)) {
                    //取消软键盘
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_filter.getWindowToken(), 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    @Override
    protected void getData() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        // The filter text is read once here, sent as friendName and kept for the comparison in
        // onSuccess.
        String friendName = et_filter.getText().toString();
        params.addQueryStringParameter("friendName", friendName);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        // Pages hold 20 rows, and the filter reset starts paging again from pageIndex 1.
        params.addQueryStringParameter("pageSize", "20");
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.STATS_EXPENSES_IN, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                empty_view.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A reply for an older filter text is dropped; the request for the current text
                // fills the list.
                if (!friendName.equals(et_filter.getText().toString())) return;
                try {
                    // The list is cleared on a refresh (state 2) or on the first page; any other
                    // reply is appended as the next page.
                    if (lv_common.getState() == 2 || pageIndex == 1) {
                        listStats.clear();
                    }
                    List<ExpensesStatsModel> listResult = JSON.parseArray(responseInfo.result, ExpensesStatsModel.class);
                    listStats.addAll(listResult);
                    // The base class receives only this page's row count, not the running total.
                    refreshListView(listResult.size());
                    empty_view.setVisibility(View.GONE);
                    // The check uses the merged list, so an empty later page leaves the earlier
                    // rows shown without the tip.
                    if (listStats.size() == 0) {
                        tv_tips.setText(R.string.empty_text);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A reply that fails to parse reports the data exception text through the base
                    // class.
                    onError(getResources().getString(R.string.data_exception));
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request reports the network anomaly text through the base class.
                onError(getResources().getString(R.string.network_anomaly));
            }
        });
    }
}
