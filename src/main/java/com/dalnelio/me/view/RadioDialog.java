/*
 * Wraps a material SimpleDialog as a single-choice list with confirm and cancel actions. setData
 * supplies the choices and the preselected index, and the action handlers forward clicks to an
 * OnRadioDialogClickListener. The listener field is read at click time, so setActionClickListener
 * can be called after construction.
 */
package com.dalnelio.me.view;

import android.content.Context;
import android.view.View;

import com.dalnelio.me.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;

/**
 * 注释: 单选对话框
 */
public class RadioDialog {

    private Context mContext;
    private SimpleDialog mDialog;
    private OnRadioDialogClickListener listener;
    private String mTitle;
    private String[] mArrayData;

    public RadioDialog(Context context) {
        // The default title is the empty string.
        this(context, "");
    }

    public RadioDialog(Context context, String title) {
        mContext = context;
        mTitle = title;

        init();
    }

    private void init() {

        mDialog = new SimpleDialog(mContext,R.style.SimpleDialogLight);
        mDialog.setTitle(mTitle);
        mDialog.positiveAction("确定");
        mDialog.negativeAction("取消");

        // Confirm passes the text of the selected item and its index in the array given to
        // setData.
        mDialog.positiveActionClickListener(v -> {
            if (listener != null) {
                String value = mDialog.getSelectedValue().toString();
                int index = mDialog.getSelectedIndex();
                listener.onRightClick(mDialog, value, index);
            }
        });

        mDialog.negativeActionClickListener(v -> {
            if (listener != null) {
                listener.onLeftClick(mDialog);
            }
        });
    }

    public void setTitle(String title) {
        mTitle = title;
        mDialog.setTitle(mTitle);
    }

    public void setData(String[] arrayString, int checkItem) {
        mArrayData = arrayString;
        // checkItem is the index of the item preselected when the dialog opens.
        mDialog.items(arrayString, checkItem);
    }

    public Dialog show() {
        mDialog.show();
        return mDialog;
    }

    public Dialog hide() {
        mDialog.hide();
        return mDialog;
    }

    public void setActionClickListener(OnRadioDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnRadioDialogClickListener {
        void onRightClick(SimpleDialog dialog, String value, int index);

        void onLeftClick(SimpleDialog dialog);
    }
}
