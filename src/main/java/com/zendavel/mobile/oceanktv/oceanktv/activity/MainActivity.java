/*
 * Runs the app's main screen: a toolbar, a left navigation drawer, a right remote-control drawer
 * and a fragment container. Almost all decisions go to a MainPresenterImpl created in onCreate.
 * The MainView and ActivityInteraction methods give it thin wrappers over the platform for layout,
 * menus, fragments, broadcasts, receivers and the downloading service. onCreate, the lifecycle
 * callbacks, new intents and some back presses are forwarded to the presenter after the superclass
 * runs. setContent must run before setUpDrawer, and setUpDrawer before any fragment or back-key
 * handling, because each step stores a field the later ones read.
 */
package com.zendavel.mobile.oceanktv.oceanktv.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;
import com.zendavel.mobile.oceanktv.delegate.ActivityInteraction;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.oceanktv.LandingActivity;
import com.zendavel.mobile.oceanktv.oceanktv.SearchActivity;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.MainPresenter;
import com.zendavel.mobile.oceanktv.oceanktv.presenterImpl.MainPresenterImpl;
import com.zendavel.mobile.oceanktv.oceanktv.view.MainView;
import com.zendavel.mobile.oceanktv.service.CachingService;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.logger.Logger;

import java.util.ArrayList;

public class MainActivity extends AbstractActivity implements MainView, ActivityInteraction {

    public static String TITLE = "title";
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    private FragmentManager mFragmentManager;
    /**
     * Set only in landscape when the drawer container exists; onDrawerSlide shifts it with a
     * margin.
     */
    private View centerView;
    /**
     * Stays null in portrait or when ll_drawercontainer is absent, so callers of getLeftMenu must
     * allow for null.
     */
    public View leftMenuView;
    private final String TAG = getClass().getCanonicalName();
    private boolean doubleBackToExitPressedOnce;
    /**
     * Cached after the first showToast so later calls reuse one toast view instead of inflating a
     * new layout.
     */
    private Toast mToast;
    private MainPresenter mainPresenter;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything is forwarded, since every override below dereferences
        // mainPresenter.
        mainPresenter = new MainPresenterImpl(this);
        mainPresenter.onCreate(savedInstanceState);
    }

    @Override
    public void setContent() {
        // Stores the toolbar, which setUpDrawer later passes to the drawer toggle, so this must
        // run first.
        setContentView(R.layout.activity_landing);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
    }

    @Override
    public void setUpDrawer(boolean isPortrait) {
        // mFragmentManager is only assigned here; onBackPressed, replaceFragment, clearBackStack,
        // launchFragment and getFragment all use it.
        mFragmentManager = getSupportFragmentManager();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mToggle = new DrawerActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as listener is what routes slide events to
        // DrawerActionBarDrawerToggle.onDrawerSlide; syncState then matches the indicator to the
        // drawer's current open state.
        drawerLayout.setDrawerListener(mToggle);
        mToggle.syncState();

        // In landscape the left menu sits inline, so the hamburger indicator is turned off.
        if (!isPortrait) {
            LinearLayout ltLayoutContainer = (LinearLayout) drawerLayout.findViewById(R.id.ll_drawercontainer);
            // A landscape layout without this container keeps the indicator on and leaves
            // leftMenuView and centerView null.
            if (ltLayoutContainer != null) {
                mToggle.setDrawerIndicatorEnabled(false);
                leftMenuView = ltLayoutContainer.findViewById(R.id.left_menu_fragment);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back_normal);
                centerView = findViewById(R.id.cordinator_layout);
            }
        }
    }

    // In portrait the right (remote control) drawer spans the whole screen width.
    @Override
    public void addRightNavigationPortrait() {
            NavigationView rightNavigationView = (NavigationView) drawerLayout.findViewById(R.id.nav_view_right);
            // Sets the width in pixels from getScreenWidth directly on the existing layout params.
            rightNavigationView.getLayoutParams().width = getScreenWidth();
    }

    @Override
    public void addRightNavigationLandscape() {
            // Only the status bar padding is applied here; the drawer stays unlockable, unlike
            // removeRightNavigation.
            setRightMenuPadding();
    }

    @Override
    public void removeRightNavigation() {
        // Locked closed, the end drawer can no longer be swiped open by the user.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getActivityIntent, getAction and getQuery see this
        // intent instead of the one that launched the activity.
        setIntent(intent);
        mainPresenter.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        vibrate();
        // Open drawers are closed first, start then end, and each close uses up the press without
        // touching fragments.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return;
        }

        // At the root fragment, back returns to LandingActivity instead of exiting.
        if (mFragmentManager.getBackStackEntryCount() == 0) {
             Intent intentAboutActivity = new Intent(this, LandingActivity.class);
             startActivity(intentAboutActivity);
             finish();
        } else if (mFragmentManager.getBackStackEntryCount() == 1) {
            mainPresenter.onBackPressed();
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The presenter decides which menu to inflate; returning true makes the menu show.
        mainPresenter.inflateOptionMenu(menu);
        return true;
    }

    @Override
    public void onCreateKrMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.landing, menu);
    }

    @Override
    public void onCreateKtMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.landing, menu);
        // Same menu as onCreateKrMenu, but with the remote-control item hidden.
        menu.findItem(R.id.action_remote_control).setVisible(false);
    }

    /**
     * Shows the action bar and pushes an unnamed back stack entry, so each call adds one to the
     * count checked in onBackPressed.
     */
    public void replaceFragment(Fragment mFragment) {
        getSupportActionBar().show();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.frame_layout_fragment_container, mFragment).addToBackStack(null);
        ft.commit();
    }

    /**
     * Clear the complete backstack of fragments.
     */
    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, which leaves the initial
        // fragment showing.
        mFragmentManager.popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * On the first call this inflates the toast layout and builds a top-aligned, long-duration
     * Toast. Later calls look up the same three views inside the cached toast and overwrite them,
     * so repeated calls reuse one toast.
     */
    public void showToast(int imgRes, String text, String text2) {
        TextView txtToast;
        TextView txtToast2;
        ImageView image;
        if (mToast != null) {
            View layout = mToast.getView();
            txtToast = (TextView) layout.findViewById(R.id.txt_toast);
            txtToast2 = (TextView) layout.findViewById(R.id.txt_success);
            image = (ImageView) layout.findViewById(R.id.img_toast_start);
        } else {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));

            image = (ImageView) layout.findViewById(R.id.img_toast_start);
            txtToast = (TextView) layout.findViewById(R.id.txt_toast);
            txtToast2 = (TextView) layout.findViewById(R.id.txt_success);


            mToast = new Toast(getApplicationContext());
            mToast.setGravity(Gravity.TOP, 0, 0);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(layout);
        }
        txtToast.setText(text);
        txtToast2.setText(text2);
        image.setImageResource(imgRes);
        mToast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainPresenter.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mainPresenter.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        vibrate();
        // Handle item selection
        switch (item.getItemId()) {
            // Home opens the start drawer and returns true. The search and remote-control cases
            // break, so they also reach the superclass handler.
            case
                    android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                return true;
            case
                    R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                // The presenter supplies the action that SearchActivity receives on its intent.
                intent.setAction(mainPresenter.getSearchAction());
                startActivity(intent);
                break;
            case
                    R.id.action_remote_control:
                drawerLayout.openDrawer(Gravity.END);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainPresenter.onDestroy();
    }

    /**
     * Only onDrawerSlide adds behaviour; the open and close overrides just call the superclass.
     */
    private class DrawerActionBarDrawerToggle extends ActionBarDrawerToggle {

        public DrawerActionBarDrawerToggle(MainActivity mainActivity, DrawerLayout drawerLayout, Toolbar toolbar, int navigation_drawer_open, int navigation_drawer_close) {
            super(mainActivity, drawerLayout, toolbar, navigation_drawer_open, navigation_drawer_close);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
            // In landscape, shift the content and the left menu along with the sliding drawer
            if (!mIsPortraitMode) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) centerView.getLayoutParams();
                // The content and left menu move by the drawer's measured width times slideOffset,
                // cast down to int. For a 300 px drawer at offset 0.5, centerView gets a right
                // margin of 150 and the left menu a left margin of -150. This needs centerView and
                // leftMenuView set, which setUpDrawer does only when the landscape container
                // exists.
                layoutParams.rightMargin = (int) (drawerView.getMeasuredWidth() * slideOffset);
                LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) leftMenuView.getLayoutParams();
                layoutParam.leftMargin = -(int) (drawerView.getMeasuredWidth() * slideOffset);
                centerView.requestLayout();
                leftMenuView.requestLayout();
            }
        }
    }

    /**
     * On API 21 and above the right drawer is padded at the top by the status bar height; older
     * versions only log.
     */
    private void setRightMenuPadding() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_right);
        if (Build.VERSION.SDK_INT >= 21) {
            Logger.debug(TAG, "Android OS version >= 5.0");
            navigationView.setPadding(0, getStatusBarHeight(), 0, 0);
        } else {
            Logger.debug(TAG, "Android OS version < 5.0");
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; an id of 0 means not found, and then the method
        // returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the display width in pixels from the older getWidth call, or from getSize if that
     * call throws.
     */
    private int getScreenWidth(){
        int width = 0;
        try {
            Display display = getWindowManager().getDefaultDisplay();
            width = display.getWidth();
        }catch (Exception ex){
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        return width;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public FragmentManager loadFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public Intent getActivityIntent() {
        return getIntent();
    }

    @Override
    public String getAction() {
        return getIntent().getAction();
    }

    @Override
    public String getQuery() {
        // Reads the search query extra of the current intent, which onNewIntent keeps up to date;
        // null when the extra is missing.
        return getIntent().getStringExtra(SearchManager.QUERY);
    }

    @Override
    public void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public ActionBar retrieveActionBar() {
        return getSupportActionBar();
    }

    @Override
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public View getLeftMenu() {
        return leftMenuView;
    }

    @Override
    public boolean isPortrait() {
        // Delegates to the presenter; the toggle's slide handling reads mIsPortraitMode instead.
        return mainPresenter.isPortrait();
    }

    @Override
    public void closeDrawer(int gravity) {
        drawerLayout.closeDrawer(gravity);
    }

    @Override
    public void launchFragment(int container, Fragment fragment) {
        // Replaces without adding to the back stack, so it leaves the count used by onBackPressed
        // unchanged.
        mFragmentManager.beginTransaction().replace(container, fragment).commit();
    }

    @Override
    public void replaceFragment(Fragment fragment, String tag) {
        getSupportActionBar().show();
        // Same as replaceFragment(Fragment) but tags the fragment so getFragment can find it
        // later.
        mFragmentManager.beginTransaction().replace(R.id.frame_layout_fragment_container, fragment, tag).addToBackStack(null).commit();
    }

    @Override
    public Fragment getFragment(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    @Override
    public void showAlert(int title, int content) {
        // Resolves both string resource ids before handing them to AlertMessage.
        AlertMessage.showAlert(this, getString(title), getString(content), true);
    }

    @Override
    public void playListChangeSocketReceiver(int maxCount) {
        // Receivers listening for "action_playlist_changed" get maxCount in the "count" extra.
        Intent intent = new Intent("action_playlist_changed");
        intent.putExtra("count", maxCount);
        sendBroadcast(intent);
    }

    @Override
    public void fireBroadcast(Intent intent) {
        sendBroadcast(intent);
    }

    @Override
    public void enrollReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void deEnrollReceiver(BroadcastReceiver receiver) {
        // Must be given a receiver that was registered through enrollReceiver, since
        // unregisterReceiver throws IllegalArgumentException for one that is not registered.
        unregisterReceiver(receiver);
    }

    @Override
    public void connectService(ServiceConnection mConnection) {
        // BIND_AUTO_CREATE starts DownloadingService if it is not running; disconnectService must
        // be passed the same connection object.
        bindService(new Intent(this, DownloadingService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void disconnectService(ServiceConnection mConnection) {
        unbindService(mConnection);
    }

    @Override
    public DownloadingService getDownloadService() {
        // The service instance is held by the presenter; this only passes it through.
        return mainPresenter.getDownloadService();
    }

    @Override
    public ArrayList<SongsModel> removeYouTubeSongs(ArrayList<SongsModel> songList) {
        return mainPresenter.removeYouTubeSongs(songList);
    }

    // Each call starts CachingService, which caches the next queued songs.
    @Override
    public void startCachingService(boolean isGuest) {
        Logger.debug(TAG, " Service scheduler Handler Executed");
        Intent service = new Intent(MainActivity.this, CachingService.class);
        // The guest flag travels to CachingService as an intent extra under
        // CachingService.IS_GUEST.
        service.putExtra(CachingService.IS_GUEST, isGuest);
        startService(service);
    }
}
