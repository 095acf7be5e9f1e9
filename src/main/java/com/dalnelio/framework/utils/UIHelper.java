/*
 * Static UI shortcuts: toasts, a single shared loading dialog, and starting activities or services
 * with an optional Bundle of extras.
 */
package com.dalnelio.framework.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 功能描述：界面工具（提示、加载框、页面跳转）
 */
public class UIHelper {
    private static final String TAG = "UIHelper";
    /**
     * Static, so at most one loading dialog is tracked across all activities.
     */
    private static ProgressDialog loadingDialog;

    public static void toastMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 同一时刻只有一个加载框；Tab 内嵌的 Activity 用其父 Activity 显示
     */
    public static void showLoading(Activity activity, String msg) {
        // Dismisses any dialog still tracked before creating a new one, so only one is tracked at
        // a time.
        hideLoading();
        // getParent is non-null for an activity embedded in a parent activity, and that parent is
        // the one that can show the dialog window.
        Activity host = activity.getParent() != null ? activity.getParent() : activity;
        loadingDialog = new ProgressDialog(host);
        loadingDialog.setMessage(msg);
        // Only touches outside the dialog are blocked. The back key can still cancel it, because
        // setCancelable is left at its default.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog == null) {
            return;
        }
        try {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            // 所属 Activity 已销毁
            MyLog.e(TAG, e.getMessage());
        }
        // Cleared in every case, so a second hideLoading call is a no-op.
        loadingDialog = null;
    }

    public static void startActivity(Context context, Intent intent) {
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK on the intent, and nothing here adds
        // it.
        context.startActivity(intent);
    }

    public static void startActivity(Activity activity, Class<?> cls) {
        startActivity(activity, cls, null);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(newIntent(activity, cls, bundle));
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
        activity.startActivityForResult(newIntent(activity, cls, bundle), requestCode);
    }

    public static void startService(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startService(newIntent(activity, cls, bundle));
    }

    /**
     * A null bundle starts the component with no extras.
     */
    private static Intent newIntent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
