/*
 * Opens the system's application details screen for this app, using a package URI built from the
 * activity's own package name.
 */
package com.dalnelio.me.utill;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 功能描述：权限相关
 */
public class Permissions {

    /**
     * 打开本应用的系统设置页，供用户手动开启权限
     */
    public static void GoToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
