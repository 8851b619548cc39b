/*
 * Shows the user's favourite folders (the songbook) in a list and keeps it current by
 * re-requesting the whole list every two seconds while the fragment is resumed. A Handler runnable
 * reschedules itself after each request. startTimer and cancelTimer start and stop it, and
 * onResume cancels before starting so only one loop runs. Results reach
 * GetFavoritesAsyncTaskHandler, which creates the adapter on the first result and afterwards
 * refills the same model. The add-folder button opens an input dialog, and onSubmit creates the
 * folder and then reloads. Tapping a folder that has songs records its id in the static
 * selectedFolderList and opens AllSongsFragment for that favourite list.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zendavel.mobile.oceanktv.Adapters.FavoriteListAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.FavoritesListModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.oceanktv.MainActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.logger.Logger;

import java.util.ArrayList;

/**
 * Show favorite song list
 *
 */

public class SongBookFragment extends Fragment implements View.OnClickListener,AlertMessage.ResultSubmit  {

    private static final String TAG = "SongBookFragment";
    private MainActivity mActivity;
    /**
     * Static, set to each instance in onCreate and exposed through getCurrentInstance, so it
     * points at the most recently created instance.
     */
    private static SongBookFragment mFragment;
    private View mView;
    private ListView listViewFavoriteSongList;
    private FavoriteListAdapter favoritesGridAdapter;
    private FavoritesListModel mFavoritesListModel;
    private Handler mSongsRefreshHandler;
    private AlertDialog connectionAlert;
    public static final int DELAY_MILLIS = 2 * 1000;
    private ImageButton ibtnAddFolderFavorite;
    /**
     * Static and shared by every instance. It holds the ids of folders the user has opened, and
     * the same list is handed to the adapter.
     */
    public static  ArrayList<Integer> selectedFolderList = new ArrayList<>();

    AlertDialog.Builder builder1;

    /**
     * Each call makes a new Handler. Because cancelTimer clears callbacks only on the newest
     * Handler, callers must call cancelTimer before startTimer, as onResume does.
     */
    public void startTimer() {
        mSongsRefreshHandler = new Handler();
        mSongsRefreshHandler.postDelayed(runnable, DELAY_MILLIS);
    }

    public void cancelTimer() {
        if (mSongsRefreshHandler != null) {
            mSongsRefreshHandler.removeCallbacks(runnable);
        }
    }

    /**
     * This Runnable executes after the refresh time interval to refresh the song list
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.debug(TAG, "Handler Executed");
                executeAPI(null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSongsRefreshHandler.postDelayed(this, DELAY_MILLIS);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        setRetainInstance(true);
        mActivity = (MainActivity) getActivity();
        // The up arrow is turned off for this screen, while the home icon stays shown.
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        mView = inflater.inflate(R.layout.songbook_fragment_layout, container, false);
        initUI();
        return mView;
    }

    private void initUI() {
        listViewFavoriteSongList = (ListView) mView.findViewById(R.id.listview_favorite_songs_list);
        ibtnAddFolderFavorite = (ImageButton) mView.findViewById(R.id.ibtn_add_folder_favorite);
        builder1 = new AlertDialog.Builder(mActivity);
        setListener();
    }

    private void setListener() {
        listViewFavoriteSongList.setOnItemClickListener(new GridItemClickListerner());
        ibtnAddFolderFavorite.setOnClickListener(this);
        setTitle();
        // The first load shows the loading text. startTimer here also runs on every view creation,
        // and onResume then restarts the loop.
        executeAPI(getString(R.string.loading));
        startTimer();
    }

    private void executeAPI(String alertMessage) {
        AbstractApiModel getPlayList = ApiModelForRequest.getInstance().getPlaylistModel(mActivity);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(new GetFavoritesAsyncTaskHandler(), getPlayList, mActivity, null, alertMessage, 0, false);
        apiCallAsyncTask.execute();
    }

    private void executeAPIForAddFolder(String alertMessage) {
        // The folder name is passed both to the request builder and as the task's message.
        AbstractApiModel getPlayList = ApiModelForRequest.getInstance().addFavoriteFolder(mActivity,alertMessage);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(new GetAddFavoritesFolderAsyncTaskHandler(), getPlayList, mActivity, null, alertMessage, 1, false);
        apiCallAsyncTask.execute();
    }

    private void setTitle() {
        String title = getString(R.string.my_songbook);
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString(MainActivity.TITLE))) {
                title = getArguments().getString(MainActivity.TITLE);
            }
        }
        mActivity.getSupportActionBar().setTitle(title);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh loop stops on pause. It restarts in onResume.
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has already started a loop through setListener. Cancelling first keeps a
        // second Handler from posting alongside it.
        cancelTimer();
        startTimer();
    }

    @Override
    public void onClick(View view) {
        mActivity.vibrate();
        switch (view.getId()){
            case R.id.ibtn_add_folder_favorite:
                // This fragment is the dialog's ResultSubmit, so the entered name arrives in
                // onSubmit.
                AlertMessage.inputMsg(mActivity,R.string.folder_tilte_hint,mFragment,"");
                break;
        }

    }

    @Override
    public void onSubmit(String foldername) {
        executeAPIForAddFolder(foldername);
    }

    @Override
    public void onCancel() {

    }

    private class GridItemClickListerner implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes mFavoritesListModel directly. This works because the adapter is
            // built from that same model. A folder with zero songs only shows an alert.
            if (mFavoritesListModel.getFavoritesModels().get(position).getnSongs() != 0) {
                // Both branches add the id only when it is not already present, so the list holds
                // no duplicates.
                if(selectedFolderList.size()>0){
                    if(!selectedFolderList.contains(mFavoritesListModel.getFavoritesModels().get(position).getId())){
                        selectedFolderList.add(mFavoritesListModel.getFavoritesModels().get(position).getId());
                    }
                }else{
                    selectedFolderList.add(mFavoritesListModel.getFavoritesModels().get(position).getId());
                }
                Fragment fragment = new AllSongsFragment();
                Bundle bundle = new Bundle();
                bundle.putString(AllSongsFragment.API_CONSTANT, AllSongsFragment.APIConstants.FAVORITE_LIST.name());
                bundle.putInt(AllSongsFragment.FAVORITE_ID, mFavoritesListModel.getFavoritesModels().get(position).getId());
                // The folder name travels under MainActivity.TITLE, the same key this class's
                // setTitle reads.
                bundle.putString(MainActivity.TITLE, mFavoritesListModel.getFavoritesModels().get(position).getName());
                fragment.setArguments(bundle);
                mActivity.replaceFragment(fragment);
            } else {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.there_is_no_songs_in_my_favorite_songbook), true);
            }
        }
    }

    private class GetFavoritesAsyncTaskHandler implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 0) {
                // The refresh loop asks every two seconds, so a new alert comes only once the last
                // one is closed.
                if (connectionAlert == null || !connectionAlert.isShowing())
                    connectionAlert = AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_check_connection_settings), true);
            } else if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                FavoritesListModel favoritesListModel = gson.fromJson(apiResponseModel.getResponseData(), FavoritesListModel.class);
                if (favoritesListModel != null) {
                    // The check tests the adapter, not the model. A retained instance gets a fresh
                    // ListView with no adapter after its view is rebuilt, so a new adapter is made
                    // even though the model already exists.
                    if (listViewFavoriteSongList.getAdapter() == null) {
                        mFavoritesListModel = favoritesListModel;
                        favoritesGridAdapter = new FavoriteListAdapter(mFavoritesListModel, mActivity,selectedFolderList);
                        listViewFavoriteSongList.setAdapter(favoritesGridAdapter);
                    } else {
                        // Later refreshes clear and refill the list the adapter already holds,
                        // instead of swapping in the new object the adapter would not see.
                        mFavoritesListModel.getFavoritesModels().clear();
                        mFavoritesListModel.getFavoritesModels().addAll(favoritesListModel.getFavoritesModels());
                        favoritesGridAdapter.notifyDataSetChanged();
                    }
                } else {
                    Logger.writeToFile(TAG, "apiResponseModel.getResponseData(): " + apiResponseModel.getResponseData());
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * After the folder is created, the list is reloaded at once with the loading text, so the new
     * folder appears without waiting for the timer.
     */
    private class GetAddFavoritesFolderAsyncTaskHandler implements ApiCallAsyncTaskDelegate {
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 0) {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_check_connection_settings), true);
            } else if (apiResponseModel.getStatusCode() == 200) {
             executeAPI(getString(R.string.loading));
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * Returns the instance that last ran onCreate, or null if none has.
     */
    public static SongBookFragment getCurrentInstance(){
        return mFragment;
    }

}
