/*
 * Shows the favourite songs as a list that grows page by page. A scroll listener asks for the next
 * page, a request for 20 songs runs through ApiCallAsyncTask, and the result handler appends the
 * parsed songs to the model behind the adapter. The isLoading flag is shared by the listener and
 * the handler, and it lets only one page request run at a time. The instance is retained, and
 * onCreateView hands back the cached view, so the list, the adapter and the loaded songs survive
 * the activity being recreated.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.Adapters.SongListAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.models.SongsListModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.utils.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

/**
 * This {@code FavoritesFragment} class is to used to Display Favorite Songs List.
 */

public class FavoritesFragment extends AbstractFragment
{
    private static final String TAG = "FavoritesFragment";

    private ListView listViewPlayList;
    private Activity mActivity;
    private View mView;
    private SongsListModel songsListModel;
    private SongListAdapter songsModelSongListAdapter;
    private boolean isLoading = false;
    AlertDialog.Builder builder1;
    /**
     * Interval for the repeating handler task, in milliseconds; each run schedules the next one
     * this far ahead.
     */
    public static final int DELAY_MILLIS = 2000;
    private Handler mSongsRefreshHandler;





    /**
     * Creates a new Handler and schedules the first run of runnable. From then on runnable
     * schedules itself again every 2000 ms from its finally block.
     */
    public void startTimer() {
        mSongsRefreshHandler = new Handler();
        mSongsRefreshHandler.postDelayed(runnable, DELAY_MILLIS);
    }

    /**
     * Does nothing if startTimer has not run, because the handler is only created there.
     */
    public void cancelTimer() {
        if (mSongsRefreshHandler != null) {
            mSongsRefreshHandler.removeMessages(0);
        }
    }
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                Logger.debug(TAG,"Handler Executed");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Rescheduling sits in finally so that an exception in the body does not end the
                // repeating loop.
                mSongsRefreshHandler.postDelayed(this, DELAY_MILLIS);
            }
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mView, the adapter and the songs loaded so far when the
        // activity is recreated, which the cached-view path in onCreateView relies on.
        setRetainInstance(true);
        mActivity = getActivity();
        activityInteraction.retrieveActionBar().setDisplayHomeAsUpEnabled(false);
        activityInteraction.retrieveActionBar().setDisplayShowHomeEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view so initUI runs once per instance, keeping the adapter and the
        // pages already appended. mActivity is refreshed so a retained instance uses the current
        // activity.
        mActivity = getActivity();
        if(mView != null) {
            setTitle();
            return mView;
        } else {
            mView = inflater.inflate(R.layout.favorites_fragment_layout, container, false);
            initUI();
        }

        return mView;
    }

    private void initUI() {
        listViewPlayList = mView.findViewById(R.id.listview_playlist);
        builder1 = new AlertDialog.Builder(mActivity);
        setListener();
    }

    private void setListener() {
        setTitle();
        listViewPlayList.setBackgroundColor(getResources().getColor(android.R.color.white));
        listViewPlayList.setOnScrollListener(new ListScrollListener(getActivity()));
        // The model starts empty, and each page returned by the API is appended to its list, so
        // the adapter always shows every page loaded so far in request order.
        songsListModel = new SongsListModel();
        songsModelSongListAdapter = new SongListAdapter(activityInteraction, songsListModel);
        songsModelSongListAdapter.setPlayListOperationalListener(new SongListAdapter.PlayListOperationListener() {
            @Override
            public void execute(int operation, SongsModel songsModel) {
                // Operation code 0 means delete; the song is removed from the same list the
                // adapter reads. Any other code is ignored here.
                if (operation == 0) { //delete
                    songsListModel.getSongsModels().remove(songsModel);
                }
            }
        });
        listViewPlayList.setAdapter(songsModelSongListAdapter);
    }

    private void executeAPI(int page) {
        // Set before the request so the scroll listener starts no second page while one is in
        // flight. It is cleared when a result arrives or on cancel.
        isLoading = true;
        // Asks for page number page with 20 songs per page; the reply goes to
        // AllSongsAsyncTaskResultHandler.
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getFavoriteSongsApiCallModel(mActivity, page, 20);
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(mActivity, apiModel, new AllSongsAsyncTaskResultHandler());
        asyncTask.setProgressBarMessage(null);
        asyncTask.executeTask();
    }

    private void setTitle() {
        String title = getString(R.string.str_favorites);
        // A non-empty "title" argument replaces the default favourites title; a missing bundle or
        // an empty title keeps the default.
        if(getArguments() != null && !TextUtils.isEmpty(getArguments().getString("title"))) {
            title = getArguments().getString("title");
        }
        activityInteraction.setActionBarTitle(title);
    }

    private class ListScrollListener extends LoadMoreListener {

        public ListScrollListener(Context context) {
            super(context);
        }

        @Override
        public void loadMoreData(int pageNo) {
            // A page asked for while a request is still running is dropped, not queued, so the
            // listener must ask again on a later scroll.
            if(!isLoading) {
                executeAPI(pageNo);
            }
        }
    }

    private class AllSongsAsyncTaskResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Cleared before the status check, so an error reply also lets the next scroll try
            // again.
            isLoading = false;
            // Only HTTP 200 is handled; any other code leaves the list as it was. The body is
            // parsed by Gson as a JSON array of SongsModel and added after the songs already
            // shown.
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                ArrayList<SongsModel> mSongsModel = gson.fromJson(apiResponseModel.getResponseData(),new TypeToken<List<SongsModel>>(){}.getType());
                songsListModel.getSongsModels().addAll(mSongsModel);
                songsModelSongListAdapter.notifyDataSetChanged();
                isLoading = false;
                // The error message stays visible only while the accumulated list is empty, for
                // example when the first page comes back as an empty array.
                mView.findViewById(R.id.txt_error_message).setVisibility(!songsListModel.getSongsModels().isEmpty() ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onApiCancelled() {
            isLoading = false;
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing is where cancelTimer is called for the repeating handler task.
        cancelTimer();
    }
}
