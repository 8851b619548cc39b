/*
 * Shows the playlists held in a PlaylistsListModel as list rows and lets the user queue every song
 * of a playlist. Each row shows the playlist name and a song count with a singular or plural
 * label, plus an icon picked by whether the type is "CloudPlaylist". Rows that are not cloud
 * playlists get a more button, whose popup menu starts requestAllSongs. That call fetches the
 * playlist's songs, collects their ids and chains into addToPlayer, whose
 * RequestAsyncTaskResultHandler shows a toast naming the playlist. The row position is kept by the
 * click listener and looked up in the list again when each request starts, so changing the list in
 * between would make it point at another playlist.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.delegate.ActivityInteraction;
import com.zendavel.mobile.oceanktv.models.PlaylistsListModel;
import com.zendavel.mobile.oceanktv.models.PlaylistsModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

import org.json.JSONException;

public class PlayListAdapter extends BaseAdapter {
    private final ActivityInteraction activityInteraction;
    private final LayoutInflater mLayoutInflater;
    private PlaylistsListModel playlistsListModel;
    private PopupMenu mShowingPopupMenu;
    private ArrayList<Integer> selectedFolderIds;

    public PlayListAdapter(PlaylistsListModel playlistsListModel,
                           ActivityInteraction activityInteraction, ArrayList<Integer> selectedFolderIds) {
        this.playlistsListModel = playlistsListModel;
        this.activityInteraction = activityInteraction;
        this.selectedFolderIds = selectedFolderIds;
        // The inflater comes from activityInteraction's activity, so that activity must already
        // exist when the adapter is built.
        mLayoutInflater = LayoutInflater.from(activityInteraction.getActivity());
    }

    @Override
    public int getCount() {
        return playlistsListModel.getPlaylistsModels().size();
    }

    @Override
    public Object getItem(int position) {
        return playlistsListModel.getPlaylistsModels().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they don't stay with a playlist if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing from an
        // earlier row carries over and the ViewHolder is never stored as a tag.
        View currentView = mLayoutInflater.inflate(
                R.layout.favorite_song_list_item, null);
        ViewHolder viewHolder = new ViewHolder();

        // This is an exact, case-sensitive match, so any other spelling is treated as a local
        // playlist and gets the favourites icon and a visible more button.
        boolean isCloudPlaylist = ((PlaylistsModel) getItem(position)).getType().equals("CloudPlaylist");

        viewHolder.imgNowPlaying = (ImageView) currentView.findViewById(R.id.img_now_playing);
        if (isCloudPlaylist) {
            viewHolder.imgNowPlaying.setImageResource(R.drawable.ic_songlist_from_youtube_w);
        } else {
            viewHolder.imgNowPlaying.setImageResource(R.drawable.ic_favorite_pic_selector);
        }
        viewHolder.txtSongName = (TextView) currentView.findViewById(R.id.txt_song_name);
        viewHolder.ibtnMore = (ImageButton) currentView.findViewById(R.id.ibtn_more_song_menu);

        viewHolder.txtAirtistName = (TextView) currentView.findViewById(R.id.txt_artist_name);
        viewHolder.txtSongName.setText(((PlaylistsModel) getItem(position)).getName());
        String sSong;
        // Only a count of exactly 1 uses the singular string; for example, 1 gives "1 " plus
        // str_song, while 0 or 3 gives "0 " or "3 " plus the plural songs string.
        if (((PlaylistsModel) getItem(position)).getCount()==1) {
            sSong=activityInteraction.getActivity().getString(R.string.str_song);
        } else {
            sSong=activityInteraction.getActivity().getString(R.string.songs);
        }
        viewHolder.txtAirtistName.setText(Integer.toString(((PlaylistsModel) getItem(position)).getCount())+" "+sSong);
        // INVISIBLE rather than GONE keeps the button's space, so cloud and local rows line up.
        viewHolder.ibtnMore.setVisibility(isCloudPlaylist ? View.INVISIBLE : View.VISIBLE);
        // Each row gets its own listener bound to this position, which later selects the playlist
        // to request.
        viewHolder.ibtnMore.setOnClickListener(new FavoritesOptionsClickListner(position));
        return currentView;
    }

    private class ViewHolder {
        ImageView imgNowPlaying;
        TextView txtSongName;
        TextView txtAirtistName;
        ImageButton ibtnMore;
    }


    //FavoritesOptionsClickListner implementation

    private class FavoritesOptionsClickListner implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {

        private int position;

        public FavoritesOptionsClickListner(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            int popupMenuResource = R.menu.menu_playlist;
            // This listener object is handed in as the menu's callback, so onMenuItemClick below
            // receives the chosen item.
            mShowingPopupMenu = CommonUtils.showPopupMenu(activityInteraction.getActivity(), v, popupMenuResource, this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            // Both options run the same fetch, and the flag only changes what the add request is
            // told about playing; other item ids do nothing but still return true, so the click
            // counts as handled.
            switch (item.getItemId()) {
                case R.id.item_add_all:
                    requestAllSongs(position, false);
                    break;
                case R.id.item_add_all_play:
                    requestAllSongs(position, true);
                    break;
            }
            return true;
        }

        @Override
        public void onDismiss(PopupMenu menu) {

        }
    }

    private void requestAllSongs(final int position, final boolean shouldPlay) {
        // The playlist is resolved by position when the request starts, not when the row was
        // drawn.
        final PlaylistsModel playlistsModel = (PlaylistsModel) playlistsListModel.getPlaylistsModels().get(position);

        AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getPlayListSongsApiCallModel(activityInteraction.getActivity(), playlistsModel.getId(), 1, -1,true);

        new ApiCallAsyncTask(activityInteraction.getActivity(), abstractApiModel, new ApiCallAsyncTask.ApiCallAsyncTaskDelegate() {
            @Override
            public void apiCallResult(ApiResponseModel apiResponseModel) {
                try {
                    // Only exactly 200 counts as success here, while the add step accepts any
                    // status below 400.
                    if (apiResponseModel.getStatusCode() != 200) {
                        activityInteraction.showToast(R.drawable.ic_notification_msg, playlistsModel.getName(), activityInteraction.getActivity().getString(R.string.demand_failed));
                    } else {
                        Gson gson = new Gson();
                        // The response body is parsed as a JSON array of SongsModel; an empty
                        // array gives an empty id array, and that is still sent on to addToPlayer.
                        ArrayList<SongsModel> mSongsModel = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<SongsModel>>() {
                        }.getType());
                        int[] ids = new int[mSongsModel.size()];
                        for (int i = 0; i < mSongsModel.size(); i++) {
                            ids[i] = mSongsModel.get(i).getId();
                        }
                        // The second request is started only from this success branch, so songs
                        // are added only after the fetch has returned them.
                        addToPlayer(shouldPlay, ids, position);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onApiCancelled() {

            }
        }).executeTask();


    }

    /**
     * A JSONException from this call is not handled here; it goes back to the catch in
     * requestAllSongs, which only prints it.
     */
    private void addToPlayer(boolean shouldPlay, int[] ids, int position) throws JSONException {
        AbstractApiModel insertSongModel = ApiModelForRequest.getInstance().getAddSongApiCallModel(activityInteraction.getActivity(), ids, shouldPlay);
        // A new handler is made for each request and captures the position, so the toast names the
        // playlist that was requested.
        new ApiCallAsyncTask(activityInteraction.getActivity(), insertSongModel, new RequestAsyncTaskResultHandler(position)).executeTask();
    }


    //ApiCall delegate handler

    private class RequestAsyncTaskResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {

        int position;
        private PlaylistsModel playlistsModel;

        public RequestAsyncTaskResultHandler(int position) {
            this.position = position;
            // The playlist is looked up once, when the handler is built, which happens just before
            // the add request is sent.
            playlistsModel = (PlaylistsModel) playlistsListModel.getPlaylistsModels().get(position);
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Any status of 400 or above is reported as failed, and any lower status, such as 204
            // or 302, is reported as success.
            if (apiResponseModel.getStatusCode() >= 400) {
                activityInteraction.showToast(R.drawable.ic_notification_msg, playlistsModel.getName(), activityInteraction.getActivity().getString(R.string.demand_failed));
            } else {
                activityInteraction.showToast(R.drawable.ic_notification_msg, playlistsModel.getName(), activityInteraction.getActivity().getString(R.string.demand_success));
                // After a successful add, the list is redrawn from the current model.
                notifyDataSetChanged();
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }


}
