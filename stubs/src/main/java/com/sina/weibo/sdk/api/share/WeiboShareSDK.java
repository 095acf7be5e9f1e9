// Stand-in for the Weibo SDK (no registry serves this API; io.github.sinaweibosdk:core has another), written from the app's callers.
// The Weibo client is not rebuilt: a share is not sent anywhere and is reported as done to the registered handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI();
    }

    private static class WeiboShareAPI implements IWeiboShareAPI {
        private IWeiboHandler.Response mResponse;

        @Override
        public boolean registerApp() {
            return true;
        }

        /**
         * 本机没有微博客户端回传的 Intent；记下处理者，分享完成时回调它
         */
        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            mResponse = response;
            return false;
        }

        /**
         * 分享文字：本机不发往微博，直接以成功（errCode 0）回调已记下的处理者
         */
        @Override
        public boolean sendRequest(Activity activity, String text) {
            if (null != mResponse)//MenuFragment 不注册处理者
                mResponse.onResponse(new BaseResponse(0));
            return true;
        }
    }
}
