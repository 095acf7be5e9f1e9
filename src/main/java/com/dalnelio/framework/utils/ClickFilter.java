/*
 * Debounces clicks app-wide through one static timestamp.
 */
package com.dalnelio.framework.utils;

/**
 * 功能描述：防止重复点击，两次点击间隔不足 1 秒时 filter() 返回 true
 */
public class ClickFilter {
    private static final long INTERVAL = 1000L;
    private static long lastClickTime = 0L;

    public static boolean filter() {
        long time = System.currentTimeMillis();
        boolean tooFast = time - lastClickTime < INTERVAL;
        // Updated even when the click is filtered: clicks at 0, 800 and 1600 ms filter both later
        // ones, because each gap is 800 ms.
        lastClickTime = time;
        return tooFast;
    }
}
