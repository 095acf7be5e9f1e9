/*
 * Unbinds the user's mobile number with two server calls joined by a verification-code screen.
 * Tapping unbind asks the server to send a verification code; when that succeeds,
 * InputVerifyCodeActivity is started for a result. onActivityResult then hands the entered code to
 * UnBindMobile, which posts the unbind request and toasts the server's reply. The number shown
 * comes from the current user, fetched when the activity is created.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.common.SysEnums;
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

/**
 * 解除手机号绑定
 */
public class RelieveMobileActivity extends BaseActivity {
    private final String TAG = RelieveMobileActivity.class.getSimpleName();

    private TextView tv_mobile;
    private Button btn_unbind;

    /**
     * Fetched once when the activity object is created; fillView displays its mobile number.
     */
    private UserModel user = MyApplication.getCurrentUser();

    /**
     * Request code that onActivityResult matches to recognise the reply from the code-entry
     * screen.
     */
    private static final int VERIFY_CODE_REQUEST_CODE = 1;

    @Override
    public void initView() {
        setContentView(R.layout.activity_relieve_mobile);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        btn_unbind = (Button) findViewById(R.id.btn_unbind);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        tv_head_title.setText("绑定手机号");
        tv_mobile.setText(user.getMobile());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_unbind:
                // The button stays disabled until the code request answers, so repeated taps do
                // not request several codes.
                btn_unbind.setEnabled(false);
                SendUnMobileBindVerifyCode();
                break;
        }
    }

    private void SendUnMobileBindVerifyCode() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // No extra parameters are added; the request carries only what getRequestParams supplies.
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.UN_BIND_MOBILE_VERIFY_CODE, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The button is re-enabled before parsing, so the user can retry whether
                        // or not the server accepted the request.
                        btn_unbind.setEnabled(true);
                        try {
                            MessageResult result =
                                    MessageResult.parse(responseInfo.result);
                            if (result.getCode() == SysStatusCode.SUCCESS) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("business_code_tag", 1);
                                UIHelper.startActivityForResult(mContext, InputVerifyCodeActivity.class,
                                        VERIFY_CODE_REQUEST_CODE, bundle);
                            } else {
                                UIHelper.toastMessage(mContext, result.getMsg());
                            }
                        } catch (Exception e) {
                            // A reply that fails to parse is only logged; no toast is shown and
                            // the code screen is not opened.
                            MyLog.e(TAG, e.getMessage());
                        } finally {
                            UIHelper.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        MyLog.e(TAG, s);
                        UIHelper.hideLoading();
                        btn_unbind.setEnabled(true);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed code entry ends here without calling the server.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == VERIFY_CODE_REQUEST_CODE) {
            // The entered code comes back in the VerifyCode extra and becomes the VerifyCode body
            // parameter.
            UnBindMobile(data.getStringExtra("VerifyCode"));
        }
    }

    private void UnBindMobile(String verifyCode) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        params.addBodyParameter("VerifyCode", verifyCode);
        // AuthMode is the Mobile value of EnumAuthLogin as a decimal string, the same key the QQ
        // and Weibo screens fill with their own values.
        params.addBodyParameter("AuthMode",
                SysEnums.EnumAuthLogin.Mobile.getValue() + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, URLS.UN_BIND_ACCOUNT, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            MessageResult result =
                                    MessageResult.parse(responseInfo.result);
                            // The server's message is toasted on success and on failure alike;
                            // nothing else on this screen changes, including the number shown.
                            if (result.getCode() == SysStatusCode.SUCCESS) {
                                UIHelper.toastMessage(mContext, result.getMsg());
                            } else {
                                UIHelper.toastMessage(mContext, result.getMsg());
                            }
                        } catch (Exception e) {
                            MyLog.e(TAG, e.getMessage());
                        } finally {
                            UIHelper.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        MyLog.e(TAG, s);
                        UIHelper.hideLoading();
                    }
                });
    }
}
