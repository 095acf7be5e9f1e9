/*
 * Shows a full-screen popup with seven share targets and sends a fixed title, text, link and logo
 * to the chosen one; all four are read from string resources once in initView. Every option row
 * uses one ShareOnClickListener, which switches on the clicked view id to a share method for that
 * target. WeChat and the WeChat circle go through WxHelper, QQ and Qzone through the Tencent SDK,
 * SMS and mail through system intents, and Weibo through WBShareHelper. The Intent passed in is
 * handed to the Weibo SDK at construction, so a result coming back from the Weibo client reaches
 * onResponse, which shows a toast and closes the popup on success.
 */
package com.dalnelio.me.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.utils.WBShareHelper;
import com.dalnelio.framework.utils.WxHelper;
import com.dalnelio.me.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 社交平台分享悬浮窗
 */
public class SharePopupWindow extends PopupWindow implements IWeiboHandler.Response {
    private static final String TAG = "SharePopupWindow";

    private Context mContext;
    private Intent mIntent;
    private ShareOnClickListener listener;
    private IWeiboShareAPI mWeiboShareAPI;
    private WBShareHelper mShareHelper;
    private Tencent mTencent;

    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareLogo;

    private LinearLayout ll_wechat;
    private LinearLayout ll_wxcircle;
    private LinearLayout ll_sms;
    private LinearLayout ll_mail;
    private LinearLayout ll_qq;
    private LinearLayout ll_qzone;
    private LinearLayout ll_sina;

    /**
     * The Intent should be the one the hosting activity received, since initView gives it to the
     * Weibo SDK to pick up a returning share result. The context is later cast to Activity for QQ
     * and Qzone shares, so it must be an Activity.
     */
    public SharePopupWindow(Context mContext, Intent mIntent) {
        super(mContext);
        this.mContext = mContext;
        this.mIntent = mIntent;

        initView();
    }

    private void initView() {
        // This one Tencent instance, keyed by the app id from resources, is used by both qqShare
        // and qZoneShare.
        mTencent = Tencent.createInstance(mContext.getResources().getString(R.string.qq_app_id), mContext);

        // 绑定布局
        View menuView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_share_popupwindow,null);
        // 设置弹窗的View
        this.setContentView(menuView);

        // 找控件
        ll_wechat = (LinearLayout) menuView.findViewById(R.id.ll_wechat);
        ll_wxcircle = (LinearLayout) menuView.findViewById(R.id.ll_wxcircle);
        ll_sms = (LinearLayout) menuView.findViewById(R.id.ll_sms);
        ll_mail = (LinearLayout) menuView.findViewById(R.id.ll_mail);
        ll_qq = (LinearLayout) menuView.findViewById(R.id.ll_qq);
        ll_qzone = (LinearLayout) menuView.findViewById(R.id.ll_qzone);
        ll_sina = (LinearLayout) menuView.findViewById(R.id.ll_sina);

        // 设置弹出窗体的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Both dimensions fill the screen, so the content view's root covers everything outside
        // the option rows, and the root click listener below turns a tap there into a dismiss.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置动画和背景
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new BitmapDrawable());

        // These four fields are loaded once here and never change afterwards; every share method
        // reads them.
        shareTitle = mContext.getResources().getString(R.string.share_title);
        shareContent = mContext.getResources().getString(R.string.share_content);
        shareUrl = mContext.getResources().getString(R.string.share_url);
        shareLogo = mContext.getResources().getString(R.string.share_logo);

        listener = new ShareOnClickListener();

        // 注册到微博客户端
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext,mContext.getString(R.string.weibo_app_key));
        // registerApp runs before the helper is built and before handleWeiboResponse, and these
        // steps must stay in this order.
        mWeiboShareAPI.registerApp();
        mShareHelper = new WBShareHelper(mContext, mWeiboShareAPI);

        // 从微博客户端回调到此处
        mWeiboShareAPI.handleWeiboResponse(mIntent, this);

        // A click on an option row is taken by that row's own listener, so only taps on the
        // surrounding background reach this handler and close the popup.
        this.getContentView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // All seven rows share one listener, so a new row needs both a setOnClickListener call
        // here and a case in ShareOnClickListener.
        ll_wechat.setOnClickListener(listener);
        ll_wxcircle.setOnClickListener(listener);
        ll_qq.setOnClickListener(listener);
        ll_qzone.setOnClickListener(listener);
        ll_sms.setOnClickListener(listener);
        ll_mail.setOnClickListener(listener);
        ll_sina.setOnClickListener(listener);
    }

    public void wxChatShare(){
        // Both WeChat methods pass the same link, title and text to WxHelper and differ only in
        // the first argument: 0 here and 1 in wxCircleShare.
        WxHelper.getInstance(mContext).share(0, shareUrl, shareTitle, shareContent);
    }

    public void wxCircleShare() {
        WxHelper.getInstance(mContext).share(1, shareUrl, shareTitle, shareContent);
    }

    public void qqShare(){
        // 分享的类型
        final Bundle params = new Bundle();
        // The Bundle keys below are what shareToQQ reads; here imageUrl is a single string taken
        // from the logo resource. The cast on the last line throws ClassCastException if mContext
        // is not an Activity.
        params.putInt("req_type", 1);
        // 分享的标题
        params.putString("title", shareTitle);
        // 分享的消息摘要
        params.putString("summary", shareContent);
        // 这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", shareUrl);
        // 分享的图片URL
        params.putString("imageUrl", shareLogo);
        // 应用名称
        params.putString("appName", "人情笔记");

        mTencent.shareToQQ((Activity)mContext, params, new BaseUiListener());
    }

    private void qZoneShare(){
        // 分享的内容类型
        final Bundle params = new Bundle();
        // Unlike qqShare, this sends imageUrl as a list of five fixed addresses instead of the
        // logo resource, and it sets no app name.
        params.putInt("req_type", 1);
        // 标题
        params.putString("title", shareTitle);
        // 摘要
        params.putString("summary", shareContent);
        // 内容跳转URL
        params.putString("targetUrl", shareUrl);
        // 分享的图片
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add("http://images.sample.example/upload/images/00.png");
        imageUrls.add("http://images.sample.example/upload/images/01.png");
        imageUrls.add("http://images.sample.example/upload/images/02.png");
        imageUrls.add("http://images.sample.example/upload/images/03.png");
        imageUrls.add("http://images.sample.example/upload/images/04.png");
        params.putStringArrayList("imageUrl", imageUrls);

        mTencent.shareToQzone((Activity)mContext, params, new BaseUiListener());
    }

    private void smsShare(){
        // ACTION_SENDTO with a bare smsto: URI leaves the recipient blank and puts the share text
        // in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", shareContent);
        UIHelper.startActivity(mContext, intent);

    }

    private void mailShare(){
        // The mailto: data carries no address, so the user picks the recipient; the title becomes
        // the subject and the content becomes the body.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        UIHelper.startActivity(mContext, intent);
    }

    private void sinaShare(){
        mShareHelper.sendMultiMessage(true,true,true,false,false,false);
    }

    /**
     * Used as the result callback for every QQ and Qzone share; its three methods take no action,
     * so those outcomes give the user no feedback.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Routes a click by the view's resource id; an id that is not listed falls to the default case
     * and does nothing.
     */
    private class ShareOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_wechat:
                    wxChatShare();
                    break;
                case R.id.ll_wxcircle:
                    wxCircleShare();
                    break;
                case R.id.ll_sms:
                    smsShare();
                    break;
                case R.id.ll_mail:
                    mailShare();
                    break;
                case R.id.ll_qq:
                    qqShare();
                    break;
                case R.id.ll_qzone:
                    qZoneShare();
                    break;
                case R.id.ll_sina:
                    sinaShare();
                    break;
                default:
                    break;
            }
        }
    }

    // 响应分享回调
    @Override
    public void onResponse(BaseResponse baseResp) {
        // A null response is ignored. errCode 0 shows a success toast and closes the popup; 1
        // shows a cancel toast and 2 a failure toast, and both leave the popup open; any other
        // code shows nothing.
        if(baseResp!= null){
            switch (baseResp.errCode) {
                case 0:
                    UIHelper.toastMessage(mContext,"分享成功");
                    dismiss();
                    break;
                case 1:
                    UIHelper.toastMessage(mContext,"取消分享");
                    break;
                case 2:
                    UIHelper.toastMessage(mContext,"分享失败");
                    break;
            }
        }
    }
}
