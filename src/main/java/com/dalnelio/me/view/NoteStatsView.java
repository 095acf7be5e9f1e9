/*
 * Shows gift statistics for one friend. initView inflates the layout and wires the clicks;
 * setFriendData stores the friend's name, type and type name and then calls loadData. loadData
 * sends a GET with the friend name to the stats endpoint, and on success the body is parsed into a
 * NoteStatsModel that showStatistics turns into four count and money lines plus a balance line.
 * The stored friend fields are read again by the details click, which opens SearchResultActivity
 * with them. The flag given to setFriendData both hides the details link and decides whether the
 * stats body starts expanded.
 */
package com.dalnelio.me.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.SearchResultActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.NoteStatsModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.MessageFormat;

public class NoteStatsView extends LinearLayout {
    private LinearLayout ll_bottom;
    private LinearLayout ll_bottom_top;
    private LinearLayout ll_bottom_content;
    private TextView tv_gifts_number;
    private TextView tv_gifts_money;
    private TextView tv_with_number;
    private TextView tv_with_money;
    private TextView tv_remark;
    private TextView tv_details;

    /**
     * Formats money with exactly two decimals, so 1200.5 becomes "1200.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    private Context mContext;
    private String friendName;
    private String friendType;
    private String typeName;
    private boolean isVisibility;

    public NoteStatsView(Context context) {
        this(context, null);
    }

    public NoteStatsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_stats, null);
        // Weight 1 lets the inflated child take the leftover space in this LinearLayout.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        this.addView(view);
        // These lookups on this find ids inside the child that was just added, so they must come
        // after addView.
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_bottom_top = (LinearLayout) findViewById(R.id.ll_bottom_top);
        ll_bottom_content = (LinearLayout) findViewById(R.id.ll_bottom_content);
        tv_gifts_number = (TextView) findViewById(R.id.tv_gifts_number);
        tv_gifts_money = (TextView) findViewById(R.id.tv_gifts_money);
        tv_with_number = (TextView) findViewById(R.id.tv_with_number);
        tv_with_money = (TextView) findViewById(R.id.tv_with_money);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_details = (TextView) findViewById(R.id.tv_details);
        bindListener();
    }

    public void bindListener() {
        // Tapping the header switches the body between VISIBLE and GONE.
        ll_bottom_top.setOnClickListener(v -> {
            ll_bottom_content.setVisibility(ll_bottom_content.getVisibility() == VISIBLE ? GONE : VISIBLE);
        });

        // 详情
        tv_details.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("search_result_friend_name_tag"
                    , friendName);
            bundle.putString("search_result_friend_type_tag"
                    , friendType);
            bundle.putString("search_result_friend_type_name_tag"
                    , typeName);
            // Casts the context to Activity, so this view must be built with an Activity context
            // or the click throws ClassCastException.
            UIHelper.startActivity((Activity) mContext, SearchResultActivity.class, bundle);
        });
    }

    public void setFriendData(String friendName, String friendType, String typeName, boolean visibility) {
        this.friendName = friendName;
        this.friendType = friendType;
        this.typeName = typeName;
        // true hides the details link and later makes showStatistics expand the body. false leaves
        // the link as it was and collapses the body.
        this.isVisibility = visibility;
        // 隐藏详情
        if (visibility)
            tv_details.setVisibility(GONE);
        // Every call sends a new request, and nothing here cancels an earlier one.
        loadData();
    }

    private void loadData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        params.addQueryStringParameter("friendName", friendName);
        // An expiry of 0 stops xUtils from serving a cached GET response, so each call goes to the
        // server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.FRIENDS_STATS,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The whole response body is parsed into one NoteStatsModel before any
                        // view is updated.
                        showStatistics(JSON.parseObject(responseInfo.result, NoteStatsModel.class));
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                });
    }

    private void showStatistics(NoteStatsModel model) {
        // Each line puts its number in a font tag, and Html.fromHtml turns that into a coloured
        // span. Counts are passed as strings so MessageFormat adds no grouping separators, while
        // money goes through df.
        tv_gifts_number.setText(Html.fromHtml(MessageFormat.format("收礼总次数: <font color=\"#f36b41\">{0}</font> 次", model.getGiftsNumber() + "")));
        tv_gifts_money.setText(Html.fromHtml(MessageFormat.format("收礼总金额: <font color=\"#f36b41\">{0}</font> 元", df.format(model.getGiftsMoney()))));
        tv_with_number.setText(Html.fromHtml(MessageFormat.format("随礼总次数: <font color=\"#00a5eb\">{0}</font> 次", model.getWithNumber() + "")));
        tv_with_money.setText(Html.fromHtml(MessageFormat.format("随礼总金额: <font color=\"#00a5eb\">{0}</font> 元", df.format(model.getWithMoney()))));

        // The balance is received minus given. For example, 500.00 received and 800.00 given gives
        // -300.00, shown in the blue used for given amounts; zero or more uses the orange used for
        // received amounts.
        float remark = model.getGiftsMoney() - model.getWithMoney();
        Spanned value;
        if (remark < 0)
            value = Html.fromHtml(MessageFormat.format("人情往来情况: <font color=\"#00a5eb\">{0}</font> 元", df.format(remark)));
        else
            value = Html.fromHtml(MessageFormat.format("人情往来情况: <font color=\"#f36b41\">{0}</font> 元", df.format(remark)));

        tv_remark.setText(value);
        // The body is shown only when setFriendData got true. The header toggle can change this
        // afterwards, and each new response resets it.
        ll_bottom_content.setVisibility((!isVisibility) ? GONE : VISIBLE);
    }
}
