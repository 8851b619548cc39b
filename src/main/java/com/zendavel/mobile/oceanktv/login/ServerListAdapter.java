/*
 * Binds a caller-owned list of Server entries to reused rows. The three handlers are optional and
 * are set after construction; send drops the message when its handler is null, so an unset action
 * does nothing. mAutoScan swaps the third text line for the model name and hides the edit button.
 */
package com.zendavel.mobile.oceanktv.login;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.mobile.oceanktv.R;

import java.util.ArrayList;

/**
 * Rows of saved servers (name, host, user; found ones show their model instead of a user). A tap, a long press and the row's edit button each
 * send a message to their handler with the row's position in arg1.
 */
public class ServerListAdapter extends BaseAdapter {
    private final ArrayList<Server> mServerList;
    private final LayoutInflater mInflater;
    /**
     * Protected so that the auto-scan subclass can switch it on in its constructor.
     */
    protected boolean mAutoScan = false;
    private Handler mMoreEditHandler, mClickHandler, mLongClickHandler;

    public ServerListAdapter(Context context, ArrayList<Server> serverList) {
        mServerList = serverList;
        mInflater = LayoutInflater.from(context);
    }

    public void setServerMoreEditNotifyHandler(Handler handler) {
        mMoreEditHandler = handler;
    }

    public void setClickItemNotifyHandler(Handler handler) {
        mClickHandler = handler;
    }

    public void setLongClickItemNotifyHandler(Handler handler) {
        mLongClickHandler = handler;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks the other methods for a row.
        return mServerList == null ? 0 : mServerList.size();
    }

    @Override
    public Object getItem(int position) {
        return mServerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.qbu_list_item_server, parent, false);
        }
        Server server = mServerList.get(position);
        ((TextView) convertView.findViewById(R.id.IDTV_SERVER_NAME)).setText(server.getName());
        ((TextView) convertView.findViewById(R.id.IDTV_HOST_IP)).setText(server.getHost());
        TextView user = (TextView) convertView.findViewById(R.id.IDTV_USER_NAME);
        // trim strips spaces around the model name before it is shown.
        user.setText(mAutoScan ? server.getDisplayModelName().trim() : server.getUsername());
        View edit = convertView.findViewById(R.id.IDIV_EDIT_SERVER);
        edit.setVisibility(mAutoScan ? View.GONE : View.VISIBLE);
        // Listeners are set again on every bind, because a recycled row would otherwise report the
        // position of the item it showed before.
        edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send(mMoreEditHandler, position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send(mClickHandler, position);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                send(mLongClickHandler, position);
                // When no long-press handler is set, this returns false so the press is not
                // consumed and a normal click can still follow.
                return mLongClickHandler != null;
            }
        });
        return convertView;
    }

    private static void send(Handler handler, int position) {
        if (handler != null) {
            // The message's what is 0 and arg1 carries the position, so a tap on the third row
            // arrives with msg.arg1 == 2.
            handler.sendMessage(handler.obtainMessage(0, position, 0));
        }
    }
}
