/*
 * Shows one paged list of song orders: the songs waiting to play or those already played, as
 * picked by the apiConstant argument. The list view's adapter wraps mQueueResponseModels.
 * executeAPI requests 20 items per page, and OrderResponseHandler parses each 200 response and
 * either replaces the list (refresh) or appends to it. Scrolling asks for more pages through
 * ListScrollListener, and isLoading makes it skip a load while a request is pending. While the
 * fragment is resumed, an action_playlist_changed broadcast schedules a reload of page 1 through
 * mSongsRefreshHandler, at most one per second.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.zendavel.mobile.oceanktv.Adapters.QueueListAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.models.QueueResponseModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.utils.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

public class OrderListFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Time between a playlist-changed broadcast and the reload it triggers; broadcasts that arrive
     * within this window merge into that one reload.
     */
    private static final long DELAY_MILLIS = 1000;
    private final String TAG = getClass().getCanonicalName();

    private ListView mLvOrder;
    private View mView;
    private Activity mActivity;
    private PlayListChangedReceiver mPlayListChangedReceiver;
    private Handler mSongsRefreshHandler;
    private OrderListFragment mFragment;

    ArrayList<QueueResponseModel> mQueueResponseModels;
    private QueueListAdapter mQueueListAdapter;
    /**
     * Page size sent with every order-list request.
     */
    private final int ITEMS_PER_PAGE = 20;
    /**
     * Argument key whose string value must be the name of an APIConstants constant.
     */
    public String API_CONSTANT = "apiConstant";
    private APIConstants mApiConstant;
    /**
     * Set by executeAPI and cleared by the response or cancellation; ListScrollListener skips
     * loads while it is set, so scrolling does not start a second page request while one is
     * pending.
     */
    private boolean isLoading = false;

    public OrderListFragment() {
        // Created in the constructor, so it is bound to the looper of the thread that builds the
        // fragment; handleMessage ignores msg.what and always reloads page 1, replacing the list.
        mSongsRefreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.debug(TAG, mApiConstant.getValue() + " Handler Executed");
                refreshList(1, true);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row tap is forwarded to that row's ibtn_more_song_menu button through performClick, so
        // tapping the row acts like tapping the button.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
        imageButton.performClick();
    }

    /**
     * value is the apiType sent with each request: 0 for READY_TO_PLAY and 1 for ALREADY_PLAYED.
     */
    private enum APIConstants {
        READY_TO_PLAY(0),
        ALREADY_PLAYED(1);

        private final int value;

        APIConstants(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mPlayListChangedReceiver = new PlayListChangedReceiver();
        mFragment = this;

        if (getArguments() != null) {
            // valueOf needs the exact constant name, for example "ALREADY_PLAYED"; any other
            // string throws IllegalArgumentException. Without arguments, mApiConstant stays null.
            mApiConstant = APIConstants.valueOf(getArguments().getString(API_CONSTANT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in mView, so another onCreateView on the same instance returns it
        // without running initUI again, keeping the adapter and the loaded items.
        if (mView != null) {
            return mView;
        }

        mView = inflater.inflate(R.layout.order_list_fragment, container, false);
        initUI();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while resumed; onPause unregisters it, and the two must
        // stay paired because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        mActivity.registerReceiver(mPlayListChangedReceiver, new IntentFilter("action_playlist_changed"));
    }

    private void initUI() {
        mLvOrder = (ListView) mView.findViewById(R.id.listview_demand_songs_list);

        mLvOrder.setOnItemClickListener(mFragment);

        mQueueResponseModels = new ArrayList<>();
        // The adapter holds mQueueResponseModels itself, so the response handler changes this list
        // and calls notifyDataSetChanged instead of building a new adapter.
        mQueueListAdapter = new QueueListAdapter(activityInteraction, mQueueResponseModels);
        mQueueListAdapter.setAlreadyPlayed(mApiConstant == APIConstants.ALREADY_PLAYED);
        mLvOrder.setAdapter(mQueueListAdapter);

        setListener();
    }

    private void setListener() {
        mLvOrder.setOnScrollListener(new ListScrollListener(getActivity()));
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(mPlayListChangedReceiver);
    }

    private void setTitle() {
        String title = getString(R.string.str_queue);
        // Falls back to str_queue unless a non-empty "title" argument is given.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("title"))) {
            title = getArguments().getString("title");
        }
        activityInteraction.setActionBarTitle(title);
    }

    private void executeAPI(int apiType, int pageOffSet, boolean isRefresh) {
        isLoading = true;
        AbstractApiModel apiCallModel = ApiModelForRequest.getInstance().getOrderListApiModel(mActivity, apiType, pageOffSet, ITEMS_PER_PAGE);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(mActivity, apiCallModel, new OrderResponseHandler(isRefresh));
        apiCallAsyncTask.setProgressBarMessage(null);
        apiCallAsyncTask.executeTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                mActivity.onBackPressed();
        }
    }

    private void refreshList(int page, boolean isRefresh) {
        // page is the offset sent to the API: refreshes pass 1, and scrolling passes the offset
        // supplied by LoadMoreListener.
        executeAPI(mApiConstant.getValue(), page, isRefresh);
    }

    private class PlayListChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mApiConstant == APIConstants.ALREADY_PLAYED) {
                Logger.info(TAG, "PlayListChangedReceiver Broadcast executed. Displaying ALREADY_PLAYED. Ignoring broadcast");
                return;
            }
            // While message 0 is pending, further broadcasts are dropped; for example, broadcasts
            // at 0 ms and 400 ms produce a single reload at 1000 ms.
            if (!mSongsRefreshHandler.hasMessages(0)) {
                mSongsRefreshHandler.sendEmptyMessageDelayed(0, DELAY_MILLIS);
            } else {
                Logger.error(TAG, "Refresh ignored. Already in queue");
            }
        }
    }

    private class OrderResponseHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        /**
         * Set for each request: true makes a 200 response replace the list, and false makes it
         * append.
         */
        boolean isRefresh = false;

        public OrderResponseHandler(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Every response clears isLoading, whatever its status, so a later scroll can request
            // again.
            isLoading = false;
            // Responses other than 200 leave the list unchanged.
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                ArrayList<QueueResponseModel> queueResponseModels = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<QueueResponseModel>>() {
                }.getType());
                // For example, after a scroll load of 20 items, a refresh that returns 5 items
                // leaves 5 rows, not 25.
                if (isRefresh) {
                    mQueueResponseModels.clear();
                }
                mQueueResponseModels.addAll(queueResponseModels);
                mQueueListAdapter.notifyDataSetChanged();
                isLoading = false;
            }
        }

        @Override
        public void onApiCancelled() {
            isLoading = false;
        }
    }

    private class ListScrollListener extends LoadMoreListener {
        public ListScrollListener(Context context) {
            super(context);
        }

        @Override
        public void loadMoreData(int offset) {
            // Skips the request while another is pending; LoadMoreListener decides when this is
            // called and with which offset.
            if (!isLoading) {
                refreshList(offset, false);
            }
        }
    }
}
