/*
 * Reports whether the device has an active network that is connected, using the system
 * ConnectivityManager.
 */
package com.zendavel.mobile.oceanktv.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /** True when the device has a connected network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // When there is no active network the call returns null, which counts as unavailable
        // instead of throwing.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
