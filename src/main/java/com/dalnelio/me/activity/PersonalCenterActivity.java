/*
 * Personal center menu that shows the current user's email and opens the account, project, email,
 * reminder, friend-type, book and gesture-password screens. initData picks which gesture-password
 * rows are visible from whether "is_gesture_password" in SharedHelper is non-empty.
 * onActivityResult flips them for request codes 1 (set) and 2 (close) when the result is
 * RESULT_OK. showUser runs both from fillView and from onResume, so the email is read from
 * MyApplication's current user again each time the screen returns.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;
import com.dalnelio.me.common.MyApplication;
import com.dalnelio.me.model.UserModel;
import com.rey.material.widget.RelativeLayout;

/**
 * 个人中心
 *
 */
public class PersonalCenterActivity extends BaseActivity {
    private RelativeLayout rl_gesture_password;
    /**
     * Holds the rows for an existing gesture password; it is shown exactly when
     * rl_gesture_password is hidden.
     */
    private LinearLayout ll_reset_gesture_password;

    private TextView tv_email;

    /**
     * Reassigned on every showUser call; modifyPassword reads it.
     */
    private UserModel mUser;

    private String gesturePassword;

    @Override
    public void initView() {
        setContentView(R.layout.activity_personal_center);
        tv_email = (TextView) findViewById(R.id.tv_email);
        rl_gesture_password = (RelativeLayout) findViewById(R.id.rl_gesture_password);
        ll_reset_gesture_password = (LinearLayout) findViewById(R.id.ll_reset_gesture_password);
    }

    @Override
    public void initData() {
        // An absent key defaults to "", which means no gesture password; any other value shows the
        // reset group in place of the set row.
        gesturePassword = (String) SharedHelper.get("is_gesture_password", "");
        if (!TextUtils.isEmpty(gesturePassword)) {
            ll_reset_gesture_password.setVisibility(View.VISIBLE);
            rl_gesture_password.setVisibility(View.GONE);
        } else {
            ll_reset_gesture_password.setVisibility(View.GONE);
            rl_gesture_password.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fillView() {
        tv_head_title.setText("个人中心");
        showUser();
    }

    private void showUser() {
        // Fetches the current user afresh each call, so an email changed elsewhere appears on the
        // next showUser.
        mUser = MyApplication.getCurrentUser();
        tv_email.setText(mUser.getEmail());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_account:
                UIHelper.startActivity(mContext, AccountBindActivity.class);
                break;
            case R.id.rl_project:
                UIHelper.startActivity(mContext, ProjectActivity.class);
                break;
            case R.id.rl_modify_gesture_password:
                UIHelper.startActivity(mContext, ModifyGesturePasswordActivity.class);
                break;
            case R.id.rl_close_gesture_password:
                // Request code 2 is answered by case 2 in onActivityResult.
                UIHelper.startActivityForResult(mContext, CloseGesturePasswordActivity.class, 2, null);
                break;
            case R.id.rl_email:
                UIHelper.startActivity(mContext, SettingEmailActivity.class);
                break;
            case R.id.rl_gesture_password:
                // Request code 1 is answered by case 1 in onActivityResult.
                UIHelper.startActivityForResult(mContext, GesturePasswordActivity.class, 1, null);
                break;
            case R.id.rl_remind_type:
                UIHelper.startActivity(mContext, RemindTypeActivity.class);
                break;
            case R.id.rl_friend_type:
                UIHelper.startActivity(mContext, FriendTypeActivity.class);
                break;

            case R.id.rl_book:
                UIHelper.startActivity(mContext, BookActivity.class);
                break;
        }
    }

    private void modifyPassword() {
        // Identity verification is reached only when the user has an email; otherwise a toast asks
        // for one to receive the verification code.
        if (TextUtils.isEmpty(mUser.getEmail())) {
            UIHelper.toastMessage(mContext, "请先设置接收验证码邮箱");
            return;
        }
        UIHelper.startActivity(mContext, IdentityVerifyActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK leave the gesture-password rows as they are.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // A newly set gesture password swaps in the reset group and hides the set row.
                ll_reset_gesture_password.setVisibility(View.VISIBLE);
                rl_gesture_password.setVisibility(View.GONE);
                break;
            case 2:
                // Closing the gesture password restores the set row and hides the reset group.
                ll_reset_gesture_password.setVisibility(View.GONE);
                rl_gesture_password.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the email each time the screen comes to the front.
        showUser();
    }
}
