/*
 * Shows either the user's playlists or the songs of one playlist, depending on the actions
 * argument read in setListener. In playlist mode the list is fetched at setup and again every two
 * seconds while the fragment is resumed, through a runnable that reposts itself. Tapping a
 * non-empty playlist records its id in the shared selectedFolderList and opens a new
 * PlayListFragment in song mode, passing that playlist's type, endpoint, id and name. In song
 * mode, pages of 20 songs are requested through ListScrollListener and appended to songsListModel,
 * and isLoading keeps those requests from overlapping. The add button asks for a name, creates the
 * playlist and reloads the playlist list on a 201 response.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.Adapters.PlayListAdapter;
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
import java.util.Arrays;
import java.util.List;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

import org.json.JSONException;

public class PlayListFragment extends AbstractFragment implements View.OnClickListener, AlertMessage.ResultSubmit {

    public static final String ID = "id";
    /**
     * ACTION value 1 shows one playlist's songs; value 2, or any other value including a missing
     * one (which getInt reads as 0), shows the playlists.
     */
    private static final int ACTION_PLAYLIST_SONGS = 1;
    protected static final int ACTION_PLAYLIST = 2;
    public static final String END_POINT = "endpoint";
    /**
     * Argument key for the playlist type; the value "CloudPlaylist" removes the last menu entry.
     */
    private static final String TYPE = "playlist_type";
    public static final String ACTION = "actions";

    private Activity mActivity;
    private View mView;
    private ListView listViewPlayList;
    private PlayListAdapter playListGridAdapter;
    private PlaylistsListModel mPlaylistsListModel;
    private SongsListModel songsListModel;
    private SongListAdapter songsModelSongListAdapter;
    private ImageButton ibtnAddPlaylist;
    AlertDialog.Builder builder1;
    public static final String TAG = "PlayListFragment";
    /**
     * This is a static reference to the latest instance. It is set in onCreate.
     */
    private static PlayListFragment mFragment;
    /**
     * Period of the refresh loop, in milliseconds.
     */
    public static final int DELAY_MILLIS = 2000;
    private Handler mSongsRefreshHandler;
    /**
     * Static, so it is shared by every instance and lives as long as the process; it holds each
     * playlist id opened from the list at most once and is passed to PlayListAdapter.
     */
    public static ArrayList<Integer> selectedFolderList = new ArrayList<>();

    /**
     * Called from onResume; onPause's cancelTimer removes what it posts.
     */
    public void startTimer() {
        // Each call makes a new Handler, and cancelTimer removes the runnable only from the latest
        // one, so two startTimer calls without a cancelTimer between them would leave two loops
        // running.
        mSongsRefreshHandler = new Handler();
        mSongsRefreshHandler.postDelayed(runnable, DELAY_MILLIS);
    }

    /**
     * Runs every DELAY_MILLIS: the finally block reposts even when executeAPI throws, because the
     * return in catch does not skip finally, so only cancelTimer ends the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.debug(TAG, "Handler Executed");
                // null can only match executeAPI(String), since an int cannot be null, so this
                // refetches the playlist list with no progress message.
                executeAPI(null);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                mSongsRefreshHandler.postDelayed(this, DELAY_MILLIS);
            }
        }
    };

    public void cancelTimer() {
        if (mSongsRefreshHandler != null) {
            // removes all pending callbacks from the refresh handler
            mSongsRefreshHandler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        // The instance is retained across configuration changes, so mView and the models are kept
        // too. mActivity is set here and refreshed in onActivityCreated.
        setRetainInstance(true);
        mActivity = getActivity();
        activityInteraction.retrieveActionBar().setDisplayHomeAsUpEnabled(false);
        activityInteraction.retrieveActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Parallel arrays: menuId[i] is labeled by menuTitle[i], and both go to
     * SongListAdapter.setMenuRes, so they must keep the same length and order.
     */
    private int[] menuId = {
            R.id.menu_add_song,
            R.id.menu_add_play_next_song,
            R.id.menu_add_to_favorite,
            R.id.menu_remove_from_playlist
    };

    private int[] menuTitle =
            {
                    R.string.request_song,
                    R.string.insert_song,
                    R.string.add_to_favorites,
                    R.string.str_remove_from_playlist
            };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view already built for this instance, so initUI and the first fetch in
        // setListener run once per instance.
        if (mView != null) {
            return mView;
        }

        mView = inflater.inflate(R.layout.playlist_fragment_layout, container, false);
        initUI();
        return mView;
    }

    private void initUI() {
        listViewPlayList = (ListView) mView.findViewById(R.id.listview_playlist);
        ibtnAddPlaylist = (ImageButton) mView.findViewById(R.id.ibtn_add_playlist);
        builder1 = new AlertDialog.Builder(mActivity);

        setListener();
    }

    private boolean isLoading = false;

    private void setListener() {
        ibtnAddPlaylist.setOnClickListener(this);
        // Needs non-null arguments; a missing ACTION reads as 0 and falls to the playlist branch.
        int actionType = getArguments().getInt(ACTION);
        switch (actionType) {
            case ACTION_PLAYLIST_SONGS:
                ibtnAddPlaylist.setVisibility(View.GONE);
                listViewPlayList.setBackgroundColor(getResources().getColor(android.R.color.white));
                // Song pages are requested only through this listener; nothing else calls
                // executeAPI(int).
                listViewPlayList.setOnScrollListener(new ListScrollListener(getActivity()));
                songsListModel = new SongsListModel();
                songsModelSongListAdapter = new SongListAdapter(activityInteraction, songsListModel);
                // cloud playlists do not offer the "remove from playlist" entry
                if (getArguments().getString(TYPE).equals("CloudPlaylist")) {
                    // Drops the last entry of both arrays, for example 4 entries become 3, so the
                    // labels still line up with their ids.
                    menuId = Arrays.copyOfRange(menuId, 0, menuId.length - 1);
                    menuTitle = Arrays.copyOfRange(menuTitle, 0, menuTitle.length - 1);
                }
                songsModelSongListAdapter.setMenuRes(menuId, menuTitle);
                songsModelSongListAdapter.setPlayListOperationalListener(new SongListAdapter.PlayListOperationListener() {
                    @Override
                    public void execute(int type, SongsModel songsModel) {
                        // Only REMOVE_PLAYLIST is handled, by removing the song from the list that
                        // backs the adapter.
                        if (type == SongListAdapter.PlayListOperationListener.REMOVE_PLAYLIST) {
                            songsListModel.getSongsModels().remove(songsModel);
                        }
                    }
                });
                listViewPlayList.setAdapter(songsModelSongListAdapter);
                break;
            case ACTION_PLAYLIST:
            default:
                listViewPlayList.setOnItemClickListener(new ItemClickListener());
                // The first playlist fetch shows the loading message; the fetches made by the
                // timer pass null instead.
                executeAPI(getString(R.string.loading));
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        setTitle();
    }

    private void executeAPI(String msg) {
        AbstractApiModel apiCallModel = ApiModelForRequest.getInstance().getPlayListApiCallModel(mActivity);
        new ApiCallAsyncTask(mActivity, apiCallModel, new GetPlaylistAsyncTaskHandler()).setProgressBarMessage(msg).executeTask();
    }

    private void executeAPI(int position) {
        isLoading = true;
        String endPoint = getArguments().getString(END_POINT);
        // position is the paging offset supplied by LoadMoreListener, and each page asks for 20
        // songs.
        AbstractApiModel apiCallModel = ApiModelForRequest.getInstance().getPlayListSongsApiCallModel(mActivity, endPoint, position, 20);
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(mActivity, apiCallModel, new AllSongsAsyncTaskResultHandler());
        asyncTask.setProgressBarMessage(null);
        asyncTask.executeTask();
    }

    private void executeAPIForAddPlaylist(String playlistName) {
        // If addPlaylist throws JSONException while building the request, no request is sent and
        // only the stack trace is printed.
        try {
            AbstractApiModel apiCallModel = ApiModelForRequest.getInstance().addPlaylist(mActivity, playlistName);
            new ApiCallAsyncTask(mActivity, apiCallModel, new GetAddFavoritesFolderAsyncTaskHandler()).executeTask();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setTitle() {
        String title = getString(R.string.youtube_search_playlist);
        // Falls back to youtube_search_playlist unless a non-empty "title" argument is given.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("title"))) {
            title = getArguments().getString("title");
        }
        activityInteraction.setActionBarTitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh loop runs only between onResume and onPause, in both modes.
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelTimer();
    }

    @Override
    public void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        switch (view.getId()) {
            case R.id.ibtn_add_playlist:
                // Opens a text input with an empty default; the result comes back through onSubmit
                // or onCancel.
                AlertMessage.inputMsg(mActivity, R.string.add_new_playlist, this, "");
                break;
        }
    }

    @Override
    public void onSubmit(String inputData) {
        // inputData is forwarded unchanged as the new playlist's name.
        executeAPIForAddPlaylist(inputData);
    }

    @Override
    public void onCancel() {
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // A playlist with a count of 0 shows a toast and is not opened.
            if (mPlaylistsListModel.getPlaylistsModels().get(position).getCount() != 0) {
                // Adds the id only once; for example, opening playlist 7 twice leaves [7]. The
                // size check changes nothing, because contains is false on an empty list.
                if (selectedFolderList.size() > 0) {
                    if (!selectedFolderList.contains(mPlaylistsListModel.getPlaylistsModels().get(position).getId())) {
                        selectedFolderList.add(mPlaylistsListModel.getPlaylistsModels().get(position).getId());
                    }
                } else {
                    selectedFolderList.add(mPlaylistsListModel.getPlaylistsModels().get(position).getId());
                }
                // A new instance for each tap, configured only through its arguments, which put it
                // in song mode for the tapped playlist.
                Fragment fragment = new PlayListFragment();
                Bundle args = new Bundle();
                args.putInt(ACTION, ACTION_PLAYLIST_SONGS);
                args.putString(TYPE, mPlaylistsListModel.getPlaylistsModels().get(position).getType());
                args.putString(END_POINT, mPlaylistsListModel.getPlaylistsModels().get(position).getEndPoint());
                args.putInt(ID, mPlaylistsListModel.getPlaylistsModels().get(position).getId());
                args.putString("title", mPlaylistsListModel.getPlaylistsModels().get(position).getName());
                fragment.setArguments(args);
                activityInteraction.replaceFragment(fragment, TAG);
            } else {
                activityInteraction.showToast(R.drawable.ic_notification_msg, null, getString(R.string.str_playlist_empty));
            }
        }
    }

    private class AllSongsAsyncTaskResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Every response clears isLoading, whatever its status, so a later scroll can request
            // again.
            isLoading = false;
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                ArrayList<SongsModel> mSongsModel = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<SongsModel>>() {
                }.getType());
                // Song pages are always appended.
                songsListModel.getSongsModels().addAll(mSongsModel);
                songsModelSongListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onApiCancelled() {
            isLoading = false;
        }
    }

    private class GetPlaylistAsyncTaskHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Responses other than 200 leave the shown playlists unchanged.
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                ArrayList<PlaylistsModel> playlistsModels = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<PlaylistsModel>>() {
                }.getType());

                PlaylistsListModel playlistsListModel = new PlaylistsListModel();
                playlistsListModel.setPlaylistsModels(playlistsModels);

                if (playlistsListModel != null) {
                    // The first successful response installs the parsed model and a new adapter;
                    // later responses copy into mPlaylistsListModel in place, so the adapter keeps
                    // the same model object.
                    if (listViewPlayList.getAdapter() == null) {
                        mPlaylistsListModel = playlistsListModel;
                        playListGridAdapter = new PlayListAdapter(mPlaylistsListModel, activityInteraction, selectedFolderList);
                        listViewPlayList.setAdapter(playListGridAdapter);
                    } else if (playListGridAdapter != null) {
                        mPlaylistsListModel.getPlaylistsModels().clear();
                        mPlaylistsListModel.getPlaylistsModels().addAll(playlistsListModel.getPlaylistsModels());
                        playListGridAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onApiCancelled() {
        }
    }

    private class GetAddFavoritesFolderAsyncTaskHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // 201 reloads the playlists with the loading message, 409 shows the name-conflict
            // toast, and any other status shows a generic failure toast.
            switch (apiResponseModel.getStatusCode()) {
                case 201:
                    executeAPI(getString(R.string.loading));
                    break;
                case 409:
                    activityInteraction.showToast(R.drawable.ic_notification_msg, null, getString(R.string.playlist_conflict));
                    break;
                default:
                    activityInteraction.showToast(R.drawable.ic_notification_msg, null, getString(R.string.demand_failed));
                    break;
            }
        }

        @Override
        public void onApiCancelled() {
        }
    }

    private class ListScrollListener extends LoadMoreListener {
        public ListScrollListener(Context context) {
            super(context);
        }

        @Override
        public void loadMoreData(int offset) {
            // Skips the request while another song page is pending; LoadMoreListener decides when
            // this is called and with which offset.
            if (!isLoading) {
                executeAPI(offset);
            }
        }
    }
}
