// Stand-in for the Weibo SDK (no registry serves this API; io.github.sinaweibosdk:core has another), written from the app's callers.
package com.sina.weibo.sdk.api.share;

/**
 * 分享结果：errCode 0 成功、1 取消、2 失败
 */
public class BaseResponse {
    public int errCode;

    public BaseResponse(int errCode) {
        this.errCode = errCode;
    }
}
