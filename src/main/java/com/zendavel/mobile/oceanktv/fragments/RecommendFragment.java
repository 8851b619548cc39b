/*
 * Shows recommendations in one list, in one of two modes chosen by the "actions" argument: a list
 * of recommendation groups, or the songs in one group. Pages are requested only through scrolling
 * (LoadMoreListener) and the refresh handler, and the isLoading flag keeps one scroll-driven
 * request in flight: it is set before the call and cleared by either result handler. Group
 * responses are parsed with Gson into playlist models behind a RecommendAdapter. Tapping a
 * non-empty group opens a new instance of this fragment in songs mode, with the group's id and
 * name as arguments. The instance is retained, and its view is reused when the activity is
 * recreated.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.Adapters.RecommendAdapter;
import com.zendavel.mobile.oceanktv.Adapters.SongListAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.models.PlaylistsListModel;
import com.zendavel.mobile.oceanktv.models.PlaylistsModel;
import com.zendavel.mobile.oceanktv.models.SongsListModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

public class RecommendFragment extends AbstractFragment {
    /**
     * Argument value for songs mode, where the list shows the songs of one group, paged through
     * the recommend-songs request; any other "actions" value, such as ACTION_RECOMMEND, gives
     * groups mode.
     */
    private static final int ACTION_RECOMMEND_SONGS = 1;
    public static final int ACTION_RECOMMEND = 2;
    /**
     * Argument key for the group id that songs mode sends with its request; ItemClickListener
     * fills it from the tapped group.
     */
    private static final String ID = "id";
    private static final String TAG = "RecommendFragment";

    private ListView listViewPlayList;
    private SongsListModel songsListModel;
    private PlaylistsListModel mPlaylistsListModel;
    private RecommendAdapter recommendAdapter;
    private SongListAdapter songsModelSongListAdapter;
    /**
     * True while a page request is in flight; set in loadMoreData and cleared by both result
     * handlers on result or cancel, so repeated scroll callbacks cannot stack requests.
     */
    private boolean isLoading;
    private Activity mActivity;

    AlertDialog.Builder builder1;

    /**
     * Once an ACTION_REFRESH_SONGS message is posted, it reloads page 1 of the groups every
     * DELAY_MILLIS milliseconds until onPause removes the message.
     */
    private ExecutionHandler mSongsRefreshHandler = new ExecutionHandler();
    public static final int DELAY_MILLIS = 2000;

    private View mView;
    protected static final String ACTION = "actions";
    /**
     * Parallel arrays handed together to SongListAdapter.setMenuRes: each menu id sits at the same
     * index as its label string.
     */
    private int[] menuIds = {R.id.menu_add_song, R.id.menu_add_play_next_song,R.id.menu_add_to_favorite, R.id.menu_add_to_playlist};
    private int[] menus = {R.string.request_song, R.string.insert_song,R.string.add_to_favorites, R.string.str_add_to_playlist};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps mView, the models and the adapters across activity
        // recreation, which is what lets onCreateView hand back the existing view.
        setRetainInstance(true);
        mActivity = getActivity();
        activityInteraction.retrieveActionBar().setDisplayHomeAsUpEnabled(false);
        activityInteraction.retrieveActionBar().setDisplayShowHomeEnabled(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A retained view is returned as is, so initUI and the list setup run once per instance
        // and the pages already loaded stay shown.
        if (mView != null) {
            return mView;
        } else {
            mView = inflater.inflate(R.layout.favorites_fragment_layout, container, false);
            initUI();
            return mView;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    private void initUI() {
        listViewPlayList = (ListView) mView.findViewById(R.id.listview_playlist);
        // Scrolling toward the end calls loadMoreData with the next page number; apart from the
        // refresh handler, this is the only path that requests data.
        listViewPlayList.setOnScrollListener(new ListScrollListener(mActivity));
        builder1 = new AlertDialog.Builder(mActivity);
        setListener();
    }

    private void setListener() {

        // getArguments must be non-null here; a missing "actions" key reads as 0 and so falls to
        // groups mode.
        int action = getArguments().getInt(ACTION);
        switch (action) {

            // Songs mode wires its adapter at once around an empty SongsListModel, so each result
            // only has to append; groups mode creates its adapter on the first response.
            case ACTION_RECOMMEND_SONGS:
                listViewPlayList.setBackgroundColor(getResources().getColor(android.R.color.white));
                songsListModel = new SongsListModel();
                songsModelSongListAdapter = new SongListAdapter(activityInteraction, songsListModel);
                songsModelSongListAdapter.setMenuRes(menuIds, menus);
                listViewPlayList.setAdapter(songsModelSongListAdapter);
                break;
            default:
                // Only groups mode reacts to taps; songs mode sets no click listener here.
                listViewPlayList.setOnItemClickListener(new ItemClickListener());
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshed because onActivityCreated runs again with the new activity after recreation,
        // while onCreate of a retained fragment does not.
        mActivity = getActivity();
        setTitle();

    }

    /**
     * Requests one page of recommendation groups with a progress message; the page number goes to
     * the result handler so that a page 1 response replaces the list rather than extending it.
     */
    private void executeAPI(String msg, int page) {
        AbstractApiModel playlistModel = ApiModelForRequest.getInstance().getRecommendApiCallModel(mActivity, page);
        new ApiCallAsyncTask(mActivity, playlistModel, new GetRecommendAsyncTaskHandler(page)).setProgressBarMessage(msg).executeTask();
    }

    /**
     * Requests one page of songs in the group named by the ID argument, 20 per page, with no
     * progress message; AllSongsAsyncTaskResultHandler appends the results.
     */
    private void executeAPI(int page) {
        int recommendId = getArguments().getInt(ID);
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getRecommendSongsApiCallModel(mActivity, recommendId, page, 20);
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(mActivity, apiModel, new AllSongsAsyncTaskResultHandler());
        asyncTask.setProgressBarMessage(null);
        asyncTask.executeTask();
    }

    private void setTitle() {
        String title = getString(R.string.recommend);
        // A non-empty "title" argument, set from the group name when a group is opened, replaces
        // the default recommend title.
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString("title")))
                title = getArguments().getString("title");
        }
        activityInteraction.setActionBarTitle(title);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending refresh so that the repeating reload stops while the fragment is
        // paused.
        mSongsRefreshHandler.removeMessages(mSongsRefreshHandler.ACTION_REFRESH_SONGS);
    }

    /**
     * List Scroll Listener Class
     */
    private class ListScrollListener extends LoadMoreListener {

        public ListScrollListener(Context context) {
            super(context);
        }

        @Override
        public void loadMoreData(int pageNo) {
            // Scroll callbacks are ignored while a request is outstanding; the flag is set before
            // the call, so a second callback during executeAPI is also dropped.
            if (!isLoading) {
                isLoading = true;
                int action = getArguments().getInt(ACTION);
                switch (action) {
                    case ACTION_RECOMMEND_SONGS:
                        executeAPI(pageNo);
                        break;
                    default:
                        executeAPI(getString(R.string.loading), pageNo);
                        break;
                }
            }
        }
    }

    private class GetRecommendAsyncTaskHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        private final int mPage;

        private GetRecommendAsyncTaskHandler(int page) {
            mPage = page;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {

            // Cleared before the status check, so a failed page still lets the next scroll request
            // data.
            isLoading = false;

            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                // The response body is a JSON array of groups; a non-200 status leaves the list
                // untouched.
                ArrayList<PlaylistsModel> playlistsModels = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<PlaylistsModel>>() {
                }.getType());
                PlaylistsListModel playlistsListModel = new PlaylistsListModel();
                playlistsListModel.setPlaylistsModels(playlistsModels);

                if (playlistsListModel != null) {
                    // The first response creates the adapter around mPlaylistsListModel. Later
                    // responses update that list's contents in place, so the adapter keeps the
                    // same list object.
                    if (listViewPlayList.getAdapter() == null) {
                        mPlaylistsListModel = playlistsListModel;
                        recommendAdapter = new RecommendAdapter(mPlaylistsListModel, mActivity, PlayListFragment.selectedFolderList);
                        listViewPlayList.setAdapter(recommendAdapter);
                    } else {
                        // A page 1 response replaces the contents; any other page is appended to
                        // the groups already shown.
                        if (mPage == 1) {
                            mPlaylistsListModel.getPlaylistsModels().clear();
                        }
                        mPlaylistsListModel.getPlaylistsModels().addAll(playlistsListModel.getPlaylistsModels());
                        recommendAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onApiCancelled() {

            isLoading = false;
        }
    }

    private class ExecutionHandler extends Handler {

        public final int ACTION_REFRESH_SONGS = 10;
        private final String TAG = RecommendFragment.TAG + "-" + ExecutionHandler.class.getSimpleName();

        private ExecutionHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.debug(TAG, "Msg received : " + msg.what);
            switch (msg.what) {
                // Reloads page 1 without a progress message and then reposts itself, so once
                // started the reload repeats every DELAY_MILLIS until the message is removed.
                case ACTION_REFRESH_SONGS:
                    executeAPI(null, 1);
                    sendEmptyMessageDelayed(ACTION_REFRESH_SONGS, DELAY_MILLIS);
                    break;
            }


        }
    }

    private class AllSongsAsyncTaskResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {

            isLoading = false;
            if (apiResponseModel.getStatusCode() == 200) {

                Gson gson = new Gson();
                ArrayList<SongsModel> mSongsModel = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<SongsModel>>() {
                }.getType());
                // Each page is appended, in the order the responses arrive, to the same list the
                // adapter wraps.
                songsListModel.getSongsModels().addAll(mSongsModel);
                songsModelSongListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onApiCancelled() {
            isLoading = false;
        }
    }

    /**
     * Item Click Listener
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // position indexes mPlaylistsListModel directly, the list the adapter shows; a group
            // whose count is 0 gets an alert instead of opening.
            if (mPlaylistsListModel.getPlaylistsModels().get(position).getCount() != 0) {
                // Opens this same class in songs mode for the tapped group; the arguments carry
                // the mode, the group id for the songs request and the group name for setTitle.
                Fragment frag = new RecommendFragment();
                Bundle args = new Bundle();
                args.putInt(ACTION, ACTION_RECOMMEND_SONGS);
                args.putInt(ID, mPlaylistsListModel.getPlaylistsModels().get(position).getId());
                args.putString("title", mPlaylistsListModel.getPlaylistsModels().get(position).getName());
                frag.setArguments(args);

                activityInteraction.replaceFragment(frag);
            } else {

                AlertMessage.showAlert(mActivity, "", getString(R.string.str_playlist_empty), true);

            }


        }
    }
}
