/*
 * Shows one kind of search result (songs, artists, playlists, or the songs of one artist) in a
 * ListView that loads further pages as the user scrolls. The kind is fixed by the arguments that
 * the factory methods set and that onCreate reads. refreshList builds the adapter once and then
 * starts the matching network request. SearchResultHandler parses the JSON reply with Gson,
 * appends it to the model list the adapter was given and notifies the adapter. The isLoading flag
 * is set before a request and cleared on every result or cancel, which stops scroll events from
 * starting overlapping loads. Tapping an artist opens a nested instance of this fragment for that
 * artist's songs, and in SONGS mode a broadcast receiver, active between onResume and onPause,
 * marks listed songs as downloaded or shows an error.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.mobile.oceanktv.Adapters.ArtistTypeListAdapter;
import com.zendavel.mobile.oceanktv.Adapters.SongListAdapter;
import com.zendavel.mobile.oceanktv.Adapters.StandAloneAllSongListAdapter;
import com.zendavel.mobile.oceanktv.Adapters.YoutubePlaylistAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.ArtistParseModel;
import com.zendavel.mobile.oceanktv.models.FolderParsingModel;
import com.zendavel.mobile.oceanktv.models.SongsListModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.models.YouTubePlaylistModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

public class SearchFragment extends AbstractFragment {
    /**
     * onCreate appends the search type to this tag, e.g.
     * "com.zendavel.mobile.oceanktv.fragments.SearchFragment-SONGS".
     */
    private String TAG = SearchFragment.class.getCanonicalName();
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_API_CONSTANT = "api_constant";
    private static final String ARG_ARTIST_ID = "artist_id";
    private static final String ARG_QUERY = "query";

    private ListView mSearchList;
    private View mView;
    private ArrayList<ArtistParseModel> mArtistParseModels = new ArrayList<>();
    private SearchTypesEnum mSearchTypesEnum;
    /**
     * Number of songs received since the last page-1 refresh, counted before YouTube songs are
     * filtered out; in stand-alone mode the scroll listener uses it as the next offset.
     */
    private int mReceivedSongCount;
    ArrayList<YouTubePlaylistModel> mYouTubePlaylistModels = new ArrayList<>();
    BaseAdapter adapter;
    private boolean isLoading = false;
    /**
     * Song results for both SONGS and ARTISTS_SONGS; refreshList and the result handler clear and
     * append to its list in place instead of replacing the field.
     */
    SongsListModel mSongsListModel = new SongsListModel();
    /**
     * Null until getDownloadSongList first runs; later calls refill the same list object.
     */
    private ArrayList<Integer> mDownloadedSongList;

    private final BroadcastReceiver mDownloadingStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            showDownloadStatus(intent);
        }
    };

    /**
     * API_TYPE 1 maps to SONGS, 2 to ARTISTS and any other value to PLAYLISTS, e.g. 3 gives
     * PLAYLISTS; refreshList takes its query from activityInteraction rather than from the stored
     * ARG_QUERY.
     */
    public static SearchFragment newInstance(String query, int API_TYPE) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, API_TYPE);
        args.putString(ARG_QUERY, query);
        String name;
        if(API_TYPE == 1)
            name = SearchTypesEnum.SONGS.name();
        else if (API_TYPE == 2) {
            name = SearchTypesEnum.ARTISTS.name();
        }
        else {
            name = SearchTypesEnum.PLAYLISTS.name();
        }
        args.putString(ARG_API_CONSTANT, name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the nested artist-songs view; name must be the exact name of a SearchTypesEnum
     * constant, because onCreate passes it to valueOf.
     */
    public static SearchFragment newInstance(int id, String name) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_API_CONSTANT, name);
        args.putInt(ARG_ARTIST_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            // valueOf throws IllegalArgumentException for any string that is not a constant name.
            mSearchTypesEnum = SearchTypesEnum.valueOf(getArguments().getString(ARG_API_CONSTANT));
            TAG = TAG + "-" + mSearchTypesEnum;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning the cached view keeps the list, its adapter and loaded rows as they were, and
        // initUI does not run a second time on the same views.
        if(mView != null)
            return mView;

        mView = inflater.inflate(R.layout.fragment_search, container, false);

        initUI();

        return mView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registration and unregistration in onPause use the same condition, so every register is
        // paired with one unregister.
        if(mSearchTypesEnum == SearchTypesEnum.SONGS)
            activityInteraction.getActivity().registerReceiver(mDownloadingStopReceiver, new IntentFilter("com.oceantktv.download.SONG_DOWNLOAD_COMPLETE"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mSearchTypesEnum == SearchTypesEnum.SONGS)
            activityInteraction.getActivity().unregisterReceiver(mDownloadingStopReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Page 1 starts a fresh search by resetting the count and clearing all three result lists; any
     * higher page appends to what is already loaded.
     */
    public void refreshList(int page)
    {
        if(page ==1){
            mReceivedSongCount = 0;
            mSongsListModel.getSongsModels().clear();
            mFolderParsingModel.getArtistParseModels().clear();
            mYouTubePlaylistModels.clear();
        }
        // Runs before the adapter is built, so on the first call the stand-alone adapter receives
        // a non-null downloaded-ID list.
        if(activityInteraction.getAction().equals("action_search_stand_alone")){
            getDownloadSongList();
        }
        // Set before the request so scroll events cannot start a second load; every response
        // clears it again.
        isLoading = true;
        String query = activityInteraction.getQuery();
        // With no query the call clears isLoading and returns without building an adapter or
        // making a request; on page 1 the lists have already been emptied.
        if(TextUtils.isEmpty(query)){
            isLoading = false;
            return;
        }

        // The adapter is chosen once by search type and action; later calls reuse it, and only the
        // request is repeated.
        if(adapter == null)
        {
            switch (mSearchTypesEnum)
            {
                case SONGS:
                    if(activityInteraction.getAction().equals("action_search_stand_alone")) {
                        adapter = new StandAloneAllSongListAdapter(activityInteraction, mSongsListModel,mDownloadedSongList);
                    }else {
                        adapter = new SongListAdapter(activityInteraction, mSongsListModel);
                    }
                    break;
                case ARTISTS_SONGS:
                    if(activityInteraction.getAction().equals("action_search_stand_alone")) {
                        adapter = new StandAloneAllSongListAdapter(activityInteraction, mSongsListModel,mDownloadedSongList);
                    }else {
                        adapter = new SongListAdapter(activityInteraction, mSongsListModel);
                    }
                    break;
                case ARTISTS:
                    adapter = new ArtistTypeListAdapter(activityInteraction.getActivity(), mFolderParsingModel);
                    break;
                case PLAYLISTS:
                    adapter = new YoutubePlaylistAdapter(activityInteraction, mYouTubePlaylistModels);
                    break;
            }
            mSearchList.setAdapter(adapter);
        }

        switch (mSearchTypesEnum)
        {
            case SONGS:
                executeSearchAPI(query, page);
                break;
            case ARTISTS_SONGS:
                executeArtistSongsAPI(getArguments().getInt(ARG_ARTIST_ID), page);
                break;
            case ARTISTS:
                // Closes any open artist-songs child before the artist list is searched again.
                if(getChildFragmentManager().getBackStackEntryCount() > 0)
                    getChildFragmentManager().popBackStack();
                executeArtistAPI(query, page);
                break;
            case PLAYLISTS:
                // Playlist search has no page argument and returns the same results each time, so
                // only page 1 fetches them.
                if(page == 1)
                    executePlaylistAPI(query);
                else
                    isLoading = false;
                break;
        }
    }

    private void initUI()
    {
        mSearchList = (ListView)mView.findViewById(R.id.listview_searchlist);
        mSearchList.setOnItemClickListener(new SearchListOnItemClick(mSearchTypesEnum));
        mSearchList.setOnScrollListener(new ListScrollListener(getActivity()));
    }

    /**
     * Receives page numbers from LoadMoreListener and ignores them while a request is still in
     * flight.
     */
    private  class ListScrollListener extends LoadMoreListener {
        public ListScrollListener(Context context) {
            super(context);
        }

        @Override
        public void loadMoreData(int pageNo) {
            if (!isLoading) {
                // Default offset from the page number, e.g. page 3 gives 40.
                int itemOffset = (pageNo-1)*20;

                // In stand-alone mode the offset comes from mReceivedSongCount, the raw count received
                // before YouTube songs are filtered out, so the next page follows the server's
                // position, e.g. 45 received gives page 45/20+1 = 3.
                if(activityInteraction.getAction().equals("action_search_stand_alone") && mReceivedSongCount >0){
                    itemOffset = mReceivedSongCount;
                }

                // Turns the offset back into a page; on the default path this returns the same
                // page, e.g. 40/20+1 = 3.
                pageNo = (itemOffset / 20) + 1;

                refreshList(pageNo);
            }
        }
    }

    /**
     * Only the ARTISTS type reacts to taps; the type is captured when the listener is created in
     * initUI.
     */
    private class SearchListOnItemClick implements  AdapterView.OnItemClickListener {
        private SearchTypesEnum searchTypesEnum;
        public SearchListOnItemClick(SearchTypesEnum mSearchTypesEnum) {
            searchTypesEnum = mSearchTypesEnum;
        }
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            switch (searchTypesEnum)
            {
                case ARTISTS:
                    // position indexes the same artist list that the ArtistTypeListAdapter was
                    // given.
                    int artistID = mFolderParsingModel.getArtistParseModels().get(position).getId();

                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    // The child is added to the back stack, so onBackPressed can pop it and return
                    // to the artist list.
                    fragmentTransaction.replace(R.id.framelayout, SearchFragment.newInstance(artistID, SearchTypesEnum.ARTISTS_SONGS.name()), SearchTypesEnum.ARTISTS_SONGS.name());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
            }

        }
    }

    /**
     * This method and the three below it follow one pattern: build the request model, wrap it in
     * an ApiCallAsyncTask with a new SearchResultHandler for the current type, and run it; the
     * paged ones ask for 20 items per page.
     */
    private void executeSearchAPI(String keywords, int page)
    {
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getSearchListApiCallModel(activityInteraction.getActivity(), keywords, page, 20);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activityInteraction.getActivity(), apiModel, new SearchResultHandler(mSearchTypesEnum));
        apiCallAsyncTask.setProgressBarMessage(null);
        apiCallAsyncTask.executeTask();
    }

    private void executeArtistAPI(String keywords, int page)
    {
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getArtistApiCallModel(activityInteraction.getActivity(), keywords, page, 20);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activityInteraction.getActivity(), apiModel, new SearchResultHandler(mSearchTypesEnum));
        apiCallAsyncTask.setProgressBarMessage(null);
        apiCallAsyncTask.executeTask();
    }

    private void executeArtistSongsAPI(int id, int page)
    {
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getSongListApiCallModel(activityInteraction.getActivity(), id, 0, 0, page, 20);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activityInteraction.getActivity(), apiModel, new SearchResultHandler(mSearchTypesEnum));
        apiCallAsyncTask.setProgressBarMessage(null);
        apiCallAsyncTask.executeTask();
    }

    private void executePlaylistAPI(String keywords)
    {
        // Takes only the keywords, with no page or size, which is why refreshList calls this for
        // page 1 alone.
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getPlaylistApiCallModel(activityInteraction.getActivity(), keywords);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activityInteraction.getActivity(), apiModel, new SearchResultHandler(mSearchTypesEnum));
        apiCallAsyncTask.setProgressBarMessage(null);
        apiCallAsyncTask.executeTask();
    }

    /**
     * Holds the search type it was created with, which decides which list a reply is parsed into.
     */
    private class SearchResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate
    {
        private SearchTypesEnum searchTypesEnum;
        public SearchResultHandler(SearchTypesEnum mSearchTypesEnum) {
            searchTypesEnum = mSearchTypesEnum;
        }
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {

            // Every response clears isLoading, whatever its status, so a later scroll can request
            // again.
            isLoading = false;
            // Any status other than 200 adds nothing and does not notify the adapter, so the list
            // stays as it was.
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();

                switch (searchTypesEnum)
                {
                    case SONGS:
                    case ARTISTS_SONGS:

                        ArrayList<SongsModel> mSongsModel = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<SongsModel>>(){}.getType());
                        // The count includes YouTube songs; e.g. 20 received with 3 YouTube songs
                        // adds 20 here but appends only 17 below.
                        mReceivedSongCount+=mSongsModel.size();

                        mSongsModel = activityInteraction.removeYouTubeSongs(mSongsModel);
                        mSongsListModel.getSongsModels().addAll(mSongsModel);
                        // The empty message is based on the accumulated list after filtering, so a
                        // first page made up only of YouTube songs shows it.
                        mView.findViewById(R.id.txt_error_message).setVisibility(mSongsListModel.getSongsModels().size() <=0 ? View.VISIBLE : View.GONE);

                        break;
                    case ARTISTS:

                        ArrayList<ArtistParseModel> artistParseModels = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<ArtistParseModel>>(){}.getType());
                        mFolderParsingModel.getArtistParseModels().addAll(artistParseModels);
                        mView.findViewById(R.id.txt_error_message).setVisibility(mFolderParsingModel.getArtistParseModels().size() <=0 ? View.VISIBLE : View.GONE);
                        break;
                    case PLAYLISTS:

                        ArrayList<YouTubePlaylistModel> youTubePlaylistModels = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<YouTubePlaylistModel>>(){}.getType());
                        mYouTubePlaylistModels.addAll(youTubePlaylistModels);
                        mView.findViewById(R.id.txt_error_message).setVisibility(mYouTubePlaylistModels.size() <=0 ? View.VISIBLE : View.GONE);
                        break;
                }

                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onApiCancelled() {
            isLoading = false;
        }
    }


    /**
     * Reads the song ID (0 if absent) and status (-1 if absent) from the broadcast and finds the
     * first listed song with that ID. SUCCESS marks that song completed, while every other status,
     * including ones not listed in the switch, shows an error alert. For unlisted statuses the
     * alert message stays null.
     */
    public void showDownloadStatus(Intent res) {
        SongsModel tempSongsModel = null;
        String message = null;
        int status = 0;
        int mSongId = res.getIntExtra("songID",0);
        status = res.getIntExtra("message", -1);
        if (mSongsListModel != null && mSongsListModel.getSongsModels() != null) {
            for (SongsModel songs : mSongsListModel.getSongsModels()){
                if (songs.getId() == mSongId){
                    tempSongsModel = songs;
                    break;
                }
            }
        }
        // status codes sent with the download-complete broadcast
        switch (status) {
            case DownloadingService.SUCCESS:
                if (tempSongsModel != null){
                    tempSongsModel.setCompleted(true);
                }

                break;
            case DownloadingService.CANCELLED:
                message = getString(R.string.download_interrupted);
                break;
            case DownloadingService.STOPPED_INSUFFICIENT_STORAGE:
                message = getString(R.string.str_insufficient_storage);
                break;
            case DownloadingService.FAILED_SERVER_ISSUE:
                message = getString(R.string.download_interrupted);
                break;
            case DownloadingService.FAILED_EXCEPTION:
                message = getString(R.string.download_interrupted);
                break;
        }


        if(status!=DownloadingService.SUCCESS)
            AlertMessage.showAlert(getActivity(), getString(R.string.error), message, false);
        // The adapter is null until refreshList has run with a non-empty query.
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * For ARTISTS, back pops the nested artist-songs child; the other types do nothing here.
     */
    @Override
    public void onBackPressed() {
        switch (mSearchTypesEnum)
        {
            case ARTISTS:
                getChildFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Each constant stores an API path string, read only through the private getValue.
     */
    public enum SearchTypesEnum
    {
        SONGS ("default"), ARTISTS("singers/"), PLAYLISTS("songs/most_commonly"), ARTISTS_SONGS("songs/");

        private String api;

        SearchTypesEnum(String api) {
            this.api = api;
        }

        private String getValue() {
            return api;
        }
    }

    public interface OnFragmentInteractionListener
    {
        String getQuery();

    }

    /**
     * Artist results; field initializers run before the constructor, so this is ready even though
     * it is declared last.
     */
    private FolderParsingModel mFolderParsingModel = new FolderParsingModel();

    /**
     * Reloads downloaded song IDs from the database. After the first call it refills the existing
     * list rather than swapping it. An exception is printed and leaves the list unchanged, and the
     * database is closed in finally either way.
     */
    public void getDownloadSongList(){
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            OceanKTVDao dao = new OceanKTVDao(db);
           ArrayList<Integer> ids = dao.getDownloadSongList();
           if (mDownloadedSongList == null) {
               mDownloadedSongList = ids;
           } else {
               mDownloadedSongList.clear();
               mDownloadedSongList.addAll(ids);
           }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }
}
