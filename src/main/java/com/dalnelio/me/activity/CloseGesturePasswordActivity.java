/*
 * Turns off the gesture lock: the user must redraw the gesture stored under is_gesture_password,
 * and a correct match removes that key, returns RESULT_OK and finishes. If the gesture is
 * forgotten, the user can instead sign out through a confirmation dialog, which also removes the
 * stored gesture and opens LoginActivity.
 */
package com.dalnelio.me.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.dalnelio.framework.utils.AppManager;
import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.widget.GesturePasswordView;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.view.DoubleButtonDialog;

/**
 * 关闭手势密码
 */
public class CloseGesturePasswordActivity extends BaseActivity {
    private GesturePasswordView gpv_password;
    private String gesturePassword;

    @Override
    public void initView() {
        setContentView(R.layout.activity_close_gesture_password);
        gpv_password = (GesturePasswordView) findViewById(R.id.gpv_password);
    }

    @Override
    public void initData() {
        // An empty string is used when no gesture is stored, and the view checks the drawn gesture
        // against this value.
        gesturePassword = (String)SharedHelper.get("is_gesture_password", "");

        //手势验证
        gpv_password.setOldPwd(gesturePassword, true);
        gpv_password.setNomalBackgroundColor(Color.rgb(83, 202, 195));
        gpv_password.setNomalLineColor(Color.rgb(83, 202, 195));
    }

    @Override
    public void fillView() {
        tv_head_title.setText("关闭手势密码");
    }

    @Override
    public void bindListener() {
        gpv_password.setOnGesturePasswordVerifyListener(isCorrect -> {
            // A wrong gesture only shows a toast, and the screen stays open for another attempt.
            if (!isCorrect) {
                UIHelper.toastMessage(mContext, "您输入的原始手势密码有误，请重新输入");
            } else {
                //清除缓存
                SharedHelper.remove("is_gesture_password");
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_forget:
                reLogin();
                break;
        }
    }

    /**
     * 重新登录
     */
    private void reLogin(){
        DoubleButtonDialog dialog = new DoubleButtonDialog(mContext, "取消","重新登录","提示", "忘记手势密码,需要重新登录,且重新设置手势密码");
        dialog.setButtonListener(new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                //清空登录信息
                MyApplication.cleanLogin();
                SharedHelper.remove("is_gesture_password");
                //进入登录页面
                UIHelper.startActivity(mContext, LoginActivity.class);
                // The current activity is finished through AppManager so this screen is not left
                // behind the login screen.
                AppManager.getAppManager().finishActivity();
            }
        });
        dialog.onShow();
    }
}
