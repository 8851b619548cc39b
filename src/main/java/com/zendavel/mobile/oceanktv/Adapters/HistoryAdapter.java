/*
 * Backs a song-history list with rows showing the song name, artist and date, and sends song
 * actions to the server from each row's overflow button. The "more" button opens a popup menu, and
 * the chosen title is routed to insertSong, addToPlaylist or requestSong. Each of these builds a
 * request model and runs an ApiCallAsyncTask whose delegate turns the HTTP status into toasts or
 * alerts. Adding to a playlist takes two calls: first the playlists are fetched, then a chooser
 * dialog is shown, then the add request is sent. Before a request runs, a message is stored on the
 * HistoryModel, and SongsAsynctaskResultHandler reads it back when the result arrives.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.fragments.HistoryFragment;
import com.zendavel.mobile.oceanktv.models.FavoritesListModel;
import com.zendavel.mobile.oceanktv.models.FavoritesModel;
import com.zendavel.mobile.oceanktv.models.HistoryModel;
import com.zendavel.mobile.oceanktv.models.HistoryResponseModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.oceanktv.MainActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class HistoryAdapter extends BaseAdapter {
    /**
     * Holds the popup menu opened most recently, so that notifyDataSetChanged can close it; it is
     * reassigned on every overflow click and never cleared.
     */
    private PopupMenu mShowingPopupMenu;
    /**
     * getCount, getItem, getItemId and getView all index getHistoryModels() directly, so list
     * positions are positions in this model's list.
     */
    private HistoryResponseModel historyResponseModel;
    private final LayoutInflater mLayoutInflater;
    private MainActivity mActivity;
    private HistoryFragment historyFragment;

    public HistoryAdapter(MainActivity activity, HistoryResponseModel historyResponseModel, HistoryFragment historyFragment) {
        this.historyResponseModel = historyResponseModel;
        mActivity = activity;
        this.historyFragment = historyFragment;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return historyResponseModel.getHistoryModels().size();
    }

    @Override
    public Object getItem(int position) {
        return historyResponseModel.getHistoryModels().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the song's server id, not its position, so an id still matches the same
        // song if the list order changes.
        return historyResponseModel.getHistoryModels().get(position).getId();
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // Load-more entries get their own layout with nothing bound to it, so they have no text
        // and no menu button.
        if (historyResponseModel.getHistoryModels().get(position).isLoadMore()) {
            // A new view is inflated on every call and the passed-in recycled view is not reused,
            // so each row's holder exists only while it is being bound here.
            itemView = mLayoutInflater.inflate(R.layout.load_more_item, null);
        } else {
            itemView = mLayoutInflater.inflate(R.layout.history_list_item, null);
            ViewHolder holder = new ViewHolder();

            holder.txtSongName = (TextView) itemView.findViewById(R.id.txt_song_name);
            holder.ibtnMore = (ImageButton) itemView.findViewById(R.id.ibtn_more_song_menu);
            holder.txtAirtistName = (TextView) itemView.findViewById(R.id.txt_artist_name);
            holder.txtSongDate = (TextView) itemView.findViewById(R.id.txt_song_date);
            holder.txtSongName.setText(historyResponseModel.getHistoryModels().get(position).getName());
            holder.txtAirtistName.setText(historyResponseModel.getHistoryModels().get(position).getArtist());
            // getDate expects a numeric string of seconds; Long.parseLong runs here, outside
            // getDate's try block, so a non-numeric date throws from getView instead of falling
            // back.
            holder.txtSongDate.setText(getDate(Long.parseLong(historyResponseModel.getHistoryModels().get(position).getDate())));
            holder.ibtnMore.setOnClickListener(new MoreOptionsClicked(historyResponseModel.getHistoryModels().get(position)));
            // Every text field is marked selected when the song is already in a playlist, so the
            // layout can style those rows differently.
            holder.txtSongName.setSelected(historyResponseModel.getHistoryModels().get(position).isInPlaylist());
            holder.txtAirtistName.setSelected(historyResponseModel.getHistoryModels().get(position).isInPlaylist());
            holder.txtSongDate.setSelected(historyResponseModel.getHistoryModels().get(position).isInPlaylist());
        }
        return itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mShowingPopupMenu != null) {
            mShowingPopupMenu.dismiss();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Each row gets its own listener instance, which keeps that row's HistoryModel so the menu
     * action works on the song whose button was tapped.
     */
    private class MoreOptionsClicked implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
        private HistoryModel historyModel;

        public MoreOptionsClicked(HistoryModel historyModel) {
            this.historyModel = historyModel;
        }

        @Override
        public void onClick(View v) {
            mActivity.vibrate();
            // The same not-in-playlist menu is shown for every row, whatever the value of
            // isInPlaylist.
            int res = R.menu.options_menu_not_in_play_list;
            mShowingPopupMenu = CommonUtils.showPopupMenu(mActivity, v, res, this);
        }

        @Override
        public void onDismiss(PopupMenu menu) {

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            try {
                mActivity.vibrate();
                // The action is chosen by matching the item's displayed title against the string
                // resources, so menu titles must read exactly like insert_song, add_to_playlist or
                // request_song; any other title does nothing.
                String sel = item.getTitle().toString();
                if (sel.equals(mActivity.getResources().getString(R.string.insert_song))) {
                    insertSong(historyModel);
                } else if (sel.equals(mActivity.getResources().getString(R.string.add_to_playlist))) {
                    addToPlaylist(historyModel);
                } else if (sel.equals(mActivity.getResources().getString(R.string.request_song))) {
                    requestSong(historyModel);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns true even when the request could not be built, so the click is always
            // treated as handled.
            return true;
        }
    }

    private class ViewHolder {

        TextView txtSongName, txtAirtistName, txtSongDate;
        ImageButton ibtnMore;
    }

    private void requestSong(HistoryModel historyModel) throws JSONException {
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getRequestSongApiCallModel(mActivity, historyModel.getId());
        // The success text is stored on the model before the call, because
        // SongsAsynctaskResultHandler reads it back from the model to build the success toast.
        historyModel.setMsg(mActivity.getString(R.string.demand_success));
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(new SongsAsynctaskResultHandler(historyModel), apiModel, mActivity, null, mActivity.getString(R.string.loading), 1, false);
        asyncTask.execute();
    }

    private void cancelRequest(HistoryModel historyModel) throws JSONException {
        // Uses the same result handler but sets no message, so on success the toast shows whatever
        // message the model held last.
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getCancelRequestApiCallModel(mActivity, historyModel.getId(), 0);
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(new SongsAsynctaskResultHandler(historyModel), apiModel, mActivity, null, mActivity.getString(R.string.loading), 3, false);
        asyncTask.execute();
    }

    private void removeFromPlaylist(SongsModel songsModel) throws JSONException {

    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(long timeStamp) {
        // This value is returned only if formatting throws.
        String date1 = "xx";

        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
            Date netDate = (new Date(timeStamp * 1000));
            date1 = sdf.format(netDate);
        } catch (Exception ex) {
        }
        return date1;
    }

    private void insertSong(HistoryModel songsModel) throws JSONException {
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getInsertSongApiCallModel(mActivity, songsModel.getId());
        // Uses the same success text as requestSong, so on success both actions show the song name
        // followed by that text.
        songsModel.setMsg(mActivity.getString(R.string.demand_success));
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(new SongsAsynctaskResultHandler(songsModel), apiModel, mActivity, null, mActivity.getString(R.string.loading), 2, false);
        asyncTask.execute();
    }

    private void addToPlaylist(HistoryModel songsModel) throws JSONException {
        // Only fetches the user's playlists here; the song is added later, after the user picks a
        // playlist in the dialog that GetPlaylistAsyncTaskHandler opens.
        AbstractApiModel apiModel = ApiModelForRequest.getInstance().getPlaylistModel(mActivity);
        ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(new GetPlaylistAsyncTaskHandler(songsModel), apiModel, mActivity, null, mActivity.getString(R.string.loading), 0, false);
        asyncTask.execute();
    }

    /**
     * Receives the playlist list and keeps the song to add, so the chooser dialog can pair the
     * picked playlist with it.
     */
    private class GetPlaylistAsyncTaskHandler implements ApiCallAsyncTaskDelegate {
        private HistoryModel songsModel;

        public GetPlaylistAsyncTaskHandler(HistoryModel songsModel) {
            this.songsModel = songsModel;
        }

        @Override
        public void onApiCancelled() {

        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Any status other than 200 is ignored, so the user sees no dialog and no error
            // message.
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                final FavoritesListModel favoritesListModel = gson.fromJson(apiResponseModel.getResponseData(), FavoritesListModel.class);
                // Names are copied in list order, so a dialog index i refers to
                // getFavoritesModels().get(i); showAlertForPlayList relies on this to find the
                // playlist id.
                String[] playList = new String[favoritesListModel.getFavoritesModels().size()];
                for (int i = 0; i < favoritesListModel.getFavoritesModels().size(); i++) {
                    playList[i] = favoritesListModel.getFavoritesModels().get(i).getName();
                }
                showAlertForPlayList(mActivity, mActivity.getResources().getString(R.string.options), playList, true, favoritesListModel, songsModel);
            }
        }
    }

    private class SongsAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {
        private HistoryModel historyModel;

        public SongsAsynctaskResultHandler(HistoryModel songsModel) {
            this.historyModel = songsModel;
        }


        @Override
        public void onApiCancelled() {

        }

        /**
         * Handles results for request, insert, cancel and add-to-playlist calls, using the HTTP
         * status and the message stored earlier on the model.
         */
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 503) {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_enable_the_ktv_station), true);
            } else if (apiResponseModel.getStatusCode() != 200) {
                // A 400 response whose body contains 11010 shows the already-in-favorites alert;
                // any other failure, including 400 without that code, shows a generic failure
                // toast with the song name.
                if (apiResponseModel.getStatusCode() == 400 && apiResponseModel.getResponseData() != null && apiResponseModel.getResponseData().contains("11010")) {
                    AlertMessage.showAlert(mActivity, "", mActivity.getString(R.string.song_already_exist_in_my_favorite), true);
                } else {
                    mActivity.showToast(R.drawable.ic_notification_msg, historyModel.getName(), mActivity.getString(R.string.demand_failed));
                }
            } else {
                // The add-to-playlist message is shown first with the song name after it; for
                // other messages the song name comes first.
                if (historyModel.getMsg().equals(mActivity.getString(R.string.added_favorites))) {
                    mActivity.showToast(R.drawable.ic_notification_msg, historyModel.getMsg(), historyModel.getName());
                } else {
                    mActivity.showToast(R.drawable.ic_notification_msg, historyModel.getName(), historyModel.getMsg());
                }
            }
        }
    }

    /**
     * Offers the same three actions as the popup menu, but in a list dialog; the option strings
     * must match the resource strings, or the tap does nothing.
     */
    public void showAlertForSongslist(final MainActivity mainActivity, String title, final String[] option, boolean cancelable, final HistoryModel historyModel) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.select_dialog_item, option);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setTitle(title);
        builder.setCancelable(cancelable);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mainActivity.vibrate();
                    // The dialog shows the option array in order, so which is an index into that
                    // array.
                    String sel = option[which];

                    if (sel.equals(mainActivity.getResources().getString(R.string.insert_song))) {
                        insertSong(historyModel);
                    } else if (sel.equals(mainActivity.getResources().getString(R.string.add_to_playlist))) {
                        addToPlaylist(historyModel);
                    } else if (sel.equals(mainActivity.getResources().getString(R.string.request_song))) {
                        requestSong(historyModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Lists the playlist names; tapping one sends the add request for this song to the playlist at
     * the same index in favoritesListModel.
     */
    public void showAlertForPlayList(final MainActivity mainActivity, String title, final String[] option, boolean cancelable, final FavoritesListModel favoritesListModel, final HistoryModel historyModel) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.select_dialog_item, option);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setTitle(title);
        builder.setCancelable(cancelable);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mainActivity.vibrate();
                try {
                    // Relies on option and getFavoritesModels() having the same order, as
                    // GetPlaylistAsyncTaskHandler builds them.
                    AbstractApiModel model = ApiModelForRequest.getInstance().getAddToPlaylistApiCallModel(mActivity, historyModel.getId(), favoritesListModel.getFavoritesModels().get(which).getId());
                    // Sets the added_favorites message so that, on success,
                    // SongsAsynctaskResultHandler shows that text before the song name.
                    historyModel.setMsg(mActivity.getString(R.string.added_favorites));
                    ApiCallAsyncTask asyncTask = new ApiCallAsyncTask(new SongsAsynctaskResultHandler(historyModel), model, mActivity, null, mActivity.getString(R.string.loading), 2, false);
                    asyncTask.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
