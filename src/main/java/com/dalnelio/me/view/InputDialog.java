/*
 * Builds and drives a text-input dialog. Each constructor stores the title and content, and
 * sometimes the button labels, into fields; createView then inflates the layout and copies those
 * fields into the views, so the fields must be set before createView runs. Callers chain the
 * setters, which return this, and then call onShow. The right button hands the field's current
 * text to the OnButtonListener, while the left button hands over only the dialog. A back press or
 * a touch outside cancels the dialog, which reaches the listener given to setOnOutsideListener,
 * not the OnButtonListener.
 */
package com.dalnelio.me.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelio.me.R;

public class InputDialog {

    /**
     * 对话框
     */
    private Dialog dialog;
    /**
     * 标题
     */
    private String title;
    /**
     * 内容
     */
    private String content;

    /**
     * 左按钮文字
     */
    private String leftText = "取消";

    /**
     * 右按钮文字
     */
    private String rightText = "确定";

    /**
     * 左按钮
     */
    private Button btn_left;
    /**
     * 右按钮
     */
    private Button btn_right;
    /**
     * 标题
     */
    private TextView tv_title;
    /**
     * 内容
     */
    private EditText et_content;

    /**
     * 按钮容器
     */
    private LinearLayout ll_button;

    /**
     * With no listener the buttons have no click handlers until setButtonListener is called, and
     * content stays null, so the field starts empty.
     */
    public InputDialog(Context context) {
        this.title = "提示";
        createView(context);
    }

    public InputDialog(Context context, String title, OnButtonListener listener) {
        this.title = title;
        createView(context);
        setButtonListener(listener);
    }

    public InputDialog(Context context, String title, String content) {
        this.title = title;
        this.content = content;
        createView(context);
    }

    public InputDialog(Context context, String title, String content, OnButtonListener listener) {
        this.title = title;
        this.content = content;
        createView(context);
        setButtonListener(listener);
    }

    /**
     * The button labels come first here, before title and content, and all four replace the
     * defaults before createView reads them.
     */
    public InputDialog(Context context, String leftText, String rightText, String title, String content) {
        this.leftText = leftText;
        this.rightText = rightText;
        this.title = title;
        this.content = content;
        createView(context);
    }

    /**
     * Every field read here (leftText, rightText, title, content) must already be assigned,
     * because later changes to those fields are not pushed to the views.
     */
    private void createView(Context context) {
        dialog = new Dialog(context, R.style.default_dialog);
        View view = View.inflate(context, R.layout.common_dialog_input, null);
        ll_button = (LinearLayout) view.findViewById(R.id.ll_button);
        btn_left = (Button) view.findViewById(R.id.btn_left);
        btn_left.setText(leftText);
        btn_right = (Button) view.findViewById(R.id.btn_right);
        btn_right.setText(rightText);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
        et_content = (EditText) view.findViewById(R.id.et_content);
        et_content.setText(content);
        // Moves the cursor to the end of preset text, so content "abc" gives selection 3. The
        // guard skips null, where content.length() would throw, and also skips empty text.
        if(!TextUtils.isEmpty(content)){
            et_content.setSelection(content.length());
        }
        dialog.setContentView(view);
        // Together these route back presses and outside touches to cancel, which fires the
        // listener set through setOnOutsideListener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * A null or empty title hides the title row; any other value shows it again with the new text.
     * The field then shows content.
     */
    public InputDialog setContent(String title, String content) {
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
        // Unlike createView, this leaves the cursor where setText puts it.
        et_content.setText(content);
        return this;
    }
    public InputDialog setContentGravity(int gravity){
        et_content.setGravity(gravity);
        return this;
    }
    public InputDialog setButtonText(String left, String right) {
        // Forces the container and both buttons to be visible, so the row shows even if the layout
        // or earlier code hid it.
        ll_button.setVisibility(View.VISIBLE);
        btn_left.setVisibility(View.VISIBLE);
        btn_right.setVisibility(View.VISIBLE);
        btn_left.setText(left);
        btn_right.setText(right);
        return this;
    }

    /**
     * 按钮事件回调
     *
     * @param buttonListener 按钮事件回调
     */
    public InputDialog setButtonListener(final OnButtonListener buttonListener) {
        // A null listener returns early and keeps any handlers set by an earlier call.
        if (buttonListener == null) {
            return this;
        }

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonListener.onLeftListener(dialog);
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so the callback gets what the user typed rather
                // than the initial content. Neither handler dismisses the dialog, so the listener
                // has to close it.
                String content = et_content.getText().toString();
                buttonListener.onRightListener(dialog, content);
            }
        });

        return this;
    }

    /**
     * 设置dialog点击外部事件
     */
    public InputDialog setOnOutsideListener(DialogInterface.OnCancelListener cancelListener) {
        // Fires only on cancel, which covers back presses and outside touches under createView's
        // settings. It does not fire when onDismiss calls dismiss().
        dialog.setOnCancelListener(cancelListener);
        return this;
    }

    /**
     * 获取 dialog
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * 显示 dialog
     */
    public void onShow() {
        dialog.show();
    }

    /**
     * 关闭dialog
     */
    public void onDismiss() {
        dialog.dismiss();
    }

    /**
     * 按钮事件回调
     *
     */
    public interface OnButtonListener {
        // 左按钮
        void onLeftListener(Dialog dialog);

        // 右按钮
        void onRightListener(Dialog dialog, String content);
    }

}
