// Stand-in for the Tencent QQ SDK (not served by any registry), written from the app's callers.
package com.tencent.connect.auth;

/**
 * QQ 授权信息：appId、openId、access_token
 */
public class QQToken {
    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;

    public QQToken(String appId) {
        this.mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }
}
