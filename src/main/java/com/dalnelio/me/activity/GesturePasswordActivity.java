/*
 * Sets a gesture password by having the user draw the same pattern twice. The first drawing is
 * kept in gesturePassword and handed back to the view as the pattern to compare against, and the
 * view's verify listener then reports whether the next drawing matched. A match stores the MD5 of
 * the pattern and closes with RESULT_OK. A mismatch shows a reset option that clears the first
 * drawing and starts over.
 */
package com.dalnelio.me.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalnelio.framework.utils.AppManager;
import com.dalnelio.framework.utils.CommonHelper;
import com.dalnelio.framework.utils.SharedHelper;
import com.dalnelio.framework.utils.UIHelper;
import com.dalnelio.framework.widget.GesturePasswordView;
import com.dalnelio.me.R;
import com.dalnelio.me.base.BaseActivity;

/**
 * 设置手势密码
 */
public class GesturePasswordActivity extends BaseActivity {

    private GesturePasswordView gpv_password;
    private TextView tv_tips;
    private TextView tv_reset;
    /**
     * Empty until the first pattern is drawn; being empty is what marks a drawing as the first
     * attempt.
     */
    private String gesturePassword;

    @Override
    public void initView() {
        setContentView(R.layout.activity_gesture_password);

        gpv_password = (GesturePasswordView) findViewById(R.id.gpv_password);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_reset = (TextView) findViewById(R.id.tv_reset);
    }

    @Override
    public void initData() {
        // The normal background and line colours are set to the same colour.
        gpv_password.setNomalBackgroundColor(Color.rgb(0x53, 0xca, 0xc3));
        gpv_password.setNomalLineColor(Color.rgb(0x53, 0xca, 0xc3));
    }

    @Override
    public void fillView() {
        tv_head_title.setText("设置手势密码");
    }

    @Override
    public void bindListener() {
        super.bindListener();

        gpv_password.setOnGesturePasswordListener(gesturePassword -> {
            // Once the field holds a pattern, further drawings do nothing here and only the verify
            // listener acts on them.
            if (TextUtils.isEmpty(this.gesturePassword)) {
                this.gesturePassword = gesturePassword;
                tv_tips.setText("请再次绘制手势图案");
                gpv_password.setOldPwd(gesturePassword, false);
            }
        });

        gpv_password.setOnGesturePasswordVerifyListener(result -> {
            if (result) {
                UIHelper.toastMessage(mContext, "密码设置成功");
                // Only the MD5 digest of the pattern is stored under "is_gesture_password", not
                // the pattern itself.
                SharedHelper.put("is_gesture_password", CommonHelper.toMD5(gesturePassword));
                setResult(RESULT_OK);
                AppManager.getAppManager().finishActivity();
            } else {
                tv_tips.setText("两次图案不一致，请重试");
                tv_reset.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.tv_reset:
                // An empty string counts as empty for TextUtils.isEmpty, so the next drawing is
                // treated as the first again.
                gesturePassword = "";
                gpv_password.clearPassword();
                tv_tips.setText("请绘制手势图案");
                tv_reset.setVisibility(View.GONE);
                break;
        }
    }
}
