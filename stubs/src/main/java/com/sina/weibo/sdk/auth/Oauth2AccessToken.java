// Stand-in for the Weibo SDK (no registry serves this API; io.github.sinaweibosdk:core has another), written from the app's callers.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 微博授权 token：uid、access_token、过期时间（毫秒）
 */
public class Oauth2AccessToken {
    private final String mUid;
    private final String mAccessToken;
    private final long mExpiresTime;

    public Oauth2AccessToken(String uid, String accessToken, long expiresTime) {
        this.mUid = uid;
        this.mAccessToken = accessToken;
        this.mExpiresTime = expiresTime;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (null == bundle)
            return null;
        String expiresIn = bundle.getString("expires_in", "0");
        long expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        // Any refresh_token in the bundle is dropped; the SDK's token keeps it.
        return new Oauth2AccessToken(bundle.getString("uid", ""), bundle.getString("access_token", ""), expiresTime);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mAccessToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mAccessToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }
}
