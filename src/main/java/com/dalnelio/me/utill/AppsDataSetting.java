/*
 * Gives process-wide singleton access to one private SharedPreferences file. getInstance creates
 * the object lazily under a class lock, and init opens the file from the first Context it
 * receives. The typed write, apply, remove and read overloads then store or fetch values by key.
 * init must run before any other call, since the preferences field stays null until then.
 */
package com.dalnelio.me.utill;

import android.content.Context;
import android.content.SharedPreferences;

public class AppsDataSetting {
    private SharedPreferences etnSharedPreference = null;//存储在disk中
    private static AppsDataSetting instance = null;

    private AppsDataSetting() {
        ;
    }

    public static AppsDataSetting getInstance() {
        synchronized (AppsDataSetting.class) {
            if (instance == null) {
                instance = new AppsDataSetting();
            }
        }
        return instance;
    }


    /**
     * Later calls keep the file opened first, whatever Context they pass.
     */
    public void init(Context context) {
        if (etnSharedPreference == null) {
            etnSharedPreference = context.getSharedPreferences("etnSharePrivatePreferences", Context.MODE_PRIVATE);
        }

    }

    public void write(String keyname, String value) {
        keyname.equals("uid");
        // commit writes synchronously, and its boolean result is dropped.
        SharedPreferences.Editor editor = etnSharedPreference.edit();
        editor.putString(keyname, value);
        editor.commit();
    }

    public void write(String keyname, int value) {
        SharedPreferences.Editor editor = etnSharedPreference.edit();
        editor.putInt(keyname, value);
        editor.commit();
    }

    public void remove(String keyname) {
        SharedPreferences.Editor editor = etnSharedPreference.edit();
        editor.remove(keyname);
        editor.commit();
    }

    public void write(String keyname, boolean value) {
        SharedPreferences.Editor editor = etnSharedPreference.edit();
        editor.putBoolean(keyname, value);
        editor.commit();
    }

    public void write(String keyname, float value) {
        SharedPreferences.Editor editor = etnSharedPreference.edit();
        editor.putFloat(keyname, value);
        editor.commit();
    }

    public void apply(String keyname, float value) {
        SharedPreferences.Editor editor = etnSharedPreference.edit();
        editor.putFloat(keyname, value);
        // Unlike write, apply queues the change and returns before it reaches disk.
        editor.apply();
    }

    public String read(String keyname, String defaultValue) {
        return etnSharedPreference.getString(keyname, defaultValue);
    }

    /**
     * Reading a key stored under another type throws ClassCastException, as SharedPreferences
     * does.
     */
    public int read(String keyname, int defaultValue) {
        return etnSharedPreference.getInt(keyname, defaultValue);
    }

    /**
     * The Boolean default is unboxed, so a null default throws NullPointerException.
     */
    public boolean read(String keyname, Boolean defaultValue) {
        return etnSharedPreference.getBoolean(keyname, defaultValue);
    }

    public float read(String keyname, float defaultValue) {
        return etnSharedPreference.getFloat(keyname, defaultValue);
    }

}
