/*
 * Shows the server's song play history in a list, fetched in pages of up to 1000 entries, newest
 * first by default, with the order switchable from the options menu. Every request goes through
 * executeAPI. It starts an ApiCallAsyncTask whose result handler parses the JSON with Gson and
 * hands it to showHistory, which either builds the adapter or rewrites the shared
 * mHistoryResponseModel in place. While fewer entries are held than the server's total, a
 * placeholder entry flagged as load-more sits at the end of the list. Scrolling to the end fetches
 * the next page. An "action_song_list_changed" broadcast, received only between onResume and
 * onPause, reloads the pages already shown through a Handler.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendavel.mobile.oceanktv.Adapters.HistoryAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.HistoryModel;
import com.zendavel.mobile.oceanktv.models.HistoryResponseModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.oceanktv.MainActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.logger.Logger;

/**
 * Show song history
 *
 */

public class HistoryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "HistoryFragment";
    private MainActivity mActivity;
    private HistoryFragment mFragment;
    private View mView;
    private ListView mLvDemandSongsList;
    private HistoryAdapter songsModelSongListAdapter;

    private static final String HISTORY = "history";

    private static final String HISTORY_ORDER_ASC = "asc";
    private static final String HISTORY_ORDER_DESC = "desc";
    /**
     * Serves both as the page size and as the threshold below which scroll paging never starts.
     */
    private final int ITEMS_PER_PAGE = 1000;
    public static final int DELAY_MILLIS = 2 * 1000;


    /**
     * The order the list currently shows. Refreshes and load-more requests reuse it so new rows
     * match the rows already shown.
     */
    private String lastHistoryOrder;
    private BroadcastReceiver mSongListChangedReceiver;

    private HistoryResponseModel mHistoryResponseModel;
    private LoadMoreListner mLoadMoreListener;

    /**
     * Reloads from page 1 with a limit that covers everything already loaded, so a refresh keeps
     * the user's scrolled range. Example: 2000 real rows plus the placeholder gives size 2001, and
     * the last entry is load-more, so the limit is 2000. A list under 1000 rows, or no list yet,
     * falls back to a limit of 1000. The initial value of 1 is always overwritten.
     */
    private Handler mSongsRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int limit = 1;
            if (mHistoryResponseModel != null && !mHistoryResponseModel.getHistoryModels().isEmpty() && mHistoryResponseModel.getHistoryModels().size() >= ITEMS_PER_PAGE) {
                if (mHistoryResponseModel.getHistoryModels().get(mHistoryResponseModel.getHistoryModels().size() - 1).isLoadMore()) {
                    limit = mHistoryResponseModel.getHistoryModels().size() - 1;
                } else {
                    limit = mHistoryResponseModel.getHistoryModels().size();
                }
            } else {
                limit = ITEMS_PER_PAGE;
            }
            // Passing false makes showHistory replace the list rather than append to it, and the
            // null message keeps this background reload silent.
            executeAPI(HISTORY, lastHistoryOrder, 1, limit, false, null);
        }
    };

    /**
     * Receiver - receive the event when song list has changed, only for history
     */
    private class SongListChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSongsRefreshHandler.sendEmptyMessage(0);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mFragment = this;
        mActivity = (MainActivity) getActivity();
        // A retained instance keeps mHistoryResponseModel and the receiver across configuration
        // changes while the view is rebuilt in onCreateView.
        setRetainInstance(true);
        mSongListChangedReceiver = new SongListChangedReceiver();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here must stay paired with the unregister in onPause. Unregistering a
        // receiver that was never registered throws.
        mActivity.registerReceiver(mSongListChangedReceiver, new IntentFilter("action_song_list_changed"));
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(mSongListChangedReceiver);
    }

    private void setTitle() {
        String title = getString(R.string.history);
        if (getArguments() != null) {
            // A non-empty title passed in the arguments overrides the default history title.
            if (!TextUtils.isEmpty(getArguments().getString(MainActivity.TITLE))) {
                title = getArguments().getString(MainActivity.TITLE);
            }
        }
        mActivity.getSupportActionBar().setTitle(title);
    }

    @Override
    public void onClick(View v) {
        mActivity.vibrate();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mActivity.vibrate();
        // Tapping anywhere on a row acts as a tap on that row's more-menu button. Each row layout
        // must contain this button for the cast and performClick to work.
        ImageButton ibtn_more = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
        ibtn_more.performClick();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read again here because a retained fragment can outlive its activity, and getActivity
        // returns the current host.
        mActivity = (MainActivity) getActivity();
        mView = inflater.inflate(R.layout.history_fragment, container, false);
        initUI();
        setTitle();
        return mView;
    }

    private void initUI() {
        mLvDemandSongsList = (ListView) mView.findViewById(R.id.listview_history);
        setListener();
        // Runs on every view creation, so a rebuilt view always reloads in descending order with
        // the loading text, and the remembered order is reset to match.
        executeAPI(HISTORY, HISTORY_ORDER_DESC, 1, ITEMS_PER_PAGE, false, getString(R.string.loading));
        lastHistoryOrder = HISTORY_ORDER_DESC;
    }

    private void setListener() {
        mLvDemandSongsList.setOnItemClickListener(mFragment);
        mLoadMoreListener = new LoadMoreListner();
        mLvDemandSongsList.setOnScrollListener(mLoadMoreListener);
    }

    /**
     * The isLoadMore flag travels inside the result handler, so the response knows whether to
     * append or replace. User-started loads pass the loading text, while refresh and paging pass
     * null.
     */
    private void executeAPI(String apiConstant, String order, int page, int limit, boolean isLoadMore, String alertMessage) {
        AbstractApiModel getArtistListModelObj = ApiModelForRequest.getInstance().getHistoryList(mActivity, apiConstant, order, page, limit);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(new HistoryAsynctaskResultHandler(isLoadMore), getArtistListModelObj, mActivity, null, alertMessage, 0, false);
        apiCallAsyncTask.execute();
    }

    /**
     * Once an adapter exists, the same mHistoryResponseModel list is edited in place because the
     * adapter holds that object, and notifyDataSetChanged then redraws it. Example with a total of
     * 2500: page 1 gives 1000 rows plus the placeholder. Page 2 first removes the placeholder,
     * appends 1000 rows and adds it back, giving 2001. Page 3 adds 500, reaching 2500, so no
     * placeholder is added.
     */
    private void showHistory(HistoryResponseModel historyResponseModel, boolean isLoadMore) {
        if (mHistoryResponseModel != null && mLvDemandSongsList.getAdapter() != null) {
            if (!isLoadMore) {
                mHistoryResponseModel.getHistoryModels().clear();
                // A replace starts the list over, so the scroll listener's guard is reset and
                // paging can fire again at the same row count.
                mLoadMoreListener.preLast[0] = 0;
            } else {
                removeLoadMoreObject();
            }
            mHistoryResponseModel.getHistoryModels().addAll(historyResponseModel.getHistoryModels());
            mHistoryResponseModel.setTotal(historyResponseModel.getTotal());
            addLoadMoreObject();
            songsModelSongListAdapter.notifyDataSetChanged();

        } else {
            // On the first result, the parsed model itself becomes the shared model handed to the
            // adapter.
            mHistoryResponseModel = historyResponseModel;
            addLoadMoreObject();
            songsModelSongListAdapter = new HistoryAdapter(mActivity, mHistoryResponseModel, mFragment);
            mLvDemandSongsList.setAdapter(songsModelSongListAdapter);

        }


    }

    private void addLoadMoreObject() {
        // The size is taken before the placeholder is added, so it counts only real rows. Callers
        // must remove any old placeholder first, or two could stack.
        if (mHistoryResponseModel.getHistoryModels().size() < mHistoryResponseModel.getTotal()) {
            HistoryModel historyModel = new HistoryModel();
            historyModel.setIsLoadMore(true);
            mHistoryResponseModel.getHistoryModels().add(historyModel);
        }
    }

    private void removeLoadMoreObject() {
        // Expects a non-empty list, since get(size - 1) on an empty list throws. Only a trailing
        // placeholder is removed.
        if (mHistoryResponseModel.getHistoryModels().get(mHistoryResponseModel.getHistoryModels().size() - 1).isLoadMore()) {
            mHistoryResponseModel.getHistoryModels().remove(mHistoryResponseModel.getHistoryModels().size() - 1);
        }

    }

    private class HistoryAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {
        private boolean isLoadMore;

        public HistoryAsynctaskResultHandler(boolean isLoadMore) {
            this.isLoadMore = isLoadMore;

        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Status 0 is treated as a connection failure. Codes other than 0 and 200 are ignored.
            if (apiResponseModel.getStatusCode() == 0) {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_check_connection_settings), true);
            } else if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                HistoryResponseModel historyResponseModel = gson.fromJson(apiResponseModel.getResponseData(), HistoryResponseModel.class);
                if (historyResponseModel != null) {
                    showHistory(historyResponseModel, isLoadMore);
                } else {
                    // A null parse leaves the list untouched, and the raw body is written to the
                    // log file.
                    Logger.writeToFile(TAG, "apiResponseModel.getResponseData(): " + apiResponseModel.getResponseData());
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    private class LoadMoreListner implements AbsListView.OnScrollListener {
        /**
         * Holds the last-item count that already triggered a page request, so repeated scroll
         * callbacks at the bottom fire only once per list length.
         */
        private int[] preLast = new int[1];

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int first, final int visible, final int total) {
            switch (absListView.getId()) {

                case R.id.listview_history:
                    // Example: total 1001, first 990 and visible 11 give a lastItem of 1001, which
                    // equals the total. With preLast at 0, page 2 is requested and preLast becomes
                    // 1001. Later callbacks with the same numbers are skipped until the list
                    // grows.
                    int lastItem = first + visible;
                    if (total >= ITEMS_PER_PAGE) {
                        if (lastItem == total) {
                            if (preLast[0] != lastItem) {
                                //to avoid multiple calls for last item
                                preLast[0] = lastItem;
                                // The size includes the placeholder, and integer division drops
                                // it: 1001 / 1000 + 1 = 2 and 2001 / 1000 + 1 = 3.
                                executeAPI(HISTORY, lastHistoryOrder, (mHistoryResponseModel.getHistoryModels().size() / ITEMS_PER_PAGE) + 1, ITEMS_PER_PAGE, true, null);
                            }
                        }
                    }
                    break;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.action_acending:
                // The order is stored before the request, so refreshes and paging that run while
                // it loads already use the new order.
                lastHistoryOrder = HISTORY_ORDER_ASC;
                executeAPI(HISTORY, HISTORY_ORDER_ASC, 1, ITEMS_PER_PAGE, false, getString(R.string.loading));
                break;
            case R.id.action_decending:
                lastHistoryOrder = HISTORY_ORDER_DESC;
                executeAPI(HISTORY, HISTORY_ORDER_DESC, 1, ITEMS_PER_PAGE, false, getString(R.string.loading));
                break;
            default:
                // Any other item is left to the default handling, and its result is returned.
                flag = super.onOptionsItemSelected(item);
                break;

        }
        return flag;
    }
}
