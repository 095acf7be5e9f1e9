// Stand-in for the Weibo SDK (no registry serves this API; io.github.sinaweibosdk:core has another), written from the app's callers.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);

    boolean sendRequest(Activity activity, String text);
}
