/*
 * Shows the songs from AlreadyPlayedModel's play list as rows. Each row's more button opens a
 * popup menu, and the chosen entry's title picks a server request. Insert, request and cancel each
 * set a message on the song first. They then run ApiCallAsyncTask with a
 * SongsAsynctaskResultHandler, which turns the response status into an alert or a toast. Adding to
 * a playlist takes two calls: it fetches the user's playlists, lists their names in a dialog, then
 * sends the add request for the picked one. The last popup shown is remembered so
 * notifyDataSetChanged can dismiss it before the rows are rebuilt.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.fragments.DemandListFragment;
import com.zendavel.mobile.oceanktv.models.AlreadyPlayedModel;
import com.zendavel.mobile.oceanktv.models.FavoritesListModel;
import com.zendavel.mobile.oceanktv.models.PlayListModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.oceanktv.MainActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import org.json.JSONException;

public class AlreadyPlayedAdapter extends BaseAdapter {
    private MainActivity     mActivity;
    private DemandListFragment mFragment;
    private AlreadyPlayedModel alreadyPlayedModel;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Holds the most recent popup opened by any row, which is written in
	 * MoreOptionsClicked.onClick and dismissed in notifyDataSetChanged.
	 */
	private PopupMenu mShowingPopupMenu;

	public AlreadyPlayedAdapter(MainActivity mActivity, AlreadyPlayedModel model, DemandListFragment mFragment) {
		this.alreadyPlayedModel = model;
		this.mActivity=mActivity;
        this.mFragment=mFragment;
		mLayoutInflater = LayoutInflater.from(mActivity);
	}

    @Override
    public int getCount() {
        // The count includes load-more placeholder entries, because getView gives those their own
        // layout instead of skipping them.
        return alreadyPlayedModel.getPlayListModel().size();
    }

    @Override
    public Object getItem(int position) {
        return alreadyPlayedModel.getPlayListModel().get(position);
    }

    @Override
    public long getItemId(int position) {
        return alreadyPlayedModel.getPlayListModel().get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View currentView;
        // Load-more entries get the bare placeholder layout, with no text bound and no click
        // listener.
        if (alreadyPlayedModel.getPlayListModel().get(position).isLoadMore()) {
            currentView = mLayoutInflater.inflate(R.layout.load_more_item, null);
        } else {
            currentView = mLayoutInflater.inflate(R.layout.song_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.imgNowPlaying = (ImageView) currentView.findViewById(R.id.img_now_playing);
            holder.txtSongName = (TextView) currentView.findViewById(R.id.txt_song_name);
            holder.ibtnMore = (ImageButton) currentView.findViewById(R.id.ibtn_more_song_menu);
            holder.txtAirtistName = (TextView) currentView.findViewById(R.id.txt_artist_name);

            holder.txtSongName.setText(alreadyPlayedModel.getPlayListModel().get(position).getName());
            holder.txtAirtistName.setText(alreadyPlayedModel.getPlayListModel().get(position).getArtist());
            // The listener keeps the song object for this position, so later menu actions work on
            // that exact object and on the message stored on it.
            holder.ibtnMore.setOnClickListener(new MoreOptionsClicked(alreadyPlayedModel.getPlayListModel().get(position)));


        }
        return currentView;
    }

    private class ViewHolder {
        ImageView imgNowPlaying;
        TextView txtSongName;
        ImageButton ibtnMore;
        TextView txtAirtistName;
    }

    /**
     * One instance is made per row. It opens the popup and also receives that popup's item clicks
     * and dismiss events.
     */
    private class MoreOptionsClicked implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
        private PlayListModel playListModel;

        public MoreOptionsClicked(PlayListModel playListModel) {
            this.playListModel = playListModel;
        }

        @Override
        public void onClick(View v) {
            mActivity.vibrate();
            // A song id of 0 shows a not-supported toast instead of a menu. Every other id opens
            // the same options menu.
            if (playListModel.getId() == 0) {
                Toast.makeText(mActivity, mActivity.getString(R.string.not_supported), Toast.LENGTH_LONG).show();
            } else {
                int res = R.menu.options_menu_not_in_play_list;
                mShowingPopupMenu = CommonUtils.showPopupMenu(mActivity, v, res, this);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            try {
                mActivity.vibrate();
                // Actions are matched by comparing the item's title with localized string
                // resources, so menu titles must equal these strings in the current locale. A
                // title that matches none of them does nothing.
                String selection = item.getTitle().toString();
                if (selection.equals(mActivity.getResources().getString(R.string.insert_song))) {
                    insertSong(playListModel);
                } else if (selection.equals(mActivity.getResources().getString(R.string.add_to_playlist))) {
                    addToPlaylist(playListModel);
                } else if (selection.equals(mActivity.getResources().getString(R.string.remove))) {
                    removeFromPlaylist(playListModel);
                } else if (selection.equals(mActivity.getResources().getString(R.string.cancel_request))) {
                    cancelRequest(playListModel);
                } else if (selection.equals(mActivity.getResources().getString(R.string.request_song))) {
                    requestSong(playListModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returning false leaves the menu click unconsumed.
            return false;
        }

        @Override
        public void onDismiss(PopupMenu menu) {

        }
    }

    /**
     * inserts selected music on top of Remaining song
     */
    private void insertSong(PlayListModel songsModel) throws JSONException {
        AbstractApiModel insertSongModel = ApiModelForRequest.getInstance().getInsertSongApiCallModel(mActivity, songsModel.getId());
        // The message is stored before the call because SongsAsynctaskResultHandler reads it back
        // to build the success toast.
        songsModel.setMsg(mActivity.getString(R.string.demand_success));
        // Each action passes its own integer code to ApiCallAsyncTask: insert and add-to-playlist
        // use 2, the playlist fetch 0, request 1 and cancel 3.
        new ApiCallAsyncTask(new SongsAsynctaskResultHandler(songsModel), insertSongModel, mActivity, null, mActivity.getString(R.string.loading), 2, false).execute();

    }

    /**
     * add to playList of user.
     */
    private void addToPlaylist(PlayListModel songsModel) throws JSONException {
        // This only fetches the playlists. The actual add happens later, in the dialog built by
        // showAlertForPlayList.
        AbstractApiModel addToPlaylistApiCallModel = ApiModelForRequest.getInstance().getPlaylistModel(mActivity);
        new ApiCallAsyncTask(new GetPlaylistAsyncTaskHandler(songsModel), addToPlaylistApiCallModel, mActivity, null, mActivity.getString(R.string.loading), 0, false).execute();
    }

    /**
     * does nothing for already played songs.
     */
    private void removeFromPlaylist(PlayListModel songsModel) throws JSONException {


    }


    /**
     * cancel request from songsTo be played section
     */
    private void cancelRequest(PlayListModel songsModel) throws JSONException {
        // Unlike insert and request, cancelling sends the song's index along with its id.
        AbstractApiModel cancelRequestApiCallModel = ApiModelForRequest.getInstance().getCancelRequestApiCallModel(mActivity, songsModel.getId(), songsModel.getIndex());
        songsModel.setMsg(mActivity.getString(R.string.str_remove_song_from_songbook));
        new ApiCallAsyncTask(new SongsAsynctaskResultHandler(songsModel), cancelRequestApiCallModel, mActivity, null, mActivity.getString(R.string.loading), 3, false).execute();
    }


    /**
     * requests the song.
     */
    private void requestSong(PlayListModel songsModel)throws JSONException {
        AbstractApiModel requestSongRequestModel = ApiModelForRequest.getInstance().getRequestSongApiCallModel(mActivity, songsModel.getId());
        songsModel.setMsg(mActivity.getString(R.string.demand_success));
        new ApiCallAsyncTask(new SongsAsynctaskResultHandler(songsModel), requestSongRequestModel, mActivity, null, mActivity.getString(R.string.loading), 1, false).execute();
    }



    /**
     * Maps the response status to user feedback. 503 asks the user to enable the station. A 400
     * whose body text contains 11010 shows the already-in-favorites alert. Any other non-200
     * status toasts a failure. 200 toasts the stored message. For example, a 400 with a body
     * lacking 11010 shows the demand-failed toast.
     */
    private class SongsAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {
        private PlayListModel playListModel;

        public SongsAsynctaskResultHandler(PlayListModel playListModel) {
            this.playListModel = playListModel;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 503) {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_enable_the_ktv_station), true);
            } else if (apiResponseModel.getStatusCode() != 200) {
                if (apiResponseModel.getStatusCode() == 400 && apiResponseModel.getResponseData() != null && apiResponseModel.getResponseData().contains("11010")) {
                    AlertMessage.showAlert(mActivity, "", mActivity.getString(R.string.song_already_exist_in_my_favorite), true);
                } else {
                    mActivity.showToast(R.drawable.ic_notification_msg, playListModel.getName(), mActivity.getString(R.string.demand_failed));
                }
            } else {
                // getMsg is never null here, because every path that creates this handler sets the
                // message first. For the added-to-favorites message, the message is the toast
                // title and the song name is the body. For all other messages the order is
                // reversed.
                if (playListModel.getMsg().equals(mActivity.getString(R.string.added_favorites))) {
                    mActivity.showToast(R.drawable.ic_notification_msg, playListModel.getMsg(), playListModel.getName());
                } else {
                    mActivity.showToast(R.drawable.ic_notification_msg, playListModel.getName(), playListModel.getMsg());
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The open popup belongs to a row view that is about to be rebuilt, so it is closed before
        // the refresh.
        if (mShowingPopupMenu != null) {
            mShowingPopupMenu.dismiss();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Only a 200 response is acted on. Any other status, or a cancellation, ends the
     * add-to-playlist flow silently.
     */
    private class GetPlaylistAsyncTaskHandler implements ApiCallAsyncTaskDelegate {
        private PlayListModel songsModel;

        public GetPlaylistAsyncTaskHandler(PlayListModel songsModel) {
            this.songsModel = songsModel;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                FavoritesListModel favoritesListModel = gson.fromJson(apiResponseModel.getResponseData(), FavoritesListModel.class);
                // The names array follows the order of the favorites list, so the index the dialog
                // reports maps back to the same model. For example, picking the third name gives
                // index 2, and that uses the id of getFavoritesModels().get(2).
                String[] playList = new String[favoritesListModel.getFavoritesModels().size()];
                for (int i = 0; i < favoritesListModel.getFavoritesModels().size(); i++) {
                    playList[i] = favoritesListModel.getFavoritesModels().get(i).getName();
                }
                showAlertForPlayList(mActivity, mActivity.getResources().getString(R.string.options), playList, true, favoritesListModel, songsModel);
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * Lists the playlist names in a selection dialog. Picking one sends an add request with the
     * song id and the chosen playlist id. The added-to-favorites message is set first so that
     * SongsAsynctaskResultHandler shows its message-first toast on success.
     */
    public void showAlertForPlayList(final MainActivity mainActivity, String title, String[] option, boolean isCancellable, final FavoritesListModel favoritesListModel, final PlayListModel playListModel) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(mainActivity, android.R.layout.select_dialog_item, option);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(title);
        builder.setCancelable(isCancellable);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mainActivity.vibrate();
                try {
                    AbstractApiModel addToPlaylistApiCallModel = ApiModelForRequest.getInstance().getAddToPlaylistApiCallModel(mActivity, playListModel.getId(), favoritesListModel.getFavoritesModels().get(which).getId());
                    playListModel.setMsg(mActivity.getString(R.string.added_favorites));
                    new ApiCallAsyncTask(new SongsAsynctaskResultHandler(playListModel), addToPlaylistApiCallModel, mActivity, null, mActivity.getString(R.string.loading), 2, false).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
