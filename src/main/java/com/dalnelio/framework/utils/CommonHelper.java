/*
 * Stateless helpers for input checks, MD5 hex digests, dp-to-pixel conversion, status bar height,
 * random UUIDs, package info and copying an asset to a file. Failures in package lookup and asset
 * copying are logged through MyLog rather than thrown.
 */
package com.dalnelio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalnelio.me.common.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 功能描述：通用工具（校验、MD5、尺寸换算、版本信息、assets 拷贝）
 */
public class CommonHelper {
    private static final String TAG = "CommonHelper";
    /**
     * Exactly 11 digits, the first being 1.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 32 位小写十六进制 MD5
     */
    public static String toMD5(String text) {
        try {
            // Null text throws NullPointerException inside the try, which the catch turns into
            // IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0 to 255, so %02x always prints two digits:
                // the byte -1 becomes 255, which prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0,
        // which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension, and returns 0 when the resource
        // does not exist.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getRandomGUID() {
        return UUID.randomUUID().toString();
    }

    public static PackageInfo getCurrentVersion() {
        // Uses the application context, so it can be called without an Activity, and it can return
        // null.
        return getPackageInfo(MyApplication.getInstance());
    }

    /**
     * 取不到时返回 null
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 把 assets 中的文件拷贝到 destPath；assets 中没有该文件时只记日志
     */
    public static void copyFileFromAssets(Context context, String assetName, String destPath) {
        InputStream in;
        try {
            in = context.getAssets().open(assetName);
        } catch (IOException e) {
            // Returns before the destination is touched, so no empty file is created.
            MyLog.e(TAG, "asset not found: " + assetName);
            return;
        }
        File dest = new File(destPath);
        // The mkdirs result is not checked. If it fails, opening the output stream throws an
        // IOException, which the catch below logs.
        dest.getParentFile().mkdirs();
        // Try-with-resources closes both streams, and it also closes the already opened input if
        // opening the output fails.
        try (InputStream is = in; OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }
}
