/*
 * Serves every screen of a browse hierarchy from one fragment class, with the mode taken from the
 * API_CONSTANT argument. onActivityCreated dispatches on that mode to one of the executeAPI
 * overloads, or fills the list from a local string array. AllSongsAsynctaskResultHandler parses
 * the JSON reply with Gson into a mode-specific model and gives the ListView a matching adapter.
 * Item clicks build a new instance with a Bundle for the next mode (artists to artist type to
 * songs, languages to word count to songs, folder to subfolder) and pass it to the activity's
 * replaceFragment. Song lists load ITEMS_PER_PAGE rows at a time through a scroll listener and a
 * trailing placeholder row, while broadcast receivers update download progress and reload the
 * list; favorite lists add a menu to rename them or queue their songs.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendavel.mobile.oceanktv.Adapters.ArtistTypeListAdapter;
import com.zendavel.mobile.oceanktv.Adapters.StandAloneAllSongListAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.ArtistParseModel;
import com.zendavel.mobile.oceanktv.models.ArtistTypeParsingModel;
import com.zendavel.mobile.oceanktv.models.LanguageParseModel;
import com.zendavel.mobile.oceanktv.models.ResponceModel;
import com.zendavel.mobile.oceanktv.models.SongsListModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.oceanktv.MainActivity;
import com.zendavel.mobile.oceanktv.oceanktv.StandAloneActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

/**
 * Implements the click, item-click, touch and rename-dialog callbacks itself, and setListener
 * passes mFragment as the listener for all of them.
 */
public class StandAloneAllSongsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AlertMessage.ResultSubmit
        , View.OnTouchListener {
    /**
     * Keys of the arguments Bundle that are read in onCreate, onActivityCreated, item clicks and
     * the reload and paging calls; ROOT_FOLDER is the folder path used when no ROOT_PATH is given.
     */
    public static String API_CONSTANT = "apiConstant";
    public static String ENDPOINT = "endpoint";
    public static String ARTIST_ID = "artist_id";
    public static String FAVORITE_ID = "favorite_id";
    public static String LANGUAGE = "language";
    public static String WORD_COUNT = "word_count";
    public static String IS_ALL_SONGS = "is_all_songs";
    public static String ROOT_FOLDER = "OceanKTV";
    public static String ROOT_PATH = "root";
    private final String TAG = "StandAloneAllSongsFragment";
    /**
     * Mode of this instance; stays DEFAULT when no arguments are set, in which case the three
     * navigation buttons stay visible and onActivityCreated sends no request.
     */
    public APIConstants mApiConstant = APIConstants.DEFAULT;
    private View mView;
    private StandAloneAllSongsFragment mFragment;
    private Button mButtonArtist, mButtonLanguage, mButtonIsAllSongs;
    private ListView mLvAllSongs;
    private StandAloneAllSongListAdapter songsModelSongListAdapter;
    private ArtistTypeParsingModel artistTypeParsingModel;
    private ArtistParseModel artistParseModel;
    private LanguageParseModel languageParseModel;
    private SongsListModel songsListModel;
    private StandAloneActivity mActivity;
    /**
     * shouldLoadMore is written by addLoadMoreObject and read by the scroll listener;
     * mReceiversRegistered lets onPause, onDetach and onDestroy each call unregisterReceiver, with
     * only the first call after a registration doing the work.
     */
    private boolean shouldLoadMore, isAllSongs, mReceiversRegistered;
    /**
     * Page size of song requests; it is also the minimum row count before paging fires and the
     * reload size used when no songs are loaded yet.
     */
    private final int ITEMS_PER_PAGE = 20;
    /**
     * Folder shown in all-songs browsing; every song-list executeAPI call overwrites it, so
     * reloads and page requests stay in the same folder.
     */
    private String currentFolderPath = ROOT_FOLDER;

    private SongListChangedReceiver mSongListChangedReceiver;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        // Retaining the instance keeps fields such as songsListModel and the parsed models across
        // configuration changes.
        setRetainInstance(true);
        mSongListChangedReceiver = new SongListChangedReceiver();

        if (getArguments() != null) {
            // Enum.valueOf throws if the stored name is missing or does not match a constant, so
            // every caller must put a valid APIConstants name under API_CONSTANT.
            mApiConstant = APIConstants.valueOf(getArguments().getString(API_CONSTANT));
            if (mApiConstant == APIConstants.FAVORITE_LIST)
                setHasOptionsMenu(true);

            isAllSongs = getArguments().getBoolean(IS_ALL_SONGS);
            // The folder path only matters for all-songs browsing; in other modes
            // currentFolderPath keeps ROOT_FOLDER.
            if (isAllSongs) {
                if (getArguments().getString(ROOT_PATH) != null) {
                    currentFolderPath = getArguments().getString(ROOT_PATH);
                } else
                    currentFolderPath = ROOT_FOLDER;
            }
        }

    }

    @Override
    public void onDetach() {
        unregisterReceiver();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the downloaded song IDs from the local database on each resume.
        getDownloadSongList();
        switch (mApiConstant) {
            case SONGS_LIST:
                // The song-list reload receiver is only used in SONGS_LIST mode; onPause
                // unregisters it under the same check, so register and unregister stay paired.
                mActivity.registerReceiver(mSongListChangedReceiver, new IntentFilter("action_song_list_changed"));
                break;
        }
        registerReceiver();

    }

    @Override
    public void onPause() {
        unregisterReceiver();
        super.onPause();
        switch (mApiConstant) {
            case SONGS_LIST:
                mActivity.unregisterReceiver(mSongListChangedReceiver);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.all_song_fragment_layout, container, false);
        initUI();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity is set here and used by every handler, receiver and click callback, so they
        // depend on this method having run.
        mActivity = (StandAloneActivity) getActivity();
        setTitle();

        // Hides the navigation buttons and shows the list in every mode except DEFAULT.
        if (mApiConstant != APIConstants.DEFAULT)
            setButtonVisibility();

        switch (mApiConstant) {
            case SONGS_LIST:
                // Requests page 1 with ITEMS_PER_PAGE rows; absent ARTIST_ID or WORD_COUNT read as
                // 0 from getInt, and an absent LANGUAGE reads as null.
                executeAPI(getArguments().getInt(ARTIST_ID), getArguments().getString(LANGUAGE), getArguments().getInt(WORD_COUNT), isAllSongs, 1, ITEMS_PER_PAGE, false, currentFolderPath);
                break;
            case FAVORITE_LIST:
                executeAPI(getArguments().getInt(FAVORITE_ID));
                break;
            case ARTIST:
                executeAPI(mApiConstant);
                break;
            case ARTIST_TYPE:
                // Artist types are fetched as page 1 with a count of 10000, so one request returns
                // the whole list; the scroll listener only sends page requests in SONGS_LIST mode.
                executeAPI(getArguments().getString(ENDPOINT), 1, 10000);
                break;
            case WORD_COUNT:
                // Word-count mode sends no request; its rows come from the word_count_array
                // resource.
                showListWordCount();
                break;
            case LANGUAGES:
                executeAPI(mApiConstant);
                break;
        }
    }

    private void setButtonVisibility() {
        mButtonArtist.setVisibility(View.GONE);
        mButtonLanguage.setVisibility(View.GONE);
        mButtonIsAllSongs.setVisibility(View.GONE);
        mLvAllSongs.setVisibility(View.VISIBLE);
    }

    private void setTitle() {
        String title = getString(R.string.all_the_song);
        // Falls back to the all_the_song string when the TITLE argument is absent or empty.
        if (getArguments() != null && !TextUtils.isEmpty((getArguments().getString(MainActivity.TITLE)))) {
            title = getArguments().getString(MainActivity.TITLE);
        }
        mActivity.getSupportActionBar().setTitle(title);
    }

    private void initUI() {
        mButtonArtist = (Button) mView.findViewById(R.id.btn_artist);
        mButtonLanguage = (Button) mView.findViewById(R.id.btn_language);
        mButtonIsAllSongs = (Button) mView.findViewById(R.id.btn_all_songs);
        mLvAllSongs = (ListView) mView.findViewById(R.id.listview_all_songs);
        setListener();
    }

    private void setListener() {
        mButtonLanguage.setOnClickListener(mFragment);
        mButtonIsAllSongs.setOnClickListener(mFragment);
        mButtonArtist.setOnClickListener(mFragment);
        mLvAllSongs.setOnItemClickListener(mFragment);
        // The scroll listener is attached in every mode but returns at once unless shouldLoadMore
        // is true.
        mLvAllSongs.setOnScrollListener(new LoadMoreListner());

        // Touch listeners only darken the button while pressed; onTouch returns false, so the
        // click listener still receives the tap.
        mButtonLanguage.setOnTouchListener(mFragment);
        mButtonIsAllSongs.setOnTouchListener(mFragment);
        mButtonArtist.setOnTouchListener(mFragment);
    }


    @Override
    public void onClick(View v) {
        // Vibrates before the network check, so a tap gives feedback even when offline.
        mActivity.vibrate();
        // Each button opens a new instance in another mode through replaceFragment; without a
        // network an alert is shown instead.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            switch (v.getId()) {
                case R.id.btn_all_songs:
                    Fragment frags = new StandAloneAllSongsFragment();
                    Bundle arg = new Bundle();
                    arg.putBoolean(IS_ALL_SONGS, true);
                    arg.putString(StandAloneAllSongsFragment.API_CONSTANT, APIConstants.SONGS_LIST.name());
                    arg.putString(MainActivity.TITLE, getString(R.string.all_songs));
                    frags.setArguments(arg);
                    mActivity.replaceFragment(frags);
                    break;

                case R.id.btn_artist:
                    Fragment fragment = new StandAloneAllSongsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(StandAloneAllSongsFragment.API_CONSTANT, APIConstants.ARTIST.name());
                    bundle.putString(MainActivity.TITLE, getString(R.string.artist));
                    fragment.setArguments(bundle);
                    mActivity.replaceFragment(fragment);
                    break;

                case R.id.btn_language:
                    Fragment frag = new StandAloneAllSongsFragment();
                    Bundle args = new Bundle();
                    args.putString(MainActivity.TITLE, getString(R.string.language));
                    args.putString(StandAloneAllSongsFragment.API_CONSTANT, APIConstants.LANGUAGES.name());
                    frag.setArguments(args);
                    mActivity.replaceFragment(frag);
                    break;

                default:
                    // Any other clicked view id acts as the back button.
                    mActivity.onBackPressed();
                    break;
            }
        } else {
            AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_check_connection_settings), true);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Runs the network check on every touch event, so an offline device shows the connection
        // alert from a touch as well as from the click that follows.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP: {
                    buttonClickEffect(view, action);
                    break;
                }
            }
        } else {
            AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_check_connection_settings), true);
        }
        return false;
    }

    private void buttonClickEffect(final View v, int action) {
        // Applies a dark tint with SRC_ATOP on press and clears it on release; invalidate forces
        // the redraw either way.
        if (action == MotionEvent.ACTION_DOWN)
            v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
        else if (action == MotionEvent.ACTION_UP)
            v.getBackground().clearColorFilter();
        v.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same model list that built the adapter in the current mode, so the
        // model for that mode must already be parsed.
        switch (mApiConstant) {
            case ARTIST:
                Fragment fragment = new StandAloneAllSongsFragment();
                Bundle bundle = new Bundle();
                bundle.putString(StandAloneAllSongsFragment.API_CONSTANT, APIConstants.ARTIST_TYPE.name());
                bundle.putString(StandAloneActivity.TITLE, artistParseModel.getArtistsList().get(position));
                // The title comes from getArtistsList and the endpoint from getOriginalArtistsList
                // at the same index; position 2 gives the title get(2) and the endpoint "artists/"
                // plus getOriginalArtistsList().get(2).
                bundle.putString(StandAloneAllSongsFragment.ENDPOINT, APIConstants.ARTIST_TYPE.getValue() + artistParseModel.getOriginalArtistsList().get(position));
                fragment.setArguments(bundle);
                mActivity.replaceFragment(fragment);
                break;

            case ARTIST_TYPE:
                Fragment frag = new StandAloneAllSongsFragment();
                Bundle args = new Bundle();
                args.putString(StandAloneAllSongsFragment.API_CONSTANT, APIConstants.SONGS_LIST.name());
                args.putString(StandAloneActivity.TITLE, artistTypeParsingModel.getArtistParseModels().get(position).getName());
                // Only ARTIST_ID is set, so the song request gets a null LANGUAGE and a WORD_COUNT
                // of 0.
                args.putInt(StandAloneAllSongsFragment.ARTIST_ID, artistTypeParsingModel.getArtistParseModels().get(position).getId());
                frag.setArguments(args);
                mActivity.replaceFragment(frag);
                break;

            case LANGUAGES:
                Fragment frags = new StandAloneAllSongsFragment();
                Bundle arg = new Bundle();
                arg.putString(StandAloneAllSongsFragment.API_CONSTANT, APIConstants.WORD_COUNT.name());
                arg.putString(StandAloneActivity.TITLE, languageParseModel.getLanguageList().get(position));
                // The visible row text comes from getLanguageList and the value sent onward from
                // getLanguageValue, so the two lists must line up by index.
                arg.putString(StandAloneAllSongsFragment.LANGUAGE, languageParseModel.getLanguageValue().get(position));
                frags.setArguments(arg);
                mActivity.replaceFragment(frags);
                break;

            case WORD_COUNT:
                Fragment songsFragment = new StandAloneAllSongsFragment();
                // Copies this fragment's own arguments Bundle, so the LANGUAGE value chosen
                // earlier is carried into the SONGS_LIST request. Each fragment keeps its own
                // Bundle object.
                Bundle songsArgs = new Bundle(mFragment.getArguments());
                songsArgs.putString(StandAloneAllSongsFragment.API_CONSTANT, APIConstants.SONGS_LIST.name());
                songsArgs.putString(StandAloneActivity.TITLE, mActivity.getResources().getStringArray(R.array.word_count_array)[position]);
                // The word count is the row index plus one: tapping position 0 requests songs with
                // a word count of 1, so the array order must follow the counts.
                songsArgs.putInt(StandAloneAllSongsFragment.WORD_COUNT, position + 1);
                songsFragment.setArguments(songsArgs);
                mActivity.replaceFragment(songsFragment);
                break;

            case SONGS_LIST:
            case FAVORITE_LIST:
                // In all-songs mode a row of type 0 is a folder: it opens a nested all-songs
                // instance whose ROOT_PATH is the item path, falling back to ROOT_FOLDER for an
                // empty path.
                if (isAllSongs) {
                    if (songsListModel.getSongsModels().get(position).getType() == 0) {
                        Fragment allFrags = new StandAloneAllSongsFragment();
                        Bundle allSongArgs = new Bundle();
                        allSongArgs.putBoolean(IS_ALL_SONGS, true);

                        if (songsListModel.getSongsModels().get(position).getItemPath().length() != 0 && !(songsListModel.getSongsModels().get(position).getItemPath().equalsIgnoreCase(null)) && !(songsListModel.getSongsModels().get(position).getItemPath().equalsIgnoreCase("")))
                            allSongArgs.putString(ROOT_PATH, songsListModel.getSongsModels().get(position).getItemPath());
                        else {
                            allSongArgs.putString(ROOT_PATH, ROOT_FOLDER);
                        }

                        allSongArgs.putString(StandAloneAllSongsFragment.API_CONSTANT, APIConstants.SONGS_LIST.name());
                        allSongArgs.putString(MainActivity.TITLE, getString(R.string.all_songs));
                        allFrags.setArguments(allSongArgs);
                        mActivity.replaceFragment(allFrags);
                    } else {
                        ImageButton button = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
                    }
                    break;
                }
                // Outside all-songs mode a row tap clicks that row's more-menu button, opening the
                // same menu as tapping the button.
                ImageButton button = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
                button.performClick();
                break;
        }
    }

    /**
     * Used for ARTIST and LANGUAGES; the request path is the constant's value, and the loading
     * string is passed to the task.
     */
    private void executeAPI(APIConstants apiConstant) {
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getArtistApiCallModel(mActivity, apiConstant.getValue());
        new ApiCallAsyncTask(new AllSongsAsynctaskResultHandler(apiConstant, false), apiModel, mActivity, null, getString(R.string.loading), 1, false).execute();
    }

    /**
     * Used for ARTIST_TYPE; string is the full endpoint built in onItemClick from "artists/" plus
     * the artist value.
     */
    private void executeAPI(String string, int page, int count) {
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getArtistTypeApiCallModel(mActivity, string, page, count);
        new ApiCallAsyncTask(new AllSongsAsynctaskResultHandler(mApiConstant, false), apiModel, mActivity, null, getString(R.string.loading), 1, false).execute();
    }

    private void executeAPI(int artistId, String language, int wordCount, boolean isAllSongs, int page, int count, boolean isLoadMore, String path) {
        // Stores the path before sending, so later reloads and page requests reuse the folder of
        // the latest request.
        currentFolderPath = path;
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getSongListApiCallModel(mActivity, artistId, language, wordCount, isAllSongs, page, count, path);
        // isLoadMore goes to the handler, which then appends the reply instead of replacing the
        // list; no loading string is passed for song requests.
        new ApiCallAsyncTask(new AllSongsAsynctaskResultHandler(mApiConstant, isLoadMore), apiModel, mActivity, null, null, 1, false).execute();
    }

    /**
     * Fetches the songs of the favorite list favorId; the reply is handled like a song list
     * because FAVORITE_LIST shares that case.
     */
    private void executeAPI(int favorId) {
        AbstractApiModel playlistSongModel = ApiModelForRequest.getInstance().getPlaylistSongsApiCallModel(mActivity, favorId);
        new ApiCallAsyncTask(new AllSongsAsynctaskResultHandler(mApiConstant, false), playlistSongModel, mActivity, null, null, 0, false).execute();
    }

    private void showSongsList() {
        // The adapter wraps songsListModel itself, so later replies change that model in place and
        // only call notifyDataSetChanged.
        songsModelSongListAdapter = new StandAloneAllSongListAdapter(mActivity, songsListModel, mFragment);
        mLvAllSongs.setAdapter(songsModelSongListAdapter);
    }

    private void showListArtistType(ArtistTypeParsingModel artistTypeParsingModel) {
        // Sets an adapter only when the list has none, so a second artist-type reply keeps the
        // first adapter.
        if (mLvAllSongs.getAdapter() == null) {
            ArtistTypeListAdapter artistTypeListAdapter = new ArtistTypeListAdapter(mActivity, artistTypeParsingModel);
            mLvAllSongs.setAdapter(artistTypeListAdapter);
        }
    }

    private void showListArtistType(ArtistParseModel artistParseModel) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.list_item, artistParseModel.getArtistsList());
        mLvAllSongs.setAdapter(arrayAdapter);
    }

    private void showListLanguage(LanguageParseModel languageParseModel) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.list_item, languageParseModel.getLanguageList());
        mLvAllSongs.setAdapter(arrayAdapter);
    }

    private void showListWordCount() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mActivity, R.layout.list_item, mActivity.getResources().getStringArray(R.array.word_count_array));
        mLvAllSongs.setAdapter(arrayAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only FAVORITE_LIST instances call setHasOptionsMenu, so only they show this menu.
        inflater.inflate(R.menu.favorites_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; any other item is passed to the superclass.
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.rename:
                AlertMessage.inputMsg(mActivity, R.string.rename, mFragment, null);
                break;

            case R.id.request_orderly:
                // The mode ("add" or "insert") and the random flag ("True" or "False") are passed
                // as strings to the request builder.
                requestAllSongs("add", "False");
                break;
            case R.id.request_randomly:
                requestAllSongs("add", "True");
                break;
            case R.id.insert_orderly:
                requestAllSongs("insert", "False");
                break;
            case R.id.insert_randomly:
                requestAllSongs("insert", "True");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void requestAllSongs(String playlistType, String isRandom) {
        try {
            AbstractApiModel renameFavoriteModel = ApiModelForRequest.getInstance().getInsertFavoritesApiModel(mActivity, getArguments().getInt(FAVORITE_ID), playlistType, isRandom);
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
            // AsyncTasks instead of queuing on the default serial executor.
            new ApiCallAsyncTask(new FavoriteAsynctaskResultHandler(), renameFavoriteModel, mActivity, null, mActivity.getString(R.string.loading), 2, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubmit(String name) {
        renameFavorite(name);
    }

    @Override
    public void onCancel() {
    }

    /**
     * The handler keeps the new name so the action bar title changes only after the server accepts
     * it.
     */
    private void renameFavorite(String name) {
        try {
            AbstractApiModel renameFavoriteModel = ApiModelForRequest.getInstance().getRenameFavoritesApiModel(mActivity, getArguments().getInt(FAVORITE_ID), name);
            new ApiCallAsyncTask(new RenameAsyncTaskResultHandler(name), renameFavoriteModel, mActivity, null, mActivity.getString(R.string.loading), 2, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each mode to its request path; SONGS_LIST and FAVORITE_LIST share "songlist", and
     * ARTIST_TYPE ends with a slash so an artist value can be appended.
     */
    public enum APIConstants {
        DEFAULT("default"),
        ARTIST("artists"),
        ARTIST_TYPE("artists/"),
        SONGS_LIST("songlist"),
        LANGUAGES("languages"),
        WORD_COUNT("word_count"),
        FAVORITE_LIST("songlist"),
        SONGS_FOLDER_LIST("songlist/folder");

        private String api;

        APIConstants(String api) {
            this.api = api;
        }

        private String getValue() {
            return this.api;
        }
    }

    /**
     * Reloads from page 1 with as many rows as are already loaded, so the list keeps its length:
     * 41 rows ending in a placeholder give size 40, 45 real rows give 45, and no model or an empty
     * list gives 20.
     */
    private class SongListChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int size = songsListModel != null && !songsListModel.getSongsModels().isEmpty() ?
                    songsListModel.getSongsModels().get(songsListModel.getSongsModels().size() - 1).isLoadMore() ?
                            songsListModel.getSongsModels().size() - 1 : songsListModel.getSongsModels().size()
                    : ITEMS_PER_PAGE;
            executeAPI(getArguments().getInt(ARTIST_ID), getArguments().getString(LANGUAGE), getArguments().getInt(WORD_COUNT), isAllSongs, 1, size, false, currentFolderPath);
        }
    }

    /**
     * Receives the result of a list request and stores the parsed model in the field for its mode,
     * which onItemClick later reads by position.
     */
    private class AllSongsAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {
        private APIConstants apiConstant;
        private boolean isLoadMore;

        public AllSongsAsynctaskResultHandler(APIConstants apiConstant, boolean isLoadMore) {
            this.apiConstant = apiConstant;
            this.isLoadMore = isLoadMore;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {

            // Status 0 means no connection; statuses other than 0 and 200 change nothing on
            // screen.
            if (apiResponseModel.getStatusCode() == 0) {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_check_connection_settings), true);
            } else if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                switch (apiConstant) {
                    case ARTIST:
                        artistParseModel = gson.fromJson(apiResponseModel.getResponseData(), ArtistParseModel.class);
                        showListArtistType(artistParseModel);
                        break;

                    case ARTIST_TYPE:
                        artistTypeParsingModel = gson.fromJson(apiResponseModel.getResponseData(), ArtistTypeParsingModel.class);
                        showListArtistType(artistTypeParsingModel);
                        break;

                    case SONGS_LIST:
                    case FAVORITE_LIST:
                        SongsListModel mSongsListModel = gson.fromJson(apiResponseModel.getResponseData(), SongsListModel.class);
                        if (mSongsListModel != null) {
                            // On the first reply, or when the list has no adapter, the parsed
                            // model is adopted and a new adapter is built; later replies change
                            // the existing model in place.
                            if (songsListModel == null || mLvAllSongs.getAdapter() == null) {
                                songsListModel = mSongsListModel;
                                addLoadMoreObject();
                                if (songsListModel.getSongsModels().size() == 0)
                                    AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.no_song), true);
                                showSongsList();
                            } else {
                                // A reload clears all rows; a page request removes only the
                                // trailing placeholder, so the new songs follow the old ones and
                                // the placeholder can be added again at the end.
                                if (!isLoadMore)
                                    songsListModel.getSongsModels().clear();
                                else
                                    removeLoadMoreObject();
                                songsListModel.getSongsModels().addAll(mSongsListModel.getSongsModels());
                                // The total is updated before addLoadMoreObject because that
                                // method compares the row count with it.
                                songsListModel.setTotal(mSongsListModel.getTotal());
                                addLoadMoreObject();
                                songsModelSongListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A null parse result is only logged and the list stays unchanged.
                            Logger.writeToFile(TAG, "apiResponseModel.getResponseData(): " + apiResponseModel.getResponseData());
                        }
                        break;

                    case LANGUAGES:
                        languageParseModel = gson.fromJson(apiResponseModel.getResponseData(), LanguageParseModel.class);
                        showListLanguage(languageParseModel);
                        break;
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }

        // Appends a placeholder row that marks more pages are available.
        private void addLoadMoreObject() {
            // Counts rows before any placeholder is added: with a total of 45, 40 rows set
            // shouldLoadMore and add a 41st placeholder row, while 45 rows add nothing and stop
            // paging.
            shouldLoadMore = songsListModel.getSongsModels().size() < songsListModel.getTotal();
            if (shouldLoadMore) {
                SongsModel songsModel = new SongsModel();
                songsModel.setIsLoadMore(true);
                songsListModel.getSongsModels().add(songsModel);
            }
        }

        private void removeLoadMoreObject() {
            // Expects at least one row; only the last row is checked and removed.
            if (songsListModel.getSongsModels().get(songsListModel.getSongsModels().size() - 1).isLoadMore())
                songsListModel.getSongsModels().remove(songsListModel.getSongsModels().size() - 1);

        }
    }

    private class LoadMoreListner implements AbsListView.OnScrollListener {
        private final int LOADMORE_COUNT = 2;
        private int[] preLast = new int[1];

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!shouldLoadMore)
                return;
            // One past the index of the last visible row: firstVisibleItem 15 with 6 visible rows
            // gives 21, and with 21 rows in total 21 >= 19 fires the request.
            final int lastItem = firstVisibleItem + visibleItemCount;
            // Paging trigger: fires once the last visible row reaches LOADMORE_COUNT rows before
            // the end and the list holds at least one full page. preLast holds the row count that
            // already fired, so repeated scroll callbacks for the same list size do not send the
            // same page request more than once.
            if (totalItemCount >= ITEMS_PER_PAGE && lastItem >= totalItemCount - LOADMORE_COUNT && preLast[0] != totalItemCount) {
                preLast[0] = totalItemCount;
                switch (mApiConstant) {
                    case SONGS_LIST:
                        // Page number is rows / ITEMS_PER_PAGE + 1; 21 rows (20 songs plus the
                        // placeholder) give page 2 and 41 give page 3, since the single
                        // placeholder never moves integer division past a full page.
                        executeAPI(getArguments().getInt(ARTIST_ID), getArguments().getString(LANGUAGE), getArguments().getInt(WORD_COUNT), isAllSongs, songsListModel.getSongsModels().size() / ITEMS_PER_PAGE + 1, ITEMS_PER_PAGE, true, currentFolderPath);
                        break;
                }
            }
        }
    }

    private class FavoriteAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // A 400 status shows the server's message parsed from the body, 503 asks to enable the
            // station, any other non-200 shows a failure toast and 200 a success toast.
            if (apiResponseModel.getStatusCode() == 400) {
                Gson gson = new Gson();
                ResponceModel responceModel = gson.fromJson(apiResponseModel.getResponseData(), ResponceModel.class);
                mActivity.showToast(R.drawable.ic_notification_msg, responceModel.getMsg());
            } else if (apiResponseModel.getStatusCode() == 503) {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_enable_the_ktv_station), true);
            } else if (apiResponseModel.getStatusCode() != 200) {
                mActivity.showToast(R.drawable.ic_notification_msg, mActivity.getString(R.string.demand_failed));
            } else {
                mActivity.showToast(R.drawable.ic_notification_msg, mActivity.getString(R.string.demand_success));
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    private class RenameAsyncTaskResultHandler implements ApiCallAsyncTaskDelegate {
        String title;

        public RenameAsyncTaskResultHandler(String title) {
            this.title = title;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // A 400 status shows the server's message; the title is only updated when the status
            // is 200.
            if (apiResponseModel.getStatusCode() == 400) {
                Gson gson = new Gson();
                ResponceModel responceModel = gson.fromJson(apiResponseModel.getResponseData(), ResponceModel.class);
                mActivity.showToast(R.drawable.ic_notification_msg, responceModel.getMsg());
            } else if (apiResponseModel.getStatusCode() != 200) {
                mActivity.showToast(R.drawable.ic_notification_msg, mActivity.getString(R.string.rename_failed));
            } else {
                mActivity.showToast(R.drawable.ic_notification_msg, mActivity.getString(R.string.rename_success));
                mActivity.getSupportActionBar().setTitle(title);
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * Reloads the current list: SONGS_LIST keeps the loaded row count the same way
     * SongListChangedReceiver does, and FAVORITE_LIST refetches the favorite's songs; exceptions
     * are only printed.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.debug(TAG,"Handler Executed");
                switch (mApiConstant) {
                    case SONGS_LIST:
                        int size = songsListModel != null && !songsListModel.getSongsModels().isEmpty() ?
                                songsListModel.getSongsModels().get(songsListModel.getSongsModels().size() - 1).isLoadMore() ?
                                        songsListModel.getSongsModels().size() - 1 : songsListModel.getSongsModels().size()
                                : ITEMS_PER_PAGE;
                        executeAPI(getArguments().getInt(ARTIST_ID), getArguments().getString(LANGUAGE), getArguments().getInt(WORD_COUNT), isAllSongs, 1, size, false, currentFolderPath);
                        break;

                    case FAVORITE_LIST:
                        executeAPI(getArguments().getInt(FAVORITE_ID));
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void getDownloadSongList() {
        // The shared helper's database is closed in finally even if the DAO throws; on failure
        // mDownloadedSongList keeps its previous value.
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


    private final BroadcastReceiver mDownloadingProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing progress or songID extras read as 0; only the first row whose id matches is
            // updated before the loop stops.
            if (intent.getAction().equals("com.oceantktv.download.ADD_SONG_ID")) {
                int progress = intent.getIntExtra("progress", 0);
                int songId = intent.getIntExtra("songID", 0);
                Logger.debug(TAG, "progress: " + progress);
                Logger.debug(TAG, "songId: " + songId);
                if (songsListModel != null) {
                    for (SongsModel songsModel : songsListModel.getSongsModels()) {
                        if (songsModel.getId() == songId) {
                            songsModel.setProgress(progress);
                            songsModelSongListAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    private final BroadcastReceiver mDownloadingStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int songId = intent.getIntExtra("songID", 0);
            // Any message other than "Success", compared case-insensitively, marks the song as not
            // completed; either way its progress bar is hidden.
            boolean isSucess = intent.getStringExtra("message").equalsIgnoreCase("Success") ? true : false;
            Logger.debug(TAG, "songId: " + songId);
            if (songsListModel != null) {
                for (SongsModel songsModel : songsListModel.getSongsModels()) {
                    if (songsModel.getId() == songId) {
                        Logger.debug(TAG, "songsModel.getId(): " + songsModel.getId());
                        Logger.debug(TAG, "isSucess: " + isSucess);
                        if (isSucess) {
                            songsModel.setCompleted(true);
                            songsModel.setProgressVIsible(false);
                        } else {
                            songsModel.setCompleted(false);
                            songsModel.setProgressVIsible(false);
                        }
                        songsModelSongListAdapter.notifyDataSetChanged();
                        break;
                    }
                }

            }
        }
    };

    /**
     * List of downloaded song IDs, filled by getDownloadSongList from the local database on each
     * resume.
     */
    public ArrayList<Integer> mDownloadedSongList;

    /**
     * Registers the progress and completion receivers with separate filters and sets the flag that
     * unregisterReceiver checks.
     */
    private void registerReceiver() {
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("com.oceantktv.download.ADD_SONG_ID");
        mActivity.registerReceiver(mDownloadingProgressReceiver, intentToReceiveFilter);

        intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("com.oceantktv.download.SONG_DOWNLOAD_COMPLETE");
        mActivity.registerReceiver(mDownloadingStopReceiver, intentToReceiveFilter);

        mReceiversRegistered = true;
    }

    private void unregisterReceiver() {
        // The flag makes repeat calls after the first one do nothing, so the receivers are
        // unregistered only once per registration.
        if (mReceiversRegistered) {
            mActivity.unregisterReceiver(mDownloadingProgressReceiver);
            mActivity.unregisterReceiver(mDownloadingStopReceiver);
            mReceiversRegistered = false;
        }
    }

}
