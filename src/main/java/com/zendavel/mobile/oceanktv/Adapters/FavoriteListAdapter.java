/*
 * Shows the user's favorite folders as rows, each with the folder name and a song-count label, and
 * a more button that opens a popup menu. A menu choice either opens a text dialog to rename the
 * folder or asks the server to queue every song in it. Queueing uses an action of "add" or
 * "insert" and a random flag of "False" or "True". Both requests run ApiCallAsyncTask on the
 * thread-pool executor. Their handlers report the outcome in a toast and refresh the rows on
 * success. Listeners keep only the row position, and each step looks up the folder model at that
 * position when it runs.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.fragments.SongBookFragment;
import com.zendavel.mobile.oceanktv.models.FavoritesListModel;
import com.zendavel.mobile.oceanktv.models.FavoritesModel;
import com.zendavel.mobile.oceanktv.models.ResponceModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.oceanktv.MainActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class FavoriteListAdapter extends BaseAdapter {
    private final MainActivity mActivity;
    private final LayoutInflater mLayoutInflater;
    private FavoritesListModel favoritesListModel;
    private PopupMenu mShowingPopupMenu;
    private ArrayList<Integer> selectedFolderIds;

    public FavoriteListAdapter(FavoritesListModel favoritesListModel, MainActivity mActivity, ArrayList<Integer> selectedFolderIds) {
        this.favoritesListModel = favoritesListModel;
        this.mActivity = mActivity;
        this.selectedFolderIds = selectedFolderIds;
        mLayoutInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        return favoritesListModel.getFavoritesModels().size();
    }

    @Override
    public Object getItem(int position) {
        return favoritesListModel.getFavoritesModels().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so a fresh row is inflated on every call.
        View currentView = mLayoutInflater.inflate(R.layout.favorite_song_list_item, null);
        FavoriteListAdapter.ViewHolder holder = new FavoriteListAdapter.ViewHolder();
        holder.imgNowPlaying = (ImageView) currentView.findViewById(R.id.img_now_playing);
        holder.txtSongName = (TextView) currentView.findViewById(R.id.txt_song_name);
        holder.ibtnMore = (ImageButton) currentView.findViewById(R.id.ibtn_more_song_menu);
        holder.txtAirtistName = (TextView) currentView.findViewById(R.id.txt_artist_name);
        holder.txtSongName.setText(((FavoritesModel) getItem(position)).getName());
        String sSong;
        // Exactly 1 gives the singular label. Any other count, including 0, gives the plural, so 3
        // shows "3 Songs" and 0 shows "0 Songs". These labels are fixed text, not string
        // resources.
        if(((FavoritesModel) getItem(position)).getnSongs()==1) {
            sSong = "Song";
        }else{
            sSong = "Songs";
        }
        holder.txtAirtistName.setText(Integer.toString(((FavoritesModel) getItem(position)).getnSongs())+" "+sSong);
        // Only the position is captured. The folder is looked up again through getItem or the
        // favorites list each time an action runs.
        holder.ibtnMore.setOnClickListener(new FavoritesOptionsClickListner(position));


        return currentView;

    }

    private class ViewHolder {
        ImageView imgNowPlaying;
        TextView txtSongName;
        ImageButton ibtnMore;
        TextView txtAirtistName;
    }

    /**
     * One instance per row. It opens the popup, handles its menu clicks, and receives the rename
     * dialog's result through AlertMessage.ResultSubmit.
     */
    private class FavoritesOptionsClickListner implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,AlertMessage.ResultSubmit, PopupMenu.OnDismissListener {
        private int position;
        public FavoritesOptionsClickListner(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            mActivity.vibrate();
            // The song book screen's timer is stopped through its current instance before the menu
            // opens.
            SongBookFragment.getCurrentInstance().cancelTimer();
            int res = R.menu.favorites_menu;
            // A folder with no songs gets the alternative favorites_menu_empty menu.
            if (((FavoritesModel) getItem(position)).getnSongs()==0){
                res = R.menu.favorites_menu_empty;
            }
            mShowingPopupMenu = CommonUtils.showPopupMenu(mActivity, v, res, this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            mActivity.vibrate();
            // Each queueing item chooses between the "add" and "insert" actions. Orderly items
            // pass "False" as the random flag and random items pass "True". Unknown ids fall
            // through, and the click is still consumed.
            switch (item.getItemId()){
                case R.id.rename:
                    AlertMessage.inputMsg(mActivity, R.string.rename, this, null);
                    break;
                case R.id.request_orderly:
                    requestAllSongs(position,"add","False");
                    break;
                case R.id.request_randomly:
                    requestAllSongs(position,"add","True");
                    break;
                case R.id.insert_orderly:
                    requestAllSongs(position,"insert","False");
                    break;
                case R.id.insert_randomly:
                    requestAllSongs(position,"insert","True");
                    break;
            }
            return true;
        }

        @Override
        public void onDismiss(PopupMenu menu) {

        }

        @Override
        public void onSubmit(String name) {
            // The raw input is passed on. renameFavorite does the trimming and the blank check.
            renameFavorite(position,name);
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Sends the folder id with the action and random flag. If the request model cannot be built,
     * the exception is only printed and nothing is sent.
     */
    private void requestAllSongs(int position,String action,String random) {
        FavoritesModel favoritesModel = (FavoritesModel) favoritesListModel.getFavoritesModels().get(position);
        try {
            AbstractApiModel renameFavoriteModel = ApiModelForRequest.getInstance().getInsertFavoritesApiModel(mActivity, favoritesModel.getId(),action,random);
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run in parallel with
            // other AsyncTasks instead of waiting on the default serial executor.
            new ApiCallAsyncTask(new FavoriteListAdapter.FavoriteAsynctaskResultHandler(position), renameFavoriteModel, mActivity, null, mActivity.getString(R.string.loading), 2, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void renameFavorite(int position, String name){
        // A blank or whitespace-only name such as "   " trims to empty. In that case the app shows
        // a rename-failed toast and sends no request.
        if(TextUtils.isEmpty(name.trim())){
            Toast.makeText(mActivity, mActivity.getString(R.string.rename_failed), Toast.LENGTH_SHORT).show();
            }else {
            FavoritesModel favoritesModel = (FavoritesModel) favoritesListModel.getFavoritesModels().get(position);
            // The local model takes the trimmed name before the request is sent. The handler
            // created below captures this model, so its toasts show the new name.
            favoritesModel.setName(name.trim());
            try {
                AbstractApiModel renameFavoriteModel = ApiModelForRequest.getInstance().getRenameFavoritesApiModel(mActivity, favoritesModel.getId(), name);
                new ApiCallAsyncTask(new FavoriteListAdapter.RenameAsyncTaskResultHandler(position), renameFavoriteModel, mActivity, null, mActivity.getString(R.string.loading), 2, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The folder model is captured when the handler is built, so the toast names the folder that
     * was chosen. A 400 response body is parsed as ResponceModel and its message is toasted. 503
     * asks the user to enable the station. Any other non-200 status toasts a failure. 200 toasts
     * success and refreshes the rows.
     */
    private class FavoriteAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {
        private FavoritesModel favoritesModel;
        int position;
        public FavoriteAsynctaskResultHandler(int position) {
            this.position = position;
            favoritesModel = (FavoritesModel) favoritesListModel.getFavoritesModels().get(position);
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {

            if (apiResponseModel.getStatusCode() == 400) {
                Gson gson = new Gson();
                ResponceModel responceModel = gson.fromJson(apiResponseModel.getResponseData(), ResponceModel.class);
                mActivity.showToast(R.drawable.ic_notification_msg,responceModel.getMsg(),"");

            } else if (apiResponseModel.getStatusCode() == 503) {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_enable_the_ktv_station), true);
            } else if (apiResponseModel.getStatusCode() != 200) {
                mActivity.showToast(R.drawable.ic_notification_msg, favoritesModel.getName(), mActivity.getString(R.string.demand_failed));
            } else {
                mActivity.showToast(R.drawable.ic_notification_msg, favoritesModel.getName(), mActivity.getString(R.string.demand_success));
                notifyDataSetChanged();
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }


    /**
     * Works like FavoriteAsynctaskResultHandler but has no 503 branch. A 503 therefore falls into
     * the non-200 case and shows the rename-failed toast.
     */
    private class RenameAsyncTaskResultHandler implements ApiCallAsyncTaskDelegate {
        private FavoritesModel favoritesModel;
        int position;
        public RenameAsyncTaskResultHandler(int position) {
            this.position = position;
            favoritesModel = (FavoritesModel) favoritesListModel.getFavoritesModels().get(position);
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {

            if (apiResponseModel.getStatusCode() == 400) {
                Gson gson = new Gson();
                ResponceModel responceModel = gson.fromJson(apiResponseModel.getResponseData(), ResponceModel.class);
                mActivity.showToast(R.drawable.ic_notification_msg,responceModel.getMsg(),"");

            } else if (apiResponseModel.getStatusCode() != 200) {
                mActivity.showToast(R.drawable.ic_notification_msg, favoritesModel.getName(), mActivity.getString(R.string.rename_failed));
            } else {
                mActivity.showToast(R.drawable.ic_notification_msg, favoritesModel.getName(), mActivity.getString(R.string.rename_success));
                // The refresh redraws the row from the model, which already holds the trimmed
                // name.
                notifyDataSetChanged();
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }




}
