/*
 * Lists the gift records the server returns for one friend name taken from the intent. The server
 * sends them as a JSON array, and a CommonAdapter bound to listWith shows them. Tapping a row
 * opens WithCeremonyEditActivity for that record, and when it comes back with RESULT_OK,
 * onTabActivityResult reloads the list. onRefresh reloads the same way; both go through loadData,
 * which replaces listWith's contents and shows or hides the empty view.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.adapter.CommonAdapter;
import com.dalnelio.framework.adapter.ViewHolder;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.OnTabActivityResultListener;
import com.dalnelio.me.model.WithExModel;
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
 * 功能：亲友随礼界面
 *
 *
 */
public class WithCeremonyResultActivity extends BaseActivity implements OnTabActivityResultListener
{
    private final String TAG = WithCeremonyResultActivity.class.getSimpleName();

    private View empty_view;
    private ListView lv_with;

    private TextView tv_tips;

    /**
     * The adapter holds the same list object as listWith, so loadData changes listWith in place
     * and then only calls notifyDataSetChanged.
     */
    private CommonAdapter<WithExModel> adapter;
    private List<WithExModel> listWith = new ArrayList<>();
    private String friendName;

    private final int WITH_CEREMONY_EDIT_REQUEST_CODE = 2;

    /**
     * Two fixed decimals, e.g. an amount of 200 shows as "￥200.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    @Override public void initView()
    {
        //绑定布局
        setContentView(R.layout.activity_with_ceremony_result);

        lv_with = (ListView) findViewById(R.id.lv_with);
        empty_view = findViewById(R.id.view_empty);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
    }

    @Override public void initData()
    {
        // Name to search for, sent as the friendName query parameter on every load; null when the
        // extra is missing.
        friendName = getIntent().getStringExtra("FriendName");
    }

    @Override public void fillView()
    {
        adapter = new CommonAdapter<WithExModel>(mContext, listWith, R.layout.view_withceremony_result_item)
        {
            @Override
            public void convert(ViewHolder helper, WithExModel item, int position)
            {
                helper.setText(R.id.tv_friend_name, item.getFriendName());

                helper.setText(R.id.tv_money, "￥" + df.format(item.getMoney()));

                helper.setText(R.id.tv_project_name, "事由：" + item.getProjectName());
                helper.setText(R.id.tv_type, "关系：" + item.getTypeName());

                helper.setText(R.id.tv_date, "日期：" + DateHelper.getCustomTime(DateHelper.format_YYYYMMDD,item.getWithDate()));

                helper.setText(R.id.tv_remark, "备注：" + item.getRemark());
            }
        };
        lv_with.setAdapter(adapter);
    }

    @Override public void bindListener()
    {
        super.bindListener();

        // The position indexes listWith directly, which matches the rows because the adapter draws
        // that same list.
        lv_with.setOnItemClickListener((parent, view, position, id) -> edit(listWith.get(position)));
    }

    private void edit(WithExModel item)
    {
        if (item == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("with", item);
        // Started through the parent activity, so the result goes to the parent instead of this
        // activity's onActivityResult; the reload happens in onTabActivityResult.
        UIHelper.startActivityForResult(getParent(), WithCeremonyEditActivity.class, WITH_CEREMONY_EDIT_REQUEST_CODE, bundle);
    }

    @Override public void onTabActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {

            case WITH_CEREMONY_EDIT_REQUEST_CODE:
            {
                // A successful save or delete on the edit screen changes the server data, so the
                // whole list is fetched again.
                loadData();
            }
            break;

        }
    }

    @Override public void onRefresh()
    {
        loadData();
    }

    private void loadData()
    {
        String url = URLS.WITH_CEREMONY;

        HttpUtils utils = new HttpUtils();
        // A cache expiry of 0 sends each GET to the server, so a reload right after an edit shows
        // the saved values.
        utils.configCurrentHttpCacheExpiry(0);

        RequestParams params = MyApplication.getRequestParams();
        params.addQueryStringParameter("friendName", friendName);
        utils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
        {
            @Override public void onStart()
            {
                super.onStart();
            }

            @Override public void onSuccess(ResponseInfo<String> responseInfo)
            {
                try {
                    UIHelper.hideLoading();

                    // The list is cleared before parsing. Any parse or response error falls to the
                    // catch, which redraws the emptied list and shows the empty view.
                    listWith.clear();
                    listWith.addAll(JSON.parseArray(responseInfo.result, WithExModel.class));
                    adapter.notifyDataSetChanged();
                    // The empty view is hidden first and shown again only when the reply is an
                    // empty array.
                    empty_view.setVisibility(View.GONE);
                    if (listWith.size() == 0) {
                        tv_tips.setText(R.string.empty_text);
                        empty_view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    MyLog.e(TAG, ex.getMessage());
                    adapter.notifyDataSetChanged();
                    tv_tips.setText(R.string.empty_text);
                    empty_view.setVisibility(View.VISIBLE);
                }
            }

            @Override public void onFailure(HttpException error, String msg)
            {
                MyLog.e(TAG, msg);
                UIHelper.hideLoading();
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }
}
