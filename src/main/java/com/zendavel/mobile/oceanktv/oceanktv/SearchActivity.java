package com.zendavel.mobile.oceanktv.oceanktv;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendavel.mobile.oceanktv.Adapters.SearchArtistListAdapter;
import com.zendavel.mobile.oceanktv.Adapters.SearchSongListAdapter;
import com.zendavel.mobile.oceanktv.Adapters.StandAloneSearchSongListAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.ArtistParseModel;
import com.zendavel.mobile.oceanktv.models.SearchResponceModel;
import com.zendavel.mobile.oceanktv.models.SongsListModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.logger.Logger;

import java.util.ArrayList;

public class SearchActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView txtCancel, txtSong, txtSinger, txtErrorMsg;
    private EditText edtSearch;
    private ListView mLvSearchSong, mLvSearchSinger;
    private SearchResponceModel searchResponseModel;
    private SearchSongListAdapter searchSongListAdapter;
    private SearchActivity mActivity;
    private boolean isSingerclick;
    private Toast mToast;
    private String recivedAction;
    public static final String ACTION_NAS_SEARCH = "com.oceantktv.ACTION_NAS_SEARCH";
    public static final String ACTION_STAND_ALONE_SEARCH = "com.oceantktv.ACTION_STAND_ALONE_SEARCH";
    private final String TAG = getClass().getCanonicalName();
    private StandAloneSearchSongListAdapter standAloneSearchSongListAdapter;
    public DownloadingService mCachingService;
    private boolean mReceiversRegistered;
    /**
     * Ids of the songs already downloaded
     */
    public ArrayList<Integer> mDownloadedSongList;
    /**
     * Vibrator :for vibration purpose
     * */
    public Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mActivity = this;
        initUI();

        // The launching action is stored once and later chooses between the NAS and stand-alone
        // song adapters.
        recivedAction = getIntent().getAction();

        Intent intent = new Intent(this, DownloadingService.class);
        // Binding with BIND_AUTO_CREATE starts the download service if needed; mCachingService
        // stays null until onServiceConnected runs.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * This method set the Listeners for UI.
     */
    private void setListners() {
        txtSong.setOnClickListener(this);
        txtSinger.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard(edtSearch);
                boolean isHandled = false;
                // Only the search action triggers a request, and whitespace-only input is ignored;
                // the keyboard is hidden for every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edtSearch.getText().toString().trim().length() > 0) {
                        executeAPI(edtSearch.getText().toString().trim());
                    }
                    isHandled = true;
                }
                return isHandled;
            }
        });
        mLvSearchSinger.setOnItemClickListener(this);
        mLvSearchSong.setOnItemClickListener(this);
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
        mLvSearchSong = (ListView) findViewById(R.id.lv_search_song);
        mLvSearchSinger = (ListView) findViewById(R.id.lv_search_singer);
        txtErrorMsg = (TextView) findViewById(R.id.txt_error_message);
        // The song tab starts active, so results first appear in the song list.
        txtSong.setActivated(true);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        setListners();
    }

    /**
     * vibrate device method
     */
    @Override
    public void vibrate() {
        // Gives short haptic feedback of 50 milliseconds on each tab or cancel tap.
        vibrator.vibrate(50);
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates before its action runs, including cancel.
        vibrate();
        switch (v.getId()) {
            case R.id.txt_cacel:
                finish();
                break;
            case R.id.txt_song:
                txtSong.setActivated(true);
                txtSinger.setActivated(false);
                mLvSearchSong.setVisibility(View.VISIBLE);
                mLvSearchSinger.setVisibility(View.GONE);
                // Switching back to songs repeats the search for the current text, so the song
                // list matches what is typed; blank text sends no request.
                if (edtSearch.getText().toString().trim().length() > 0) {
                    executeAPI(edtSearch.getText().toString().trim());
                }
                break;
            case R.id.txt_singer:
                mLvSearchSong.setVisibility(View.GONE);
                mLvSearchSinger.setVisibility(View.VISIBLE);
                txtSinger.setActivated(true);
                txtSong.setActivated(false);
                // Before any search has finished searchResponseModel is null, so switching to
                // singers just hides the error message.
                if (searchResponseModel != null && searchResponseModel.getArtistParseModels().size() == 0) {
                    mLvSearchSinger.setVisibility(View.GONE);
                    if (txtErrorMsg.getVisibility() == View.GONE) {
                        txtErrorMsg.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (txtErrorMsg.getVisibility() == View.VISIBLE) {
                        txtErrorMsg.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * This method execute the API call for getting the Search song in proper ordered list format
     *
     * @param keyword String: Keyword to search songs
     */
    private void executeAPI(String keyword) {
        // The keyword is already trimmed and non-empty at every call site.
        AbstractApiModel artistModel = ApiModelForRequest.getInstance().getSearchSongListApiCallModel(mActivity, keyword);

        new ApiCallAsyncTask(new SongsAsynctaskResultHandler(), artistModel,
                mActivity, null, getString(R.string.loading), 0, false).execute();

    }

    /**
     * ASynctask result handler for the search results
     */
    private class SongsAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Any status other than 200 leaves the previous results and adapters untouched.
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                searchResponseModel = gson.fromJson(apiResponseModel.getResponseData(), SearchResponceModel.class);
                showSongList();

                // The artist adapter is rebuilt from the same response, so both tabs always
                // reflect the latest search.
                showListArtistType(searchResponseModel);
                // Visibility follows whichever tab is activated, because a search can finish after
                // the user has switched tabs.
                mLvSearchSong.setVisibility(txtSong.isActivated() ? View.VISIBLE : View.GONE);
                mLvSearchSinger.setVisibility(txtSinger.isActivated() ? View.VISIBLE : View.GONE);
                // Only the active tab decides whether the empty-result message is shown; an empty
                // list there hides the list and shows the message.
                if(txtSong.isActivated()) {
                    if (searchResponseModel.getSongsModels().size() == 0) {
                        mLvSearchSong.setVisibility(View.GONE);
                        if (txtErrorMsg.getVisibility() == View.GONE) {
                            txtErrorMsg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (txtErrorMsg.getVisibility() == View.VISIBLE) {
                            txtErrorMsg.setVisibility(View.GONE);
                        }
                    }
                }else if(txtSinger.isActivated()){
                    if (searchResponseModel.getArtistParseModels().size() == 0) {
                        mLvSearchSinger.setVisibility(View.GONE);
                        if (txtErrorMsg.getVisibility() == View.GONE) {
                            txtErrorMsg.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (txtErrorMsg.getVisibility() == View.VISIBLE) {
                            txtErrorMsg.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }


    /**
     * This method execute the API call for getting the songs
     *
     * @param artistId int : Id to retrieve artists record
     */
    private void executeAPI(int artistId) {
        // Requests the first page of up to 100 songs for the artist; the other arguments are
        // passed as they stand.
        AbstractApiModel artistModel =
                ApiModelForRequest.getInstance().getSongListApiCallModel(mActivity, artistId, null, 0, false, 1,
                        100, "");

        new ApiCallAsyncTask(new SongsByArtistAsynctaskResultHandler(), artistModel,
                mActivity, null, getString(R.string.loading), 0, false).execute();

    }

    private class SongsByArtistAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                SongsListModel songsListModel = gson.fromJson(apiResponseModel.getResponseData(), SongsListModel.class);
                // Replaces the contents of the shared song list in place, so adapters already
                // built on searchResponseModel see the artist's songs after the notify calls
                // below.
                searchResponseModel.getSongsModels().clear();
                searchResponseModel.getSongsModels().addAll(songsListModel.getSongsModels());

                if (searchSongListAdapter != null) {
                    searchSongListAdapter.notifyDataSetChanged();
                }

                if (standAloneSearchSongListAdapter != null) {
                    standAloneSearchSongListAdapter.notifyDataSetChanged();
                }

                mLvSearchSong.setVisibility(View.VISIBLE);
                mLvSearchSinger.setVisibility(View.GONE);
                // Marks that the song list now shows one artist's songs, so the next back press
                // returns to the singer list instead of closing the screen.
                isSingerclick = true;
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * On item cilck listener
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_search_song:
                // Tapping a song row acts like tapping its more-menu button, so both open the same
                // menu.
                ImageButton ibtnMoreMenu = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
                ibtnMoreMenu.performClick();
                break;
            case R.id.lv_search_singer:
                // The position indexes the artist list of the latest search response, which backs
                // the singer adapter.
                ArtistParseModel artistParseModel = searchResponseModel.getArtistParseModels().get(position);
                executeAPI(artistParseModel.getId());
                break;
        }
    }

    /**
     * Maps the found songs to the list, using the adapter that fits the received action.
     */
    private void showSongList() {
        if (searchResponseModel.getSongsModels() != null) {
            // The received intent action picks the adapter: the NAS search action uses
            // SearchSongListAdapter, and any other action uses the stand-alone adapter.
            if (recivedAction.equalsIgnoreCase(ACTION_NAS_SEARCH)) {
                searchSongListAdapter = new SearchSongListAdapter(this, searchResponseModel);
                mLvSearchSong.setAdapter(searchSongListAdapter);
            } else {
                standAloneSearchSongListAdapter = new StandAloneSearchSongListAdapter(this, searchResponseModel);
                mLvSearchSong.setAdapter(standAloneSearchSongListAdapter);
            }
        } else {
            if (txtErrorMsg.getVisibility() == View.GONE) {
                txtErrorMsg.setVisibility(View.VISIBLE);
                mLvSearchSong.setVisibility(View.GONE);
            }
        }
    }

    /**
     * this method is for map Artist list
     *
     * @param searchResponceModel SearchResponceModel
     */
    private void showListArtistType(SearchResponceModel searchResponceModel) {
        // With no artists the previous singer adapter stays attached; only the error message is
        // made visible.
        if (searchResponceModel.getArtistParseModels().size() > 0) {
            SearchArtistListAdapter artistTypeListAdapter = new SearchArtistListAdapter(mActivity, searchResponceModel);
            mLvSearchSinger.setAdapter(artistTypeListAdapter);
        } else {
            if (txtErrorMsg.getVisibility() == View.GONE) {
                txtErrorMsg.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Show Toast
     *
     * @param imgRes image resource shown in the toast
     * @param text   text shown in the toast
     */
    public void showToast(int imgRes, String text) {
        TextView txtToast;
        ImageView image;
        // The toast and its inflated layout are created once and reused, so repeated calls update
        // the text and image of the same toast.
        if (mToast != null) {

            View layout = mToast.getView();
            txtToast = (TextView) layout.findViewById(R.id.txt_toast);
            image = (ImageView) layout.findViewById(R.id.img_toast_start);

        } else {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
            image = (ImageView) layout.findViewById(R.id.img_toast_start);
            txtToast = (TextView) layout.findViewById(R.id.txt_toast);

            mToast = new Toast(getApplicationContext());
            // The toast is pinned to the top of the screen with no offset and shown for the long
            // duration.
            mToast.setGravity(Gravity.TOP, 0, 0);
            mToast.setDuration(Toast.LENGTH_LONG);
            mToast.setView(layout);
        }
        txtToast.setText(text);
        image.setImageResource(imgRes);
        mToast.show();
    }

    @Override
    public void onBackPressed() {
        // The first back press after opening an artist only swaps the lists back; a second press
        // leaves the activity.
        if (isSingerclick) {
            isSingerclick = false;
            mLvSearchSong.setVisibility(View.GONE);
            mLvSearchSinger.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The downloaded ids are reloaded on every resume so downloads finished elsewhere are
        // picked up.
        getDownloadSongList();

    }

    /**
     * Loads the ids of the downloaded songs from the database.
     */
    public void getDownloadSongList() {
        // The shared helper opens the database; closing in finally pairs every open with a close
        // even if the query throws, in which case the previous list is kept.
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            OceanKTVDao dao = new OceanKTVDao(db);
            mDownloadedSongList = dao.getDownloadSongList();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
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
            DownloadingService.MyBinder myBinder = (DownloadingService.MyBinder) service;
            mCachingService = myBinder.getService();
        }

        // Called when the connection with the service disconnects
        // unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.debug(TAG, "Service disconnected");
            mCachingService = null;
        }
    };


    /**
     * Broadcast receiver for download progress of a song
     */
    private final BroadcastReceiver mDownloadingProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the add-song-id action is handled; other actions are ignored.
            if (intent.getAction().equals("com.oceantktv.download.ADD_SONG_ID")) {
                // Missing extras default to 0 for both progress and song id.
                int progress = intent.getIntExtra("progress", 0);
                int songId = intent.getIntExtra("songID", 0);
                Logger.debug(TAG, "progress: " + progress);
                Logger.debug(TAG, "songId: " + songId);

                if (searchResponseModel != null) {
                    // Only the first song whose id matches is updated, then the loop stops.
                    for (SongsModel songsModel : searchResponseModel.getSongsModels()) {
                        if (songsModel.getId() == songId) {
                            songsModel.setProgress(progress);
                            standAloneSearchSongListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Broadcast receiver for completing download
     */
    private final BroadcastReceiver mDownloadingStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int songId = intent.getIntExtra("songID", 0);
            // The download counts as successful only when the message extra equals "Success",
            // ignoring case.
            boolean isSucess = (intent.getStringExtra("message").equalsIgnoreCase("Success"));

            Logger.debug(TAG, "songId: " + songId);

            if (searchResponseModel != null) {
                for (SongsModel songsModel : searchResponseModel.getSongsModels()) {
                    if (songsModel.getId() == songId) {
                        // Either outcome hides the progress bar; only the completed flag differs.
                        if (isSucess) {
                            songsModel.setCompleted(true);
                            songsModel.setProgressVIsible(false);
                        } else {
                            songsModel.setCompleted(false);
                            songsModel.setProgressVIsible(false);
                        }
                        standAloneSearchSongListAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };

    private void registerReceiver() {
        /**
         * Download progress broadcast receiver intent
         */
        IntentFilter intentToReceiveFilter = new IntentFilter();
        // Progress updates and completion use separate filters and receivers, so each receiver
        // only sees its own action.
        intentToReceiveFilter.addAction("com.oceantktv.download.ADD_SONG_ID");
        mActivity.registerReceiver(mDownloadingProgressReceiver, intentToReceiveFilter);

        /**
         * Download complete broadcast receiver intent
         */
        intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("com.oceantktv.download.SONG_DOWNLOAD_COMPLETE");
        mActivity.registerReceiver(mDownloadingStopReceiver, intentToReceiveFilter);
        // The flag records that both receivers were registered, so the unregister step runs at
        // most once per registration.
        mReceiversRegistered = true;
    }
    private void unregisterReceiver() {
        // Does nothing unless the receivers were registered, and clears the flag afterwards.
        if (mReceiversRegistered) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mDownloadingProgressReceiver);
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mDownloadingStopReceiver);
            mReceiversRegistered = false;
        }
    }


}
