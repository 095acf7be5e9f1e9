/*
 * Drives the drawer menu: a header with the user's nickname and avatar, navigation entries, four
 * share buttons and a logout entry, all handled by one onClick switch. It must sit inside
 * MainActivity, because toLogin and closeDrawer cast getActivity() to it. fillView chooses the
 * user and reads the gesture password, and it runs on creation, on every resume and after logout.
 * toLogin depends on the user and gesture password that fillView has set. QQ and Weibo sharing use
 * objects that initShare creates only when the stored permission flag allows it. All four share
 * targets send the same title, content, URL and logo, loaded from resources in onCreateView.
 */
package com.dalnelio.me.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnelio.framework.utils.ImageLoaderEx;
import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.utils.WBShareHelper;
import com.dalnelio.framework.utils.WxHelper;
import com.dalnelio.framework.widget.RoundedImageView;
import com.dalnelio.me.R;
import com.dalnelio.me.activity.ContactsActivity;
import com.dalnelio.me.activity.DonationActivity;
import com.dalnelio.me.activity.FeedbackMainActivity;
import com.dalnelio.me.activity.LoginActivity;
import com.dalnelio.me.activity.MainActivity;
import com.dalnelio.me.activity.PersonalCenterActivity;
import com.dalnelio.me.activity.SearchActivity;
import com.dalnelio.me.activity.SettingActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.utill.AppsDataSetting;
import com.dalnelio.me.view.DoubleButtonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rey.material.widget.TextView;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;

public class MenuFragment extends Fragment implements View.OnClickListener{

    /**
     * The hosting activity, assigned in onCreateView; the share helpers and the cast in qqShare
     * use it.
     */
    private Context mContext;
    /** 用户名*/
    private TextView tv_nick_name;
    /** 用户头像*/
    private RoundedImageView riv_user_photo;
    /** 亲情关系*/
    private TextView tv_contacts;
    /** 查询*/
    private TextView tv_search;
    /** 意见反馈*/
    private TextView tv_feedback;
    /** 捐赠支持*/
    private TextView tv_donation;
    /** 个人中心*/
    private TextView tv_center;
    /** 系统设置*/
    private TextView tv_setting;
    /** 退出*/
    private TextView tv_logout;
    /** 是否登录了*/
    private boolean isLogin = false;
    /** 缓存的用户，实体*/
    private UserModel user;
    /** 手势密码*/
    private String gesturePassword;
    // region 分享配置参数
    /** 微信*/
    private ImageView iv_share_wechat;
    /** 微信朋友圈*/
    private ImageView iv_share_wxcircle;
    /** QQ*/
    private ImageView iv_share_qq;
    /** 新浪微博*/
    private ImageView iv_share_sina;

    /** QQ*/
    private Tencent mTencent;

    /** 新浪微博接口*/
    private IWeiboShareAPI  mWeiboShareAPI;
    /** 新浪微博帮助类*/
    private WBShareHelper mShareHelper;
    /** 把微信，朋友圈，微博的分享信息统一起来*/
    /** 分享标题*/
    private String shareTitle;
    /** 分享内容图*/
    private String shareLogo;
    /** 分享链接*/
    private String shareUrl;
    /** 分享描述*/
    private String shareContent;
    //endregion

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    public MenuFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        mContext = getActivity();
        //获取控件
        riv_user_photo = (RoundedImageView) view.findViewById(R.id.riv_user_photo);
        riv_user_photo.setOnClickListener(this);
        tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
        tv_contacts = (TextView) view.findViewById(R.id.tv_contacts);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_feedback = (TextView) view.findViewById(R.id.tv_feedback);
        tv_donation = (TextView) view.findViewById(R.id.tv_donation);
        tv_center = (TextView) view.findViewById(R.id.tv_center);
        tv_setting = (TextView) view.findViewById(R.id.tv_setting);
        tv_logout = (TextView) view.findViewById(R.id.tv_logout);
        tv_nick_name.setOnClickListener(this);
        tv_contacts.setOnClickListener(this);

        tv_search.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_donation.setOnClickListener(this);
        tv_center.setOnClickListener(this);
        tv_setting.setOnClickListener(this);
        tv_logout.setOnClickListener(this);

        iv_share_wechat = (ImageView) view.findViewById(R.id.iv_share_wechat);
        iv_share_wxcircle = (ImageView) view.findViewById(R.id.iv_share_wxcircle);
        iv_share_qq = (ImageView) view.findViewById(R.id.iv_share_qq);
        iv_share_sina = (ImageView) view.findViewById(R.id.iv_share_sina);
        iv_share_wechat.setOnClickListener(this);
        iv_share_wxcircle.setOnClickListener(this);
        iv_share_qq.setOnClickListener(this);
        iv_share_sina.setOnClickListener(this);
        // The QQ and Weibo objects are created before fillView, while the share strings below are
        // read only when a share button is tapped.
        initShare();

        shareTitle = mContext.getResources().getString(R.string.share_title);
        shareContent = mContext.getResources().getString(R.string.share_content);
        shareUrl = mContext.getResources().getString(R.string.share_url);
        shareLogo = mContext.getResources().getString(R.string.share_logo);
        fillView();
        return view;
    }

    /**
     * The QQ and Weibo objects are created only when the stored "is_request_permission" value is
     * "1": here when the view is created, and by MainActivity once the consent is accepted.
     */
    public void initShare() {
        // Passes only when the stored value equals "1"; for an empty or other value the three
        // share fields are not assigned here.
        if(!TextUtils.isEmpty(AppsDataSetting.getInstance().read("is_request_permission","")) &&
                AppsDataSetting.getInstance().read("is_request_permission","").equals("1")){
            mTencent = Tencent.createInstance(mContext.getResources().getString(R.string.qq_app_id), mContext);
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, mContext.getString(R.string.weibo_app_key));
            // The Weibo app is registered before WBShareHelper is built on the same API object.
            mWeiboShareAPI.registerApp();
            mShareHelper = new WBShareHelper(mContext,mWeiboShareAPI);
        }
    }

    public void fillView(){
        // Starts from the in-memory user; the cached user is used only when no gesture password is
        // stored, so with a gesture password set a missing in-memory user counts as logged out.
        user = MyApplication.user;
        gesturePassword = (String) SharedHelper.get("is_gesture_password","");
        if(TextUtils.isEmpty(gesturePassword)){
            user = MyApplication.getCacheUser();
        }
        // A null user shows the not-logged-in text, and the logout entry is hidden below.
        tv_nick_name.setText(user==null ? "您还未登录" : user.getNickName());
        // The avatar is reset to the launcher icon on every call, so after logout or for a user
        // without an avatar the previous picture does not remain.
        riv_user_photo.setImageResource(R.mipmap.ic_launcher);
        if(user == null){
            tv_logout.setVisibility(View.GONE);
        }else{
            tv_logout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.getInstance().displayImage(user.getAvatar(), riv_user_photo, ImageLoaderEx.getDefaultDisplayImageOptions());
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        fillView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_qq:
                qqShare();
                break;
            case R.id.iv_share_sina:
                sinaShare();
                break;
            case R.id.iv_share_wechat:
                wxChatShare();
                break;
            case R.id.iv_share_wxcircle:
                wxCircleShare();
                break;
            case R.id.riv_user_photo:
                // Guarded entries (avatar, contacts, center, search) open their activity only when
                // toLogin returns true; otherwise toLogin has already started the gesture or login
                // screen.
                isLogin = toLogin();
                if(isLogin){
                    UIHelper.startActivity(getActivity(), PersonalCenterActivity.class);
                }
                break;
            case R.id.tv_contacts:
                isLogin = toLogin();
                if(isLogin){
                    UIHelper.startActivity(getActivity(), ContactsActivity.class);
                }
                break;
            case R.id.tv_center:
                isLogin = toLogin();
                if(isLogin){
                    UIHelper.startActivity(getActivity(),PersonalCenterActivity.class);
                }
                break;
            case R.id.tv_setting:
                // Settings is opened for a result with LOGOUT_REQUEST_CODE, and the drawer closes
                // and jumps to the first tab.
                UIHelper.startActivityForResult(getActivity(), SettingActivity.class,MainActivity.LOGOUT_REQUEST_CODE,null);
                closeDrawer();
                break;
            case R.id.tv_donation:
                UIHelper.startActivity(getActivity(), DonationActivity.class);
                break;
            case R.id.tv_search:
                isLogin = toLogin();;
                if(isLogin){
                    UIHelper.startActivity(getActivity(), SearchActivity.class);
                }
                break;
            case R.id.tv_feedback:
                UIHelper.startActivity(getActivity(), FeedbackMainActivity.class);
                break;
            case R.id.tv_logout:
                logOut();
                break;
            case R.id.tv_nick_name:
                // Tapping the nickname only starts the login flow; for a logged-in user it does
                // nothing further.
                isLogin= toLogin();
                break;
            default:
                break;
        }
    }
    /**
     * 去登录页
     **/
    private boolean toLogin(){
        // Returns true only when a user is present. Otherwise a stored gesture password makes
        // MainActivity show its gesture screen with mode 2, and without one LoginActivity opens
        // and the drawer closes to tab 0; both cases return false.
        if(user != null){
            return  true;
        }else if(!TextUtils.isEmpty(gesturePassword)){
            ((MainActivity)getActivity()).showGesturePassword(2);
        }else{
            UIHelper.startActivity(getActivity(), LoginActivity.class);
            closeDrawer();
        }
        return  false;
    }

    /** 微信聊天对话 */
    public void wxChatShare() {
        // 0：会话
        WxHelper.getInstance(mContext).share(0,shareUrl,shareTitle,shareContent);
    }
    /** 微信朋友圈 */
    public void wxCircleShare() {
        // 1：朋友圈
        WxHelper.getInstance(mContext).share(1,shareUrl,shareTitle,shareContent);
    }
    /** QQ分享 */
    public void qqShare() {
        // The keys and values in this bundle go to shareToQQ as they stand, with the share strings
        // loaded in onCreateView.
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareTitle);
        bundle.putString("summary", shareContent);
        bundle.putString("targetUrl", shareUrl);
        bundle.putString("imageUrl", shareLogo);
        bundle.putString("appName", "人情笔记");
        // mContext is cast to Activity, and no callback listener is passed, so the share result is
        // not observed here.
        mTencent.shareToQQ((Activity) mContext, bundle, null);
    }
    /** 分享到微博*/
    private void sinaShare() {
        /*
           第一个参数，是否发送文本
           第二个参数，是否发送图片
           第三个参数，是否发送音乐
           第四个参数，是否发送视频
           第五个参数，是否发送图集
           第六个参数，是否发送动画
         */
        mShareHelper.sendMultiMessage(true, true, true,false,false,false);
    }

    /**
     * 注销账号
     */
    private void logOut() {
        // The left button only dismisses the dialog. The right button clears the login, then
        // redraws the header through fillView, so the nickname, avatar and logout entry reflect
        // whatever user state cleanLogin leaves, and then closes the drawer.
        new DoubleButtonDialog(getActivity(), "确认退出登录?", new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                dialog.dismiss();
                MyApplication.cleanLogin();
                fillView();
                closeDrawer();
            }
        }).onShow();
    }
    /** 关闭侧边栏，跳转到选项卡的第一个 */
    private  void closeDrawer(){
        // Throws ClassCastException if the host is not MainActivity; on success it closes the
        // drawer and selects the first tab.
        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.closeDrawer();
        mainActivity.onToTab(0);
    }
}
