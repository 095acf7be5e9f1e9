package com.dalnelio.me.utill;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A process-wide wrapper over one private preferences file. init must run before any read or
 * write, or the null preferences field throws.
 */
public class AppsDataSetting {
    private SharedPreferences etnSharedPreference = null;//存储在disk中
    private static AppsDataSetting instance = null;

    private AppsDataSetting() {
        ;
    }

    /**
     * Locking on the class ensures only one instance is ever created across threads.
     */
    public static AppsDataSetting getInstance() {
        synchronized (AppsDataSetting.class) {
            if (instance == null) {
                instance = new AppsDataSetting();
            }
        }
        return instance;
    }


    /**
     * Only the first context given is used; later calls do nothing once the preferences are set.
     */
    public void init(Context context) {
        if (etnSharedPreference == null) {
            String sRandomFead = "etnSharePrivatePreferences";
            etnSharedPreference = context.getSharedPreferences(sRandomFead, Context.MODE_PRIVATE);
        }

    }

    public void write(String keyname, String value) {
        keyname.equals("uid");
        SharedPreferences.Editor port = etnSharedPreference.edit();
        port.putString(keyname, value);
        // commit writes synchronously and blocks the caller. Its success result is ignored.
        port.commit();
    }

    public void write(String keyname, int value) {
        SharedPreferences.Editor port = etnSharedPreference.edit();
        port.putInt(keyname, value);
        port.commit();
    }

    public void remove(String keyname) {
        SharedPreferences.Editor port = etnSharedPreference.edit();
        port.remove(keyname);
        port.commit();
    }

    public void write(String keyname, boolean value) {
        SharedPreferences.Editor port = etnSharedPreference.edit();
        port.putBoolean(keyname, value);
        port.commit();
    }

    public void write(String keyname, float value) {
        SharedPreferences.Editor port = etnSharedPreference.edit();
        port.putFloat(keyname, value);
        port.commit();
    }

    /**
     * Same write as write(String, float), but apply returns at once and persists in the
     * background.
     */
    public void apply(String keyname, float value) {
        SharedPreferences.Editor port = etnSharedPreference.edit();
        port.putFloat(keyname, value);
        port.apply();
    }

    public String read(String keyname, String defaultValue) {
        String value = etnSharedPreference.getString(keyname, defaultValue);
        return value;
    }

    public int read(String keyname, int defaultValue) {
        int value = etnSharedPreference.getInt(keyname, defaultValue);
        return value;
    }

    /**
     * The Boolean default is unboxed, so passing null throws.
     */
    public boolean read(String keyname, Boolean defaultValue) {
        boolean value = etnSharedPreference.getBoolean(keyname, defaultValue);
        return value;
    }

    public float read(String keyname, float defaultValue) {
        float value = etnSharedPreference.getFloat(keyname, defaultValue);
        return value;
    }

}
