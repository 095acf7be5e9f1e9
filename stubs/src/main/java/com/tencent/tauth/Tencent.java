// Stand-in for the Tencent QQ SDK (not served by any registry), written from the app's callers.
// The QQ sign-in and share services are not rebuilt: login completes on this machine with an identity for
// this device, and shares report success to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import stubs.DeviceId;

public class Tencent {
    private static final long EXPIRES_IN = 90L * 24 * 3600;//秒
    private final Context mContext;
    private final QQToken mToken;

    private Tencent(String appId, Context context) {
        this.mContext = context.getApplicationContext();
        this.mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * 登录：以本机身份直接完成，回调 onComplete(JSONObject)：openid、access_token、expires_in
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        try {
            String openId = UUID.nameUUIDFromBytes((mToken.getAppId() + DeviceId.of(mContext)).getBytes())
                    .toString().replace("-", "").toUpperCase();
            JSONObject json = new JSONObject();
            json.put("openid", openId);
            json.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            json.put("expires_in", String.valueOf(EXPIRES_IN));
            listener.onComplete(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shareDone(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareDone(listener);
    }

    /**
     * 登录与分享都在本机同步完成，没有待处理的 Activity 结果
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void shareDone(IUiListener listener) {
        if (null != listener)//MenuFragment 不传监听
            listener.onComplete(new JSONObject());
    }
}
