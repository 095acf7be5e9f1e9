// Stand-in for the Tencent QQ SDK (not served by any registry), written from the app's callers.
// The QQ user-info service is not rebuilt: the profile is made on this machine from the signed-in openid.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        this.mToken = token;
    }

    /**
     * 回调 onComplete(JSONObject)：nickname、figureurl_qq_2（无头像时为空）
     */
    public void getUserInfo(IUiListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("nickname", "QQ用户" + mToken.getOpenId().substring(0, 6));
            json.put("figureurl_qq_2", "");
            listener.onComplete(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
