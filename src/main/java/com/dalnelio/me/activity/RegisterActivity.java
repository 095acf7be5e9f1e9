/*
 * Registers a new account from a login identifier and a password typed twice. onClick routes the
 * register button to register, which checks the inputs locally, stopping at the first failed check
 * with a toast, and only then posts them to the server. The button is disabled while the request
 * is pending, and the activity closes itself once the server reports success.
 */
package com.dalnelio.me.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysStatusCode;
import com.dalnelio.me.common.URLS;
import com.dalnelio.me.model.MessageResult;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class RegisterActivity extends BaseActivity {
    private final String TAG = RegisterActivity.class.getSimpleName();
    private EditText et_mobile, et_password, et_confirm_password;
    private Button btn_register;

    @Override
    public void initView() {
        setContentView(R.layout.activity_register);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        btn_register = (Button) findViewById(R.id.btn_register);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        tv_head_title.setText("注册");
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only the register button is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_register:
                register();
                break;
        }
    }

    private void register() {
        String mobile = et_mobile.getText().toString().trim();
        // The identifier passes if either the email check or the mobile check accepts it, and in
        // both cases it is sent under the Mobile key.
        if (!CommonHelper.isEmail(mobile) && !CommonHelper.isMobile(mobile)) {
            UIHelper.toastMessage(mContext, "请正确输入登录手机号或邮箱");
            return;
        }
        // Both passwords are trimmed before the checks, so "abc " and "abc" count as equal and the
        // trimmed value is the one sent.
        String password = et_password.getText().toString().trim();
        String confirmPassword = et_confirm_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            UIHelper.toastMessage(mContext, "请输入密码");
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            UIHelper.toastMessage(mContext, "请输入确认密码");
            return;
        }
        if (!password.equals(confirmPassword)) {
            UIHelper.toastMessage(mContext, "两次密码输入不一致");
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("Mobile", mobile);
        params.addBodyParameter("UserPwd", password);
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.USER_REGISTER, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        UIHelper.showLoading(mContext, "正在注册，请稍等...");
                        // Disabling the button stops a second tap from sending a duplicate
                        // registration while this one is pending.
                        btn_register.setEnabled(false);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The button and loading dialog are restored before the reply is parsed,
                        // so a server-side rejection leaves the form ready for another try.
                        btn_register.setEnabled(true);
                        UIHelper.hideLoading();
                        MessageResult result =
                                MessageResult.parse(responseInfo.result);
                        if (result.getCode() != SysStatusCode.SUCCESS) {
                            UIHelper.toastMessage(mContext, result.getMsg());
                            return;
                        }
                        // Reached only for a SUCCESS code; any other code has already returned
                        // above with the server's own message.
                        UIHelper.toastMessage(mContext, "注册成功");
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        UIHelper.hideLoading();
                        btn_register.setEnabled(true);
                        // A transport failure shows the generic network message instead of a
                        // server text, because there is no reply to parse.
                        UIHelper.toastMessage(mContext, R.string.network_anomaly);
                    }
                });
    }
}
