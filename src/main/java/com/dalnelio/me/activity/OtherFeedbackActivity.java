/*
 * Shows feedback from other users as a paged, pull-to-refresh list, following the same flow as the
 * user's own feedback screen but calling URLS.FEEDBACK_OTHER_LIST with no login check. fillView
 * hands listFeedback to a row adapter and then calls initListView. getData fetches page pageIndex,
 * then replaces or extends listFeedback and shows the empty view when no rows remain. onRefresh
 * sets list state 2 and pageIndex 1 so that the next response replaces the list.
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
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.R;
import com.dalnelio.me.base.ListViewBase;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysConstant;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.FeedbackModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class OtherFeedbackActivity extends ListViewBase implements OnTabActivityResultListener {
    private final String TAG = "OtherFeedbackActivity";

    /**
     * Backing rows for the adapter; getData modifies this same instance instead of assigning a new
     * list.
     */
    private List<FeedbackModel> listFeedback = new ArrayList<>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_other_feedback);
        // These inherited fields are assigned only after setContentView has inflated the layout
        // they come from.
        lv_common = (XListView) findViewById(R.id.lv_common);
        empty_view = findViewById(R.id.view_empty);
        tv_tips=(TextView)findViewById(R.id.tv_tips);
    }

    /**
     * Empty because rows are loaded by getData.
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
                    // Starting from GONE leaves rows with no reply hidden, whatever visibility
                    // their view had before.
                    tv_reply.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(reply)) {
                        // The reply text fills {0} after the coloured label and is then rendered
                        // through Html.fromHtml.
                        String html = MessageFormat.format("<font  color=\"#53cac3\">回复：</font>{0}", reply);
                        tv_reply.setVisibility(View.VISIBLE);
                        tv_reply.setText(Html.fromHtml(html));
                    }
                } catch (Exception e) {
                    // Binding errors are logged per row, so one bad item does not stop the list.
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }
        };
        initListView();
    }

    @Override
    protected void getData() {
        // Unlike the own-feedback screen, this request goes out even when nobody is logged in.
        HttpUtils http = new HttpUtils();
        // An expiry of 0 keeps xUtils from answering this GET from its cache.
        http.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        // Page number and page size go in the query string on top of the shared parameters from
        // MyApplication.
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", SysConstant.PAGE_SIZE + "");
        http.send(HttpRequest.HttpMethod.GET, URLS.FEEDBACK_OTHER_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // state 2: pull-to-refresh in progress
                    if (lv_common.getState() == 2 || pageIndex == 1) {
                        listFeedback.clear();
                    }
                    // A parse error or an unexpected body is thrown into the catch and shown as
                    // data_exception.
                    List<FeedbackModel> listFeedback_new = JSON.parseArray(responseInfo.result, FeedbackModel.class);
                    listFeedback.addAll(listFeedback_new);
                    // Passes the count of newly fetched rows, not the list total.
                    refreshListView(listFeedback_new.size());
                    // The empty view is shown only when the whole list is empty, not merely when
                    // the latest page is.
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
                // Failed requests show network_anomaly.
                onError(getResources().getString(R.string.network_anomaly));
            }
        });
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRefresh() {
        // State 2 together with pageIndex 1 makes the next success clear the list and reload from
        // the first page.
        lv_common.setState(2);
        pageIndex = 1;
        getData();
    }
}
