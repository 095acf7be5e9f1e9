/*
 * Lists the current user's submitted feedback, each with its reply when one exists, in a paged
 * XListView supplied by ListViewFragmentBase. onCreateView fills the inherited list, empty view,
 * tip and adapter fields. Loading starts through initListView either when the activity is created
 * while the fragment is visible or later when its tab becomes visible. The base class then calls
 * getData, which needs a logged-in user. getData fetches a page of 20 for the current pageIndex,
 * replaces or appends to listFeedback, and sends any failure to onError with a message for a data
 * or network problem.
 */
package com.dalnelio.me.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.R;
import com.dalnelio.me.base.ListViewFragmentBase;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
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

/** @说明 我的意见反馈菜单 */

public class MyFeedbackFragment extends ListViewFragmentBase {
    private final String TAG = "MyFeedbackFragment";

    /** 我的意见反馈数据源 */
    private List<FeedbackModel> listFeedback = new ArrayList<FeedbackModel>();

    public static MyFeedbackFragment newInstance() {
        return new MyFeedbackFragment();
    }

    public MyFeedbackFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_feedback, container, false);
        // These inherited fields must be assigned here, before initListView runs from
        // onActivityCreated or setUserVisibleHint.
        lv_common = (XListView) rootView.findViewById(R.id.lv_common);
        empty_view = rootView.findViewById(R.id.view_empty);
        tv_tips = (TextView) rootView.findViewById(R.id.tv_tips);
        //适配器加载
        adapter = new CommonAdapter<FeedbackModel>(getActivity(), listFeedback, R.layout.view_feedback_item) {
            @Override
            public void convert(ViewHolder holder, FeedbackModel model, int position) {
                try {
                    holder.setText(R.id.tv_time, model.getCreateTime());
                    holder.setText(R.id.tv_remark, model.getRemark());
                    String reply = model.getContent();
                    TextView tv_reply = (TextView) holder.getView(R.id.tv_reply);
                    // Reset on every bind so a reused row view does not keep the reply of an item
                    // shown earlier.
                    tv_reply.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(reply)) {
                        // The reply text fills {0} after the colored label, e.g. a reply "ok"
                        // becomes the label HTML followed by "ok", and Html.fromHtml renders it.
                        reply = MessageFormat.format("<font  color=\"#53cac3\">回复：</font>{0}", reply);
                        tv_reply.setVisibility(View.VISIBLE);
                        tv_reply.setText(Html.fromHtml(reply));
                    }
                } catch (Exception ex) {
                    // A failing row is logged and keeps whatever fields were already set before
                    // the exception.
                    MyLog.e(TAG, ex.getMessage(), ex);
                }
            }
        };
        return rootView;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() keeps this from loading before the view exists; the first visible page is
        // handled by onActivityCreated instead.
        if (isVisibleToUser && isVisible()) {
            initListView();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loads only when this fragment is the visible tab at creation; hidden tabs wait for
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            initListView();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 从服务器获取我的反馈
     */
    @Override
    protected void getData() {
        UserModel user = MyApplication.getCurrentUser();
        // Without a user id no request is sent; stopLoad ends the list's loading state so the pull
        // indicator does not stay on.
        if (user == null || user.getUserId() == null) {
            UIHelper.toastMessage(getActivity(), "登录后查询我的反馈，请先登录");
            stopLoad();
            return;
        }
        HttpUtils http = new HttpUtils();
        //设置缓存时间为0
        http.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        // pageIndex comes from the base class; the page size is fixed at 20.
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "20");
        //send请求
        http.send(HttpRequest.HttpMethod.GET, URLS.FEEDBACK_MY_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // 状态2为下拉刷新，或者第一页时清空旧数据
                    if (lv_common.getState() == 2 || pageIndex == 1) {
                        listFeedback.clear();
                    }
                    List<FeedbackModel> arrList = JSON.parseArray(responseInfo.result, FeedbackModel.class);
                    listFeedback.addAll(arrList);
                    // refreshListView gets the size of this batch, not of the whole list.
                    refreshListView(arrList.size());
                    empty_view.setVisibility(View.GONE);
                    // Checks the whole list, so an empty later page keeps earlier items visible
                    // and the empty view hidden.
                    if (listFeedback.size() == 0) {
                        tv_tips.setText(R.string.empty_text);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    // A parse failure and a network failure both go through onError, each with its
                    // own message, unless the fragment has already left its activity. The list is
                    // left as it was when the failure happened.
                    if (getActivity() != null)
                        onError(getResources().getString(R.string.data_exception));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Skips onError once the fragment is detached, because getResources needs an
                // attached activity.
                if (getActivity() != null)
                    onError(getResources().getString(R.string.network_anomaly));
            }
        });
    }

}
