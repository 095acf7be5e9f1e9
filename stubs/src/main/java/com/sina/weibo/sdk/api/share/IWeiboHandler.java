// Stand-in for the Weibo SDK (not served by any registry), written from the app's callers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
