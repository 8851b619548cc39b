/*
 * Writes to logcat under one tag. log() writes at debug level only while the static flag is on,
 * logE() writes at error level regardless of it, and close() turns the flag off.
 */
package com.zendavel.common.debug;

import android.content.Context;
import android.util.Log;

/**
 * The app's debug log: messages go to logcat while it is enabled.
 */
public class DebugLog {

    private static final String TAG = "OceanKTV";
    private static boolean enable = false;

    public static void setEnable(Context context, boolean isEnable) {
        enable = isEnable;
    }

    public static boolean getEnable() {
        return enable;
    }

    public static void log(String msg) {
        if (enable) {
            // String.valueOf turns a null message into "null", so Log.d always receives a non-null
            // string.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void log(Throwable e) {
        if (enable) {
            Log.d(TAG, "", e);
        }
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logE(Throwable e) {
        Log.e(TAG, "", e);
    }

    public static void close() {
        enable = false;
    }
}
