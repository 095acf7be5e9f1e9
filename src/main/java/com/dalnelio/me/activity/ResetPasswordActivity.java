/*
 * Lets the user set a new password by entering it twice in one grid input, then posts it with the
 * user id, mobile number and verification code supplied by the caller. initData reads the
 * UserModel and the code from the launching Intent. The grid listener uses isFirstPassword and
 * firstPassword to tell the first entry from the confirmation. submit checks both entries before
 * sending. A successful server reply returns RESULT_OK to the caller and closes the screen.
 */
package com.dalnelio.me.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.newstart.gridpasswordview.GridPasswordView;

/**
 * 类:重置密码
 */
public class ResetPasswordActivity extends BaseActivity {
    private static final String TAG = ResetPasswordActivity.class.getSimpleName();
    /**
     * Intent extra keys that the launcher must use exactly as written. The value stored under
     * RESET_PASSWORD_USER_CODE must be a Serializable UserModel, because initData casts it.
     */
    public static final String RESET_PASSWORD_VERIFY_CODE = "reset_password_verify_code";
    public static final String RESET_PASSWORD_USER_CODE = "reset_passwrod_user_code";
    private TextView tv_tips;
    private GridPasswordView gpv_password;
    //下一步按钮
    private Button btn_next;
    //是否为第一次输入的密码
    private boolean isFirstPassword = true;
    //第一次输入的密码
    private String firstPassword;
    //验证码
    private String verifyCode;
    //用户信息
    private UserModel mUser;

    @Override
    public void initView() {
        setContentView(R.layout.activity_reset_password);
        gpv_password = findViewById(R.id.gpv_password);
        tv_tips = findViewById(R.id.tv_tips);
        btn_next = findViewById(R.id.btn_next);
    }

    @Override
    public void initData() {
        verifyCode = getIntent().getStringExtra(RESET_PASSWORD_VERIFY_CODE);
        // submit reads mUser's id and mobile without a null check, so the launcher has to supply
        // this extra.
        mUser = (UserModel) getIntent().getSerializableExtra(RESET_PASSWORD_USER_CODE);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("设置密码");
    }

    @Override
    public void bindListener() {
        // 设置密码监听
        gpv_password.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
            }

            // Runs when the grid is full. On the first fill the entry is kept, and 300 ms later a
            // Handler on the calling thread clears the grid and asks for confirmation. Any later
            // fill only shows the next button.
            @Override
            public void onMaxLength(String psw) {
                if (isFirstPassword) {
                    firstPassword = psw;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gpv_password.clearPassword();
                            tv_tips.setText("请再次输入确认密码");
                        }
                    }, 300);
                } else {
                    btn_next.setVisibility(View.VISIBLE);
                }
                // This is set on both branches. After the first fill, every later full entry
                // counts as the confirmation, and firstPassword is never replaced.
                isFirstPassword = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                submit();
                break;
        }
    }

    /**
     * 设置密码
     */
    private void submit() {
        // Checks run in order: first entry present, confirmation present, then both equal. Each
        // failure shows a toast and returns before any request is made.
        if (TextUtils.isEmpty(firstPassword)) {
            UIHelper.toastMessage(mContext, "请设置6位数字的密码");
            return;
        }
        // At this point the grid holds the confirmation entry, because it was cleared after the
        // first fill.
        String confirmPassword = gpv_password.getPassWord();
        if (TextUtils.isEmpty(confirmPassword)) {
            UIHelper.toastMessage(mContext, "请输入确认密码");
            return;
        }
        if (!firstPassword.equals(confirmPassword)) {
            UIHelper.toastMessage(mContext, "密码不一致请重新输入");
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of 0 keeps this POST from being answered by the xUtils HTTP cache.
        httpUtils.configCurrentHttpCacheExpiry(0);
        // Starts from the app's shared base parameters and adds the four reset fields.
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("UserId", mUser.getUserId());
        params.addBodyParameter("Mobile", mUser.getMobile());
        params.addBodyParameter("VerifyCode", verifyCode);
        params.addBodyParameter("UserPwd", confirmPassword);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.USER_FORGOT_PASSWORD, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在保存，请稍等...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The finally block hides the loading dialog on every path after parsing,
                // including the early return for a server error code. In that case the server's
                // own message is shown as the toast.
                try {
                    MessageResult result = MessageResult.parse(responseInfo.result);
                    if (result.getCode() != SysStatusCode.SUCCESS) {
                        UIHelper.toastMessage(mContext, result.getMsg());
                        return;
                    }
                    UIHelper.toastMessage(mContext, "密码设置成功");
                    setResult(RESULT_OK);
                    finish();
                } finally {
                    UIHelper.hideLoading();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure is only logged. The screen stays open and the user can press
                // next again.
                UIHelper.hideLoading();
                MyLog.e(TAG, msg);
            }
        });


    }

}
