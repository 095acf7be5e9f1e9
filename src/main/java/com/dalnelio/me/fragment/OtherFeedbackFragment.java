/*
 * Shows a paged list of feedback entries from the FEEDBACK_OTHER_LIST endpoint, each row with its
 * time, remark and, when the entry has content, a highlighted reply. The list widget, empty view,
 * tips text, adapter field, page counter and the helpers initListView, refreshListView and onError
 * come from ListViewFragmentBase. onCreateView wires those widgets and an adapter over
 * listFeedback, then hands over to initListView. getData, the base class hook, requests one page
 * of 20 for the current pageIndex and, on success, either replaces or extends listFeedback before
 * redrawing.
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
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.R;
import com.dalnelio.me.base.ListViewFragmentBase;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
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

public class OtherFeedbackFragment extends ListViewFragmentBase
{
    private final String TAG = OtherFeedbackFragment.class.getSimpleName();

    /**
     * The adapter is built on this exact list instance, so the field must keep pointing at it; the
     * response callback clears and fills it in place rather than assigning a new list.
     */
    private List<FeedbackModel> listFeedback = new ArrayList<>();

    public static OtherFeedbackFragment newInstance()
    {
        return new OtherFeedbackFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_other_feedback, container, false);

        // 初始化控件
        lv_common = (XListView) view.findViewById(R.id.lv_common);
        empty_view = view.findViewById(R.id.view_empty);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);

        adapter = new CommonAdapter<FeedbackModel>(getActivity(), listFeedback, R.layout.view_feedback_item)
        {
            @Override
            public void convert(ViewHolder helper, FeedbackModel item, int position)
            {
                // A failure while filling one row is logged and that row keeps whatever it already
                // showed, so one bad entry does not break the whole list.
                try
                {
                    helper.setText(R.id.tv_time, item.getCreateTime());
                    helper.setText(R.id.tv_remark, item.getRemark());

                    String content = item.getContent();
                    TextView tvReply = (TextView) helper.getView(R.id.tv_reply);
                    // Rows can be reused views, so the reply line is hidden first; otherwise a row
                    // without a reply could keep showing an earlier row's reply.
                    tvReply.setVisibility(View.GONE);

                    // For content "ok" the reply line shows the coloured label followed by "ok";
                    // null or empty content leaves the line hidden.
                    if (!TextUtils.isEmpty(content))
                    {
                        //回复
                        String replay = MessageFormat.format("<font  color=\"#53cac3\">回复：</font>{0}", content);
                        tvReply.setVisibility(View.VISIBLE);
                        // Html.fromHtml turns the font tag into a colour span, so only the label
                        // is coloured and the reply text keeps the view's own colour.
                        tvReply.setText(Html.fromHtml(replay));
                    }
                } catch (Exception e)
                {
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }
        };

        initListView();

        return view;
    }

    @Override
    protected void getData()
    {
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 keeps xUtils from answering this GET from its response cache, so every
        // page request reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        RequestParams params = MyApplication.getRequestParams();
        // pageIndex is the base class counter; the page size is fixed at 20 and the server returns
        // at most that many items per call.
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", "20");

        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.FEEDBACK_OTHER_LIST, params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                try
                {
                    String result = responseInfo.result;
                    // 2: list is being refreshed
                    if (lv_common.getState() == 2 || pageIndex == 1)
                    {
                        // On page 1 or during a refresh the old rows are dropped, so the response
                        // replaces the list; on page 3 with 40 rows loaded, the new items are
                        // appended after them.
                        listFeedback.clear();
                    }

                    List<FeedbackModel> listModels = JSON.parseArray(result, FeedbackModel.class);
                    // If parseArray yields null, addAll throws and control goes to the catch,
                    // which reports data_exception.
                    listFeedback.addAll(listModels);

                    // 更新list
                    refreshListView(listModels.size());
                    // The empty view is hidden first and shown again only when the whole list is
                    // empty; a later page that returns no items while 20 rows are loaded keeps it
                    // hidden.
                    empty_view.setVisibility(View.GONE);
                    // 显示空数据
                    if (listFeedback.size() == 0)
                    {
                        tv_tips.setText(R.string.empty_text);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex)
                {
                    // Skipped once the fragment has left its activity.
                    if (getActivity() == null) return;
                    // Any failure while parsing or redrawing is passed to the base class error
                    // handler with the data_exception text.
                    onError(getResources().getString(R.string.data_exception));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                // getResources needs the fragment to be attached, so a response arriving after it
                // has left its activity is dropped here before it can throw.
                if (getActivity() == null) return;
                onError(getResources().getString(R.string.network_anomaly));
            }
        });
    }
}
