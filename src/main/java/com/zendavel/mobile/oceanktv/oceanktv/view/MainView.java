/*
 * Declares what the main screen provides to the code that drives it, without tying that code to a
 * concrete class. It covers replacing, launching and clearing fragments, adding or removing
 * right-hand navigation per orientation, and drawer and menu setup. It also covers registering and
 * unregistering broadcast receivers, binding and unbinding a service connection, starting the
 * caching service, and exposing the screen's Context, intent action and FragmentManager.
 */
package com.zendavel.mobile.oceanktv.oceanktv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

public interface MainView {
    void addRightNavigationLandscape();

    void removeRightNavigation();

    void addRightNavigationPortrait();

    void setUpDrawer(boolean b);

    void onCreateKtMenu(Menu menu);

    void enrollReceiver(BroadcastReceiver receiver, IntentFilter intentFilter);

    void deEnrollReceiver(BroadcastReceiver receiver);

    void onCreateKrMenu(Menu menu);

    void setDisplayHomeAsUpEnabled(boolean b);

    String getAction();

    void showAlert(int title, int content);

    void playListChangeSocketReceiver(int maxCount);

    void fireBroadcast(Intent model);

    void replaceFragment(Fragment fragment);

    Context getContext();

    void setContent();

    void connectService(ServiceConnection mConnection);

    FragmentManager loadFragmentManager();

    void setOrientation(int orientationPortrait);

    void launchFragment(int container, Fragment fragment);

    Intent getActivityIntent();

    void clearBackStack();

    void disconnectService(ServiceConnection mConnection);

    void startCachingService(boolean b);
}
