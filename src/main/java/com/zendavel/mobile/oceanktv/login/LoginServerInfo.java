package com.zendavel.mobile.oceanktv.login;

import android.content.Context;

import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

/**
 * Keeps the server just logged in to in the app's preferences, where the karaoke screens read it.
 */
public class LoginServerInfo {
    public static void writeLoginServerInfo(Context context, Server server) {
        AppPreferences appPreferences = AppPreferences.getAppPreferences(context);
        appPreferences.putString(AppPreferences.IP, server.getLastConnectAddr());
        // The port text must be decimal digits. Anything else, or null, throws
        // NumberFormatException after IP is already stored.
        appPreferences.putInt(AppPreferences.PORT, Integer.parseInt(server.getLastConnectPort()));
        appPreferences.putString(AppPreferences.NAS_NAME, server.getName());
    }
}
