/*
 * Runs the main screen in one of several modes chosen by the incoming intent action, and drives
 * the view and the interactor from that choice. onCreate reads the orientation flag and the
 * preferences, sets the content, then sends the launch intent through onNewIntent. onNewIntent
 * stores the action in mAction, sets up the socket and login, installs the drawers and shows the
 * first fragment. Every later lifecycle, menu, search and song-list call branches on that stored
 * action, so onCreate must run before them. The left drawer fragment also serves as the
 * FragmentInteraction target for back presses and song-count updates.
 */
package com.zendavel.mobile.oceanktv.oceanktv.presenterImpl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.fragments.LeftMenuFragment;
import com.zendavel.mobile.oceanktv.fragments.RecommendFragment;
import com.zendavel.mobile.oceanktv.fragments.RecordedSongListFragment;
import com.zendavel.mobile.oceanktv.fragments.RightMenuFragment;
import com.zendavel.mobile.oceanktv.fragments.SongsBookFragment;
import com.zendavel.mobile.oceanktv.fragments.StandAloneFragment;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.oceanktv.interactor.MainInteractor;
import com.zendavel.mobile.oceanktv.oceanktv.interactorImpl.MainInteractorImpl;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.MainPresenter;
import com.zendavel.mobile.oceanktv.oceanktv.view.MainView;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.util.ArrayList;

public class MainPresenterImpl implements MainPresenter{

    private static final String TAG = MainPresenterImpl.class.getSimpleName();

    private MainView mainView;

    private FragmentInteraction fragmentInteraction;

    private MainInteractor mainInteractor;

    private boolean mIsPortraitMode;

    private String mAction ;

    public static final String ACTION_KARAOKE_ROOM = "action_karaoke_room_mode";

    public static final String ACTION_KARAOKE_TO_GO = "action_stand_alone_mode";

    private AppPreferences mAppPreferences;

    private FragmentManager mFragmentManager;

    private boolean isGuest;

    /**
     * The action defaults to karaoke-room until an intent supplies a real one, and the interactor
     * gets this presenter as its callback.
     */
    public MainPresenterImpl(MainView mainView) {
        mAction = ACTION_KARAOKE_ROOM;
        this.mainView = mainView;
        mainInteractor = new MainInteractorImpl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Context context = mainView.getContext();
        mFragmentManager = mainView.loadFragmentManager();
        // When the resource flag is false the activity is forced to landscape and mIsPortraitMode
        // stays false, which later selects the landscape drawer wiring.
        if (context.getResources().getBoolean(R.bool.portrait_only)) {
            mIsPortraitMode = true;
        } else {
            mainView.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mAppPreferences = AppPreferences.getAppPreferences(context);
        mAppPreferences.putBoolean("isLogin", true);
        // Only a stored login type of exactly "nas" counts as a non-guest; any other value, or a
        // missing one, makes the session a guest, which is later passed to the caching service.
        isGuest = !mAppPreferences.getString("login_type", "").equals("nas");
        mainView.setContent();
        // Routing the launch intent through onNewIntent makes first start and later intents share
        // one setup path; it needs mFragmentManager and mAppPreferences, which are set above.
        onNewIntent(mainView.getActivityIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        mAction = intent.getAction();
        // Every mode other than stand-alone opens a socket, including the record action, and
        // onDestroy tears it down for each of them.
        if (!mAction.equals(ACTION_KARAOKE_TO_GO)) {
            mainInteractor.setUpSocket(mAppPreferences);
        }
        mainView.setDisplayHomeAsUpEnabled(false);
        mainInteractor.onLoginSuccess(mAppPreferences);
        // The drawers go in before the first fragment because addLeftNavigationDrawer assigns
        // fragmentInteraction, which back presses and song-count updates rely on.
        setUpDrawer();
        launchFirstFragment();
    }

    @Override
    public void onResume() {
        initiateExecution();
    }

    @Override
    public void onPause() {
        stopExecution();
    }

    @Override
    public void onDestroy() {
        mainInteractor.deleteFiles(mainView.getContext());
        // Every mode other than stand-alone owns a socket, and every action other than
        // karaoke-room is treated as service-bound and unbinds.
        if (!mAction.equals(ACTION_KARAOKE_TO_GO)) {
            mainInteractor.destroySocket();
        }
        if (!mAction.equals(ACTION_KARAOKE_ROOM)) {
            mainInteractor.unBindService();
        }
    }

    @Override
    public void onBackPressed() {
        // fragmentInteraction exists only after onNewIntent has set up a drawer.
        fragmentInteraction.onBackPressed();
    }

    private void stopExecution() {
        // Every action other than karaoke-room, including the record action, takes the Kt path,
        // which matches the branch in initiateExecution.
        if (mAction.equals(ACTION_KARAOKE_ROOM)) {
            mainInteractor.stopKrExecution();
        } else {
            mainInteractor.stopKtExecution();
        }
    }

    private void setUpDrawer() {
        mainView.setUpDrawer(mIsPortraitMode);
        addLeftNavigationDrawer();
        addRightNavigationDrawer();
    }

    @Override
    public ArrayList<SongsModel> removeYouTubeSongs(ArrayList<SongsModel> mSongsModel) {
        // Room mode returns the same list unchanged, while every other mode hands it to the
        // interactor to filter.
        if (mAction.equals(ACTION_KARAOKE_ROOM)) {
            return mSongsModel;
        } else {
            return mainInteractor.removeYouTubeSongs(mSongsModel);
        }
    }

    @Override
    public boolean isPortrait() {
        return mIsPortraitMode;
    }

    @Override
    public void showAlert(int titleRes, int msgRes) {
        mainView.showAlert(titleRes, msgRes);
    }

    @Override
    public void disconnectService(ServiceConnection mConnection) {
        mainView.disconnectService(mConnection);
    }

    @Override
    public void inflateOptionMenu(Menu menu) {
        if (mAction.equals(ACTION_KARAOKE_ROOM)) {
            mainView.onCreateKrMenu(menu);
        } else {
            mainView.onCreateKtMenu(menu);
        }
    }

    @Override
    public DownloadingService getDownloadService() {
        return mainInteractor.getDownloadService();
    }

    @Override
    public String getSearchAction() {
        // Only stand-alone gets the stand-alone search action; the record action and room mode
        // both use the normal one.
        return mAction.equals(ACTION_KARAOKE_TO_GO) ? "action_search_stand_alone" : "action_search_normal";
    }

    @Override
    public void updateSongCount() {
        fragmentInteraction.updateSongCount();
    }

    private void addLeftNavigationDrawer() {
        Fragment fragment;
        if (mAction.equals(ACTION_KARAOKE_ROOM)) {
            fragment = new LeftMenuFragment();
        } else {
            fragment = new StandAloneFragment();
        }
        // The cast checks that the chosen drawer fragment implements FragmentInteraction, and the
        // rethrow replaces the default message with one naming that requirement.
        try {
            fragmentInteraction = (FragmentInteraction) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Left drawer must implement FragmentInteraction");
        }
        mainView.launchFragment(R.id.frame_left_drawer, fragment);
    }

    private void addRightNavigationDrawer() {
        // Stand-alone and record modes have no right drawer; every other action adds
        // RightMenuFragment and then wires it for the current orientation.
        if (mAction.equals(ACTION_KARAOKE_TO_GO) || mAction.equals("qnap_mobile_oceanktv_action_record")) {
            mainView.removeRightNavigation();
        } else {
            Fragment fragment = new RightMenuFragment();
            mainView.launchFragment(R.id.frame_right_drawer, fragment);
            if (mIsPortraitMode) {
                mainView.addRightNavigationPortrait();
            } else {
                mainView.addRightNavigationLandscape();
            }
        }
    }

    @Override
    public void enrollReceiver(BroadcastReceiver serviceStoppedReceiver, IntentFilter intentFilter) {
        mainView.enrollReceiver(serviceStoppedReceiver, intentFilter);
    }

    @Override
    public void deEnrollReceiver(BroadcastReceiver serviceStoppedReceiver) {
        mainView.deEnrollReceiver(serviceStoppedReceiver);
    }

    @Override
    public void connectService(ServiceConnection mConnection) {
        mainView.connectService(mConnection);
    }

    private void initiateExecution() {
        if (mAction.equals(ACTION_KARAOKE_ROOM)) {
            mainInteractor.initiateKrExecution();
        } else {
            mainInteractor.initiateKtExecution();
        }
    }

    private void launchFirstFragment() {
        Fragment frag;
        if (mAction.equals(ACTION_KARAOKE_ROOM)) {
            Bundle arg = new Bundle();
            arg.putInt("actions", 2);
            frag = new RecommendFragment();
            frag.setArguments(arg);
        } else if (mAction.equals("qnap_mobile_oceanktv_action_record")) {
            frag = new RecordedSongListFragment();
        } else {
            frag = new SongsBookFragment();
        }
        // With an empty back stack the fragment is simply added; otherwise the stack is cleared
        // and the container replaced, so a new intent starts from its own first screen instead of
        // stacking on the previous mode's fragments.
        if (mFragmentManager.getBackStackEntryCount() == 0) {
            mainView.launchFragment(R.id.frame_layout_fragment_container, frag);
        } else {
            mainView.clearBackStack();
            mainView.replaceFragment(frag);
        }
    }

    @Override
    public void fireBroadcast(Intent intent) {
        mainView.fireBroadcast(intent);
    }

    @Override
    public void startCachingService() {
        // isGuest comes from the login type read in onCreate.
        mainView.startCachingService(isGuest);
    }

    /**
     * Implemented by the left drawer fragment, so the presenter can forward back presses and
     * song-count refreshes to it without knowing which drawer is in use.
     */
    public interface FragmentInteraction {
        void onBackPressed();
        void updateSongCount();
    }
}
