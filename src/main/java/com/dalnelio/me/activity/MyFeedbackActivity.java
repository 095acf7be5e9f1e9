/*
 * Shows the logged-in user's own feedback entries as a paged, pull-to-refresh list, each with its
 * reply when one exists. initView binds the list, empty view and tip text. fillView wraps
 * listFeedback in a row adapter before calling initListView. getData requests page pageIndex of
 * URLS.FEEDBACK_MY_LIST. On success it either replaces or extends listFeedback and then toggles
 * the empty view. onRefresh resets paging and marks the list state so that the next response
 * replaces the rows instead of appending to them. Without a user id, no request is sent.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.R;
import com.dalnelio.me.base.ListViewBase;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysConstant;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.FeedbackModel;
import com.dalnelio.me.model.UserModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MyFeedbackActivity extends ListViewBase implements OnTabActivityResultListener {
    private final String TAG = "MyFeedbackActivity";

    /**
     * Rows shown by the adapter; getData clears and appends to this same list in place rather than
     * assigning a new one.
     */
    private List<FeedbackModel> listFeedback = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_feedback);
        // lv_common, empty_view and tv_tips are inherited fields; they are set here after
        // setContentView so that the lookups find the inflated layout.
        lv_common = (XListView) findViewById(R.id.lv_common);
        empty_view = findViewById(R.id.view_empty);
        tv_tips=(TextView)findViewById(R.id.tv_tips);
    }

    /**
     * Nothing to prepare here; rows arrive through getData.
     */
    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        adapter = new CommonAdapter<FeedbackModel>(this, listFeedback, R.layout.view_feedback_item) {

            @Override
            public void convert(ViewHolder helper, FeedbackModel item, int position) {
                try {
                    helper.setText(R.id.tv_time, item.getCreateTime());
                    helper.setText(R.id.tv_remark, item.getRemark());
                    String reply = item.getContent();
                    TextView tv_reply = helper.getView(R.id.tv_reply);
                    // Hiding first means a row whose reply is null or empty ends up hidden,
                    // whatever visibility the row view had before.
                    tv_reply.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(reply)) {
                        // The reply is placed at {0} after a tinted label, and Html.fromHtml turns
                        // the font tag into coloured text.
                        String html = MessageFormat.format("<font  color=\"#53cac3\">回复：</font>{0}", reply);
                        tv_reply.setVisibility(View.VISIBLE);
                        tv_reply.setText(Html.fromHtml(html));
                    }
                } catch (Exception e) {
                    // A failure while binding one row is only logged, so the rest of the list
                    // still renders.
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }
        };
        // Called only after adapter has been assigned above.
        initListView();
    }

    @Override
    protected void getData() {
        UserModel user = MyApplication.getCurrentUser();
        // Both a missing user and a user without an id stop here: a toast asks for login, and
        // stopLoad ends the load with no request sent.
        if (user == null || user.getUserId() == null) {
            UIHelper.toastMessage(mContext, "登录后查询我的反馈，请先登录");
            stopLoad();
            return;
        }
        HttpUtils http = new HttpUtils();
        // Cache expiry 0 makes each GET go to the server, so a refresh never shows a cached page.
        http.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        // Paging comes from the inherited pageIndex; for example, pageIndex 3 with PAGE_SIZE rows
        // per page asks for the third page.
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", SysConstant.PAGE_SIZE + "");
        http.send(HttpRequest.HttpMethod.GET, URLS.FEEDBACK_MY_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // state 2: pull-to-refresh in progress
                    if (lv_common.getState() == 2 || pageIndex == 1) {
                        listFeedback.clear();
                    }
                    // A body that fastjson cannot parse throws, and the catch below reports it as
                    // a data exception.
                    List<FeedbackModel> listFeedback_new = JSON.parseArray(responseInfo.result, FeedbackModel.class);
                    listFeedback.addAll(listFeedback_new);
                    // Receives the size of this page only, not the total number of rows.
                    refreshListView(listFeedback_new.size());
                    // The empty view is hidden first and shown again only when the combined list
                    // has no rows; for example, page 1 returning [] shows empty_text.
                    empty_view.setVisibility(View.GONE);
                    if (listFeedback.size() == 0) {
                        tv_tips.setText(R.string.empty_text);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    onError(getResources().getString(R.string.data_exception));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Transport failures get the network message, unlike parse failures, which get
                // data_exception.
                onError(getResources().getString(R.string.network_anomaly));
            }
        });
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRefresh() {
        // State 2 makes onSuccess clear the list, and pageIndex 1 requests the first page again.
        lv_common.setState(2);
        pageIndex = 1;
        getData();
    }
}
