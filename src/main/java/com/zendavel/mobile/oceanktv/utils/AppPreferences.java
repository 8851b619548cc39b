/*
 * Reads and writes string, boolean and int settings by key in one private SharedPreferences file,
 * and names the shared keys for the server address, port, NAS and model names. getAppPreferences
 * returns a new wrapper on each call, but every wrapper opens the same file, so a value written
 * through one is seen by all of them.
 */
package com.zendavel.mobile.oceanktv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class AppPreferences {
    public static final String IP = "ip";
    public static final String PORT = "port";
    public static final String NAS_NAME = "nas_name";
    public static final String MODEL_NAME = "model_name";
    public static final String DISPLAY_MODEL_NAME = "display_model_name";

    private final SharedPreferences mPreferences;

    private AppPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app. Renaming the file would lose every setting
        // saved under the old name.
        mPreferences = context.getSharedPreferences("oceanktv_preferences", Context.MODE_PRIVATE);
    }

    public static AppPreferences getAppPreferences(Context context) {
        return new AppPreferences(context);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after this returns the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
