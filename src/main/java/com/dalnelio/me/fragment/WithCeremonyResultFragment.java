/*
 * Lists the records returned by the WITH_CEREMONY endpoint for one friend, named by the friendName
 * argument, in a plain ListView with no paging, and opens WithCeremonyEditActivity for a tapped
 * record. newInstance stores the name in the arguments, onCreate reads it back, and onCreateView
 * builds the adapter over listWith, binds the click listener and starts the first load. loadData
 * runs again from onResume and onRefresh; each successful response clears listWith before adding
 * the parsed records, so repeated loads replace rows rather than duplicate them. A successful
 * response, a parse failure and a network failure each leave the empty view and its tips text in a
 * different state.
 */
package com.dalnelio.me.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.WithCeremonyEditActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.WithDataModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WithCeremonyResultFragment extends Fragment implements OnTabActivityResultListener
{
    private final String TAG = WithCeremonyResultFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";

    /**
     * Stays null when the fragment was created without arguments, and in that case the request is
     * sent with a null friendName.
     */
    private String friendName;

    /**
     * The same value as WithRecordActivity.WITH_EDIT_REQUEST_CODE, which WithFragment passes when
     * it opens WithCeremonyEditActivity.
     */
    private final int WITH_CEREMONY_EDIT_REQUEST_CODE = 2;

    private ListView lv_with;
    private View empty_view;
    private TextView tv_tips;
    /**
     * The adapter reads this same instance, so loadData clears and refills it in place.
     */
    private List<WithDataModel> listWith = new ArrayList<>();
    private CommonAdapter<WithDataModel> adapter;
    /**
     * Shared by every row; "0.00" always prints two decimals, so 12.5 shows as "12.50" and 200
     * shows as "200.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public static WithCeremonyResultFragment newInstance(String friendName)
    {
        WithCeremonyResultFragment fragment = new WithCeremonyResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, friendName);
        fragment.setArguments(args);
        return fragment;
    }

    public WithCeremonyResultFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            friendName = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_with_ceremony_result, container, false);

        // 初始化控件
        lv_with = (ListView) view.findViewById(R.id.lv_with);
        empty_view = view.findViewById(R.id.view_empty);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);

        adapter = new CommonAdapter<WithDataModel>(getActivity(), listWith, R.layout.view_withceremony_result_item)
        {
            @Override
            public void convert(ViewHolder helper, WithDataModel item, int position)
            {
                helper.setText(R.id.tv_friend_name, item.getFriendName());
                helper.setText(R.id.tv_money, "￥" + df.format(item.getMoney()));
                helper.setText(R.id.tv_project_name, "事由：" + item.getProjectName());
                helper.setText(R.id.tv_type, "关系：" + item.getTypeName());
                // The record date is rendered with format_YYYYMMDD after the "日期：" label.
                helper.setText(R.id.tv_date, "日期：" + DateHelper.getCustomTime(DateHelper.format_YYYYMMDD, item.getWithDate()));
                helper.setText(R.id.tv_remark, "备注：" + item.getRemark());
            }
        };

        lv_with.setAdapter(adapter);

        // 绑定监听
        bindListener();

        // onResume also calls loadData, so the first display sends two requests; because each
        // response clears the list before adding, the response that arrives last decides what is
        // shown.
        loadData();

        return view;
    }

    public void bindListener()
    {
        // The ListView here has no offset, so the click position indexes listWith directly;
        // WithFragment subtracts one before indexing.
        lv_with.setOnItemClickListener((parent, itemView, position, id) ->
        {
            edit(listWith.get(position));
        });
    }

    /**
     * 编辑
     *
     * @param model
     */
    private void edit(WithDataModel model)
    {
        // A null record opens nothing.
        if (model == null)
        {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("with", model);
        // The record travels to the editor as a Serializable under the "with" key, and the request
        // is started from the hosting activity.
        UIHelper.startActivityForResult(getActivity(), WithCeremonyEditActivity.class, WITH_CEREMONY_EDIT_REQUEST_CODE, bundle);
    }

    /**
     * 抓取数据
     */
    private void loadData()
    {
        // friendName goes out as an encoded query parameter; a null one is sent as a bare name.
        String url = URLS.WITH_CEREMONY;
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 keeps xUtils from serving this GET from its response cache, so each
        // reload asks the server again.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        RequestParams params = MyApplication.getRequestParams();
        // The shared request parameters from MyApplication are extended only with friendName; no
        // page index or size is sent.
        params.addQueryStringParameter("friendName", friendName);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
        {
            @Override
            public void onStart()
            {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                try
                {
                    // The loading indicator is hidden before parsing, so it goes away even when
                    // parsing throws.
                    UIHelper.hideLoading();

                    String result = responseInfo.result;

                    // The list is cleared before parsing, so if parseArray throws, or returns null
                    // and addAll throws, listWith is left empty.
                    listWith.clear();

                    List<WithDataModel> listModels = JSON.parseArray(result, WithDataModel.class);

                    listWith.addAll(listModels);
                    adapter.notifyDataSetChanged();

                    empty_view.setVisibility(View.GONE);
                    // 显示空数据
                    if (listWith.size() == 0)
                    {
                        tv_tips.setText(R.string.empty_text);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex)
                {
                    // Because the list was already cleared, the redraw shows no rows and the tips
                    // text reads empty_text rather than an error message.
                    MyLog.e(TAG, ex.getMessage());
                    adapter.notifyDataSetChanged();
                    tv_tips.setText(R.string.empty_text);
                    empty_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                // listWith is not touched on a network failure, so rows from an earlier load stay
                // in the adapter while the tips text reads network_anomaly.
                MyLog.e(TAG, msg);
                UIHelper.hideLoading();
                tv_tips.setText(R.string.network_anomaly);
                empty_view.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads each time the fragment resumes, for example after returning from the editor, so
        // the list reflects the server's current records.
        loadData();
    }

    @Override
    public void onRefresh()
    {
        // Performs the same full reload as onResume.
        loadData();
    }
}
