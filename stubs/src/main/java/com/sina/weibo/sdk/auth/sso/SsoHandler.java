// Stand-in for the Weibo SDK (no registry serves this API; io.github.sinaweibosdk:core has another), written from the app's callers.
// The Weibo sign-in service is not rebuilt: authorize() completes on this machine with an identity for this device.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

import stubs.DeviceId;

public class SsoHandler {
    private static final long EXPIRES_IN = 30L * 24 * 3600;//秒
    private final Activity mActivity;
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.mActivity = activity;
        this.mAuthInfo = authInfo;
    }

    /**
     * 授权：以本机身份直接完成，回调 onComplete（uid、access_token、expires_in、userName）
     */
    public void authorize(WeiboAuthListener listener) {
        String uid = DeviceId.of(mActivity);
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", UUID.nameUUIDFromBytes((mAuthInfo.getAppKey() + uid).getBytes()).toString());
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        values.putString("userName", "微博用户" + uid.substring(0, 6));
        listener.onComplete(values);
    }

    /**
     * 授权在本机同步完成，没有待处理的 Activity 结果
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
