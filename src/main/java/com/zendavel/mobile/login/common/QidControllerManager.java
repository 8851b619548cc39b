/*
 * Lazily creates one shared QBW_QidController from the first caller's context and returns that
 * same instance on every later call.
 */
package com.zendavel.mobile.login.common;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

public class QidControllerManager {

    private static QBW_QidController sQidController;

    public synchronized static QBW_QidController getInstance(Context context){
        if(sQidController == null){
            sQidController = new QBW_QidController(context);
        }
        return sQidController;
    }
}
