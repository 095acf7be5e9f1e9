// Stand-in for the Weibo SDK (no registry serves this API; io.github.sinaweibosdk:core has another), written from the app's callers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
