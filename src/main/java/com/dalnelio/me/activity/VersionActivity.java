/*
 * Lists the app's version history. fillView binds a CommonAdapter over listAppVersion to the
 * ListView, then loadData fetches the upgrade log with a GET and cache expiry 0. The JSON array in
 * the response is parsed into AppModel items, which replace the list contents in place before the
 * adapter is notified. The loading dialog shown at start is hidden in both callbacks.
 */
package com.dalnelio.me.activity;

import android.widget.ListView;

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
import com.dalnelio.me.model.AppModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本说明历史记录
 *
 */

public class VersionActivity extends BaseActivity {

    private final String TAG=VersionActivity.class.getSimpleName();
    private ListView lv_version;
    @Override
    public void initView() {
        setContentView(R.layout.activity_version);
        lv_version=(ListView)findViewById(R.id.lv_version);
    }

    private CommonAdapter<AppModel> adapter;
    /**
     * The same list instance is shared with the adapter, so it must be changed in place, not
     * reassigned, for updates to appear.
     */
    private List<AppModel> listAppVersion=new ArrayList<AppModel>();
    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        tv_head_title.setText("版本日志");
        adapter=new CommonAdapter<AppModel>(this,listAppVersion,R.layout.view_version_item) {
            @Override
            public void convert(ViewHolder holder, AppModel appModel, int position) {
                // An exception while filling a row, such as from date formatting, is logged at
                // info level, and the fields not yet set keep their previous values.
                try {
                    holder.setText(R.id.tv_version, appModel.getAppName());
                    holder.setText(R.id.tv_time, DateHelper.getYYYYMMDD(appModel.getCreateTime()));
                    holder.setText(R.id.tv_remark, appModel.getReleaseContent());
                }catch (Exception e)
                {
                    MyLog.i(TAG, e.getMessage());
                }
            }
        };
        lv_version.setAdapter(adapter);
        // Called after the adapter is attached, so the later notifyDataSetChanged has an adapter
        // to refresh.
        loadData();
    }
    private void loadData()
    {
        HttpUtils http = new HttpUtils();
        RequestParams params=MyApplication.getRequestParams();
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, URLS.APP_UPGRADE_LOG,params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在加载版本记录，请稍等...");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Hidden first, so the dialog closes even when parsing throws.
                UIHelper.hideLoading();
                try {
                    // Clearing before addAll replaces the old rows, so a reload does not duplicate
                    // entries.
                    listAppVersion.clear();
                    MyLog.i(TAG, responseInfo.result);
                    // The body must be a JSON array of AppModel objects; anything else throws and
                    // is only logged.
                    listAppVersion.addAll(JSON.parseArray(responseInfo.result, AppModel.class));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UIHelper.hideLoading();
                MyLog.e(TAG, msg);
            }
        });
    }
}
