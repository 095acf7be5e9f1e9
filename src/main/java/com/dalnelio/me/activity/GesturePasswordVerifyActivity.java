/*
 * Shows only the gesture password verification layout; its initData and fillView steps are empty
 * and add no behaviour.
 */
package com.dalnelio.me.activity;

import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;

/**
 * 验证手势密码
 */
public class GesturePasswordVerifyActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_gesture_password_verify);
    }

    @Override
    public void initData() {
    }

    @Override
    public void fillView() {
    }
}
