/*
 * Keeps the activities registered through addActivity in a single shared stack and finishes the
 * most recent one on request.
 */
package com.dalnelio.framework.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 功能描述：Activity 栈管理（单例）
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Stack.add appends at the end, which is where pop takes from, so the last added activity
        // is the first finished.
        activityStack.add(activity);
    }

    /**
     * 结束当前（最后加入的）Activity
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            // Only activities added here are tracked. An empty stack is a no-op.
            activityStack.pop().finish();
        }
    }
}
