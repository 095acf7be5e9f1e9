// Stand-in for the app's WeChat helper, written from the app's callers. The WeChat OpenSDK under it is served
// (com.tencent.mm.opensdk:wechat-sdk-android), but its sign-in needs the WeChat client and a WXEntryActivity that the app
// lacks, so the WeChat sign-in service is not rebuilt: wxLogin completes on this machine with an identity for this device.
package com.dalnelio.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalnelio.me.wxapi.model.WxUserModel;

import java.util.UUID;

import stubs.DeviceId;

/**
 * 微信登录、分享
 */
public class WxHelper {
    private static final String TAG = "WxHelper";
    private static WxHelper instance;
    private final Context mContext;

    private WxHelper(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized WxHelper getInstance(Context context) {
        if (null == instance)
            instance = new WxHelper(context);
        return instance;
    }

    /**
     * 微信登录：结果以应用内广播（LocalBroadcastManager）"action_receive_wx_lgoin" 发出，extra "wx_user_info" 为 WxUserModel
     */
    public void wxLogin() {
        String unionid = "wx" + UUID.nameUUIDFromBytes(DeviceId.of(mContext).getBytes()).toString().replace("-", "");
        WxUserModel user = new WxUserModel();
        user.setUnionid(unionid);
        user.setNickname("微信用户" + unionid.substring(2, 8));
        user.setHeadimgurl("");
        Intent intent = new Intent("action_receive_wx_lgoin");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("wx_user_info", user);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 分享到微信：scene 0 会话，1 朋友圈（本机无微信客户端，只记日志）
     */
    public void share(int scene, String url, String title, String content) {
        Log.i(TAG, "share scene=" + scene + " " + title + " " + url);
    }
}
