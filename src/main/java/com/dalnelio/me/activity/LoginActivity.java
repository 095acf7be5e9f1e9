/*
 * Signs a user in, either with a mobile number and an SMS verification code or through QQ, Sina
 * Weibo or WeChat authorization. Every path ends in a POST to the account service. Phone login
 * posts the number and code. The three third-party paths first fill the shared authLoginModel with
 * an open id, nickname, avatar and login type, then call otherLogin. A successful reply is parsed
 * into the user field and passed to loginComplete, which starts a full data sync, records the
 * session, saves a local user row and closes the screen with RESULT_OK. The enumAuth field decides
 * which SDK receives onActivityResult, while WeChat results arrive through an in-app local
 * broadcast that is registered in initData and removed in onDestroy.
 */
package com.dalnelio.me.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelio.database.common.DbHelper;
import com.dalnelio.database.domain.User;
import com.dalnelio.framework.utils.ClickFilter;
import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.DateHelper;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.utils.WxHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysEnums;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.listener.SimpleUiListener;
import com.dalnelio.me.model.AuthLoginModel;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.dalnelio.me.services.SyncDataService;
import com.dalnelio.me.wxapi.model.WxUserModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.Constants;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.MessageFormat;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private final String TAG = "LoginActivity";

    private EditText et_mobile;//手机号码
    private EditText et_verify_code;//验证码
    private Button btn_login;//登录
    private TextView tv_send_code;
    /**
     * Drives the sixty-second resend countdown on tv_send_code. It is created in initData and
     * started when a code request begins.
     */
    private MyTimer timer;

    /**
     * Receives the WeChat login result. onDestroy unregisters this same instance.
     */
    private LoginBroadcastReceiver mBroadcastReceiver;
    private Oauth2AccessToken mAccessToken;
    /**
     * A new handler is created for each Weibo attempt, and onActivityResult forwards to it only
     * while enumAuth is Wb.
     */
    private SsoHandler mSsoHandler;
    /**
     * Built once in initData and passed to every SsoHandler that weiboLogin creates.
     */
    private AuthInfo mAuthInfo;

    /**
     * Shared by all three third-party flows: each flow replaces it with a new instance and fills
     * it, and otherLogin reads it.
     */
    private AuthLoginModel authLoginModel;
    /**
     * Set by qqLogin and weiboLogin to the flow started last, so onActivityResult routes the
     * result to that SDK only. The WeChat path leaves it unchanged.
     */
    private SysEnums.EnumAuthLogin enumAuth;
    /**
     * Set from a successful login reply, then read by loginComplete and later by toDatabase.
     */
    private UserModel user;
    private Tencent mTencent;//qq第三方登录
    private QQLoginListener qqLoginListener;

    private LinearLayout llAgreement;
    private CheckBox checkboxAgreement;

    /**
     * Reused for the agreement and privacy links. Both write the same key, so each click
     * overwrites the previous link before the browser starts.
     */
    Bundle bundle = new Bundle();

    @Override
    public void initView() {
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_login);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        llAgreement = (LinearLayout) findViewById(R.id.ll_agreement);
        checkboxAgreement = (CheckBox) findViewById(R.id.checkbox_agreement);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
    }

    /**
     * 初始化第三方登录，各个平台登录相关配置
     */
    @Override
    public void initData() {
        // 60 000 ms in total with 1 000 ms ticks, so the label counts down in one-second steps for
        // about a minute.
        timer = new MyTimer(60 * 1000, 1000);
        IntentFilter wxFilter = new IntentFilter();
        // This action must match the string that LoginBroadcastReceiver.onReceive compares against
        // exactly, or WeChat results are ignored.
        wxFilter.addAction("action_receive_wx_lgoin");
        if (null == mBroadcastReceiver)
            mBroadcastReceiver = new LoginBroadcastReceiver();
        // LocalBroadcastManager delivers only intents sent inside this app process, so the WeChat
        // result must be broadcast through the same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, wxFilter);//注册微信登录广播（应用内）


        mAccessToken = AccessTokenKeeper.readAccessToken(LoginActivity.this);
        // Bundles the Weibo app key, redirect URL and requested permission scopes for the SSO
        // handler.
        mAuthInfo = new AuthInfo(this, Constants.APP_KEY, "http://www.sample-notes.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

    }

    /**
     * 填充数据
     */
    @Override
    public void fillView() {
        tv_head_title.setText("登录");
    }

    /**
     * 绑定监听器
     */
    @Override
    public void bindListener() {
        // Keeps the base class listeners, then makes the header's right-side view open
        // registration.
        super.bindListener();
        tv_head_right.setOnClickListener(v -> {
            UIHelper.startActivity(mContext, RegisterActivity.class);
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Base handling runs first; the switch below adds this screen's buttons.
        super.onClick(v);
        switch (v.getId()) {//点击事件
            case R.id.btn_login://点击登录
                login();
                break;
            case R.id.btn_feedback://点击反馈
                UIHelper.startActivity(mContext, FeedbackMainActivity.class);
                break;
            case R.id.iv_qq_login://qq第三方登录

                // The QQ, Weibo, WeChat and send-code branches all require the agreement box. If
                // it is unchecked, the agreement row shakes instead. When ClickFilter.filter()
                // returns true, the click is dropped and nothing starts.
                if (checkboxAgreement.isChecked()) {
                    if (ClickFilter.filter())
                        return;

                    qqLogin();
                } else {
                   agreementAnim();
                }
                break;
            case R.id.iv_wb_login://新浪微博登录
                if (checkboxAgreement.isChecked()) {
                    if (ClickFilter.filter())
                        return;

                    weiboLogin();
                } else {
                   agreementAnim();
                }
                break;
            case R.id.iv_wx_login://微信登录
                if (checkboxAgreement.isChecked()) {
                    if (ClickFilter.filter())
                        return;

                    // There is no callback here. The loading dialog stays up until otherLogin
                    // completes, after LoginBroadcastReceiver gets the WeChat user info.
                    UIHelper.showLoading(mContext, "正在登录，请稍等...");
                    WxHelper.getInstance(mContext).wxLogin();
                } else {
                   agreementAnim();
                }
                break;
            case R.id.tv_about://点击关于
                UIHelper.startActivity(mContext, AboutActivity.class);
                break;
            case R.id.tv_agreement://点击用户协议
                bundle.putString("web_browse_link_tag", getResources().getString(R.string.user_agreement));
                UIHelper.startActivity(mContext, WebBrowseActivity.class, bundle);
                break;
            case R.id.tv_privacy://点击隐私声明
                bundle.putString("web_browse_link_tag", getResources().getString(R.string.url_statement));
                UIHelper.startActivity(mContext, WebBrowseActivity.class, bundle);
                break;
            case R.id.tv_send_code://点击获取验证码
                if (checkboxAgreement.isChecked()) {
                    if (ClickFilter.filter())
                        return;

                    sendCode();
                } else {
                   agreementAnim();
                }
                break;
        }
    }


    private void agreementAnim() {
        // Plays the shake animation on the whole agreement row to point at the unchecked box.
        llAgreement.startAnimation(AnimationUtils.loadAnimation(this,R.anim.translate_shake));
    }

    /**
     * 手机号登录
     */
    private void login() {

        // Validation happens before any request: the trimmed number must pass
        // CommonHelper.isMobile and the code must be non-empty. Otherwise a toast is shown and
        // nothing is sent.
        String mobile = et_mobile.getText().toString().trim();
        if (!CommonHelper.isMobile(mobile)) {
            UIHelper.toastMessage(mContext, "请正确输入登录手机号");
            return;
        }

        String verifyCode = et_verify_code.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            UIHelper.toastMessage(mContext, "请输入登录密码");
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        // Starts from the app-wide base parameters and adds the number and code as form fields.
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("Mobile", mobile);
        params.addBodyParameter("VerifyCode", verifyCode);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.ACCOUNT_LOGIN_EXT, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在登录，请稍等...");
                // The button stays disabled while the request is in flight, which blocks a second
                // concurrent login. Each completion path below re-enables it.
                btn_login.setEnabled(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Re-enabled before parsing, so a rejected login leaves the button usable. On
                // success, the loading dialog is left for goMain to hide.
                btn_login.setEnabled(true);
                MessageResult messageResult = MessageResult.parse(responseInfo.result);
                if (messageResult.getCode() != SysStatusCode.SUCCESS) {
                    UIHelper.hideLoading();
                    UIHelper.toastMessage(mContext, messageResult.getMsg());
                    return;
                }

                user = UserModel.parse(messageResult.getData());
                loginComplete();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UIHelper.hideLoading();
                btn_login.setEnabled(true);
                UIHelper.toastMessage(mContext, R.string.network_anomaly);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        String mobile = et_mobile.getText().toString().trim();
        if (!CommonHelper.isMobile(mobile)) {
            UIHelper.toastMessage(mContext, "请正确输入登录手机号");
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("Mobile", mobile);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.ACCOUNT_SEND_LOGIN_VERIFYCODE, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The countdown starts with the request, so sending is disabled before the server
                // answers. Both failure paths undo it.
                timer.start();
                UIHelper.showLoading(mContext, "正在发送验证码,请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    MessageResult messageResult = MessageResult.parse(responseInfo.result);
                    if (messageResult.getCode() != SysStatusCode.SUCCESS) {
                        UIHelper.toastMessage(mContext, "验证码发送失败,请稍后再试");
                        MyLog.e(TAG, messageResult.getMsg());
                        // cancel() only stops the ticks and does not call onFinish. onFinish is
                        // therefore called directly to restore the label and re-enable sending
                        // right away.
                        timer.cancel();
                        timer.onFinish();
                        return;
                    }

                    UIHelper.toastMessage(mContext, "发送成功");
                    // Moves the cursor into the code field so the user can type the code just
                    // sent.
                    et_verify_code.setFocusable(true);
                    et_verify_code.setFocusableInTouchMode(true);
                    et_verify_code.requestFocus();
                } finally {
                    // The finally block hides the dialog on both the accepted path and the
                    // rejected path.
                    UIHelper.hideLoading();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                timer.cancel();
                timer.onFinish();
                MyLog.e(TAG, msg);
                UIHelper.hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mBroadcastReceiver)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * QQ登录
     */
    private void qqLogin() {
        // Marks QQ as the active flow before login so onActivityResult forwards the SDK result to
        // qqLoginListener.
        enumAuth = SysEnums.EnumAuthLogin.QQ;
        qqLoginListener = new QQLoginListener();
        // A fresh Tencent instance and listener are made per click. The same listener object is
        // later passed to onActivityResultData.
        mTencent = Tencent.createInstance(getString(R.string.qq_app_id), this.getApplicationContext());
        authLoginModel = new AuthLoginModel();
        UIHelper.showLoading(mContext, "正在登录，请稍等...");
        // Requests all permissions. The result reaches QQLoginListener.onComplete, either directly
        // or by way of onActivityResult.
        mTencent.login(mContext, "all", qqLoginListener);

    }

    /**
     * Chains the QQ steps: onComplete stores the token and open id, then fetches the profile,
     * which in turn calls otherLogin. Error and cancel only hide the dialog and show no message.
     */
    public class QQLoginListener extends SimpleUiListener {

        @Override
        public void onComplete(Object response) {
            try {
                // The SDK response is cast to JSONObject. A failed cast or a throwing step ends
                // the flow here with the dialog hidden.
                initOpenidAndToken((JSONObject) response);
                getUserInfo();
            } catch (Exception e) {
                MyLog.e(TAG, e.getMessage());
                UIHelper.hideLoading();
            }
        }

        @Override
        public void onError(UiError e) {

            UIHelper.hideLoading();

        }

        @Override
        public void onCancel() {

            UIHelper.hideLoading();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks matter: the SDK object must exist and the last started flow must match, so a
        // Weibo result never reaches QQ and a QQ result never reaches Weibo.
        if (mTencent != null && SysEnums.EnumAuthLogin.QQ == enumAuth) {//QQ登录
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }

        if (mSsoHandler != null && SysEnums.EnumAuthLogin.Wb == enumAuth) {//微博登录
            mSsoHandler.authorizeCallBack(requestCode, resultCode,
                    data);
        }
    }

    /**
     * 获取腾讯openId和token
     *
     * @param jsonObject
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            // getString throws when a key is missing. The exception is caught below, so the caller
            // still goes on to getUserInfo.
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // The SDK token is set only when all three values are non-empty. getUserInfo later
            // reads it through mTencent.getQQToken().
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
            authLoginModel.setOpenId(openId);
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage());
            UIHelper.hideLoading();
        }
    }

    /**
     * 获取qq用户信息
     */
    private void getUserInfo() {
        // The profile request authenticates with the token stored by initOpenidAndToken.
        UserInfo userInfo = new UserInfo(mContext, mTencent.getQQToken());
        userInfo.getUserInfo(new SimpleUiListener() {
            @Override
            public void onComplete(Object response) {
                try {
                    MyLog.e(TAG, response.toString());
                    JSONObject jsonObject = (JSONObject) response;
                    // Completes the model with the QQ type, the nickname and the figureurl_qq_2
                    // avatar, then submits it through otherLogin. Only onComplete is overridden
                    // here; other outcomes fall to SimpleUiListener.
                    authLoginModel.setAuthLoginType(SysEnums.EnumAuthLogin.QQ);
                    authLoginModel.setNickName(jsonObject.getString("nickname"));
                    authLoginModel.setAvatar(jsonObject.getString("figureurl_qq_2"));
                    otherLogin();
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());
                    UIHelper.hideLoading();
                }
            }

        });
    }

    /**
     * Handles the Weibo SSO result that onActivityResult passes in through
     * mSsoHandler.authorizeCallBack.
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            try {
                Oauth2AccessToken accessToken = Oauth2AccessToken
                        .parseAccessToken(values);
                // A token is accepted only when parsing yields one and its session is valid. It is
                // then saved with AccessTokenKeeper, and the uid and userName from the bundle fill
                // the model with an empty avatar.
                if (accessToken != null && accessToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
                    authLoginModel.setOpenId(String.valueOf(values.get("uid")));
                    authLoginModel.setAvatar("");
                    authLoginModel.setAuthLoginType(SysEnums.EnumAuthLogin.Wb);
                    authLoginModel.setNickName(String.valueOf(values.get("userName")));
                    otherLogin();
                } else {
                    UIHelper.hideLoading();
                    UIHelper.toastMessage(mContext, "新浪微博登录失败");
                }
            } catch (Exception e) {
                MyLog.e(TAG, e.getMessage());
                UIHelper.hideLoading();
            }
        }


        @Override
        public void onWeiboException(WeiboException e) {
            MyLog.e(TAG, e.getMessage());
            UIHelper.hideLoading();
        }

        @Override
        public void onCancel() {
            UIHelper.hideLoading();
            UIHelper.toastMessage(mContext, "取消登录");
        }
    }

    /**
     * 微博登录
     */
    private void weiboLogin() {
        // Marks Weibo as the active flow so onActivityResult forwards to mSsoHandler.
        enumAuth = SysEnums.EnumAuthLogin.Wb;

        authLoginModel = new AuthLoginModel();
        UIHelper.showLoading(mContext, "正在登录，请稍等...");
        // A new handler is built per attempt from the AuthInfo made in initData, and authorize
        // reports back through AuthListener.
        mSsoHandler = new SsoHandler(mContext, mAuthInfo);//SSO授权



        mSsoHandler.authorize(new AuthListener());

    }

    /**
     * Builds the third-party model from a WeChat user sent as a Serializable extra. The union id
     * is what gets sent as OpenId.
     */
    public class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_receive_wx_lgoin")) {//微信登录

                WxUserModel wxUser = (WxUserModel) intent.getSerializableExtra("wx_user_info");
                MyLog.i(TAG, wxUser.getNickname());
                authLoginModel = new AuthLoginModel();
                authLoginModel.setAuthLoginType(SysEnums.EnumAuthLogin.Wx);
                authLoginModel.setNickName(wxUser.getNickname());
                authLoginModel.setOpenId(wxUser.getUnionid());
                authLoginModel.setAvatar(wxUser.getHeadimgurl());

                otherLogin();

            }

        }

    }

    /**
     * 第三方登录
     */
    private void otherLogin() {

        // QQ, Weibo and WeChat all end up here, so the model must already hold the open id,
        // avatar, nickname and type.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("OpenId", authLoginModel.getOpenId());
        params.addBodyParameter("Avatar", authLoginModel.getAvatar());
        params.addBodyParameter("NickName", authLoginModel.getNickName());
        // AuthMode is the enum's numeric value, sent as decimal text.
        params.addBodyParameter("AuthMode", authLoginModel.getAuthLoginType().getValue() + "");

        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.USER_OTHER_LOGIN, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在登录,请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    MessageResult mr = MessageResult.parse(responseInfo.result);
                    // On a rejected reply, the server message is toasted and the method returns.
                    // The finally block still hides the dialog.
                    if (mr.getCode() != SysStatusCode.SUCCESS) {
                        UIHelper.toastMessage(mContext, mr.getMsg());
                        return;
                    }

                    MessageResult messageResult = MessageResult.parse(responseInfo.result);
                    if (messageResult.getCode() == SysStatusCode.SUCCESS) {
                        // On success the parsed user is kept in the field and loginComplete
                        // finishes the activity. The finally block then hides the dialog again.
                        user = UserModel.parse(messageResult.getData());
                        loginComplete();
                        return;
                    }

                    UIHelper.hideLoading();
                    UIHelper.toastMessage(mContext, messageResult.getMsg());
                } catch (Exception e) {
                    // Exceptions from parsing or from loginComplete are only logged.
                    MyLog.e(TAG, e.getMessage());
                } finally {
                    UIHelper.hideLoading();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.e(TAG, msg);
                UIHelper.hideLoading();
            }
        });

    }


    /**
     * 登录完成操作
     */
    private void loginComplete() {
        try {
            Bundle bundle = new Bundle();
            // Asks SyncDataService for a full sync, flagged by the value of EnumSyncData.All.
            bundle.putInt("sync_data_service_flag", SysEnums.EnumSyncData.All.getValue());
            UIHelper.startService(mContext, SyncDataService.class,
                    bundle);
            // Hands the user to the application-level session before the local save.
            MyApplication.sharedLogin(user);
            // Posted to the current thread's looper, so the database write runs after
            // loginComplete returns. By then goMain has already called finish, and the write
            // relies on the user field still being set.
            new Handler().post(() -> toDatabase());
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage());
        } finally {
            // goMain runs in finally, so the screen closes as logged in even if starting the
            // service or storing the session throws.
            goMain();
        }
    }

    /**
     * 登录成功，返回结果并关闭页面
     */
    private void goMain() {
        UIHelper.hideLoading();
        UIHelper.toastMessage(mContext, "登录成功");
        // RESULT_OK tells the activity that started this one for a result that login succeeded.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 放入数据库
     */
    private void toDatabase() {
        // One timestamp serves as both the create and modify time of the new local row.
        String dateTime = DateHelper.getYYYYMMMDDHHMM(System.currentTimeMillis());
        User u = new User();
        u.setUserId(user.getUserId());
        u.setNickName(user.getNickName());
        u.setMobile(user.getMobile());
        // Neither login path has a password, so an empty one is stored.
        u.setUserPwd("");
        u.setCreateTime(dateTime);
        u.setModifyTime(dateTime);
        u.setRecordStatus(2);
        DbHelper.saveUser(u);
    }

    /**
     * 倒计时器
     */
    class MyTimer extends CountDownTimer {

        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_send_code.setEnabled(false);
            // Shows whole seconds by integer division: with 45 300 ms left, the label reads
            // "(45s)". The view is disabled on every tick, so it stays off for the whole
            // countdown.
            tv_send_code.setText(MessageFormat.format("({0}s)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Resets the label and re-enables sending. It runs when the countdown ends and is also
            // called directly after a failed send.
            tv_send_code.setText("获取验证码");
            tv_send_code.setEnabled(true);
        }
    }


}
