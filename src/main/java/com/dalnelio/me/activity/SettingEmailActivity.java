/*
 * Lets the signed-in user change their email address. The field is prefilled from the current
 * user, and on save the trimmed text must be non-empty and pass Common.isEmail before it is posted
 * to the email-modify endpoint. When the parsed reply has a success code, the new address is
 * written to shared preferences under "shared_user_email" and the screen closes. Any other code
 * shows the server's message. The loading dialog opened when the request starts is hidden in both
 * the success and failure callbacks.
 */
package com.dalnelio.me.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dalnelio.framework.utils.MyLog;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.Common;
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

/**
 * 重置邮箱界面
 *
 */

public class SettingEmailActivity extends BaseActivity {
    private static final String TAG = SettingEmailActivity.class.getSimpleName();

    private EditText et_email;
    /**
     * Current user, read once in the constructor before any lifecycle method runs; fillView
     * expects it and its email to be non-null, since getEmail().length() is called directly.
     */
    private UserModel mUser;
    public SettingEmailActivity(){
        mUser=MyApplication.getCurrentUser();
    }
    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_email);
        et_email=(EditText)findViewById(R.id.et_email);
    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {
        tv_head_title.setText("设置邮箱");
        et_email.setText(mUser.getEmail());
        // Puts the cursor after the prefilled text; for example, a 12-character address gives
        // selection index 12.
        et_email.setSelection(mUser.getEmail().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                save();
                break;
        }
    }
    private void save()
    {
        final String email=et_email.getText().toString().trim();
        if(TextUtils.isEmpty(email))
        {
            UIHelper.toastMessage(mContext, "请输入您的邮箱");
            return;
        }
        if(!Common.isEmail(email))
        {
            UIHelper.toastMessage(mContext, "请正确输入您的邮箱");
            return;
        }
        HttpUtils http = new HttpUtils();
        // Starts from the application's common request parameters and adds the address as a POST
        // body field.
        RequestParams params=MyApplication.getRequestParams();
        params.addBodyParameter("email",email);
        http.send(HttpRequest.HttpMethod.POST, URLS.USER_MODIFY_EMAIL, params, new RequestCallBack<String>() {
            public void onStart() {
                super.onStart();
                UIHelper.showLoading(mContext, "正在保存数据,请稍等");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The finally block hides the loading dialog even when a non-success code returns
                // early or parsing throws.
                try {
                    MessageResult result=MessageResult.parse(responseInfo.result);
                    if(result.getCode()!=SysStatusCode.SUCCESS)
                    {
                        UIHelper.toastMessage(mContext,result.getMsg());
                        return;
                    }
                    // Only the shared-preference value is written after the server confirms; mUser
                    // itself is not changed here.
                    MyApplication.sharedPut("shared_user_email",email);
                    UIHelper.toastMessage(mContext, "邮箱设置成功");
                    finish();
                }
                finally {
                    UIHelper.hideLoading();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure is only logged, so the user sees the dialog close with no message.
                MyLog.e(TAG, msg);
                UIHelper.hideLoading();
            }
        });
    }
}
