package com.zendavel.mobile.oceanktv.login;

import android.content.Context;

import com.zendavel.common.qtshttpapi.loginmanager.Server;

import java.util.ArrayList;

/**
 * Rows of servers found by the LAN search: name, host and model, no edit button.
 */
public class AutoScanServerListAdapter extends ServerListAdapter {
    public AutoScanServerListAdapter(Context context, ArrayList<Server> serverList) {
        super(context, serverList);
        // Rows show the model name instead of the user name, and the edit button is hidden.
        mAutoScan = true;
    }
}
