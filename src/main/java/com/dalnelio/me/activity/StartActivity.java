/*
 * Splash screen that shows the app version. If a cached user exists, it starts SyncDataService
 * with the "All" sync flag. After 2 seconds it opens MainActivity through mHandler. onPause
 * finishes the splash and drops the pending message, so leaving early cancels the navigation.
 */
package com.dalnelio.me.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.Common;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.services.SyncDataService;
import com.dalnelio.me.utill.StatusBarUtils;

import java.text.MessageFormat;

public class StartActivity extends BaseActivity {

    private final String TAG = StartActivity.class.getSimpleName();
    /**
     * 当前显示的版本号
     */
    private TextView tv_version;
    /**
     * Null when Common.getPackageInfo returns null; the version text then keeps its layout value.
     */
    private PackageInfo pi;

    @Override
    public void initView() {
        setContentView(R.layout.activity_start);
        tv_version = (TextView) findViewById(R.id.tv_version);

        StatusBarUtils.setWindowStatusBarColor(StartActivity.this, R.color.colorPrimary);

    }

    @Override
    public void initData() {
        pi=Common.getPackageInfo(mContext);
    }

    @Override
    public void fillView() {
        if (pi != null)
            tv_version.setText(MessageFormat
                    .format("V{0}", pi.versionName.toString()));
        if(user!=null){
            // Posted to the main-thread queue, so the service starts after fillView returns.
            mHandler.post(()->{
                Bundle bundle=new Bundle();
                bundle.putInt("sync_data_service_flag", SysEnums.EnumSyncData.All.getValue());
                UIHelper.startService(mContext,SyncDataService.class,bundle);
            });
        }
        // Message what 0 after 2000 ms; handleMessage ignores what, and onPause removes messages
        // with what 0.
        mHandler.sendEmptyMessageDelayed(0,2000);
    }
    Handler mHandler =  new Handler() {
        public void handleMessage(Message msg) {
            goMain();
        }

    };

    /**
     * Read from the cache when the activity object is constructed, so fillView sees the user as
     * cached at that moment.
     */
    private UserModel user = MyApplication.getCacheUser();

    @Override
    protected void onPause() {
        // Finishing on pause removes the splash from the back stack once another screen covers it,
        // and the pending message is dropped so a splash left early does not open MainActivity.
        finish();
        mHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void goMain() {
        UIHelper.startActivity(mContext, MainActivity.class);

    }
}
