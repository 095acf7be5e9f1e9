package com.dalnelio.framework.utils;

import com.dalnelio.me.utill.AppsDataSetting;

/**
 * 功能描述：键值存储（手势密码、客户端信息缓存）
 * Stored in AppsDataSetting, not app_config: MyApplication.cleanLogin() clears app_config, while the gesture lock is removed explicitly where intended.
 */
public class SharedHelper {

    public static boolean contains(String key) {
        return AppsDataSetting.getInstance().read(key, (String) null) != null;
    }

    public static Object get(String key, String defaultValue) {
        return AppsDataSetting.getInstance().read(key, defaultValue);
    }

    public static void put(String key, String value) {
        AppsDataSetting.getInstance().write(key, value);
    }

    public static void remove(String key) {
        AppsDataSetting.getInstance().remove(key);
    }
}
