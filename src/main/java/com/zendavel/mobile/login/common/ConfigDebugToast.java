/*
 * Shows a toast only when SystemConfig.ENABLE_DEBUG_TOAST equals 1 and both context and message
 * are non-null.
 */
package com.zendavel.mobile.login.common;

import android.content.Context;
import android.widget.Toast;

public class ConfigDebugToast {

    public static void show(Context context, String msg, int length) {
        if (SystemConfig.ENABLE_DEBUG_TOAST == 1) {
            if (context != null && msg != null) {
                Toast.makeText(context, msg, length).show();
            }
        }
    }
}
