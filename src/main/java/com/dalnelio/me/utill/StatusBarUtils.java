/*
 * Colours an activity's status bar from a colour resource id on API 21 and later, and does nothing
 * on older versions.
 */
package com.dalnelio.me.utill;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 功能描述：状态栏
 */
public class StatusBarUtils {

    /**
     * 设置状态栏颜色（API 21 起），colorResId 为颜色资源 id
     */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // This flag must be on for setStatusBarColor to take effect, because the window then
            // draws the system bar backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }
}
