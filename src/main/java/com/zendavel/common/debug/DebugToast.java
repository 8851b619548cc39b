/*
 * Shows a toast only while a static flag set through setEnable is on; the flag starts off and is
 * shared by all callers.
 */
package com.zendavel.common.debug;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts shown only while debug toasts are enabled.
 */
public class DebugToast {

    private static boolean enable = false;

    public static void setEnable(boolean isEnable) {
        enable = isEnable;
    }

    public static boolean getEnable() {
        return enable;
    }

    public static void show(Context context, String msg, int duration) {
        // A null context is skipped instead of being passed to Toast.makeText.
        if (enable && context != null) {
            Toast.makeText(context, msg, duration).show();
        }
    }
}
