/*
 * Shows a song book: a home panel of category buttons, and for each category a list of artists,
 * languages, genres, artist types or songs fetched page by page from a server API. Each button or
 * row tap opens a new instance of this fragment whose arguments carry a SongTypesEnum name and
 * filter IDs, which onCreate reads into mSongTypeEnum. Scrolling to the end calls loadMoreData,
 * which calls one of the two executeAPI overloads. AllSongsAsyncTaskResultHandler parses the JSON
 * with Gson into one of three models chosen by type. In stand-alone mode it also tracks download
 * broadcasts and marks songs completed.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.Adapters.ArtistTypeListAdapter;
import com.zendavel.mobile.oceanktv.Adapters.GenresAdapter;
import com.zendavel.mobile.oceanktv.Adapters.SongListAdapter;
import com.zendavel.mobile.oceanktv.Adapters.StandAloneAllSongListAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.ArtistParseModel;
import com.zendavel.mobile.oceanktv.models.FolderParsingModel;
import com.zendavel.mobile.oceanktv.models.GenresModel;
import com.zendavel.mobile.oceanktv.models.SongsListModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

public class SongsBookFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
    /**
     * Used both as the request size and in the paging test in loadMoreData, where a row total that
     * is a multiple of 20 means another page may exist.
     */
    public static final int ITEMS_PER_PAGE = 20;
    /**
     * Bundle key for the SongTypesEnum constant name. onCreate passes the stored value to valueOf,
     * so it must match a constant exactly.
     */
    public static String API_CONSTANT = "apiConstant";
    public static String ARTIST_ID = "artist_id";
    public static String GENRE_ID = "genre_id";
    public static String ARTIST_TYPE_ID = "artist_type_id";
    public static String LANGUAGE_ID = "langtype_id";
    public static String IS_ALL_SONGS = "is_all_songs";
    /**
     * ROOT_PATH is the bundle key under which onItemClick stores a tapped folder item's path;
     * ROOT_FOLDER is the value it stores when that path is empty.
     */
    public static String ROOT_FOLDER = "";
    public static String ROOT_PATH = "root";
    /**
     * Downloaded song IDs from the local database, passed to the stand-alone adapter. Once
     * created, getDownloadSongList refills this same list object rather than assigning a new one.
     */
    public ArrayList<Integer> mDownloadedSongList;
    /**
     * Stays DEFAULT when the fragment has no arguments; loadMoreData requests nothing for DEFAULT.
     */
    public SongTypesEnum mSongTypeEnum = SongTypesEnum.DEFAULT;
    private static final String TAG = "SongsBookFragment";
    private SongListChangedReceiver mSongListChangedReceiver;
    /**
     * Running total of songs the server returned for song-type requests, counted before
     * removeYouTubeSongs filters them. A result that is not a load-more restarts it from that
     * result's size.
     */
    private int mReceivedSongCount;
    private View mView;
    private Button mButtonArtist, mButtonImports, mButtonLanguage, mButtonIsAllSongs, mButtonFrequent;
    private Button mButtonGenres, mButtonArtistType;
    private SongsListModel songsListModel;
    /**
     * Created in showSongsList together with songsListModel, so it is non-null whenever
     * songsListModel is.
     */
    private BaseAdapter songsModelSongListAdapter;
    private ListView mLvAllSongs;
    private FolderParsingModel folderParsingModel;
    private GenresAdapter genresAdapter;
    private ArtistTypeListAdapter artistTypeListAdapter;
    private List<GenresModel> genresModels;
    /**
     * Load-more row appended below the list. onScroll subtracts it from the row count and
     * onItemClick ignores taps on it.
     */
    private View mFooterView;
    //handle pagination
    private boolean isLoading, isAllSongs;
    /**
     * Assigned in onAttach and again in onCreate; every receiver registration and API call goes
     * through this activity.
     */
    private Activity mActivity;
    /**
     * Registered only in stand-alone mode, from onResume.
     */
    private final BroadcastReceiver mDownloadingProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.oceantktv.download.ADD_SONG_ID")) {
                setDownloadStatus(intent);
            }
        }
    };
    private final BroadcastReceiver mDownloadingStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDownloadStatus(intent);
        }
    };

    /**
     * Reads "progress" and "songID" (0 when missing), logs both, and marks the first song with
     * that ID as completed. Progress is only logged, never compared. When no song list is loaded,
     * as on category screens, nothing changes.
     */
    private void setDownloadStatus(Intent intent) {
        int progress = intent.getIntExtra("progress", 0);
        int songId = intent.getIntExtra("songID", 0);
        Logger.debug(TAG, "progress: " + progress);
        Logger.debug(TAG, "songId: " + songId);
        if (songsListModel != null) {
            // Stops at the first match, so only one row is updated even if an ID appears twice.
            for (SongsModel songsModel : songsListModel.getSongsModels())
                if (songsModel.getId() == songId) {
                    songsModel.setCompleted(true);
                    songsModelSongListAdapter.notifyDataSetChanged();
                    break;
                }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The instance is kept across configuration changes, so mView, the models and the adapters
        // survive and onCreateView can hand back the cached view.
        setRetainInstance(true);
        mSongListChangedReceiver = new SongListChangedReceiver();
        // When arguments exist they must carry API_CONSTANT, since Enum.valueOf throws on a null
        // or unknown name.
        if (getArguments() != null) {
            mSongTypeEnum = SongTypesEnum.valueOf(getArguments().getString(API_CONSTANT));
            isAllSongs = getArguments().getBoolean(IS_ALL_SONGS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With an empty list onScroll sees 0 rows, 0 % 20 == 0, and loadMoreData asks for page 1,
        // so no separate first load is needed.
        mLvAllSongs.setOnScrollListener(new ListScrollListener());
        // Refreshed on every resume so the stand-alone adapter reflects downloads made elsewhere.
        getDownloadSongList();
        // The conditions here must match those in onPause exactly: Context.unregisterReceiver
        // throws IllegalArgumentException for a receiver that was never registered.
        if (activityInteraction.getAction().equals("action_stand_alone_mode")) {
            registerReceiver();
        }
        if (mSongTypeEnum == SongTypesEnum.SONGS_LIST)
            mActivity.registerReceiver(mSongListChangedReceiver, new IntentFilter("action_song_list_changed"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so each registration made there is undone before the fragment stops.
        if (activityInteraction.getAction().equals("action_stand_alone_mode")) {
            unregisterReceiver();
        }
        if (mSongTypeEnum == SongTypesEnum.SONGS_LIST)
            mActivity.unregisterReceiver(mSongListChangedReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the instance retained, the old view is returned as is, so initUI, the footer and
        // the listeners are set up only once.
        if (mView != null) {
            return mView;
        } else {
            mView = inflater.inflate(R.layout.all_song_fragment_layout, container, false);
            initUI();
            return mView;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs each time the fragment's activity is created, so the title is set again after a
        // configuration change.
        setTitle();
    }

    /**
     * Hides the home button panel and shows the list; loadMoreData calls it before every request
     * for a category.
     */
    private void setButtonVisibility() {
        mView.findViewById(R.id.scroll_home).setVisibility(View.GONE);
        mLvAllSongs.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the "title" argument when it is present and not empty, and otherwise the all-songs
     * string.
     */
    private void setTitle() {
        String title = getString(R.string.all_the_song);
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("title"))) {
            title = getArguments().getString("title");
        }
        activityInteraction.setActionBarTitle(title);

    }

    private void initUI() {
        mButtonArtist = (Button) mView.findViewById(R.id.btn_artists);
        mButtonImports = (Button) mView.findViewById(R.id.btn_imports);
        mButtonLanguage = (Button) mView.findViewById(R.id.btn_language);
        mButtonIsAllSongs = (Button) mView.findViewById(R.id.btn_all_songs);
        mButtonFrequent = (Button) mView.findViewById(R.id.btn_frequent);
        mButtonGenres = (Button) mView.findViewById(R.id.btn_genres);
        mButtonArtistType = (Button) mView.findViewById(R.id.btn_artists_type);
        mLvAllSongs = (ListView) mView.findViewById(R.id.listview_all_songs);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because it is handed to addFooterView rather than to a
        // container.
        mFooterView = inflater.inflate(R.layout.load_more_item, null, false);
        // The footer is added before any adapter is set, when onScroll first sees a count of 0 and
        // starts the first request.
        mLvAllSongs.addFooterView(mFooterView);
        setListener();
    }

    private void setListener() {
        mButtonImports.setOnClickListener(SongsBookFragment.this);
        mButtonLanguage.setOnClickListener(SongsBookFragment.this);
        mButtonIsAllSongs.setOnClickListener(SongsBookFragment.this);
        mButtonFrequent.setOnClickListener(SongsBookFragment.this);
        mButtonGenres.setOnClickListener(SongsBookFragment.this);
        mButtonArtistType.setOnClickListener(SongsBookFragment.this);
        mButtonArtist.setOnClickListener(SongsBookFragment.this);
        mLvAllSongs.setOnItemClickListener(this);
    }

    private void loadMoreData(int totalItemCount) {
        // In stand-alone mode the server count kept in mReceivedSongCount is used instead of the visible row
        // count. YouTube songs are removed after counting, so the visible list can be shorter than
        // what the server sent, and the multiple-of-20 test would stop paging too early.
        if (activityInteraction.getAction().equals("action_stand_alone_mode") && (mReceivedSongCount > 0))
            totalItemCount = mReceivedSongCount;
        // Example: 40 rows gives 40 % 20 == 0, so more are requested; 37 rows does not divide, so
        // paging ends and the footer is hidden. A count of 0 also divides and leads to page 1.
        boolean isLoadMore = (totalItemCount % ITEMS_PER_PAGE == 0) ? true : false;
        if (!isLoadMore) {
            Logger.debug(TAG, "Load more exhausted");
            // The footer is only hidden, not removed, so it still counts in getFooterViewsCount
            // and onScroll keeps subtracting it.
            if (mLvAllSongs.getFooterViewsCount() > 0)
                mFooterView.setVisibility(View.GONE);
        } else {
            Logger.debug(TAG, "Loading More...");
            // Example: 40 rows gives 40 / 20 + 1 = page 3.
            int page = (totalItemCount / ITEMS_PER_PAGE) + 1;
            // DEFAULT matches neither group, so the home screen never sends a request.
            switch (mSongTypeEnum) {

                case ARTIST:
                case ARTIST_2:
                case ARTIST_TYPE:
                case GENRES:
                case LANGUAGES:
                case RECENTLY_IMPORTED:
                case FREQUENTLY_PLAYED:
                    setButtonVisibility();
                    // All category lists share one request form. ARTIST_TYPE_ID is 0 when absent
                    // and is set only for ARTIST_2 screens, which onItemClick opens from an artist
                    // type.
                    executeAPI(mSongTypeEnum.getValue(), getArguments().getInt(ARTIST_TYPE_ID), page, ITEMS_PER_PAGE);
                    break;
                case SONGS_LIST:
                    setButtonVisibility();
                    // Song lists filter by artist, language and genre IDs. getInt returns 0 for
                    // whichever of them the opening tap did not set.
                    executeAPI(getArguments().getInt(ARTIST_ID), getArguments().getInt(LANGUAGE_ID), getArguments().getInt(GENRE_ID), page, ITEMS_PER_PAGE, true);
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Without a network only an alert is shown and no fragment is opened.
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            Fragment frags = new SongsBookFragment();
            Bundle arg = new Bundle();
            switch (v.getId()) {
                case R.id.btn_artists:
                    arg.putString(API_CONSTANT, SongTypesEnum.ARTIST.name());
                    arg.putString("title", getString(R.string.artist));
                    break;
                case R.id.btn_artists_type:
                    arg.putString(API_CONSTANT, SongTypesEnum.ARTIST_TYPE.name());
                    arg.putString("title", getString(R.string.str_by_artist_types));
                    break;
                case R.id.btn_language:
                    arg.putString("title", getString(R.string.language));
                    arg.putString(API_CONSTANT, SongTypesEnum.LANGUAGES.name());
                    break;
                case R.id.btn_genres:
                    arg.putString(API_CONSTANT, SongTypesEnum.GENRES.name());
                    arg.putString("title", getString(R.string.str_by_genres));
                    break;
                case R.id.btn_imports:
                    arg.putString(API_CONSTANT, SongTypesEnum.RECENTLY_IMPORTED.name());
                    arg.putString("title", getString(R.string.str_recently_imported));
                    break;
                case R.id.btn_frequent:
                    arg.putString(API_CONSTANT, SongTypesEnum.FREQUENTLY_PLAYED.name());
                    arg.putString("title", getString(R.string.str_frequently_played));
                    break;
                // IS_ALL_SONGS makes folder rows in the opened list open further all-songs lists
                // in onItemClick.
                case R.id.btn_all_songs:
                    arg.putBoolean(IS_ALL_SONGS, true);
                    arg.putString(API_CONSTANT, SongTypesEnum.SONGS_LIST.name());
                    arg.putString("title", getString(R.string.all_songs));
                    break;
                default:
                    mActivity.onBackPressed();
            }
            frags.setArguments(arg);
            activityInteraction.replaceFragment(frags);
        } else
            AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_check_connection_settings), true);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (NetworkUtils.isNetworkAvailable(mActivity)) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                buttonClickEffect(view, action);
            }
        } else {
            AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_check_connection_settings), true);
        }
        return false;
    }

    private void buttonClickEffect(View v, int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
        } else if (action == MotionEvent.ACTION_UP) {
            v.getBackground().clearColorFilter();
        }
        // Redraws the view so the filter change shows at once.
        v.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The footer's position lies past the end of every model, so it must be excluded before
        // any index lookup.
        if (view == mFooterView) return;
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        Fragment frag = new SongsBookFragment();
        Bundle args = new Bundle();
        // Rows map to model indexes by position because the list has no header views. Languages,
        // artists and genres open a SONGS_LIST filtered by the tapped ID; an artist type opens an
        // ARTIST_2 list of artists.
        switch (mSongTypeEnum) {
            case LANGUAGES:
                args.putString(API_CONSTANT, SongTypesEnum.SONGS_LIST.name());
                args.putString("title", folderParsingModel.getArtistParseModels().get(position).getName());
                args.putInt(LANGUAGE_ID, folderParsingModel.getArtistParseModels().get(position).getId());
                frag.setArguments(args);
                activityInteraction.replaceFragment(frag);
                break;
            case ARTIST:
            case ARTIST_2:
                args.putString(API_CONSTANT, SongTypesEnum.SONGS_LIST.name());
                args.putString("title", folderParsingModel.getArtistParseModels().get(position).getName());
                args.putInt(ARTIST_ID, folderParsingModel.getArtistParseModels().get(position).getId());
                frag.setArguments(args);
                activityInteraction.replaceFragment(frag);
                break;
            case ARTIST_TYPE:
                // ARTIST_2 lists singers filtered by ARTIST_TYPE_ID in loadMoreData, and its rows
                // then open song lists like ARTIST rows.
                args.putString(API_CONSTANT, SongTypesEnum.ARTIST_2.name());
                args.putString("title", genresModels.get(position).getName());
                args.putInt(ARTIST_TYPE_ID, genresModels.get(position).getId());
                frag.setArguments(args);
                activityInteraction.replaceFragment(frag);
                break;
            case GENRES:
                args.putString(API_CONSTANT, SongTypesEnum.SONGS_LIST.name());
                args.putString("title", genresModels.get(position).getName());
                args.putInt(GENRE_ID, genresModels.get(position).getId());
                frag.setArguments(args);
                activityInteraction.replaceFragment(frag);
                break;
            case SONGS_LIST:
                // The bound check and the isLoadMore test make placeholder rows and out-of-range
                // positions do nothing.
                if (position < songsListModel.getSongsModels().size() && !songsListModel.getSongsModels().get(position).isLoadMore()) {
                    // In all-songs mode a type 0 item opens another all-songs list for its path;
                    // any other item falls to the song menu below.
                    if ((isAllSongs) && (songsListModel.getSongsModels().get(position).getType() == 0)) {
                        args.putBoolean(IS_ALL_SONGS, true);
                        if ((songsListModel.getSongsModels().get(position).getItemPath().length() != 0)
                                && !(songsListModel.getSongsModels().get(position).getItemPath().equalsIgnoreCase(null))
                                && !(songsListModel.getSongsModels().get(position).getItemPath().equalsIgnoreCase(""))) {
                            args.putString(ROOT_PATH, songsListModel.getSongsModels().get(position).getItemPath());
                        } else {
                            args.putString(ROOT_PATH, ROOT_FOLDER);
                        }
                        args.putString(API_CONSTANT, SongTypesEnum.SONGS_LIST.name());
                        args.putString("title", getString(R.string.all_songs));
                        frag.setArguments(args);
                        activityInteraction.replaceFragment(frag);
                    } else {
                        // In stand-alone mode tapping a song row does nothing.
                        if (activityInteraction.getAction().equals("action_stand_alone_mode"))
                            return;
                        ImageButton button = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
                        // Clicking the row's own menu button lets a tap anywhere on the row open
                        // the same menu.
                        button.performClick();
                    }
                }
                break;
        }
    }

    /**
     * Marks a request as pending and sends it without a progress message. The handler is bound to
     * the current type and always appends, because category results are only ever added to.
     */
    private void executeAPI(String string, int singerType, int page, int count) {
        isLoading = true;
        AbstractApiModel model = (AbstractApiModel) ApiModelForRequest.getInstance().getListApiCallModel(mActivity, string, singerType, page, count);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(mActivity, model, new AllSongsAsyncTaskResultHandler(mSongTypeEnum, true));
        apiCallAsyncTask.setProgressBarMessage(null).executeTask();
    }

    /**
     * isLoadMore travels to the handler: true from loadMoreData appends the page, false from
     * SongListChangedReceiver replaces the list.
     */
    private void executeAPI(int artistId, int languageId, int songTypeId, int page, int count, boolean isLoadMore) {
        isLoading = true;
        AbstractApiModel model = (AbstractApiModel) ApiModelForRequest.getInstance().getSongListApiCallModel(mActivity, artistId, languageId, songTypeId, page, count);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(mActivity, model, new AllSongsAsyncTaskResultHandler(mSongTypeEnum, isLoadMore));
        apiCallAsyncTask.setProgressBarMessage(null).executeTask();
    }


    /**
     * Holds the type and append flag fixed when the request was sent, and applies the response to
     * the model for that type.
     */
    private class AllSongsAsyncTaskResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        private SongTypesEnum apiConstant;
        private boolean isLoadMore;

        public AllSongsAsyncTaskResultHandler(SongTypesEnum apiConstant, boolean isLoadMore) {
            this.apiConstant = apiConstant;
            this.isLoadMore = isLoadMore;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Cleared before the status check, so after a non-200 response the next scroll can try
            // again; such a response leaves the lists and error view as they were.
            isLoading = false;
            boolean isModelEmpty = false;
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                switch (apiConstant) {
                    case FREQUENTLY_PLAYED:
                    case RECENTLY_IMPORTED:
                    case SONGS_LIST:
                        ArrayList<SongsModel> mSongsModel = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<SongsModel>>() {
                        }.getType());
                        // mReceivedSongCount adds the raw number of songs returned before YouTube entries
                        // are filtered out. loadMoreData relies on this to work out the next page,
                        // so the order of these two lines matters.
                        mReceivedSongCount = (isLoadMore ? mReceivedSongCount : 0) + mSongsModel.size();
                        mSongsModel = activityInteraction.removeYouTubeSongs(mSongsModel);
                        SongsListModel mSongsListModel = new SongsListModel();
                        mSongsListModel.setSongsModels(mSongsModel);
                        if (mSongsListModel != null) {
                            // The first result creates the adapter through showSongsList; later
                            // ones reuse songsListModel, clearing it first when this is not a
                            // load-more.
                            if (mLvAllSongs.getAdapter() == null) {
                                songsListModel = mSongsListModel;
                                showSongsList();
                            } else {
                                if (!isLoadMore)
                                    songsListModel.getSongsModels().clear();
                                songsListModel.getSongsModels().addAll(mSongsListModel.getSongsModels());
                                songsListModel.setTotal(mSongsListModel.getTotal());
                            }
                        }
                        songsModelSongListAdapter.notifyDataSetChanged();
                        // For song lists the test covers the whole list after merging, not just
                        // this page.
                        isModelEmpty = songsListModel.getSongsModels().isEmpty();
                        break;
                    case LANGUAGES:
                    case ARTIST:
                    case ARTIST_2:
                        // The first result creates the model and adapter; every later page is
                        // appended, since these types have no replace path.
                        if (mLvAllSongs.getAdapter() == null) {
                            folderParsingModel = new FolderParsingModel();
                            artistTypeListAdapter = new ArtistTypeListAdapter(mActivity, folderParsingModel);
                            mLvAllSongs.setAdapter(artistTypeListAdapter);
                        }
                        ArrayList<ArtistParseModel> artistParseModels = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<ArtistParseModel>>() {
                        }.getType());
                        folderParsingModel.getArtistParseModels().addAll(artistParseModels);
                        artistTypeListAdapter.notifyDataSetChanged();
                        isModelEmpty = folderParsingModel.getArtistParseModels().isEmpty();
                        break;
                    case ARTIST_TYPE:
                    case GENRES:
                        // Same pattern as above, but ARTIST_TYPE and GENRES share genresModels and
                        // genresAdapter.
                        if (mLvAllSongs.getAdapter() == null) {
                            genresModels = new ArrayList<>();
                            genresAdapter = new GenresAdapter(mActivity, genresModels);
                            mLvAllSongs.setAdapter(genresAdapter);
                        }
                        ArrayList<GenresModel> genresModel = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<GenresModel>>() {
                        }.getType());
                        genresModels.addAll(genresModel);
                        genresAdapter.notifyDataSetChanged();
                        isModelEmpty = genresModels.isEmpty();
                        break;
                }
                // Song-list types have no message here, so when empty the error view shows with
                // whatever text it already holds.
                String errorMsg = null;
                if (isModelEmpty) {
                    switch (apiConstant) {
                        case LANGUAGES:
                            errorMsg = getString(R.string.str_error_language);
                            break;
                        case ARTIST:
                            errorMsg = getString(R.string.str_error_artist);
                            break;
                        case ARTIST_2:
                            errorMsg = getString(R.string.str_error_no_artist);
                            break;
                        case ARTIST_TYPE:
                            errorMsg = getString(R.string.str_error_artist_type);
                            break;
                        case GENRES:
                            errorMsg = getString(R.string.str_error_genre);
                            break;
                    }
                }
                TextView errorText = (TextView) mView.findViewById(R.id.txt_error_message);
                if (errorMsg != null)
                    errorText.setText(errorMsg);
                // Hidden again whenever data exists, so a message from an earlier empty response
                // disappears once rows arrive.
                errorText.setVisibility(isModelEmpty ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onApiCancelled() {
        }
    }

    private class ListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // When the last visible row reaches the count, the footer at the end of the list is
            // showing.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            if ((lastInScreen == totalItemCount) && !(isLoading)) {
                // Example: 20 songs plus 1 footer report 21, which becomes 20 and leads to page 2.
                // A count not above the footer count, such as 0, passes unchanged.
                totalItemCount = (totalItemCount > mLvAllSongs.getFooterViewsCount()) ? (totalItemCount - mLvAllSongs.getFooterViewsCount()) : totalItemCount;
                loadMoreData(totalItemCount);
            }
        }
    }

    /**
     * Registered only for SONGS_LIST screens. It reloads page 1 with isLoadMore false, so the
     * handler clears the list and restarts mReceivedSongCount from the new page's size.
     */
    private class SongListChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            executeAPI(getArguments().getInt(ARTIST_ID), getArguments().getInt(LANGUAGE_ID), getArguments().getInt(GENRE_ID), 1, ITEMS_PER_PAGE, false);
        }
    }

    private void showSongsList() {
        // Karaoke room mode gets SongListAdapter; any other action gets the stand-alone adapter,
        // which also receives the downloaded ID list.
        if (activityInteraction.getAction().equals("action_karaoke_room_mode"))
            songsModelSongListAdapter = new SongListAdapter(activityInteraction, songsListModel);
        else {
            songsModelSongListAdapter = new StandAloneAllSongListAdapter(activityInteraction, songsListModel, mDownloadedSongList);
        }
        mLvAllSongs.setAdapter(songsModelSongListAdapter);
    }

    /**
     * Reloads the downloaded song IDs from the local database into the list the adapter holds. The
     * database is closed in finally even if the query throws, in which case the previous list is
     * kept.
     */
    public void getDownloadSongList() {
        // The shared helper opens the database here and closeDatabase in finally releases it on
        // every path.
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            OceanKTVDao oceanKTVDao = new OceanKTVDao(db);
            ArrayList<Integer> ids = oceanKTVDao.getDownloadSongList();
            if (mDownloadedSongList == null) {
                mDownloadedSongList = ids;
            } else {
                mDownloadedSongList.clear();
                mDownloadedSongList.addAll(ids);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    /**
     * Each constant carries the API path segment for its list request. ARTIST and ARTIST_2 share a
     * path but differ in the singer type filter, navigation and empty-list message.
     */
    public enum SongTypesEnum {
        DEFAULT("default"), ARTIST("singers/"), ARTIST_2("singers/"), SONGS_LIST("songs/"), LANGUAGES("langtypes/"), RECENTLY_IMPORTED("songs/added_recently"),
        FREQUENTLY_PLAYED("songs/most_commonly"), GENRES("songtypes/"), ARTIST_TYPE("singertypes/");
        private String api;

        SongTypesEnum(String api) {
            this.api = api;
        }

        /**
         * Private, but reachable from the enclosing fragment, which passes it to executeAPI in
         * loadMoreData.
         */
        private String getValue() {
            return api;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void registerReceiver() {
        // Both receivers are registered on the activity and must be paired with unregisterReceiver
        // in onPause.
        mActivity.registerReceiver(mDownloadingProgressReceiver, new IntentFilter("com.oceantktv.download.ADD_SONG_ID"));
        mActivity.registerReceiver(mDownloadingStopReceiver, new IntentFilter("com.oceantktv.download.SONG_DOWNLOAD_COMPLETE"));
    }

    private void unregisterReceiver() {
        mActivity.unregisterReceiver(mDownloadingProgressReceiver);
        mActivity.unregisterReceiver(mDownloadingStopReceiver);
    }

    /**
     * Handles the broadcast sent when a download finishes or fails. A missing "message" extra
     * gives -1, which falls to default. Every code except SUCCESS shows an alert, including unmapped
     * ones, where the dialog text stays null.
     */
    public void showDownloadStatus(Intent intent) {
        int statusCode = 0;
        int songId = intent.getIntExtra("songID", 0);
        statusCode = intent.getIntExtra("message", -1);
        SongsModel tempSongsModel = null;
        if (songsListModel != null) {
            for (SongsModel songsModel : songsListModel.getSongsModels()) {
                // Only songs in the currently loaded list can be found; the status alert still
                // follows when none matches.
                if (songsModel.getId() == songId) {
                    tempSongsModel = songsModel;
                    break;
                }
            }
        }
        int status = statusCode;
        String dialogString = null;
        switch (status) {
            case DownloadingService.SUCCESS:
                // A success for a song not in this list changes no row but still refreshes the
                // adapter below.
                if(tempSongsModel != null)
                    tempSongsModel.setCompleted(true);
                break;
            case DownloadingService.CANCELLED:
            case DownloadingService.FAILED_SERVER_ISSUE:
            case DownloadingService.FAILED_EXCEPTION:
                dialogString = getString(R.string.download_interrupted);
                break;
            case DownloadingService.STOPPED_INSUFFICIENT_STORAGE:
                dialogString = getString(R.string.str_insufficient_storage);
                break;
            case DownloadingService.FAILED_UNSUPPORTED:
                dialogString = getString(R.string.str_unsupported);
                break;
            default:
                break;
        }
        // Any code other than SUCCESS reaches this alert, including ones the switch does not map.
        if (statusCode != DownloadingService.SUCCESS) {
            AlertMessage.showAlert(getActivity(), getString(R.string.error), dialogString, false);
        }
        // Null on category screens, where there are no song rows to refresh.
        if (songsModelSongListAdapter != null) {
            songsModelSongListAdapter.notifyDataSetChanged();
        }
    }
}
