/*
 * Shows a two-button agreement dialog with the project's dialog style and layout. A non-empty
 * title, content or button text passed to the constructor replaces the layout's text, and both
 * buttons report a yes or a no through a single path.
 */
package com.dalnelio.framework.widget.loading;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalnelio.me.R;

/**
 * 用户须知（同意/不同意）对话框。标题、内容为空时使用布局中的默认文字。
 */
public class UserDialog extends Dialog {

    public interface OnSureListener {
        void onSure(Dialog dialog, boolean isSure);
    }

    private final String title;
    private final String content;
    private final String buttonText;
    private OnSureListener onSureListener;

    public UserDialog(Activity context, String title, String content, String buttonText) {
        super(context, R.style.dialog);
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
    }

    /**
     * May be set before or after the dialog is shown; it is read when a button is clicked.
     */
    public void setSure(OnSureListener onSureListener) {
        this.onSureListener = onSureListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user);
        TextView tv_title = (TextView) findViewById(R.id.tv_user_title);
        TextView tv_content = (TextView) findViewById(R.id.tv_user_content);
        TextView tv_sure = (TextView) findViewById(R.id.tv_user_sure);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_user_cancel);
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tv_content.setText(content);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            tv_sure.setText(buttonText);
        }
        // Confirm reports true and cancel reports false.
        tv_sure.setOnClickListener(v -> sure(true));
        tv_cancel.setOnClickListener(v -> sure(false));
    }

    private void sure(boolean isSure) {
        // With a listener, the dialog does not dismiss itself; the listener receives this dialog
        // and must close it if needed. Without one, either button just dismisses.
        if (onSureListener != null) {
            onSureListener.onSure(this, isSure);
        } else {
            dismiss();
        }
    }
}
