/*
 * Lazily builds one shared ServerController from the first caller's context; the getter is
 * synchronized so concurrent first calls cannot create two.
 */
package com.zendavel.mobile.login.common;

import android.content.Context;

import com.zendavel.common.qtshttpapi.loginmanager.ServerController;

public class ServerControlManager {

    private static ServerController sServerController = null;

    public synchronized static ServerController getInstance(Context context) {
        if (sServerController == null) {
            sServerController = new ServerController(context);
        }
        return sServerController;
    }
}
