/*
 * Declares what the main screen's presenter offers: lifecycle forwarding, registering and
 * unregistering broadcast receivers, binding to DownloadingService, starting a caching service,
 * menus, alerts and filtering a song list. It is only an interface, so the behaviour comes from
 * whatever class implements it.
 */
package com.zendavel.mobile.oceanktv.oceanktv.presenter;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.Menu;

import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.service.DownloadingService;

import java.util.ArrayList;

public interface MainPresenter {

    void updateSongCount();

    String getSearchAction();

    void onNewIntent(Intent intent);

    void enrollReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter);

    void onCreate(Bundle savedInstanceState);

    void disconnectService(ServiceConnection serviceConnection);

    void onPause();

    DownloadingService getDownloadService();

    void deEnrollReceiver(BroadcastReceiver broadcastReceiver);

    /**
     * Takes a list of SongsModel and returns a new list of the same type.
     */
    ArrayList<SongsModel> removeYouTubeSongs(ArrayList<SongsModel> ytSongsList);

    boolean isPortrait();

    void startCachingService();

    void connectService(ServiceConnection serviceConnection);

    void onDestroy();

    void onBackPressed();

    void onResume();

    void inflateOptionMenu(Menu menu);

    void showAlert(int title, int message);

    void fireBroadcast(Intent intents);
}
