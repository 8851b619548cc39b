/*
 * Shows one of two server-backed song lists in a single ListView: the songs queued to play
 * ("current") or the songs already played ("finished"). A fragment argument picks the list.
 * executeAPI sends the request on ApiCallAsyncTask, and DemandListAsynctaskResultHandler parses
 * the JSON with Gson. The parsed result either becomes the model behind a new adapter, or is
 * merged into the held model before the adapter is notified. Paging works through a trailing
 * placeholder row flagged isLoadMore together with the shouldLoadForMore flag, which the scroll
 * listener reads. While the fragment is resumed, an "action_playlist_changed" broadcast schedules
 * a delayed refresh through the Handler, and that refresh reloads from page 1 everything already
 * shown.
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
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendavel.mobile.oceanktv.Adapters.AlreadyPlayedAdapter;
import com.zendavel.mobile.oceanktv.Adapters.ReadyToPlayAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.AlreadyPlayedModel;
import com.zendavel.mobile.oceanktv.models.PlayListModel;
import com.zendavel.mobile.oceanktv.models.ReadyToPlayModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.oceanktv.MainActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.logger.Logger;

/**
 * Serves as its own row-click and view-click listener. It is also passed to both adapters, so they
 * can route clicks back here.
 */
public class DemandListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final long DELAY_MILLIS = 2000;
    private final String TAG = getClass().getCanonicalName();
    String[] demandOption;
    private MainActivity mActivity;
    private DemandListFragment mFragment;
    private View mView;
    private ListView mLvDemandSongsList;
    /**
     * Defaults to READYTOPLAY when the fragment has no arguments. It picks the endpoint name and
     * also which model, adapter and placeholder logic every helper below touches.
     */
    private APIConstants mApiConstant = APIConstants.READYTOPLAY;
    public String APICONSTANT = "apiConstant";
    private Handler mSongsRefreshHandler;
    private AlertDialog alertDialog;
    private ReadyToPlayModel readyToPlayModel;
    private AlreadyPlayedModel alreadyPlayedModel;
    private ReadyToPlayAdapter songsModelSongListAdapter;
    private AlreadyPlayedAdapter allreadyPlayedSongsModelSongListAdapter;
    private PlayListChangedReceiver mPlayListChangedReceiver;
    private final int ITEMS_PER_PAGE = 20;
    /**
     * Written only by addLoadMoreObject, as size < total. It gates the scroll listener, so no page
     * request is made once the whole list is held.
     */
    private boolean shouldLoadForMore = false;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Tapping anywhere in a row clicks that row's more-menu button, so the row and the button
        // open the same menu.
        ImageButton ib_more_menu = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
        ib_more_menu.performClick();
    }

    /**
     * Picks which list the fragment shows. The enum name is what is matched from the arguments and
     * logged, while requests use the literals "current" and "finished".
     */
    private enum APIConstants {
        READYTOPLAY("readytoplay1"),
        ALREADYPLAYED("alreadyplayed1");
        private String api;

        private APIConstants(String api) {
            this.api = api;
        }

        private String getValue() {
            return this.api;
        }
    }

    public DemandListFragment() {
        // The no-argument Handler binds to the Looper of the thread that constructs the fragment,
        // so construction needs a thread with a Looper.
        mSongsRefreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.debug(TAG, mApiConstant.name() + " Handler Executed");
                // Overwritten in both cases below; 20 is only a starting value.
                int iLimitCount = 20;
                switch (mApiConstant) {
                    case READYTOPLAY:
                        // Reloads page 1 with a count covering every real row shown, so a refresh
                        // does not shrink a list the user has scrolled through. Example: 45 rows
                        // plus the placeholder gives size 46 with the last row flagged, so the
                        // count is 45. With 12 rows (fewer than 20), or a null or empty model, the
                        // count is 20.
                        iLimitCount = (readyToPlayModel != null && !readyToPlayModel.getPlayListModel().isEmpty()
                                && readyToPlayModel.getPlayListModel().size() >= ITEMS_PER_PAGE)
                                ? (readyToPlayModel.getPlayListModel().get(readyToPlayModel.getPlayListModel().size() - 1)
                                .isLoadMore() ? readyToPlayModel.getPlayListModel().size() - 1 : readyToPlayModel
                                .getPlayListModel().size()) : ITEMS_PER_PAGE;
                        // isLoadMore false makes the result handler clear and refill the list
                        // instead of appending. A null message means no loading text is shown.
                        executeAPI("current", 1, iLimitCount, false, null);
                        break;
                    case ALREADYPLAYED:
                        iLimitCount = (alreadyPlayedModel != null && !alreadyPlayedModel.getPlayListModel().isEmpty()
                                && alreadyPlayedModel.getPlayListModel().size() >= ITEMS_PER_PAGE)
                                ? (alreadyPlayedModel.getPlayListModel().get(alreadyPlayedModel.getPlayListModel()
                                .size() - 1)
                                .isLoadMore() ? alreadyPlayedModel.getPlayListModel().size() - 1 : alreadyPlayedModel.getPlayListModel().size()) : ITEMS_PER_PAGE;
                        executeAPI("finished", 1, iLimitCount, false, null);
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        if (getArguments() != null) {
            // The argument must be exactly "READYTOPLAY" or "ALREADYPLAYED". Enum.valueOf throws
            // IllegalArgumentException for any other name and NullPointerException if the key is
            // absent.
            mApiConstant = APIConstants.valueOf(getArguments().getString(APICONSTANT));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.demand_list_fragment, container, false);
        initUI();
        // Created here but registered only in onResume.
        mPlayListChangedReceiver = new PlayListChangedReceiver();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so refreshes are scheduled only while the fragment
        // is resumed. mActivity is set in onActivityCreated, which runs before onResume.
        mActivity.registerReceiver(mPlayListChangedReceiver, new IntentFilter("action_playlist_changed"));
    }

    private void initUI() {
        mLvDemandSongsList = (ListView) mView.findViewById(R
                .id.listview_demand_songs_list);
        // The fragment receives row clicks through onItemClick.
        mLvDemandSongsList.setOnItemClickListener(mFragment);


        setListener();
    }

    private void setListener() {
        mLvDemandSongsList.setOnScrollListener(new LoadMoreListner());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires the host to be MainActivity, or it throws ClassCastException. Later
        // calls to getSupportActionBar and the receiver methods depend on it.
        mActivity = (MainActivity) getActivity();
        demandOption = mActivity.getResources().getStringArray(R.array.options_array_demand_list);


        setTitle();
        // Both enum values are handled below, so the initial "current" only keeps the variable
        // assigned.
        String mDemandList = "current";
        switch (mApiConstant) {
            case READYTOPLAY:
                mDemandList = "current";
                break;
            case ALREADYPLAYED:
                mDemandList = "finished";
                break;
        }
        // First load: page 1 with 20 items, shown with the loading message, taking the replace
        // path in the result handler.
        executeAPI(mDemandList, 1, 20, false, getString(R.string.loading));
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.unregisterReceiver(mPlayListChangedReceiver);
    }

    private void setTitle() {
        String title = getString(R.string.demand_list);
        // A non-empty title argument under MainActivity.TITLE replaces the default demand-list
        // title.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(MainActivity.TITLE))) {
            title = getArguments().getString(MainActivity.TITLE);
        }
        mActivity.getSupportActionBar().setTitle(title);
    }

    private void executeAPI(String api, int page, int count, boolean mIsLoadMore, String message) {
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getDemandList(mActivity, api, page, count);
        // The result handler copies mApiConstant and the load-more flag when the request starts.
        // It therefore applies the response as the kind of request that was sent.
        new ApiCallAsyncTask(new DemandListAsynctaskResultHandler(mApiConstant, mIsLoadMore), apiModel, mActivity, null, message, 1, false).execute();
    }

    private class DemandListAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {
        private APIConstants apiConstant;
        private boolean isLoadMore;

        public DemandListAsynctaskResultHandler(APIConstants apiConstant, boolean isLoadMore) {
            this.apiConstant = apiConstant;
            this.isLoadMore = isLoadMore;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // 503 asks the user to enable the KTV station. Status codes other than 503 and 200
            // produce no action.
            if (apiResponseModel.getStatusCode() == 503) {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_enable_the_ktv_station), true);
            } else if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();

                switch (apiConstant) {
                    case READYTOPLAY:
                        // Gson returns null for null or empty input, which the check below sends
                        // to the log file instead of the list.
                        ReadyToPlayModel mReadyToPlayModel = gson.fromJson(apiResponseModel.getResponseData(), ReadyToPlayModel.class);
                        if (mReadyToPlayModel != null) {
                            // Takes the replace path when nothing usable is held or no adapter is
                            // set yet. Otherwise the existing list object is mutated, because the
                            // current adapter was built on this model.
                            if (readyToPlayModel == null || readyToPlayModel.getPlayListModel() == null || readyToPlayModel.getPlayListModel().size() == 0 || mLvDemandSongsList.getAdapter() == null) {
                                readyToPlayModel = mReadyToPlayModel;
                                // Must run before showReadyToPlay, so the adapter's first data
                                // already includes the placeholder row.
                                addLoadMoreObject();
                                // The empty-list alert appears at most once per fragment, because
                                // alertDialog is never reset. The size checked already includes
                                // any placeholder just added.
                                if(alertDialog==null){
                                    if(readyToPlayModel.getPlayListModel().size()==0){
                                        alertDialog = AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.no_song),true);
                                    }
                                }

                                showReadyToPlay(readyToPlayModel);
                            } else {
                                // A refresh clears the list. A load-more instead drops the
                                // trailing placeholder before appending, so the placeholder stays
                                // only at the end. Example: 20 rows plus a placeholder with a
                                // total of 35; page 2 returns 15, so the list goes 21 → 20 → 35,
                                // and addLoadMoreObject adds nothing and stops paging.
                                if (!isLoadMore) {
                                    readyToPlayModel.getPlayListModel().clear();
                                } else {
                                    removeLoadMoreObject();
                                }
                                readyToPlayModel.getPlayListModel().addAll(mReadyToPlayModel.getPlayListModel());
                                // The total must be updated before addLoadMoreObject, which
                                // compares the list size against it.
                                readyToPlayModel.setTotal(mReadyToPlayModel.getTotal());
                                addLoadMoreObject();
                                // The adapter holds this same model, so the in-place change needs
                                // only a notify.
                                songsModelSongListAdapter.notifyDataSetChanged();


                            }
                        } else {
                            Logger.writeToFile(TAG, "apiResponseModel.getResponseData(): " + apiResponseModel.getResponseData());
                        }

                        break;
                    case ALREADYPLAYED:
                        AlreadyPlayedModel mAlreadyPlayedModel = gson.fromJson(apiResponseModel.getResponseData(), AlreadyPlayedModel.class);
                        if (mAlreadyPlayedModel != null) {
                            // The same merge-or-replace rule as the ready-to-play branch, with the
                            // total copied from the new response before the load-more decision.
                            if (alreadyPlayedModel == null || alreadyPlayedModel.getPlayListModel() == null || alreadyPlayedModel.getPlayListModel().size() == 0 || mLvDemandSongsList.getAdapter() == null) {
                                alreadyPlayedModel = mAlreadyPlayedModel;
                                addLoadMoreObject();
                                // Unlike the ready-to-play branch, an empty already-played list
                                // shows no alert.
                                showAlreadyPlay(alreadyPlayedModel);
                            } else {
                                if (!isLoadMore) {
                                    alreadyPlayedModel.getPlayListModel().clear();
                                } else {
                                    removeLoadMoreObject();
                                }
                                alreadyPlayedModel.getPlayListModel().addAll(mAlreadyPlayedModel.getPlayListModel());
                                alreadyPlayedModel.setTotal(mAlreadyPlayedModel.getTotal());
                                addLoadMoreObject();
                                allreadyPlayedSongsModelSongListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Logger.writeToFile(TAG, "apiResponseModel.getResponseData(): " + apiResponseModel.getResponseData());
                        }
                        break;
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    private void showReadyToPlay(ReadyToPlayModel readyToPlayModel) {
        // The merge path in the result handler mutates the model this adapter was built with and
        // notifies this instance.
        songsModelSongListAdapter = new ReadyToPlayAdapter(mActivity, readyToPlayModel, mFragment);
        mLvDemandSongsList.setAdapter(songsModelSongListAdapter);
    }

    private void showAlreadyPlay(AlreadyPlayedModel alreadyPlayedModel) {
        allreadyPlayedSongsModelSongListAdapter = new AlreadyPlayedAdapter(mActivity, alreadyPlayedModel, mFragment);
        mLvDemandSongsList.setAdapter(allreadyPlayedSongsModelSongListAdapter);
    }

    private class PlayListChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waits one second before refreshing. Each broadcast queues its own message, so a
            // burst of broadcasts sends a burst of page-1 requests.
            mSongsRefreshHandler.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    private class LoadMoreListner implements AbsListView.OnScrollListener {
        /**
         * Remembers the list length that last triggered a load, so repeated scroll callbacks at
         * the same bottom fire only one request.
         */
        private int preLast[] = new int[1];
        private final int LOADMORE_COUNT = 2;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (shouldLoadForMore) {
                switch (view.getId()) {
                    case R.id.listview_demand_songs_list:
                        // Example: firstVisibleItem 13 and visibleItemCount 8 give lastItem 21.
                        // With 21 rows (20 plus the placeholder), the bottom is reached and a load
                        // starts.
                        final int lastItem = firstVisibleItem + visibleItemCount;
                        if (totalItemCount >= ITEMS_PER_PAGE && lastItem == totalItemCount) {
                            if (preLast[0] != lastItem) { //to avoid multiple calls for last item
                                preLast[0] = lastItem;

                                switch (mApiConstant) {
                                    case ALREADYPLAYED:
                                        // The page number comes from integer division of the size
                                        // including the placeholder. 21 rows gives 21/20 + 1 = 2,
                                        // and 41 rows gives page 3.
                                        executeAPI("finished", (alreadyPlayedModel.getPlayListModel().size() / ITEMS_PER_PAGE) + 1, ITEMS_PER_PAGE, true, null);
                                        break;
                                    case READYTOPLAY:
                                        executeAPI("current", (readyToPlayModel.getPlayListModel().size() / ITEMS_PER_PAGE) + 1, ITEMS_PER_PAGE, true, null);
                                        break;
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Sets shouldLoadForMore to whether fewer rows are held than the server total. When true, it
     * appends a PlayListModel flagged isLoadMore, which the refresh count and removeLoadMoreObject
     * recognise. Example: 20 of 35 held, so the flag is true and the list becomes 21.
     */
    private void addLoadMoreObject() {

        switch (mApiConstant) {
            case ALREADYPLAYED:
                shouldLoadForMore = alreadyPlayedModel.getPlayListModel().size() < alreadyPlayedModel.getTotal();
                if (shouldLoadForMore) {
                    PlayListModel playListModel = new PlayListModel();
                    playListModel.setIsLoadMore(true);

                    alreadyPlayedModel.getPlayListModel().add(playListModel);
                }
                break;
            case READYTOPLAY:
                shouldLoadForMore = readyToPlayModel.getPlayListModel().size() < readyToPlayModel.getTotal();
                if (shouldLoadForMore) {
                    PlayListModel playListModel = new PlayListModel();
                    playListModel.setIsLoadMore(true);

                    readyToPlayModel.getPlayListModel().add(playListModel);
                }
                break;
        }
    }

    /**
     * Removes the last row only when it is the flagged placeholder. It needs a non-empty list,
     * which the merge path ensures because that path runs only when the size is above zero.
     */
    private void removeLoadMoreObject() {
        switch (mApiConstant) {
            case ALREADYPLAYED:

                if (alreadyPlayedModel.getPlayListModel().get(alreadyPlayedModel.getPlayListModel().size() - 1).isLoadMore()) {
                    alreadyPlayedModel.getPlayListModel().remove(alreadyPlayedModel.getPlayListModel().size() - 1);
                }
                break;
            case READYTOPLAY:
                if (readyToPlayModel.getPlayListModel().get(readyToPlayModel.getPlayListModel().size() - 1).isLoadMore()) {
                    readyToPlayModel.getPlayListModel().remove(readyToPlayModel.getPlayListModel().size() - 1);
                }
                break;
        }
    }


    /**
     * The switch has no cases, so any view that uses the fragment as its click listener navigates
     * back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }

        mActivity.onBackPressed();
    }
}
