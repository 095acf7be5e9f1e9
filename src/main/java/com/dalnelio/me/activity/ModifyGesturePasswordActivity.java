/*
 * Makes the user redraw the stored gesture pattern before setting a new one: the pattern saved
 * under "is_gesture_password" is given to the gesture view as the old password. A match opens
 * GesturePasswordActivity and closes this screen; a mismatch shows a toast and allows another try.
 * The forget link offers a re-login that clears the login and the stored pattern.
 */
package com.dalnelio.me.activity;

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

public class ModifyGesturePasswordActivity extends BaseActivity {

    private GesturePasswordView gpv_password;

    private String gesturePassword;


    @Override
    public void initView() {
        setContentView(R.layout.activity_modify_gesture_password);
        gpv_password = (GesturePasswordView) findViewById(R.id.gpv_password);

    }

    @Override
    public void initData() {
        gesturePassword = (String)SharedHelper.get("is_gesture_password","");

        gpv_password.setNomalBackgroundColor(Color.rgb(83,202,195));
        gpv_password.setNomalLineColor(Color.rgb(83,202,195));
        gpv_password.setOldPwd(gesturePassword,true);
    }

    @Override
    public void fillView() {
        tv_head_title.setText("修改手势密码");
    }

    @Override
    public void bindListener() {
        // A failed check keeps this screen open, so the user can redraw at once.
        gpv_password.setOnGesturePasswordVerifyListener(verified -> {
            if(!verified){
                UIHelper.toastMessage(mContext,"您输入的原始手势密码有误，请重新输入");
                return;
            }
            UIHelper.startActivity(mContext,GesturePasswordActivity.class);
            finish();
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
    private void reLogin(){
        // The left button only dismisses; the right one resets login and gesture state.
        DoubleButtonDialog dialog = new DoubleButtonDialog(mContext,"取消","重新登录","提示","忘记手势密码,需要重新登录,且重新设置手势密码");
        dialog.setButtonListener(new DoubleButtonDialog.OnButtonListener() {
            @Override
            public void onLeftListener(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightListener(Dialog dialog) {
                MyApplication.cleanLogin();
                // Removing the key makes MainActivity read an empty gesture password on its next
                // resume, which lifts the gesture lock there.
                SharedHelper.remove("is_gesture_password");
                UIHelper.startActivity(mContext,LoginActivity.class);
                AppManager.getAppManager().finishActivity();

            }
        });
        dialog.onShow();
    }
}
