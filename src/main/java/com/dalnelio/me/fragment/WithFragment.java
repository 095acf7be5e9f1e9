/*
 * Shows one year's records for a chosen project name, 20 per page, in the XListView held by
 * ListViewFragmentBase, and opens WithCeremonyEditActivity for a tapped row. newInstance packs the
 * year and project name into the arguments, and onCreate reads them back, turning the 全部 choice
 * into an empty project name. onCreateView wires the inherited list, adapter and empty view and
 * calls initListView. getData sends year, projectName and pageIndex, then either replaces or
 * extends listWith. onRefresh resets pageIndex to 1 before fetching, so its response replaces the
 * list.
 */
package com.dalnelio.me.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.xlstview.XListView;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.WithCeremonyEditActivity;
import com.dalnelio.me.activity.WithRecordActivity;
import com.dalnelio.me.base.ListViewFragmentBase;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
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

public class WithFragment extends ListViewFragmentBase
{
    private final static String TAG = WithFragment.class.getSimpleName();

    public static final String ARG_PROJECT_NAME = "project_name";
    public static final String ARG_YEAR = "year";

    private String projectName;
    /**
     * Stays 0 when no arguments were given, and in that case "0" is sent as the year.
     */
    private int year;

    private List<WithDataModel> listWith = new ArrayList<>();
    private DecimalFormat df = new DecimalFormat("0.00");

    public WithFragment()
    {
    }

    public static WithFragment newInstance(int year, String projectName)
    {
        WithFragment fragment = new WithFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putString(ARG_PROJECT_NAME, projectName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            year = getArguments().getInt(ARG_YEAR);
            projectName = getArguments().getString(ARG_PROJECT_NAME);

            // The 全部 choice becomes an empty string, so the request carries projectName with an
            // empty value instead of that label.
            if (projectName.equals("全部"))
            {
                projectName = "";
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no parent container no view is inflated and null is returned.
        if (container == null)
        {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_gifts, container, false);

        // 初始化控件
        lv_common = (XListView) view.findViewById(R.id.lv_common);
        empty_view = view.findViewById(R.id.view_empty);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);


        // A transparent cache color hint turns off the solid-color scrolling cache, so the row
        // background stays visible while scrolling.
        lv_common.setCacheColorHint(Color.TRANSPARENT);

        // Each row shows the friend name, money, relationship type and date from item_with_record.
        adapter = new CommonAdapter<WithDataModel>(getActivity(), listWith, R.layout.item_with_record)
        {
            @Override
            public void convert(ViewHolder helper, WithDataModel item, int position)
            {
                // A failure while filling one row is logged and that row keeps its previous text,
                // so rendering goes on for the other rows.
                try
                {
                    helper.setText(R.id.tv_friend_name, item.getFriendName());
                    // Money always has two decimals: 88 shows as "￥88.00" and 12.5 as "￥12.50".
                    helper.setText(R.id.tv_with_money, "￥" + df.format(item.getMoney()));
                    helper.setText(R.id.tv_friend_type_name, item.getTypeName());
                    helper.setText(R.id.tv_with_date, DateHelper.getCustomTime(DateHelper.format_YYYYMMDD, item.getWithDate()));
                } catch (Exception e)
                {
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }
        };

        // initListView runs after the adapter is assigned, because the inherited adapter field is
        // set only by the line above.
        initListView();

        lv_common.setOnItemClickListener((parent, itemView, position, id) ->
        {
            // Click positions are one ahead of listWith indexes and are clamped at 0: position 3
            // opens listWith[2], and position 0 opens listWith[0].
            position = position - 1;
            position = position < 0 ? 0 : position;
            edit(listWith.get(position));
        }); // 绑定事件

        return view;
    }

    @Override
    protected void getData()
    {
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 keeps xUtils from serving this GET from its response cache, so paging and
        // refreshing always reach the server.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        RequestParams requestParams = MyApplication.getRequestParams();
        requestParams.addQueryStringParameter("year", String.valueOf(year));
        // After the 全部 mapping in onCreate this value can be an empty string.
        requestParams.addQueryStringParameter("projectName", projectName);
        // pageIndex comes from the base class, and the page size is fixed at 20 per request.
        requestParams.addQueryStringParameter("pageIndex", pageIndex + "");
        requestParams.addQueryStringParameter("pageSize", "20");

        httpUtils.send(HttpRequest.HttpMethod.GET, URLS.WITH_CEREMONY, requestParams, new RequestCallBack<String>()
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
                        // Page 1 or a refresh replaces the rows; with 20 rows loaded and pageIndex
                        // 2, the next 20 are appended to make 40.
                        listWith.clear();
                    }

                    // addAll throws if parseArray yields null, so a malformed or empty body ends
                    // in the catch, which redraws the list and shows data_exception.
                    List<WithDataModel> listModels = JSON.parseArray(result, WithDataModel.class);
                    listWith.addAll(listModels);
                    // 更新list
                    refreshListView(listModels.size());
                    // Scrolls back to the top after page 1 or a refresh; appended pages keep the
                    // position.
                    if (pageIndex == 1)
                    {
                        lv_common.setSelection(0);
                    }
                    // The empty view is hidden first and shown only when the combined list is
                    // empty, so an empty later page after 20 loaded rows keeps it hidden.
                    empty_view.setVisibility(View.GONE);

                    // 显示空数据
                    if (listWith.size() == 0)
                    {
                        tv_tips.setText(R.string.empty_text);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex)
                {
                    adapter.notifyDataSetChanged();
                    onError(getResources().getString(R.string.data_exception));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                // On a network failure listWith is left as it was, and only the base class error
                // handler is given the network_anomaly text.
                onError(getResources().getString(R.string.network_anomaly));
            }
        });
    }

    /**
     * 编辑
     *
     * @param with
     */
    private void edit(WithDataModel with)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("with", with);
        // The request code is WithRecordActivity's constant, and the record is passed as a
        // Serializable under the "with" key.
        UIHelper.startActivityForResult(this.getActivity(), WithCeremonyEditActivity.class, WithRecordActivity.WITH_EDIT_REQUEST_CODE, bundle);
    }

    public void onRefresh()
    {
        // The page counter is reset before fetching, so the response takes the pageIndex == 1
        // branch and replaces the list; after reaching page 4, a refresh asks for page 1 again.
        pageIndex = 1;
        getData();
    }
}
