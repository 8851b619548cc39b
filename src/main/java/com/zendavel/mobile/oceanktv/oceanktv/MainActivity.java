package com.zendavel.mobile.oceanktv.oceanktv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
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
import com.zendavel.mobile.oceanktv.fragments.AllSongsFragment;
import com.zendavel.mobile.oceanktv.fragments.LeftMenuFragment;
import com.zendavel.mobile.oceanktv.fragments.SongBookFragment;
import com.zendavel.mobile.oceanktv.models.NASModel;
import com.zendavel.mobile.oceanktv.service.CachingService;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.logger.Logger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AbstractActivity {

    public static String TITLE = "title";
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    private FragmentManager mFragmentManager;
    private View centerView;
    public View leftMenuView;
    private final String TAG = getClass().getCanonicalName();
    private ServiceStopped serviceStoppedReceiver;
    private Handler serviceStartHandler;
    private boolean doubleBackToExitPressedOnce;
    private Toast mToast;
    private Socket mSocket;
    private final String SOCKET_TAG = TAG + " Socket";
    public final static String ACTION_PLAYLIST_CHANGED = "action_playlist_changed";
    public final static String ACTION_SONG_LIST_CHANGED = "action_song_list_changed";
    public final static String ACTION_FAVORITE_LIST_CHANGED = "action_favorite_list_changed";
    public final static String ACTION_ECHO_CHANGED = "action_echo_changed";
    public final static String ACTION_MUTE_UNMUTE = "action_mute_unmute";
    private String loggedIP;
    private String nasName;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };

    /**
     * On every (re)connect, logs in to the socket server so it starts pushing state events to this
     * client.
     */
    private Emitter.Listener OnConnected = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(SOCKET_TAG, "Connected");
            mSocket.emit("login", "{'data': {'username': 'Client android', 'by': 'connect'}}");
        }
    };

    private Emitter.Listener OnPlaylistChanged = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(SOCKET_TAG, "OnPlaylistChanged");

            if(serviceStartHandler != null){
                // A playlist change schedules a CachingService run one second later, through the
                // same handler onResume uses. It is skipped once onDestroy has cleared the
                // handler.
                serviceStartHandler.sendEmptyMessageDelayed(0, 1000);
            }
            // Socket.IO calls listeners off the main thread. The payload is expected as a
            // JSONObject in args[0]; any other type or a missing argument throws here.
            JSONObject data = (JSONObject) args[0];
            Logger.debug(SOCKET_TAG, data.toString());
            // If "data.total_current" is missing or not an int, the broadcast still goes out, with
            // a count of 0.
            int count = 0;
            try {
                count = data.getJSONObject("data").getInt("total_current");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // One playlist event fans out to three broadcasts, so receivers of the playlist, song
            // list and favorite list all refresh.
            Intent intent = new Intent(ACTION_PLAYLIST_CHANGED);
            intent.putExtra("count", count);
            sendBroadcast(intent);

            Intent intentSongListChanged = new Intent(ACTION_SONG_LIST_CHANGED);
            sendBroadcast(intentSongListChanged);

            Intent intentFavoriteChanged = new Intent(ACTION_FAVORITE_LIST_CHANGED);
            sendBroadcast(intentFavoriteChanged);
        }
    };

    private Emitter.Listener OnFavoriteChanged = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(SOCKET_TAG, "OnFavoriteChanged");
            Intent intent = new Intent(ACTION_FAVORITE_LIST_CHANGED);
            sendBroadcast(intent);
        }
    };

    /*
    echo value:
    {"data":"mid"}
     */
    private Emitter.Listener OnEchoChanged = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(SOCKET_TAG, "OnEchoChanged");
            JSONObject data = (JSONObject) args[0];
            Logger.debug(SOCKET_TAG, data.toString());
            try {
                // A payload without a string "data" sends no echo broadcast; the exception is only
                // printed.
                Intent intent = new Intent(ACTION_ECHO_CHANGED);
                intent.putExtra("echo", data.getString("data"));
                sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /*
    player.state.mute value:
    { "data": true }
    */
    private Emitter.Listener OnMuteUnmute = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Logger.debug(SOCKET_TAG, "OnMuteUnmute");
            JSONObject data = (JSONObject) args[0];
            Logger.debug(SOCKET_TAG, data.toString());
            try {
                Intent intent = new Intent(ACTION_MUTE_UNMUTE);
                // The boolean is copied through as is. A missing or non-boolean "data" means no
                // mute broadcast is sent.
                if (data.getBoolean("data")) {
                    intent.putExtra("mute", true);
                } else {
                    intent.putExtra("mute", false);
                }
                sendBroadcast(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

        loggedIP = AppPreferences.getAppPreferences(this).getString(AppPreferences.IP, "0.0.0.0");
        try {
            // Listeners are attached before connect() so the EVENT_CONNECT login handler cannot be
            // missed.
            mSocket = IO.socket("http://" + loggedIP + ":5603/oceanktv");
            mSocket.on(Socket.EVENT_CONNECT, OnConnected);
            mSocket.on("playlist.change", OnPlaylistChanged);
            mSocket.on("favorite.change", OnFavoriteChanged);
            mSocket.on("player.state.echo_mode", OnEchoChanged);
            mSocket.on("player.state.mute", OnMuteUnmute);
            mSocket.connect();
        } catch (URISyntaxException e) {

        }
        nasName = AppPreferences.getAppPreferences(this).getString(AppPreferences.NAS_NAME, "NAS");
        // Records this NAS in the "already_store_nas" list before the UI is built.
        onSuccessfulLogin(loggedIP, nasName);

        mFragmentManager = getSupportFragmentManager();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mToggle = new DrawerActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(mToggle);
        mToggle.syncState();

        // In portrait the right (remote control) drawer spans the whole screen width. In landscape
        // the left menu sits inline, so the hamburger indicator is turned off.
        if(mIsPortraitMode){
            NavigationView rightNavigationView = (NavigationView) drawerLayout.findViewById(R.id.nav_view_right);
            rightNavigationView.getLayoutParams().width = getScreenWidth();
        }
else {
            setRightMenuPadding();
            LinearLayout ltLayoutContainer = (LinearLayout) drawerLayout.findViewById(R.id.ll_drawercontainer);
            if (ltLayoutContainer != null) {
                mToggle.setDrawerIndicatorEnabled(false);
                leftMenuView = ltLayoutContainer.findViewById(R.id.left_menu_fragment);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back_normal);
                centerView = findViewById(R.id.cordinator_layout);
            }
        }

        // Adds the initial AllSongsFragment only when there is no back stack. It is not on the
        // back stack, so back from it leaves the activity.
        if (mFragmentManager.getBackStackEntryCount() == 0) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.replace(R.id.frame_layout_fragment_container, new AllSongsFragment());
            ft.commit();
        }

        // Each message starts CachingService. onResume sends one right away and playlist changes
        // send one after a delay; all carry what = 0.
        serviceStartHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.debug(TAG, " Service scheduler Handler Executed");
                Intent service = new Intent(MainActivity.this, CachingService.class);
                service.putExtra(TAG, " Service scheduler Handler Executed");
                startService(service);
            }
        };

        serviceStoppedReceiver = new ServiceStopped();
    }


    public void onSuccessfulLogin(String ip, String nasName) {
        Logger.debug(TAG, "onStoreLogin(String ip) : ip "
                + ip);
        // The stored value is a JSON array of NAS entries, empty "[]" by default. A stored value
        // that does not parse is left unchanged.
        String jsonNasList = AppPreferences.getAppPreferences(this).getString("already_store_nas", "[]");
        Logger.debug(TAG, "jsonNasList "
                + jsonNasList);

        try {
            JSONArray jsonArrayNAS = new JSONArray(jsonNasList);

            NASModel nasModel = new NASModel();
            nasModel.setNasIp(ip);
            nasModel.setNasName(nasName);


            // Adds the entry only if no stored entry has the same IP, compared case-insensitively.
            // The name of an entry that is already stored is never updated.
            if (jsonArrayNAS.length() > 0) {
                if (!contains(jsonArrayNAS, ip)) {
                    jsonArrayNAS.put(nasModel.toJson());
                }
            } else {
                jsonArrayNAS.put(nasModel.toJson());
            }
            AppPreferences.getAppPreferences(this).putString("already_store_nas", jsonArrayNAS.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false on the first malformed element, even if a later element would have matched.
     */
    boolean contains(JSONArray jsonArrayNAS, String ip) {
        try {
            for (int i = 0; i < jsonArrayNAS.length(); i++) {
                JSONObject jsonObject = jsonArrayNAS.getJSONObject(i);
                NASModel storedNas = NASModel.fromJson(jsonObject);
                if (storedNas.getNasIp().equalsIgnoreCase(ip))
                    return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes any open drawer, start side before end, and only then goes back
        // through the fragments.
        vibrate();
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return;
        }

        // At the root fragment, back clears the song-book folder selection and returns to
        // LandingActivity instead of exiting.
        if (mFragmentManager.getBackStackEntryCount() == 0) {
            SongBookFragment.getCurrentInstance();
            SongBookFragment.selectedFolderList.clear();
             Intent intentAboutActivity = new Intent(this, LandingActivity.class);
             startActivity(intentAboutActivity);
             finish();
        } else if (mFragmentManager.getBackStackEntryCount() == 1) {
            LeftMenuFragment.getCurrentInstance().clearActivatedViews();
            LeftMenuFragment.getCurrentInstance().mRelativeAllSongs.setActivated(true);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.landing, menu);
        return true;
    }

    public void replaceFragment(Fragment mFragment) {
        getSupportActionBar().show();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Each replacement is pushed with a null name, so clearBackStack can pop all of them at
        // once.
        ft.replace(R.id.frame_layout_fragment_container, mFragment).addToBackStack(null);
        ft.commit();
    }

    /**
     * Clear the complete backstack of fragments.
     */
    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, which leaves the initial
        // AllSongsFragment showing.
        mFragmentManager.popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showToast(int imgRes, String text, String text2) {
        TextView txtToast;
        TextView txtToast2;
        ImageView image;
        // One Toast and its custom view are reused, so a new call updates the toast on screen
        // instead of stacking another.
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


            // The application context keeps the toast from holding a reference to this activity.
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
        // The receiver is registered in onResume and unregistered in onPause so the two calls stay
        // paired.
        registerReceiver(serviceStoppedReceiver, new IntentFilter(
                "com.oceantktv.SERVICE_STOPPED"
        ));

        if (serviceStartHandler != null) {
            serviceStartHandler.sendEmptyMessage(0);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(serviceStoppedReceiver);
    }

    private void deleteFiles() {
        // Only files directly inside the cache folder are deleted. Subfolders fail to delete and
        // are left in place.
        File dir = new File(getCacheDir(), "/OceanKTV");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                File file = new File(dir, children[i]);
                boolean isDeleted = file.delete();
                if (isDeleted) {
                    Logger.debug(TAG, " File " + file.getName() + " deleted");
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        vibrate();
        // Handle item selection
        switch (item.getItemId()) {
            case
                    android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                return true;
            case
                    R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.setAction("com.oceantktv.ACTION_NAS_SEARCH");
                startActivity(intent);
                break;
            case
                    R.id.action_remote_control:
                drawerLayout.openDrawer(Gravity.END);
                break;

        }
        // Search and remote control fall through to super after acting; home returns true and
        // stops there.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteFiles();
        serviceStartHandler = null;
        // Listeners are removed before logout and disconnect so no events reach this activity once
        // it is gone.
        mSocket.off(Socket.EVENT_CONNECT, OnConnected);
        mSocket.off("playlist.change", OnPlaylistChanged);
        mSocket.off("favorite.change", OnFavoriteChanged);
        mSocket.off("player.state.echo_mode", OnEchoChanged);
        mSocket.off("player.state.mute", OnMuteUnmute);
        mSocket.emit("logout", "{'data': {'username': 'Browser'}}");
        mSocket.disconnect();
        mSocket.close();
        mSocket = null;
    }

    private class ServiceStopped extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "Service stopped broadcast received");
        }
    }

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
                // In landscape, the content gets a right margin and the left menu a matching
                // negative left margin, both scaled by the drawer's slide fraction. For example, a
                // 300px drawer at offset 0.5 gives 150px.
                layoutParams.rightMargin = (int) (drawerView.getMeasuredWidth() * slideOffset);
                LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) leftMenuView.getLayoutParams();
                layoutParam.leftMargin = -(int) (drawerView.getMeasuredWidth() * slideOffset);
                centerView.requestLayout();
                leftMenuView.requestLayout();
            }
        }
    }

    private void setRightMenuPadding() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view_right);
        // On API 21 and up the drawer is padded by the status bar height so its content starts
        // below the status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Logger.debug(TAG, "Android OS version >= 5.0");
            navigationView.setPadding(0, getStatusBarHeight(), 0, 0);
        } else {
            Logger.debug(TAG, "Android OS version < 5.0");
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform "status_bar_height" dimension and returns 0 if the platform does
        // not define it.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int getScreenWidth(){
        int width = 0;
        try {
            Display display = getWindowManager().getDefaultDisplay();
            // The deprecated getWidth is tried first; if it throws, the width comes from getSize.
            width = display.getWidth();
        }catch (Exception ex){
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        return width;
    }

}
