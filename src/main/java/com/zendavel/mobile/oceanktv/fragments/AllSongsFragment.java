/*
 * Shows one of several list screens, chosen by an APIConstants name in the fragment's arguments:
 * pageable song lists (optionally browsing by item path), a favorite playlist's songs, artists,
 * the artists of one type, languages, or word counts. onCreate reads the arguments, and
 * onActivityCreated sets the title and then either starts a request through ApiCallAsyncTask or
 * fills the word-count list from resources. AllSongsAsynctaskResultHandler parses the JSON with
 * Gson into the matching model and sets the ListView adapter. Tapping a row builds a new instance
 * with arguments for the next level and hands it to MainActivity.replaceFragment, so moving deeper
 * is a chain of instances. Song lists page in through a scroll listener and a placeholder row, and
 * receivers registered while resumed reload songs or favorites.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zendavel.mobile.oceanktv.Adapters.SongListAdapter;
import com.zendavel.mobile.oceanktv.R;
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
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.utils.NetworkUtils;

import org.json.JSONException;

/**
 * The fragment is its own button click, row click, touch and rename-dialog listener. With no
 * arguments it stays on DEFAULT and keeps the artist, language and all-songs buttons visible as a
 * start screen.
 */
public class AllSongsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AlertMessage.ResultSubmit, View.OnTouchListener {
    private static final String TAG = "AllSongsFragment";
    /**
     * These are argument Bundle keys. API_CONSTANT carries an APIConstants name() that onCreate
     * turns back with valueOf. ROOT_FOLDER is not a key but the default item path for all-songs
     * browsing.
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
    /**
     * This selects the screen and the request type. It is set only in onCreate, so onResume and
     * onPause always pick the same receiver to register and unregister.
     */
    public APIConstants mApiConstant = APIConstants.DEFAULT;
    public static final int DELAY_MILLIS = 2000;
    private View mView;
    private Button mButtonArtist;
    private Button mButtonLanguage;
    private Button mButtonIsAllSongs;
    private ListView mLvAllSongs;
    private MainActivity mActivity;
    private AllSongsFragment mFragment;
    private SongListChangedReceiver mSongListChangedReceiver;
    private FavoriteChangedReceiver mFavoriteChangedReceiver;
    /**
     * This is shared by the result handler, the scroll listener, the song-list receiver and
     * onItemClick. It holds the rows shown, including a trailing placeholder row while more pages
     * remain.
     */
    private SongsListModel songsListModel;
    private ArtistTypeParsingModel artistTypeParsingModel;
    private ArtistParseModel artistParseModel;
    private LanguageParseModel languageParseModel;
    private SongListAdapter songsModelSongListAdapter;
    /**
     * When true, the song list is browsed by item path, and rows of type 0 open a nested list
     * instead of the song menu.
     */
    private boolean isAllSongs;

    /**
     * This is the page size for song requests. The scroll listener also uses it as the minimum row
     * count before paging and as the divisor for the next page number.
     */
    private final int ITEMS_PER_PAGE = 20;
    /**
     * Every song-list request writes this, so refreshes and later pages ask for the same path as
     * the current list.
     */
    private String currentFolderPath = ROOT_FOLDER;
    /**
     * addLoadMoreObject sets this after each song result; the scroll listener reads it. It is true
     * while fewer songs are loaded than the server's total.
     */
    private boolean shouldLoadMore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mFragment must be set here because setListener, which runs later from onCreateView,
        // registers it as the listener.
        mFragment = this;
        // A retained instance keeps its fields across activity re-creation while the views are
        // rebuilt. onActivityCreated then refreshes mActivity and requests again, and the handler
        // finds a null adapter and rebuilds the list.
        setRetainInstance(true);
        mSongListChangedReceiver = new SongListChangedReceiver();
        mFavoriteChangedReceiver = new FavoriteChangedReceiver();
        if (null != getArguments()) {
            // Precondition: when arguments exist they must hold API_CONSTANT with an exact
            // constant name, because valueOf accepts nothing else.
            mApiConstant = APIConstants.valueOf(getArguments().getString(API_CONSTANT));
            // Only the favorites screen gets the rename and request menu.
            if (mApiConstant == APIConstants.FAVORITE_LIST) {
                setHasOptionsMenu(true);
            }
            isAllSongs = getArguments().getBoolean(IS_ALL_SONGS);
            // A folder path is read only in all-songs mode. An all-songs instance without
            // ROOT_PATH, like the one the start-screen button creates, starts at ROOT_FOLDER.
            if(isAllSongs){
                if(getArguments().getString(ROOT_PATH)!=null){
                    currentFolderPath = getArguments().getString(ROOT_PATH);
                }else{
                    currentFolderPath = ROOT_FOLDER;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the song-list and favorites screens listen for change broadcasts. mActivity is
        // already set because onActivityCreated runs before onResume.
        switch (mApiConstant) {
            case SONGS_LIST:
                mActivity.registerReceiver(mSongListChangedReceiver, new IntentFilter("action_song_list_changed"));
                break;
            case FAVORITE_LIST:
                mActivity.registerReceiver(mFavoriteChangedReceiver, new IntentFilter("action_favorite_list_changed"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        switch (mApiConstant) {
            case SONGS_LIST:
                mActivity.unregisterReceiver(mSongListChangedReceiver);
                break;
            case FAVORITE_LIST:
                mActivity.unregisterReceiver(mFavoriteChangedReceiver);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI looks views up in mView, so it must run after this inflation.
        mView = inflater.inflate(R.layout.all_song_fragment_layout, container, false);
        initUI();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        setTitle();
        // Every non-default case hides the start buttons. DEFAULT and SONGS_FOLDER_LIST start no
        // request.
        switch (mApiConstant) {
            case SONGS_LIST:
                setButtonVisibility();
                // The first song request asks for page 1 of ITEMS_PER_PAGE rows and is not a
                // load-more. Bundle.getInt returns 0 for a missing ARTIST_ID or WORD_COUNT, and
                // getString returns null for a missing LANGUAGE.
                executeAPI(getArguments().getInt(ARTIST_ID), getArguments().getString(LANGUAGE), getArguments().getInt(WORD_COUNT), isAllSongs, 1, ITEMS_PER_PAGE, false, currentFolderPath);
                break;
            case FAVORITE_LIST:
                setButtonVisibility();
                executeAPI(getArguments().getInt(FAVORITE_ID));
                break;
            case ARTIST:
                setButtonVisibility();
                executeAPI(mApiConstant);
                break;
            case ARTIST_TYPE:
                setButtonVisibility();
                // A count of 10000 fetches the artist-type list in one page, so this screen never
                // pages.
                executeAPI(getArguments().getString(ENDPOINT), 1, 10000);
                break;
            case LANGUAGES:
                setButtonVisibility();
                executeAPI(mApiConstant);
                break;
            case WORD_COUNT:
                setButtonVisibility();
                // The word-count choices come from a resource array, so no request is made.
                showListWordCount();
                break;
            default:
                break;
        }
    }

    /**
     * This hides the three start-screen buttons and shows the list. The DEFAULT screen never calls
     * it, so its buttons stay visible.
     */
    private void setButtonVisibility() {
        mButtonArtist.setVisibility(View.GONE);
        mButtonLanguage.setVisibility(View.GONE);
        mButtonIsAllSongs.setVisibility(View.GONE);
        mLvAllSongs.setVisibility(View.VISIBLE);
    }

    /**
     * The title falls back to all_the_song when TITLE is missing or empty.
     */
    private void setTitle() {
        String title = getString(R.string.all_the_song);
        if (null != getArguments() && !TextUtils.isEmpty(getArguments().getString(MainActivity.TITLE))) {
            title = getArguments().getString(MainActivity.TITLE);
        }
        mActivity.getSupportActionBar().setTitle(title);
    }

    private void initUI() {
        mButtonArtist = mView.findViewById(R.id.btn_artist);
        mButtonLanguage = mView.findViewById(R.id.btn_language);
        mButtonIsAllSongs = mView.findViewById(R.id.btn_all_songs);
        mLvAllSongs = mView.findViewById(R.id.listview_all_songs);
        setListener();
    }

    /**
     * All three buttons share this fragment for both clicks and touch feedback. The scroll
     * listener is attached on every screen but only pages song lists.
     */
    private void setListener() {
        mButtonLanguage.setOnClickListener(mFragment);
        mButtonIsAllSongs.setOnClickListener(mFragment);
        mButtonArtist.setOnClickListener(mFragment);
        mLvAllSongs.setOnItemClickListener(mFragment);
        mLvAllSongs.setOnScrollListener(new LoadMoreListner());
        mButtonLanguage.setOnTouchListener(mFragment);
        mButtonIsAllSongs.setOnTouchListener(mFragment);
        mButtonArtist.setOnTouchListener(mFragment);
    }

    @Override
    public void onClick(View v) {
        // The vibration comes before the network check, so it happens even when the tap is then
        // refused.
        mActivity.vibrate();
        // When offline, an alert is shown and no screen is opened.
        if(NetworkUtils.isNetworkAvailable(mActivity)) {
            switch (v.getId()) {
                // IS_ALL_SONGS is set without ROOT_PATH, so the new instance starts at
                // ROOT_FOLDER.
                case R.id.btn_all_songs:
                    Fragment frags = new AllSongsFragment();
                    Bundle arg = new Bundle();
                    arg.putBoolean(IS_ALL_SONGS, true);
                    arg.putString(API_CONSTANT, APIConstants.SONGS_LIST.name());
                    arg.putString(MainActivity.TITLE, getString(R.string.all_songs));
                    frags.setArguments(arg);
                    mActivity.replaceFragment(frags);
                    break;
                case R.id.btn_artist:
                    Fragment fragment = new AllSongsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(API_CONSTANT, APIConstants.ARTIST.name());
                    bundle.putString(MainActivity.TITLE, getString(R.string.artist));
                    fragment.setArguments(bundle);
                    mActivity.replaceFragment(fragment);
                    break;
                case R.id.btn_language:
                    Fragment frag = new AllSongsFragment();
                    Bundle args = new Bundle();
                    args.putString(MainActivity.TITLE, getString(R.string.language));
                    args.putString(API_CONSTANT, APIConstants.LANGUAGES.name());
                    frag.setArguments(args);
                    mActivity.replaceFragment(frag);
                    break;
                default:
                    // Any other view routed to this listener leaves the screen.
                    mActivity.onBackPressed();
                    break;
            }
        }else{
            AlertMessage.showAlert(mActivity,"",mActivity.getResources().getString(R.string.please_check_connection_settings),true);
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the button's click still fires after the
     * tint. When offline the tint is skipped and an alert is shown.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(NetworkUtils.isNetworkAvailable(mActivity)) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                buttonClickEffect(view, action);
        }else{
            AlertMessage.showAlert(mActivity,"",mActivity.getResources().getString(R.string.please_check_connection_settings),true);
        }
        return false;
    }


    /**
     * While pressed, a fixed color filter is laid over the background with SRC_ATOP. On release it
     * is cleared. invalidate redraws the button with the change.
     */
    private void buttonClickEffect(View v, int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
        } else if (action == MotionEvent.ACTION_UP) {
            v.getBackground().clearColorFilter();
        }
        v.invalidate();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions index the same model lists the adapters were built from, so each case
        // reads its own model by position.
        switch (mApiConstant) {
            case SONGS_LIST:
            case FAVORITE_LIST:
                // The placeholder row does nothing on tap. Paging is left to the scroll listener.
                if(!songsListModel.getSongsModels().get(position).isLoadMore()) {
                    if (isAllSongs) {
                        // In all-songs mode a type 0 row drills down into a new all-songs instance
                        // for that row's item path.
                        if(songsListModel.getSongsModels().get(position).getType() == 0) {
                            Fragment allFrags = new AllSongsFragment();
                            Bundle allSongArgs = new Bundle();
                            allSongArgs.putBoolean(IS_ALL_SONGS, true);
                            // An empty item path falls back to ROOT_FOLDER, so the nested list
                            // never requests an empty path.
                            if(songsListModel.getSongsModels().get(position).getItemPath().length() != 0 && !songsListModel.getSongsModels().get(position).getItemPath().equalsIgnoreCase(null) && !songsListModel.getSongsModels().get(position).getItemPath().equalsIgnoreCase(""))
                                allSongArgs.putString(ROOT_PATH,songsListModel.getSongsModels().get(position).getItemPath());
                            else
                                allSongArgs.putString(ROOT_PATH, ROOT_FOLDER);
                            allSongArgs.putString(API_CONSTANT, APIConstants.SONGS_LIST.name());
                            allSongArgs.putString(MainActivity.TITLE, getString(R.string.all_songs));
                            allFrags.setArguments(allSongArgs);
                            mActivity.replaceFragment(allFrags);
                        }else{
                            // Other rows open the same per-row menu as the row's own menu button,
                            // by clicking that button.
                            ImageButton button = view.findViewById(R.id.ibtn_more_song_menu);
                            button.performClick();
                        }
                    } else {
                        // Outside all-songs mode every song row opens its menu button.
                        ImageButton button = view.findViewById(R.id.ibtn_more_song_menu);
                        button.performClick();
                    }
                }
                break;
            case ARTIST:
                // The title uses the display list, while the endpoint appends the same position's
                // entry from the original list to "artists/". The two lists must therefore stay
                // index-aligned.
                Fragment fragment = new AllSongsFragment();
                Bundle bundle = new Bundle();
                bundle.putString(API_CONSTANT, APIConstants.ARTIST_TYPE.name());
                bundle.putString(MainActivity.TITLE, artistParseModel.getArtistsList().get(position));
                bundle.putString(ENDPOINT, APIConstants.ARTIST_TYPE.getValue() + artistParseModel.getOriginalArtistsList().get(position));
                fragment.setArguments(bundle);
                mActivity.replaceFragment(fragment);
                break;
            case ARTIST_TYPE:
                // Choosing an artist opens a song list filtered by that artist's id.
                Fragment frag = new AllSongsFragment();
                Bundle args = new Bundle();
                args.putString(API_CONSTANT, APIConstants.SONGS_LIST.name());
                args.putString(MainActivity.TITLE, artistTypeParsingModel.getArtistParseModels().get(position).getName());
                args.putInt(ARTIST_ID, artistTypeParsingModel.getArtistParseModels().get(position).getId());
                frag.setArguments(args);
                mActivity.replaceFragment(frag);
                break;
            case LANGUAGES:
                // The display name becomes the title and the matching language value is passed on.
                // The next screen is the word-count picker.
                Fragment frags = new AllSongsFragment();
                Bundle arg = new Bundle();
                arg.putString(API_CONSTANT, APIConstants.WORD_COUNT.name());
                arg.putString(MainActivity.TITLE, languageParseModel.getLanguageList().get(position));
                arg.putString(LANGUAGE, languageParseModel.getLanguageValue().get(position));
                frags.setArguments(arg);
                mActivity.replaceFragment(frags);
                break;
            case WORD_COUNT:
                // This copies this fragment's own argument Bundle, so LANGUAGE carries through,
                // and overwrites the copy's constant, title and word count. The word count is
                // 1-based: the first array entry gives 1.
                Fragment songsFragment = new AllSongsFragment();
                Bundle songsArgs = new Bundle(mFragment.getArguments());
                songsArgs.putString(API_CONSTANT, APIConstants.SONGS_LIST.name());
                String stringArr[] = mActivity.getResources().getStringArray(R.array.word_count_array);
                songsArgs.putString(MainActivity.TITLE, stringArr[position]);
                songsArgs.putInt(WORD_COUNT, position + 1);
                songsFragment.setArguments(songsArgs);
                mActivity.replaceFragment(songsFragment);
                break;
            default:
                break;
        }
    }

    /**
     * All four executeAPI overloads build a request model from the ApiModelForRequest singleton
     * and run it with a handler that remembers which screen asked. This one serves ARTIST and
     * LANGUAGES and shows a loading message.
     */
    private void executeAPI(APIConstants apiConstant) {
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getArtistApiCallModel(mActivity, apiConstant.getValue());
        new ApiCallAsyncTask(new AllSongsAsynctaskResultHandler(apiConstant, false), apiModel, mActivity, null, getString(R.string.loading), 1, false).execute();
    }

    /**
     * The handler takes mApiConstant, so this overload is used only from the ARTIST_TYPE screen.
     */
    private void executeAPI(String endpoint, int page, int count) {
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getArtistTypeApiCallModel(mActivity, endpoint, page, count);
        new ApiCallAsyncTask(new AllSongsAsynctaskResultHandler(mApiConstant, false), apiModel, mActivity, null, getString(R.string.loading), 1, false).execute();
    }

    private void executeAPI(int artistId, String language, int wordCount, boolean isAllSongs, int page, int count, boolean isLoadMore, String path) {
        // The path is stored before the request so the receiver and the scroll listener reuse it.
        // When isLoadMore is true the handler appends this page instead of replacing the list.
        currentFolderPath = path;
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getSongListApiCallModel(mActivity, artistId, language, wordCount, isAllSongs, page, count, path);
        new ApiCallAsyncTask(new AllSongsAsynctaskResultHandler(mApiConstant, isLoadMore), apiModel, mActivity, null, null, 1, false).execute();
    }

    /**
     * The favorites playlist comes in one request without paging. Its handler always replaces the
     * list, since isLoadMore is false.
     */
    private void executeAPI(int favorId) {
        AbstractApiModel playlistSongModel = ApiModelForRequest.getInstance().getPlaylistSongsApiCallModel(mActivity, favorId);
        new ApiCallAsyncTask(new AllSongsAsynctaskResultHandler(mApiConstant, false), playlistSongModel, mActivity, null, null, 0, false).execute();
    }

    private void showSongsList() {
        // The adapter wraps the shared songsListModel, so later pages change that model in place
        // and only call notifyDataSetChanged.
        songsModelSongListAdapter = new SongListAdapter(mActivity, songsListModel, mFragment);
        mLvAllSongs.setAdapter(songsModelSongListAdapter);
    }

    private void showListArtistType(ArtistTypeParsingModel artistTypeParsingModel) {
        // An adapter is set only if none exists yet, so a repeated result on the same view keeps
        // the first list.
        if (null == mLvAllSongs.getAdapter()) {
            ArtistTypeListAdapter artistTypeListAdapter = new ArtistTypeListAdapter(mActivity, artistTypeParsingModel);
            mLvAllSongs.setAdapter(artistTypeListAdapter);
        }
    }

    private void showListArtistType(ArtistParseModel artistParseModel) {
        // Artists are shown as plain names, and onItemClick maps the position back through
        // artistParseModel.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.list_item, artistParseModel.getArtistsList());
        mLvAllSongs.setAdapter(arrayAdapter);
    }

    private void showListLanguage(LanguageParseModel languageParseModel) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.list_item, languageParseModel.getLanguageList());
        mLvAllSongs.setAdapter(arrayAdapter);
    }

    private void showListWordCount() {
        // The row position here becomes the word count, plus one, in onItemClick.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity, R.layout.list_item, mActivity.getResources().getStringArray(R.array.word_count_array));
        mLvAllSongs.setAdapter(arrayAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This runs only for favorites, because only that screen calls setHasOptionsMenu(true).
        inflater.inflate(R.menu.favorites_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The five menu items report handled. Anything else goes to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.rename:
                // The input dialog reports back to this fragment, and onSubmit passes the entered
                // name to renameFavorite.
                AlertMessage.inputMsg(mActivity, R.string.rename, mFragment, null);
                break;
            case R.id.request_orderly:
                // The mode ("add" or "insert") and the random flag ("True" or "False") are sent as
                // strings for the whole favorite playlist.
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
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void requestAllSongs(String mode, String random) {
        try {
            AbstractApiModel renameFavoriteModel = ApiModelForRequest.getInstance().getInsertFavoritesApiModel(mActivity, getArguments().getInt(FAVORITE_ID), mode, random);
            // executeOnExecutor with THREAD_POOL_EXECUTOR runs this beside other tasks rather than
            // queuing on AsyncTask's default serial executor. If building the model throws
            // JSONException, the trace is printed and nothing is sent or shown.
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
     * The new name goes to the handler so the action bar title changes only after a 200 response.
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
     * This reloads from page 1 and asks for as many songs as are loaded, so the refreshed list
     * keeps its length. For example, 40 songs plus the placeholder is 41 rows, which gives a count
     * of 40. A null or empty model asks for ITEMS_PER_PAGE.
     */
    private class SongListChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = ITEMS_PER_PAGE;
            if (null != songsListModel && !songsListModel.getSongsModels().isEmpty()) {
                count = songsListModel.getSongsModels().get(songsListModel.getSongsModels().size() - 1).isLoadMore() ? (songsListModel.getSongsModels().size() - 1) : songsListModel.getSongsModels().size();
            }
            // isLoadMore is false, so the handler clears the model and refills it rather than
            // appending.
            executeAPI(getArguments().getInt(ARTIST_ID), getArguments().getString(LANGUAGE), getArguments().getInt(WORD_COUNT), isAllSongs, 1, count, false, currentFolderPath);
        }
    }

    /**
     * This reloads the whole favorite playlist.
     */
    private class FavoriteChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            executeAPI(getArguments().getInt(FAVORITE_ID));
        }
    }

    /**
     * Each request gets its own handler that captures the screen constant and the load-more flag
     * at request time. A result is therefore parsed by the screen that asked, even after
     * mApiConstant-driven paging continues.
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
            // Status 0 is treated as no connection. Any status besides 0 and 200 is ignored
            // without a message.
            if (apiResponseModel.getStatusCode() == 0) {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_check_connection_settings), true);
            }
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                switch (apiConstant) {
                    case LANGUAGES:
                        languageParseModel = gson.fromJson(apiResponseModel.getResponseData(), LanguageParseModel.class);
                        showListLanguage(languageParseModel);
                        break;
                    case SONGS_LIST:
                    case FAVORITE_LIST:
                        SongsListModel mSongsListModel = gson.fromJson(apiResponseModel.getResponseData(), SongsListModel.class);
                        if (mSongsListModel != null) {
                            // On the first result, or after the view was rebuilt and has no
                            // adapter, the parsed model is adopted and a new adapter is built.
                            // Otherwise the existing model is changed in place so the current
                            // adapter keeps working.
                            if (null == songsListModel || mLvAllSongs.getAdapter() == null) {
                                songsListModel = mSongsListModel;
                                addLoadMoreObject();
                                // With no songs and a total of zero, no placeholder is added, so
                                // the size stays 0 and the no-song alert shows.
                                if (songsListModel.getSongsModels().size() == 0)
                                    AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.no_song), true);
                                showSongsList();
                            } else {
                                // A refresh empties the list first. A load-more strips the
                                // trailing placeholder before the new page is appended.
                                if (!isLoadMore) {
                                    songsListModel.getSongsModels().clear();
                                } else
                                    removeLoadMoreObject();

                                songsListModel.getSongsModels().addAll(mSongsListModel.getSongsModels());
                                // The total is updated before addLoadMoreObject so the placeholder
                                // decision uses the server's latest count.
                                songsListModel.setTotal(mSongsListModel.getTotal());
                                addLoadMoreObject();
                                songsModelSongListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // When the body parses to null, it is written to the log file and the
                            // list stays as it was.
                            Logger.writeToFile(TAG, "apiResponseModel.getResponseData(): " + apiResponseModel.getResponseData());
                        }
                        break;
                    case ARTIST:
                        artistParseModel = gson.fromJson(apiResponseModel.getResponseData(), ArtistParseModel.class);
                        showListArtistType(artistParseModel);
                        break;
                    case ARTIST_TYPE:
                        artistTypeParsingModel = gson.fromJson(apiResponseModel.getResponseData(), ArtistTypeParsingModel.class);
                        showListArtistType(artistTypeParsingModel);
                        break;
                    default:
                        break;
                }
            }
        }

        // Appends a placeholder row while the server still has more songs to page in.
        private void addLoadMoreObject() {
            // This compares the songs only, because any old placeholder has already been removed.
            // For example, 20 songs with a total of 45 adds a placeholder (21 rows), while 45 of
            // 45 sets the flag false and paging stops.
            shouldLoadMore = songsListModel.getSongsModels().size() < songsListModel.getTotal();
            if (shouldLoadMore) {
                SongsModel songsModel = new SongsModel();
                songsModel.setIsLoadMore(true);
                songsListModel.getSongsModels().add(songsModel);
            }
        }

        private void removeLoadMoreObject() {
            // Only the last row is checked, since addLoadMoreObject always appends the placeholder
            // at the end.
            if (songsListModel.getSongsModels().get(songsListModel.getSongsModels().size() - 1).isLoadMore()) {
                songsListModel.getSongsModels().remove(songsListModel.getSongsModels().size() - 1);
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * This maps the favorites request status to feedback. A 400 shows the server's own message
     * from the body, 503 asks for the KTV station to be enabled, any other non-200 status shows
     * the failure toast, and 200 shows the success toast.
     */
    private class FavoriteAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 400) {
                Gson gson = new Gson();
                ResponceModel responceModel = gson.fromJson(apiResponseModel.getResponseData(), ResponceModel.class);
                mActivity.showToast(R.drawable.ic_notification_msg, responceModel.getMsg(), "");

            }else if(apiResponseModel.getStatusCode() == 503) {
                AlertMessage.showAlert(mActivity,"",mActivity.getResources().getString(R.string.please_enable_the_ktv_station),true);
            } else if (apiResponseModel.getStatusCode() != 200) {
                mActivity.showToast(R.drawable.ic_notification_msg, mActivity.getString(R.string.demand_failed), "");

            } else {
                mActivity.showToast(R.drawable.ic_notification_msg, mActivity.getString(R.string.demand_success), "");

            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * This follows the same status mapping as the favorites handler but has no 503 case. The
     * remembered title is applied only on success.
     */
    private class RenameAsyncTaskResultHandler implements ApiCallAsyncTaskDelegate {
        String title;

        public RenameAsyncTaskResultHandler(String title) {
            this.title = title;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 400) {
                Gson gson = new Gson();
                ResponceModel responceModel = gson.fromJson(apiResponseModel.getResponseData(), ResponceModel.class);
                mActivity.showToast(R.drawable.ic_notification_msg, responceModel.getMsg(), "");

            } else if (apiResponseModel.getStatusCode() != 200) {
                mActivity.showToast(R.drawable.ic_notification_msg, mActivity.getString(R.string.rename_failed), "");
            } else {
                mActivity.showToast(R.drawable.ic_notification_msg, mActivity.getString(R.string.rename_success), "");
                mActivity.getSupportActionBar().setTitle(title);
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * This pages only SONGS_LIST screens. Other screens pass the row-count checks but reach the
     * empty default branch.
     */
    private class LoadMoreListner implements AbsListView.OnScrollListener {
        /**
         * This holds the row count that already fired a request. onScroll is called many times
         * for the same list size, so without it the same page would be requested repeatedly.
         */
        private int[] preLast = new int[1];
        /**
         * This is how many rows before the end the next page is requested.
         */
        private final int LOADMORE_COUNT = 2;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (shouldLoadMore) {
                final int lastItem = firstVisibleItem + visibleItemCount;
                // The fetch starts when the last visible row is LOADMORE_COUNT rows short of the
                // end. With 21 rows (20 songs plus the placeholder), firing happens once lastItem
                // reaches 19. Lists shorter than one page never page.
                if (totalItemCount >= ITEMS_PER_PAGE && lastItem >= totalItemCount - LOADMORE_COUNT) {
                    if (preLast[0] != totalItemCount) {
                        preLast[0] = totalItemCount;
                        switch (mApiConstant) {
                            case SONGS_LIST:
                                // The page number is the row count divided by the page size, plus
                                // one, and integer division drops the placeholder. For example, 21
                                // rows (20 songs plus the placeholder) gives 21/20 + 1 = 2, and 41
                                // rows gives page 3.
                                executeAPI(getArguments().getInt(ARTIST_ID), getArguments().getString(LANGUAGE), getArguments().getInt(WORD_COUNT), isAllSongs, (songsListModel.getSongsModels().size() / ITEMS_PER_PAGE) + 1, ITEMS_PER_PAGE, true, currentFolderPath);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Each constant maps to a request path segment. SONGS_LIST and FAVORITE_LIST share "songlist",
     * and ARTIST_TYPE ends in "/" so an artist key can be appended. name() is what travels in the
     * arguments, so renaming a constant changes what onCreate accepts.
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

        private APIConstants(String api) {
            this.api = api;
        }

        /**
         * Private, but still reachable from the enclosing fragment, since nested types share
         * private access in Java.
         */
        private String getValue() {
            return api;
        }
    }

}
