/*
 * Lists every gift record for one friend name, fetched from URLS.GIFTS, and lets the user open a
 * record in GiftsEditActivity. initData takes the name from the FriendName extra, and fillView
 * binds a CommonAdapter over listGifts. loadData runs only through the public onRefresh and
 * refills that same list before notifying the adapter. Edit results come back through
 * onTabActivityResult, which reloads the list on RESULT_OK.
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
import com.dalnelio.me.model.GiftsModel;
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

public class GiftsResultActivity extends BaseActivity implements
        OnTabActivityResultListener {
    private final String TAG = GiftsResultActivity.class.getSimpleName();
    /**
     * Request code for the editor; onTabActivityResult acts only on this code.
     */
    private final int GIFTS_EDIT_REQUEST_CODE = 2;
    private ListView lv_gifts;
    private View empty_view;
    private TextView tv_tips;
    private CommonAdapter<GiftsModel> adapter;
    /**
     * Backs the adapter directly; loadData clears and refills this same list instance.
     */
    private List<GiftsModel> listGifts = new ArrayList<GiftsModel>();
    private DecimalFormat df = new DecimalFormat("0.00");

    private String friendName;

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case GIFTS_EDIT_REQUEST_CODE:
                onRefresh();
                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_gifts_result);
        lv_gifts = (ListView) findViewById(R.id.lv_gifts);
        empty_view = findViewById(R.id.view_empty);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        friendName = intent.getStringExtra("FriendName");
    }

    @Override
    public void fillView() {
        adapter = new CommonAdapter<GiftsModel>(mContext, listGifts, R.layout.view_gifts_result_item) {
            @Override
            public void convert(ViewHolder helper, GiftsModel item, int position) {
                helper.setText(R.id.tv_friend_name, item.getFriendName());
                // Money is shown with two decimals, e.g. 88 appears as ￥88.00.
                helper.setText(R.id.tv_money, "￥" + df.format(item.getMoney()));
                helper.setText(R.id.tv_book_name, "礼簿：" + item.getBookName());
                helper.setText(R.id.tv_type, "关系：" + item.getTypeName());
                // The book date is rendered with DateHelper's YYYYMMDD pattern.
                helper.setText(R.id.tv_book_date, "日期：" + DateHelper.getCustomTime(DateHelper.format_YYYYMMDD, item.getBookDate()));
                helper.setText(R.id.tv_remark, "备注：" + item.getRemark());
            }
        };
        lv_gifts.setAdapter(adapter);
    }

    @Override
    public void bindListener() {
        super.bindListener();
        lv_gifts.setOnItemClickListener((parent, view, position, id) -> {
            // The row position indexes straight into listGifts, the list the adapter is built
            // over.
            edit(listGifts.get(position));
        });
    }

    /**
     * 编辑礼金记录
     */
    private void edit(GiftsModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("gifts", model);
        // getParent(), the activity hosting this one, is passed as the context instead of
        // mContext.
        UIHelper.startActivityForResult(getParent(), GiftsEditActivity.class, GIFTS_EDIT_REQUEST_CODE, bundle);
    }

    /**
     * 刷新数据
     */
    public void onRefresh() {
        //加载数据
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The friend name goes into the query string as given, e.g. GIFTS?friendName=<name>.
        String urlstr = MessageFormat.format("{0}?friendName={1}", URLS.GIFTS, friendName);
        HttpUtils httpUtils = new HttpUtils();
        // A zero cache expiry makes a reload after an edit hit the server instead of the xUtils
        // HTTP cache.
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        httpUtils.send(HttpRequest.HttpMethod.GET, urlstr, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            UIHelper.hideLoading();
                            listGifts.clear();
                            List<GiftsModel> list = JSON.parseArray(responseInfo.result, GiftsModel.class);
                            listGifts.addAll(list);
                            // The empty view is hidden first and shown again only when the parsed
                            // list has no rows.
                            empty_view.setVisibility(View.GONE);
                            if (listGifts.size() == 0) {
                                tv_tips.setText(R.string.empty_text);
                                empty_view.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            MyLog.e(TAG, e.getMessage());
                            // A parse failure also shows the empty-text tips; by this point
                            // listGifts has already been cleared.
                            tv_tips.setText(R.string.empty_text);
                            empty_view.setVisibility(View.VISIBLE);
                        }
                    }

                    public void onFailure(HttpException error, String msg) {
                        MyLog.e(TAG, msg);
                        UIHelper.hideLoading();
                        // A network failure keeps the current rows and shows a toast instead of
                        // the empty view.
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
    }
}
