/*
 * Offers set, modify and close actions for the gesture password. initData reads
 * "is_gesture_password" from SharedHelper: a non-empty value hides the set row, and an empty one
 * hides the modify and close rows. Clicks open the matching screens. Set and close are started for
 * a result with request codes 1 and 2, and onActivityResult swaps the rows on RESULT_OK without
 * reading the preference again.
 */
package com.dalnelio.me.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;

/**
 * 安全设置
 *
 */
public class PasswordActivity extends BaseActivity {
    private LinearLayout ll_setting_password;
    private LinearLayout ll_modify_gesture_password;
    private LinearLayout ll_close_gesture_password;

    private String gesturePassword;

    @Override
    public void initView() {
        setContentView(R.layout.activity_password);
        ll_setting_password = (LinearLayout) findViewById(R.id.ll_setting_password);
        ll_modify_gesture_password = (LinearLayout) findViewById(R.id.ll_modify_gesture_password);
        ll_close_gesture_password = (LinearLayout) findViewById(R.id.ll_close_gesture_password);
    }

    @Override
    public void initData() {
        // A missing key yields the default "", which counts as no gesture password.
        gesturePassword = (String) SharedHelper.get("is_gesture_password", "");
        if (!TextUtils.isEmpty(gesturePassword)) {
            ll_setting_password.setVisibility(View.GONE);
        } else {
            ll_modify_gesture_password.setVisibility(View.GONE);
            ll_close_gesture_password.setVisibility(View.GONE);
        }
    }

    @Override
    public void fillView() {
        tv_head_title.setText("密码管理");
    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first; the switch then handles only this screen's three
        // actions.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_setting_password:
                // Request code 1 matches case 1 in onActivityResult.
                UIHelper.startActivityForResult(mContext, GesturePasswordActivity.class, 1, null);
                break;
            case R.id.tv_modify_gesture_password:
                // Started without a result because modifying keeps a password set, so the rows
                // stay as they are.
                UIHelper.startActivity(mContext, ModifyGesturePasswordActivity.class);
                break;
            case R.id.tv_close_gesture_password:
                // Request code 2 matches case 2 in onActivityResult.
                UIHelper.startActivityForResult(mContext, CloseGesturePasswordActivity.class, 2, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child screen leaves the rows unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                // After a password is set, the modify and close rows are shown and the set row is
                // hidden.
                ll_modify_gesture_password.setVisibility(View.VISIBLE);
                ll_setting_password.setVisibility(View.GONE);
                ll_close_gesture_password.setVisibility(View.VISIBLE);
                break;
            case 2:
                // After closing, only the set row remains visible.
                ll_modify_gesture_password.setVisibility(View.GONE);
                ll_close_gesture_password.setVisibility(View.GONE);
                ll_setting_password.setVisibility(View.VISIBLE);
                break;
        }
    }
}
