/*
 * Thin wrappers over android.util.Log that accept a null message.
 */
package com.dalnelio.framework.utils;

import android.util.Log;

/**
 * 功能描述：日志（消息可为 null，如 e.getMessage()）
 */
public class MyLog {

    public static void e(String tag, String msg) {
        // msg is typed String, so String.valueOf(Object) turns null into the text "null", which
        // Log accepts.
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
