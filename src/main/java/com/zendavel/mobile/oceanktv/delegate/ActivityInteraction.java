/*
 * Contract a host activity fulfils for its fragments. It covers fragment replacement, back-stack
 * clearing, activity switching, drawer closing, the action bar and its title, toasts, vibration
 * and orientation. It also provides the current search action and query, the download service, and
 * removal of YouTube songs from a song list. AbstractFragment obtains it by casting the context it
 * is attached to.
 */
package com.zendavel.mobile.oceanktv.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.service.DownloadingService;

import java.util.ArrayList;

public interface ActivityInteraction {
    String getAction();

    Activity getActivity();

    String getQuery();

    void showToast(final int duration, final String title, final String message);

    Fragment getFragment(String tag);

    void closeDrawer(int param);

    void switchToActivity(Activity source, Class<? extends Activity> destinationClass, Bundle b);

    boolean isPortrait();

    void setActionBarTitle(String title);

    View getLeftMenu();

    void replaceFragment(Fragment fragment);

    void replaceFragment(final Fragment fragment, String tag);

    DownloadingService getDownloadService();

    ArrayList<SongsModel> removeYouTubeSongs(final  ArrayList<SongsModel> songList);

    void vibrate();

    ActionBar retrieveActionBar();

    void clearBackStack();

}
