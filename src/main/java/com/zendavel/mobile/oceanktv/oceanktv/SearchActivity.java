/*
 * Hosts the search screen, where three tab labels pick the result type a SearchFragment shows in
 * frame_search, and the keyboard's search key asks that fragment to reload its list. The activity
 * binds to DownloadingService in onCreate and unbinds in onDestroy, and getDownloadService hands
 * the bound instance to fragments. Fragments call back through the ActivityInteraction methods to
 * read the launch action and the trimmed query, to push fragments onto the activity's back stack,
 * and to filter song lists. A back press goes first to the fragment's child back stack, then to
 * the activity's back stack, then to the default behaviour.
 */
package com.zendavel.mobile.oceanktv.oceanktv;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;
import com.zendavel.mobile.oceanktv.delegate.ActivityInteraction;
import com.zendavel.mobile.oceanktv.fragments.SearchFragment;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The search screen: songs, singers (and a singer's songs) and YouTube playlists, each shown by a
 * SearchFragment; started with MainPresenterImpl.getSearchAction()'s action, which the fragments
 * read through getAction().
 */
public class SearchActivity extends AbstractActivity implements View.OnClickListener, ActivityInteraction {

    /**
     * The tab labels; showTab keeps exactly one of the three song, singer and playlist labels
     * activated to mark the current tab.
     */
    private TextView txtCancel, txtSong, txtSinger, txtPlaylist;
    private EditText edtSearch;
    private SearchActivity mActivity;
    /**
     * Kept after its first use so later calls update and reshow one toast instead of building a
     * new view each time.
     */
    private Toast mToast;
    /**
     * The launch intent's action, read once in onCreate; getAction and removeYouTubeSongs answer
     * from it.
     */
    private String recivedAction;
    public static final String ACTION_NAS_SEARCH = "com.oceantktv.ACTION_NAS_SEARCH";
    public static final String ACTION_STAND_ALONE_SEARCH = "com.oceantktv.ACTION_STAND_ALONE_SEARCH";
    private final String TAG = getClass().getCanonicalName();
    /**
     * Assigned only in onServiceConnected and cleared in onServiceDisconnected, so it is null
     * until the asynchronous bind completes.
     */
    public DownloadingService mCachingService;
    /**
     * Vibrator :for vibration purpose
     * */
    public Vibrator vibrator;

    /**
     * setContentView must run before initUI, which looks up views, and recivedAction is read first
     * so it is already set when the fragment created inside initUI asks for it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mActivity = this;
        recivedAction = getIntent().getAction();
        initUI();

        // Binding is asynchronous, so getDownloadService returns null until onServiceConnected
        // runs.
        Intent intent = new Intent(this, DownloadingService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with bindService in onCreate.
        unbindService(mConnection);
    }

    /**
     * This method set the Listeners for UI.
     */
    private void setListners() {
        txtSong.setOnClickListener(this);
        txtSinger.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        txtPlaylist.setOnClickListener(this);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden for any editor action, but only the search action is
                // consumed. A blank query is consumed without reloading, and "  abc " is trimmed
                // to "abc" before the call.
                hideKeyboard(edtSearch);
                boolean isHandled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edtSearch.getText().toString().trim().length() > 0) {
                        executeAPI(edtSearch.getText().toString().trim());
                    }
                    isHandled = true;
                }
                return isHandled;
            }
        });
    }

    /**
     * This method initialise all the UI.
     */
    @Override
    public void initUI() {

        txtCancel = (TextView) findViewById(R.id.txt_cacel);
        txtSong = (TextView) findViewById(R.id.txt_song);
        txtSinger = (TextView) findViewById(R.id.txt_singer);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        txtPlaylist = (TextView) findViewById(R.id.txt_playlist);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        setListners();
        // The song tab is shown first, with an empty query because nothing has been typed yet.
        showTab(txtSong, 1);
    }

    /**
     * vibrate device method
     */
    @Override
    public void vibrate() {
        vibrator.vibrate(50);
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates for 50 ms, including a click on cancel.
        vibrate();
        switch (v.getId()) {
            case R.id.txt_cacel:
                finish();
                break;
            case R.id.txt_song:
                showTab(txtSong, 1);
                break;
            case R.id.txt_singer:
                showTab(txtSinger, 2);
                break;
            case R.id.txt_playlist:
                showTab(txtPlaylist, 3);
                break;
        }
    }

    /**
     * Shows the SearchFragment of one result type (1 songs, 2 singers, 3 YouTube playlists); a new
     * fragment loads the typed query as soon as its list is set up.
     */
    private void showTab(TextView tab, int type) {
        txtSong.setActivated(tab == txtSong);
        txtSinger.setActivated(tab == txtSinger);
        txtPlaylist.setActivated(tab == txtPlaylist);
        // The new fragment receives the current query, so the typed text carries over between
        // tabs. The replace is not added to the back stack, so back never steps through tabs.
        // Because commitNow runs synchronously, executeAPI can find this fragment in frame_search
        // straight away.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_search, SearchFragment.newInstance(getQuery(), type)).commitNow();
    }

    /**
     * Runs the search for the keyword in the tab shown.
     *
     * @param keyword String: Keyword to search songs
     */
    private void executeAPI(String keyword) {
        ((SearchFragment) getSupportFragmentManager().findFragmentById(R.id.frame_search)).refreshList(1);
    }

    /**
     * Show Toast
     *
     * @param imgRes image resource shown in the toast
     * @param text   text shown in the toast
     */
    public void showToast(int imgRes, String text, String text2) {
        TextView txtToast;
        TextView txtToast2;
        ImageView image;
        // The first call inflates the custom toast layout and creates the Toast. Later calls only
        // look up the same three views and set new text and image.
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
            // The toast appears at the top of the screen and lasts for the long duration.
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
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_search);
        // A child back stack inside the search fragment takes precedence, so nested screens are
        // closed before the activity's own entries.
        if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            ((SearchFragment) fragment).onBackPressed();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // These are the entries that replaceFragment adds. Only when none remain does back
            // reach the default behaviour and close the screen.
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Service connection method
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.debug(TAG, "Service Connected");
            // The binder is DownloadingService's MyBinder, which returns the service instance
            // itself.
            DownloadingService.MyBinder myBinder = (DownloadingService.MyBinder) service;
            mCachingService = myBinder.getService();
        }

        // Called when the connection with the service disconnects
        // unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.debug(TAG, "Service disconnected");
            // Cleared so that getDownloadService returns null rather than a service that is no
            // longer connected.
            mCachingService = null;
        }
    };


    @Override
    public String getAction() {
        return recivedAction;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getQuery() {
        // Trimmed the same way as the editor listener, so fragments and new tabs see exactly the
        // text a search would use.
        return edtSearch.getText().toString().trim();
    }

    @Override
    public Fragment getFragment(String tag) {
        // Finds fragments by the tag given in replaceFragment(fragment, tag); it returns null when
        // nothing has that tag.
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * This screen has no drawer, so closing one does nothing, and getLeftMenu likewise returns
     * null.
     */
    @Override
    public void closeDrawer(int param) {
    }

    @Override
    public boolean isPortrait() {
        return mIsPortraitMode;
    }

    @Override
    public void setActionBarTitle(String title) {
        setTitle(title);
    }

    @Override
    public View getLeftMenu() {
        return null;
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        // Delegates with a null tag, so a fragment added this way cannot be found through
        // getFragment.
        replaceFragment(fragment, null);
    }

    @Override
    public void replaceFragment(Fragment fragment, String tag) {
        // Unlike showTab, this commits asynchronously and records a back-stack entry, so a back
        // press restores the fragment that was shown before.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_search, fragment, tag).addToBackStack(null).commit();
    }

    @Override
    public DownloadingService getDownloadService() {
        // May return null before the service connects or after it disconnects, so callers must
        // check.
        return mCachingService;
    }

    /**
     * YouTube songs can only be sung on the NAS, so the stand-alone search leaves them out.
     */
    @Override
    public ArrayList<SongsModel> removeYouTubeSongs(ArrayList<SongsModel> songList) {
        // Songs are filtered only when the launch action equals this literal; for any other action
        // the list is returned unchanged.
        if (recivedAction.equals("action_search_stand_alone")) {
            // Removal goes through the iterator so the list can shrink while it is being walked.
            // The list is changed in place, so the caller's own list loses the entries too; for
            // example, songs with sources "yt" and "nas" leave only the "nas" song.
            Iterator<SongsModel> iterator = songList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getUrlSource().equalsIgnoreCase("Yt")) {
                    iterator.remove();
                }
            }
        }
        return songList;
    }

    @Override
    public ActionBar retrieveActionBar() {
        return getSupportActionBar();
    }

    @Override
    public void clearBackStack() {
        // Popping with a null name and the inclusive flag removes every back-stack entry, leaving
        // only the current tab's fragment in frame_search.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
