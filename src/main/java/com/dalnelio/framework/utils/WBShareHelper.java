/*
 * Builds a single line of share text from the title, content and URL string resources and passes
 * it to the injected Weibo share API. Of the six media flags, only the text flag changes what
 * happens.
 */
package com.dalnelio.framework.utils;

import android.app.Activity;
import android.content.Context;

import com.dalnelio.me.R;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/**
 * 功能描述：微博分享。分享内容为 share_title、share_content、share_url 组成的文字；
 * 结果经 IWeiboShareAPI.handleWeiboResponse 注册的处理者返回
 */
public class WBShareHelper {
    private final Context mContext;
    private final IWeiboShareAPI mWeiboShareAPI;

    public WBShareHelper(Context context, IWeiboShareAPI weiboShareAPI) {
        this.mContext = context;
        this.mWeiboShareAPI = weiboShareAPI;
    }

    /**
     * 参数依次为是否发送文本、图片、音乐、视频、图集、动画；本实现只发送文本，其余媒体类型不支持
     */
    public void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasMusic,
                                 boolean hasVideo, boolean hasMultiImage, boolean hasAnimation) {
        // With hasText false nothing is sent, even if other flags are true.
        if (!hasText) {
            return;
        }
        String text = mContext.getString(R.string.share_title) + " "
                + mContext.getString(R.string.share_content) + " "
                + mContext.getString(R.string.share_url);
        // The cast requires the Context given to the constructor to be an Activity; any other
        // Context throws ClassCastException here.
        mWeiboShareAPI.sendRequest((Activity) mContext, text);
    }
}
