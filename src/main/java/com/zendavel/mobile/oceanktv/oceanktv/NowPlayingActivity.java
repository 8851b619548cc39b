/*
 * Shows the landscape now-playing screen and keeps a Socket.IO connection to the logged-in server.
 * Once connected it sends a login message; each playlist change event is turned into a local
 * broadcast carrying the current total. Most methods of ActivityInteraction are empty or return
 * null, since this screen does not host fragments or menus.
 */
package com.zendavel.mobile.oceanktv.oceanktv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;
import com.zendavel.mobile.oceanktv.delegate.ActivityInteraction;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NowPlayingActivity extends AbstractActivity implements ActivityInteraction {

    private static final String TAG ="NowPlayingActivity" ;
    private Socket mSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already true while the base class runs
        // its own setup.
        isNowPlaying =true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        String loggedIP = AppPreferences.getAppPreferences(this).getString(AppPreferences.IP,null);
        try {
            // The address comes from preferences; if the URI cannot be built, the error is
            // swallowed and mSocket stays null, which onDestroy checks for.
            mSocket = IO.socket("http://"+loggedIP+":5603/oceanktv");
            mSocket.on(Socket.EVENT_CONNECT, OnConnected);
            mSocket.on("playlist.change",OnPlaylistChanged);
            mSocket.connect();
        } catch (URISyntaxException e) { }

    }

    @Override
    protected void onDestroy() {
        // The socket is disconnected and both listeners are removed before super.onDestroy, so no
        // callback reaches a destroyed activity.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off(Socket.EVENT_CONNECT, OnConnected);
            mSocket.off("playlist.change", OnPlaylistChanged);
        }
        super.onDestroy();
    }

    /**
     * Runs on the socket client's thread when the connection opens and sends a login event with a
     * fixed payload string.
     */
    private Emitter.Listener OnConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(TAG, "Connected");
            mSocket.emit("login","{'data': {'username': 'Client android', 'by': 'connect'}}");
        }
    };

    /**
     * Reads data.total_current from the first event argument and broadcasts
     * "action_playlist_changed" with it as the "count" extra. If the field is missing, the
     * broadcast still goes out with a count of 0.
     */
    private Emitter.Listener OnPlaylistChanged = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(TAG, "OnPlaylistChanged");
            JSONObject data = (JSONObject) args[0];
            Logger.debug(TAG, data.toString());
            int count =0;
            try {
                count = data.getJSONObject("data").getInt("total_current");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent("action_playlist_changed");
            intent.putExtra("count",count);
            sendBroadcast(intent);
        }
    };

    @Override
    public void replaceFragment(Fragment fragment) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void closeDrawer(int gravity) {

    }

    @Override
    public void replaceFragment(Fragment activeFragment, String fragmentTag) {

    }

    @Override
    public void clearBackStack() {

    }

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public String getQuery() {
        return null;
    }

    @Override
    public DownloadingService getDownloadService() {
        return null;
    }

    @Override
    public void setActionBarTitle(String title) {

    }

    @Override
    public View getLeftMenu() {
        // A new view that is never attached is returned, so callers get a non-null left menu.
        return new View(this);
    }

    @Override
    public Fragment getFragment(String tag) {
        return null;
    }

    @Override
    public boolean isPortrait() {
        return true;
    }

    @Override
    public ArrayList<SongsModel> removeYouTubeSongs(ArrayList<SongsModel> mSongsModel) {
        return null;
    }

    @Override
    public ActionBar retrieveActionBar() {
        return null;
    }

}
