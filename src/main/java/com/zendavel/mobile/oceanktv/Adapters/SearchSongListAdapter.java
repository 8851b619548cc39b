/*
 * Backs the song list on the search screen and drives the song actions offered from each row. Each
 * row shows a song's name and artist, and its "more" button opens a popup menu whose items depend
 * on whether the song is in the playlist. A chosen item is matched by its title against string
 * resources and sent to insertSong, addToPlaylist, requestSong, cancelRequest or
 * removeFromPlaylist. Each network action builds a request model from the ApiModelForRequest
 * singleton and runs it on an ApiCallAsyncTask whose delegate shows the outcome on mActivity.
 * Adding to a playlist takes two round trips: the playlists are fetched first, then a picker
 * dialog sends the add request for the chosen one.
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

import com.google.gson.Gson;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.FavoritesListModel;
import com.zendavel.mobile.oceanktv.models.FavoritesModel;
import com.zendavel.mobile.oceanktv.models.SearchResponceModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.oceanktv.SearchActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import org.json.JSONException;

public class SearchSongListAdapter extends BaseAdapter {

    private final LayoutInflater mLayoutInflater;
    private SearchResponceModel searchResponceModel;
    /**
     * The activity is the context for inflation, dialogs and API tasks, and supplies vibrate,
     * resources and showToast for every action.
     */
    private SearchActivity mActivity;

    public SearchSongListAdapter(SearchActivity context, SearchResponceModel searchResponceModel) {

        this.searchResponceModel = searchResponceModel;
        this.mActivity = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Every method reads the list through the model on each call; the adapter keeps no copy of
        // its own.
        return searchResponceModel.getSongsModels().size();
    }

    @Override
    public Object getItem(int position) {
        return searchResponceModel.getSongsModels().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the song's own id, so it stays stable for a song wherever it sits in the
        // results.
        return searchResponceModel.getSongsModels().get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Standard holder pattern: a row's view lookups are done once at inflation and cached in
        // the view's tag, so a recycled row only needs rebinding.
        ViewHolder holder;
        if(view == null){
            view = mLayoutInflater.inflate(R.layout.song_list_item, null);
            holder = new ViewHolder();
            holder.imgNowPlaying = (ImageView) view.findViewById(R.id.img_now_playing);
            holder.txtSongName = (TextView) view.findViewById(R.id.txt_song_name);
            holder.ibtnMore = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
            holder.txtAirtistName = (TextView) view.findViewById(R.id.txt_artist_name);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        holder.txtSongName.setText(searchResponceModel.getSongsModels().get(position).getSongName());
        holder.txtAirtistName.setText(searchResponceModel.getSongsModels().get(position).getArtistName());
        // A fresh listener is bound on every call, so a recycled row's button always acts on the
        // song now at this position, not the one it showed before.
        holder.ibtnMore.setOnClickListener(new MoreOptionsClicked(searchResponceModel.getSongsModels().get(position)));
        // Songs already in the playlist get their name and artist marked as selected.
        if(searchResponceModel.getSongsModels().get(position).isInPlaylist()) {
            holder.txtSongName.setSelected(true);
            holder.txtAirtistName.setSelected(true);
        }
        return view;
    }

    private class ViewHolder {

        public ImageButton ibtnMore;
        public ImageView imgNowPlaying;
        public TextView txtSongName;
        public TextView txtAirtistName;
    }

    /**
     * One instance is made per bound row and holds that row's song; it serves as the button's
     * click listener and as the popup's item and dismiss listener.
     */
    private class MoreOptionsClicked implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener{

        private SongsModel songsModel;
        public MoreOptionsClicked(SongsModel songsModel) {
            this.songsModel = songsModel;
        }
        @Override
        public void onClick(View view) {
            mActivity.vibrate();
            // The menu resource is chosen from the song's playlist flag, so the actions offered
            // differ for songs in and out of the playlist.
            int menuResourceId = songsModel.isInPlaylist() ? R.menu.options_menu_in_play_list : R.menu.options_menu_not_in_play_list;
            // Passing this makes onMenuItemClick and onDismiss below receive the popup's
            // callbacks.
            CommonUtils.showPopupMenu(mActivity, view, menuResourceId, this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            try {
                mActivity.vibrate();
                // Items are matched by their visible title against the localized strings, so a
                // menu title that differs from those resources falls through every branch and does
                // nothing.
                final String menuItemTitle = item.getTitle().toString();
                if (menuItemTitle.equals(mActivity.getResources().getString(R.string.insert_song))) {
                    insertSong(songsModel);
                } else if (menuItemTitle.equals(mActivity.getResources().getString(R.string.add_to_playlist))) {
                    addToPlaylist(songsModel);
                } else if (menuItemTitle.equals(mActivity.getResources().getString(R.string.remove))) {
                    removeFromPlaylist(songsModel);
                } else if (menuItemTitle.equals(mActivity.getResources().getString(R.string.cancel_request))) {
                    cancelRequest(songsModel);
                } else if (menuItemTitle.equals(mActivity.getResources().getString(R.string.request_song))) {
                    requestSong(songsModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onDismiss(PopupMenu popupMenu) {

        }
    }

    /**
     * Offers the same actions as the popup menu, but in a list dialog; option holds the labels,
     * which indexes into it, and b sets whether the dialog can be cancelled.
     */
    public void showAlertForSongslist(SearchActivity landingActivity, String string, final String[] option, boolean b, final SongsModel songsModel) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(landingActivity, android.R.layout.select_dialog_item, option);
        AlertDialog.Builder builder = new AlertDialog.Builder(landingActivity);
        builder.setTitle(string);
        builder.setCancelable(b);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    landingActivity.vibrate();
                    final String strName = option[which];
                    if(strName.equals(landingActivity.getResources().getString(R.string.insert_song))) {

                        insertSong(songsModel);
                    }else if(strName.equals(landingActivity.getResources().getString(R.string.add_to_playlist))) {
                        addToPlaylist(songsModel);
                    }else if(strName.equals(landingActivity.getResources().getString(R.string.remove))) {
                        removeFromPlaylist(songsModel);
                    }else if(strName.equals(landingActivity.getResources().getString(R.string.cancel_request))) {
                        cancelRequest(songsModel);
                    }else if(strName.equals(landingActivity.getResources().getString(R.string.request_song))) {
                        requestSong(songsModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void removeFromPlaylist(SongsModel songsModel) throws JSONException {
    }

    /**
     * Lists playlist names in a dialog; option must be in the same order as favoritesListModel's
     * favorites, because the tapped index which picks the playlist id, e.g. tapping the second
     * name adds the song to the playlist at index 1.
     */
    public void showAlertForPlayList(SearchActivity landingActivity, String string, final String[] option, boolean b, final FavoritesListModel favoritesListModel, final SongsModel songsModel) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(landingActivity, android.R.layout.select_dialog_item, option);
        AlertDialog.Builder builder = new AlertDialog.Builder(landingActivity);
        builder.setTitle(string);
        builder.setCancelable(b);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                landingActivity.vibrate();
                try {
                    // Builds the add request from this song's id and the chosen playlist's id; its
                    // result goes to the shared song result handler.
                    AbstractApiModel favoritesModelList = ApiModelForRequest.getInstance().getAddToPlaylistApiCallModel(mActivity, songsModel.getId(), favoritesListModel.getFavoritesModels().get(which).getId());
                    //getting result
                    new ApiCallAsyncTask(new SongsAsynctaskResultHandler(songsModel), favoritesModelList, mActivity, null, mActivity.getString(R.string.loading), 2, false).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * One delegate type serves insert, request, cancel and add-to-playlist; each result message is
     * prefixed with the song's name.
     */
    private class SongsAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {

        private SongsModel songsModel;

        public SongsAsynctaskResultHandler(SongsModel songsModel) {
            this.songsModel = songsModel;
        }

        @Override
        public void onApiCancelled() {

        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Only status 200 counts as success.
            if(apiResponseModel.getStatusCode() == 200){
                //sucess
                mActivity.showToast(R.drawable.ic_notification_msg, songsModel.getSongName() + mActivity.getString(R.string.demand_success));
            }else{
                // A 400 whose body contains this code shows the already-in-favorites alert instead
                // of a toast; the null check keeps contains from being called on a missing body.
                if (apiResponseModel.getStatusCode()== 400 && apiResponseModel.getResponseData() != null && apiResponseModel.getResponseData().contains("11010")){
                    AlertMessage.showAlert(mActivity, "",mActivity.getString(R.string.song_already_exist_in_my_favorite),true);
                } else {
                    // Any other failure status falls back to the generic failure toast.
                    mActivity.showToast(R.drawable.ic_notification_msg, songsModel.getSongName() + mActivity.getString(R.string.demand_failed));
                }

            }
        }
    }

    private void requestSong(SongsModel songsModel) throws JSONException {
        // Each of the request helpers follows the same steps: build the model for this song id,
        // then run it with a new SongsAsynctaskResultHandler for this song.
        AbstractApiModel requestSongModel = ApiModelForRequest.getInstance().getRequestSongApiCallModel(mActivity, songsModel.getId());
        //getting result
        new ApiCallAsyncTask(new SongsAsynctaskResultHandler(songsModel), requestSongModel, mActivity, null, mActivity.getString(R.string.loading), 1, false).execute();
    }

    private void cancelRequest(SongsModel songsModel) throws JSONException {
        AbstractApiModel cancelRequestModel = ApiModelForRequest.getInstance().getCancelRequestApiCallModel(mActivity, songsModel.getId(), 0);
        //getting result
        new ApiCallAsyncTask(new SongsAsynctaskResultHandler(songsModel), cancelRequestModel, mActivity, null, mActivity.getString(R.string.loading), 3, false).execute();
    }

    /**
     * Does not add anything itself: it fetches the playlists, and GetPlaylistAsyncTaskHandler then
     * shows the picker that sends the actual add request.
     */
    private void addToPlaylist(final SongsModel songsModel) throws JSONException {

        AbstractApiModel favoritesModelList = ApiModelForRequest.getInstance().getPlaylistModel(mActivity);
        //getting result
        new ApiCallAsyncTask(new GetPlaylistAsyncTaskHandler(songsModel), favoritesModelList, mActivity, null, mActivity.getString(R.string.loading), 0, false).execute();


    }

    /**
     * Receives the playlist fetch started by addToPlaylist and carries the song on to the picker
     * dialog.
     */
    private class GetPlaylistAsyncTaskHandler implements ApiCallAsyncTaskDelegate {

        private SongsModel songsModel;

        public GetPlaylistAsyncTaskHandler(SongsModel songsModel) {
            this.songsModel = songsModel;
        }
        @Override
        public void onApiCancelled() {

        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Non-200 results are dropped with no message to the user.
            if( apiResponseModel.getStatusCode() == 200){
                //sucess
                Gson gsonObject = new Gson();
                // The response body is parsed with Gson into the playlist model.
                FavoritesListModel favoritesListModel = gsonObject.fromJson(apiResponseModel.getResponseData(), FavoritesListModel.class);
                // Names are copied in list order, which showAlertForPlayList relies on to map a
                // tapped index back to the playlist id.
                String[] playList = new String[favoritesListModel.getFavoritesModels().size()];
                for(int i=0; i<favoritesListModel.getFavoritesModels().size();i++){

                    playList[i] = favoritesListModel.getFavoritesModels().get(i).getName();
                }
                showAlertForPlayList(mActivity, mActivity.getResources().getString(R.string.options), playList, true, favoritesListModel, songsModel);

            }
        }
    }

    private void insertSong(SongsModel songsModel) throws JSONException {
        AbstractApiModel encoredSongModelList = ApiModelForRequest.getInstance().getInsertSongApiCallModel(mActivity, songsModel.getId());
        //getting result
        new ApiCallAsyncTask(new SongsAsynctaskResultHandler(songsModel), encoredSongModelList, mActivity, null, mActivity.getString(R.string.loading), 2, false).execute();
    }
}
