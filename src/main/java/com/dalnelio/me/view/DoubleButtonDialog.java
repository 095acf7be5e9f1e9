/*
 * Dialog inflated from dialog_double_button in the default_dialog style, with a title, a message
 * and a left and a right button. Both constructors set the fields first and then call createView,
 * which reads them. Only the three-argument constructor wires a listener; with the five-argument
 * one, setButtonListener must be called afterwards.
 */
package com.dalnelio.me.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalnelio.me.R;

/**
 * 注释: 标题、内容和左右两个按钮的对话框. 按钮不关闭对话框, 由监听者自行 dismiss
 */
public class DoubleButtonDialog extends Dialog {

    private String title = "提示";
    private String message;
    private String leftText = "取消";
    private String rightText = "确定";
    private Button btn_left;
    private Button btn_right;

    public DoubleButtonDialog(Context context, String message, OnButtonListener listener) {
        super(context, R.style.default_dialog);
        this.message = message;
        // Must come after the field assignments, because createView copies the texts into the
        // views once, and changing the fields later has no effect.
        createView(context);
        setButtonListener(listener);
    }

    /**
     * Argument order is button texts first, then title and message.
     */
    public DoubleButtonDialog(Context context, String leftText, String rightText, String title, String message) {
        super(context, R.style.default_dialog);
        this.leftText = leftText;
        this.rightText = rightText;
        this.title = title;
        this.message = message;
        createView(context);
    }

    private void createView(Context context) {
        // Requested before setContentView, because window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_double_button, null);
        ((TextView) view.findViewById(R.id.dbd_tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.dbd_tv_message)).setText(message);
        btn_left = (Button) view.findViewById(R.id.dbd_btn_left);
        btn_left.setText(leftText);
        btn_right = (Button) view.findViewById(R.id.dbd_btn_right);
        btn_right.setText(rightText);
        setContentView(view);
        // The back key and touches outside the dialog close it without calling either button
        // callback.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setButtonListener(final OnButtonListener listener) {
        // The dialog itself is passed so the listener can dismiss it. The listener must not be
        // null, because it is called unchecked on click.
        btn_left.setOnClickListener(v -> listener.onLeftListener(this));
        btn_right.setOnClickListener(v -> listener.onRightListener(this));
    }

    /**
     * 显示 dialog
     */
    public void onShow() {
        show();
    }

    public interface OnButtonListener {
        // 左按钮
        void onLeftListener(Dialog dialog);

        // 右按钮
        void onRightListener(Dialog dialog);
    }
}
