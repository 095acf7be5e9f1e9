/*
 * Sets a numeric password in two entries on a grid view, then submits it with a verification code
 * that the caller passes in the intent. The first time the grid fills, its value is kept in
 * firstPassword, and 300 ms later the grid is cleared and the tip asks for confirmation. The next
 * full entry reveals the next button. Submitting checks that both entries match, posts VerifyCode
 * and UserPwd to the password-modify endpoint with cache expiry 0, and on a success code returns
 * RESULT_OK to the caller and finishes.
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newstart.gridpasswordview.GridPasswordView;

public class SettingPasswordActivity extends BaseActivity {
    private static final String TAG=SettingPasswordActivity.class.getSimpleName();
    /**
     * Intent extra key under which the caller supplies the verification code that initData reads.
     */
    public static final String SETTING_PASSWORD_VERIFY_CODE = "setting_password_verify_code";
    private TextView tv_tips;
    private GridPasswordView gpv_password;
    private Button btn_next;
    /**
     * Becomes false after the first full entry and is never reset in this class, so every later
     * full entry counts as the confirmation.
     */
    private boolean isFirstPassword=true;
    private String firstPassword;
    /**
     * Sent unchanged in the request; it is null if the starting intent lacked the extra.
     */
    private String verifyCode;
    @Override
    public void initView() {
        setContentView(R.layout.activity_setting_password);
        gpv_password=(GridPasswordView)findViewById(R.id.gpv_password);
        tv_tips=(TextView)findViewById(R.id.tv_tips);
        btn_next=(Button)findViewById(R.id.btn_next);
    }

    @Override
    public void initData() {
        verifyCode=getIntent().getStringExtra(SETTING_PASSWORD_VERIFY_CODE);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("设置密码");
    }

    @Override
    public void bindListener() {
        gpv_password.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {

            }

            @Override
            public void onMaxLength(String psw) {
                // Chooses between storing the first entry and treating this fill as the
                // confirmation.
                if(isFirstPassword)
                {
                    firstPassword=psw;
                    // The clear and the new tip run 300 ms later through a Handler on the main
                    // thread, not at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gpv_password.clearPassword();
                            tv_tips.setText("请再次输入确认密码");
                        }
                    },300);
                }
                else {
                    btn_next.setVisibility(View.VISIBLE);
                }
                // Set after both branches, so the first fill stores firstPassword and every later
                // fill only shows the button.
                isFirstPassword=false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_next)
            submit();
    }
    private void submit()
    {

        // Stops a submit that comes before the first entry was completed.
        if(TextUtils.isEmpty(firstPassword))
        {
            UIHelper.toastMessage(mContext,"请设置6位数字的密码");
            return;
        }
        // Reads the grid as it is now, which after the clear holds the confirmation; a partial
        // entry fails the equality check below.
        String passWord=gpv_password.getPassWord();
        if(TextUtils.isEmpty(passWord))
        {
            UIHelper.toastMessage(mContext,"请输入确认密码");
            return;
        }
        // For example, "123456" then "123465" shows the mismatch toast and sends nothing; the grid
        // is not reset.
        if(!firstPassword.equals(passWord))
        {
            UIHelper.toastMessage(mContext,"密码不一致请重新输入");
            return;
        }
        HttpUtils http = new HttpUtils();
        // Cache expiry 0 on this HttpUtils instance means no cached response is reused.
        http.configCurrentHttpCacheExpiry(0);
        RequestParams params=MyApplication.getRequestParams();
        params.addBodyParameter("VerifyCode",verifyCode);
        params.addBodyParameter("UserPwd",passWord);
        http.send(HttpRequest.HttpMethod.POST, URLS.USER_MODIFY_USERPWD, params, new RequestCallBack<String>() {


            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MessageResult result=MessageResult.parse(responseInfo.result);
                if(result.getCode()!=SysStatusCode.SUCCESS)
                {
                    UIHelper.toastMessage(mContext,result.getMsg());
                    return;
                }
                UIHelper.toastMessage(mContext, "密码设置成功");
                // RESULT_OK tells the activity that started this one for a result that the
                // password was set.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Only logged; this request shows no loading dialog and no failure message.
                MyLog.e(TAG, msg);
            }
        });
    }
}
