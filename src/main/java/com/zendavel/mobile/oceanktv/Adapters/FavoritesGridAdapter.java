/*
 * Backs a grid of favorites lists from a FavoritesListModel, showing each list's name and song
 * count on a recycled cell with a randomly picked background. Tapping a cell's options icon opens
 * a popup menu whose entries either prompt for a new name or queue all of that list's songs, in
 * add or insert mode, ordered or random. Both actions build an API model through
 * ApiModelForRequest and run an ApiCallAsyncTask on the thread pool executor. Result handlers
 * report the outcome with toasts or an alert. The adapter keeps the last shown popup so
 * notifyDataSetChanged can dismiss it before the grid redraws.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendavel.mobile.oceanktv.R;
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

import org.json.JSONException;

public class FavoritesGridAdapter extends BaseAdapter {

    private final LayoutInflater mLayoutInflater;
    private final MainActivity mActivity;
    /**
     * Background drawables for cells, indexed by setRandomImage. One is picked only when a cell is
     * inflated, so a recycled cell keeps its background while showing another position.
     */
    int[] images = new int[]{
            R.drawable.ic_favorite_pic_1,
            R.drawable.ic_favorite_pic_2,
            R.drawable.ic_favorite_pic_3,
            R.drawable.ic_favorite_pic_4,
            R.drawable.ic_favorite_pic_5,
            R.drawable.ic_favorite_pic_6,
            R.drawable.ic_favorite_pic_7,
            R.drawable.ic_favorite_pic_8,
            R.drawable.ic_favorite_pic_9,
            R.drawable.ic_favorite_pic_10
    };
    /**
     * Source of every row: getCount and getItem read its list on each call, so changes to that
     * list appear after notifyDataSetChanged.
     */
    private FavoritesListModel favoritesListModel;
    /**
     * Only the most recently opened popup is tracked, since each open overwrites this field.
     */
    private PopupMenu mShowingPopupMenu;


    public FavoritesGridAdapter(FavoritesListModel listModel, MainActivity activity) {
        this.favoritesListModel = listModel;
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity);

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
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means no cell can be recycled. Inflating with a null parent ignores
        // the item root's own layout params.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.song_book_grid_item, null);
            holder = new ViewHolder();
            holder.imgOptions = convertView.findViewById(R.id.img_favorite_options);
            holder.txtFavoriteName = convertView.findViewById(R.id.txt_favorite_name);
            holder.txtSongCount = convertView.findViewById(R.id.txt_favorite_song_count);
            holder.rltGrid = convertView.findViewById(R.id.rlt_grid);
            setRandomImage(holder.rltGrid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txtFavoriteName.setText(((FavoritesModel) getItem(position)).getName());
        holder.txtSongCount.setText(Integer.toString(((FavoritesModel) getItem(position)).getnSongs()));
        // The listener is rebuilt on every bind so a recycled cell's icon acts on the position it
        // now shows, not the one it was created for.
        holder.imgOptions.setOnClickListener(new FavoritesOptionsClickListner(position));
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // A popup left open after the data changes could act on a position that now holds a
        // different list, so it is closed first.
        if (mShowingPopupMenu != null) {
            mShowingPopupMenu.dismiss();
        }
        super.notifyDataSetChanged();
    }


    /**
     * One instance per bound cell, holding that cell's position. It also receives the rename
     * dialog's result through ResultSubmit.
     */
    private class FavoritesOptionsClickListner implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
            AlertMessage.ResultSubmit, PopupMenu.OnDismissListener {

        private int position;

        public FavoritesOptionsClickListner(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            mActivity.vibrate();
            int res = R.menu.favorites_menu;
            // A list with zero songs gets a separate menu resource.
            if (((FavoritesModel) FavoritesGridAdapter.this.getItem(position)).getnSongs() == 0) {
                res = R.menu.favorites_menu_empty;
            }
            mShowingPopupMenu = CommonUtils.showPopupMenu(mActivity, v, res, this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            mActivity.vibrate();
            // Items are matched by title text against string resources, so menu titles must equal
            // those strings exactly.
            String selection = item.getTitle().toString();
            if (selection.equals(mActivity.getResources().getString(R.string.rename))) {
                AlertMessage.inputMsg(mActivity, R.string.rename, this, null);
            } else if (selection.equals(mActivity.getResources().getString(R.string.request_all_songs)) || selection.equals(mActivity.getResources().getString(R.string.insert_all_song))) {
                // Submenu parents: nothing to request here
            } else if (selection.equals(mActivity.getResources().getString(R.string.request_orderly))) {
                // Mode and random flag are passed as strings. For example, request randomly sends
                // "add" and "True", and insert orderly sends "insert" and "False".
                requestAllSongs(position, "add", "False");
            } else if (selection.equals(mActivity.getResources().getString(R.string.request_randomly))) {
                requestAllSongs(position, "add", "True");
            } else if (selection.equals(mActivity.getResources().getString(R.string.insert_orderly))) {
                requestAllSongs(position, "insert", "False");
            } else if (selection.equals(mActivity.getResources().getString(R.string.insert_randomly))) {
                requestAllSongs(position, "insert", "True");
            }
            // Returns true for every item, including the submenu parents, so the click is always
            // consumed.
            return true;
        }

        @Override
        public void onSubmit(String name) {
            // The entered text goes straight to renameFavorite with this listener's stored
            // position.
            renameFavorite(position, name);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDismiss(PopupMenu menu) {
        }
    }

    private class ViewHolder {
        TextView txtFavoriteName, txtSongCount;
        ImageView imgOptions;
        RelativeLayout rltGrid;
    }

    private void setRandomImage(View view) {
        // Math.random is in [0, 1), so the cast gives 0 to length minus 1. For example, 0.57 times
        // 10 is 5.7, which truncates to 5 and selects the sixth drawable.
        int imageId = (int) (Math.random() * images.length);
        view.setBackgroundResource(images[imageId]);
    }

    private void renameFavorite(int position, String renameString) {
        FavoritesModel favoritesModel = (FavoritesModel) favoritesListModel.getFavoritesModels().get(position);
        // The local model takes the new name before the request is sent, so it keeps that name
        // whatever the server answers, and the result toasts show it.
        favoritesModel.setName(renameString);
        try {
            AbstractApiModel requestApiModel = ApiModelForRequest.getInstance().getRenameFavoritesApiModel(mActivity, favoritesModel.getId(), renameString);
            // Running on THREAD_POOL_EXECUTOR keeps this call from waiting behind other AsyncTasks
            // on the default serial executor.
            ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(new RenameAsyncTaskResultHandler(position), requestApiModel, mActivity, null, mActivity.getString(R.string.loading), 2, false);
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes mode and random through unchanged to the insert favorites API model for the list at
     * this position.
     */
    private void requestAllSongs(int position, String mode, String random) {
        FavoritesModel favoritesModel = (FavoritesModel) favoritesListModel.getFavoritesModels().get(position);
        try {
            AbstractApiModel requestApiModel = ApiModelForRequest.getInstance().getInsertFavoritesApiModel(mActivity, favoritesModel.getId(), mode, random);
            ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(new FavoriteAsynctaskResultHandler(position), requestApiModel, mActivity, null, mActivity.getString(R.string.loading), 2, false);
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the rename call's result. It captures the model when the rename is submitted, so its
     * messages refer to that object even if the list changes later.
     */
    private class RenameAsyncTaskResultHandler implements ApiCallAsyncTaskDelegate {

        int position;
        private FavoritesModel favoritesModel;

        public RenameAsyncTaskResultHandler(int position) {
            this.position = position;
            this.favoritesModel = (FavoritesModel) favoritesListModel.getFavoritesModels().get(position);
        }

        @Override
        public void apiCallResult(ApiResponseModel responseModel) {
            // A 400 response body is parsed as ResponceModel and its message shown. Any other
            // non-200 code gives a generic failure toast, and 200 gives a success toast.
            if (responseModel.getStatusCode() == 400) {
                Gson gson = new Gson();
                ResponceModel model = gson.fromJson(responseModel.getResponseData(), ResponceModel.class);
                mActivity.showToast(R.drawable.ic_notification_msg, model.getMsg(), "");
            } else if (responseModel.getStatusCode() != 200) {
                mActivity.showToast(R.drawable.ic_notification_msg, favoritesModel.getName(), mActivity.getString(R.string.rename_failed));
            } else {
                mActivity.showToast(R.drawable.ic_notification_msg, favoritesModel.getName(), mActivity.getString(R.string.rename_success));
                // Refreshes the grid so the new name shows, and through the override also closes
                // any open popup.
                notifyDataSetChanged();
            }
        }

        /**
         * A cancelled call shows no message.
         */
        @Override
        public void onApiCancelled() {
        }
    }


    /**
     * Handles the result of queuing a list's songs. It follows the rename handler's pattern but
     * also handles 503.
     */
    private class FavoriteAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {

        int position;
        private FavoritesModel favoritesModel;

        public FavoriteAsynctaskResultHandler(int position) {
            this.position = position;
            this.favoritesModel = (FavoritesModel) favoritesListModel.getFavoritesModels().get(position);
        }

        @Override
        public void apiCallResult(ApiResponseModel responseModel) {
            // Checks are ordered: 400 and 503 get specific handling before the generic non-200
            // failure branch.
            if (responseModel.getStatusCode() == 400) {
                Gson gson = new Gson();
                ResponceModel model = gson.fromJson(responseModel.getResponseData(), ResponceModel.class);
                mActivity.showToast(R.drawable.ic_notification_msg, model.getMsg(), "");
            } else if (responseModel.getStatusCode() == 503) {
                // A 503 shows a blocking alert built from the please_enable_the_ktv_station string
                // rather than a toast.
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_enable_the_ktv_station), true);
            } else if (responseModel.getStatusCode() != 200) {
                mActivity.showToast(R.drawable.ic_notification_msg, favoritesModel.getName(), mActivity.getString(R.string.demand_failed));
            } else {
                mActivity.showToast(R.drawable.ic_notification_msg, favoritesModel.getName(), mActivity.getString(R.string.demand_success));
                // The song count is unchanged, but the refresh still closes any open popup.
                notifyDataSetChanged();
            }
        }

        /**
         * Cancellation is ignored here too, so an aborted request leaves no feedback.
         */
        @Override
        public void onApiCancelled() {
        }
    }
}
