package com.zendavel.mobile.login.common;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;

public class ServerControlManager {

    private static QBW_ServerController sServerController = null;

    /**
     * Process-wide singleton; the context from the first call is kept and later contexts are
     * ignored.
     */
    public synchronized static QBW_ServerController getInstance(Context context) {
        if (sServerController == null) {
            sServerController = new QBW_ServerController(context);
        }
        return sServerController;
    }
}
