/*
 * First step of password recovery: sends a verification code to an email address, then passes the
 * typed code and the returned user to ResetPasswordActivity. mUser is set only by a successful
 * send, and next refuses to continue without it. MyTimer locks the send button for a 60-second
 * countdown that starts with the request and is reset at once if sending fails. The activity
 * closes when ResetPasswordActivity returns RESULT_OK for request code 1.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.dalnelio.me.model.UserModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;

public class ForgotPasswordActivity extends BaseActivity {
    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();
    /**
     * Request code sent with ResetPasswordActivity and checked in onActivityResult.
     */
    private static final int RESET_PASSWORD_REQUEST_CODE_TAG = 1;
    private EditText et_email;
    private EditText et_verify_code;
    private TextView tv_send_code;
    private MyTimer timer;
    /**
     * User returned by the last successful send; null until then, and reset at the start of each
     * send.
     */
    private UserModel mUser;

    @Override
    public void initView() {
        setContentView(R.layout.activity_forgot_password);
        et_email = (EditText) findViewById(R.id.et_email);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        tv_send_code = (TextView) findViewById(R.id.tv_send_code);
    }

    @Override
    public void initData() {
        // 60,000 ms in total, one tick per second.
        timer = new MyTimer(60 * 1000, 1000);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("找回密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                next();
                break;
            case R.id.tv_send_code:
                sendCode();
                break;
        }
    }

    private void sendCode() {
        String email = et_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            UIHelper.toastMessage(mContext, "请输入邮箱");
            return;
        }

        // Cleared first, so a failed new send cannot leave the user from an earlier send usable by
        // next.
        mUser = null;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("Email", email);
        params.addBodyParameter("CodeType", "1");
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.COMMON_SEND_FORGOT_PASSWORD_VERIFYCODE, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The countdown starts with the request, so the button is locked while it is in
                // progress.
                timer.start();
                UIHelper.showLoading(mContext, "正在发送验证码,请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                try {
                    MessageResult result = MessageResult.parse(info.result);
                    if (result.getCode() != SysStatusCode.SUCCESS) {
                        UIHelper.toastMessage(mContext, "验证码发送失败,请稍后再试");
                        MyLog.e(TAG, result.getMsg());
                        // cancel stops the ticks, and calling onFinish directly restores the label
                        // and enables the button at once.
                        timer.cancel();
                        timer.onFinish();
                        return;
                    }
                    // The user is read from the data field of the result and later handed to the
                    // reset screen.
                    mUser = JSON.parseObject(result.getData(), UserModel.class);
                    UIHelper.toastMessage(mContext, "发送成功");
                    // Focus moves to the code field so the received code can be typed.
                    et_verify_code.setFocusable(true);
                    et_verify_code.setFocusableInTouchMode(true);
                    et_verify_code.requestFocus();
                } finally {
                    // The loading dialog is hidden even when parsing throws.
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

    private void next() {
        // A code is only accepted after a successful send has set mUser.
        if (mUser == null) {
            UIHelper.toastMessage(mContext, "请先获取验证码");
            return;
        }
        String verifyCode = et_verify_code.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            UIHelper.toastMessage(mContext, "请正确输入验证码");
            return;
        }
        Bundle bundle = new Bundle();
        // ResetPasswordActivity receives the code and the user under these keys, in a result
        // request, so that its outcome returns here.
        bundle.putSerializable("reset_password_verify_code", verifyCode);
        bundle.putSerializable("reset_passwrod_user_code", mUser);
        UIHelper.startActivityForResult(mContext, ResetPasswordActivity.class, RESET_PASSWORD_REQUEST_CODE_TAG, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for the reset request closes this screen; any other result keeps it open.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case RESET_PASSWORD_REQUEST_CODE_TAG:
                        finish();
                        break;
                }
        }
    }


    /**
     * Countdown for the send-code button: each tick disables it and shows the seconds left, and
     * finishing restores it.
     */
    class MyTimer extends CountDownTimer {

        public MyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_send_code.setEnabled(false);
            // Integer division drops the fraction, for example 59,500 ms left shows "(59s)".
            tv_send_code.setText(MessageFormat.format("({0}s)", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            tv_send_code.setText("获取验证码");
            tv_send_code.setEnabled(true);
        }
    }

}
