/*
 * Shows the Weibo account bound to the current user and unbinds it with one server call. A tap
 * disables the button and posts the unbind request with the Wb value of EnumAuthLogin as AuthMode
 * and an empty VerifyCode. The reply's message is toasted whether or not the code is SUCCESS.
 */
package com.dalnelio.me.activity;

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
 * 解除新浪微博绑定
 */
public class RelieveSinaActivity extends BaseActivity {
    private final String TAG = RelieveSinaActivity.class.getSimpleName();
    private TextView tv_sina;
    private Button btn_unbind;
    /**
     * Read once when the activity is constructed; fillView displays its getSinaCode value.
     */
    private UserModel user = MyApplication.getCurrentUser();

    @Override
    public void initView() {
        setContentView(R.layout.activity_relieve_sina);
        tv_sina = (TextView) findViewById(R.id.tv_sina);
        btn_unbind = (Button) findViewById(R.id.btn_unbind);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        tv_head_title.setText("绑定微博");
        tv_sina.setText(user.getSinaCode());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_unbind:
                // Nothing in the callbacks re-enables the button, so after one tap it stays
                // disabled while this screen is open.
                btn_unbind.setEnabled(false);
                UnBind();
                break;
        }
    }

    private void UnBind() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = MyApplication.getRequestParams();
        // Unlike the mobile flow, no code is collected first, so VerifyCode goes out empty.
        params.addBodyParameter("VerifyCode", "");
        params.addBodyParameter("AuthMode",
                SysEnums.EnumAuthLogin.Wb.getValue() + "");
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
                            if (result.getCode() == SysStatusCode.SUCCESS) {
                                // Both branches toast the server's message, so success and refusal
                                // differ only in the text shown.
                                UIHelper.toastMessage(mContext, result.getMsg());
                            } else {
                                UIHelper.toastMessage(mContext, result.getMsg());
                            }
                        } catch (Exception e) {
                            // Parse errors are only logged, with no toast; hideLoading in the
                            // finally block runs on every path through onSuccess.
                            MyLog.e(TAG, e.getMessage());
                        } finally {
                            UIHelper.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A transport failure is only logged and shows no toast; the button stays
                        // disabled.
                        MyLog.e(TAG, s);
                        UIHelper.hideLoading();
                    }
                });
    }
}
