// Stand-in for the Weibo SDK (no registry serves this API; io.github.sinaweibosdk:core has another), written from the app's callers.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * 授权参数（app key、回调地址、权限范围）
 */
public class AuthInfo {
    private final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
