/*
 * Backs a list of queued songs, one row per PlayListModel in the ReadyToPlayModel, with a plain
 * load-more row for entries flagged as such. Each song row's more button opens a popup menu, and
 * the chosen title is matched to an action. Each action builds a request through
 * ApiModelForRequest and runs it in an ApiCallAsyncTask whose delegate shows the outcome as a
 * toast or an alert. A message is stored on the song model before each request and read back by
 * the result handler to word the toast. Adding to a playlist takes two calls: fetch the playlists,
 * let the user pick one, then send the add request.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.app.Activity;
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
import com.zendavel.mobile.oceanktv.models.FavoritesListModel;
import com.zendavel.mobile.oceanktv.models.PlayListModel;
import com.zendavel.mobile.oceanktv.models.ReadyToPlayModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTask;
import com.zendavel.mobile.oceanktv.networking.ApiCallAsyncTaskDelegate;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import com.zendavel.mobile.oceanktv.oceanktv.MainActivity;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import org.json.JSONException;

public class ReadyToPlayAdapter extends BaseAdapter{

  /**
   * Built once from the activity in the constructor and reused for every row.
   */
  private final LayoutInflater mLayoutInflater;
  private MainActivity mActivity;
    private DemandListFragment mFragment;
  private ReadyToPlayModel readyToPlayModel;
  /**
   * The popup opened most recently from a row's more button, kept so notifyDataSetChanged can
   * close it; it is not cleared after dismissal.
   */
  private PopupMenu mShowingPopupMenu;

  /**
   * The model is kept by reference and its list is read again on every call, so changes to it
   * appear once notifyDataSetChanged runs.
   */
  public ReadyToPlayAdapter(MainActivity mActivity, ReadyToPlayModel readyToPlayModel, DemandListFragment fragment) {
    this.readyToPlayModel = readyToPlayModel;
    this.mActivity = mActivity;
    this.mFragment = fragment;
    mLayoutInflater = LayoutInflater.from(mActivity);
  }

  @Override
  public int getCount() {
    // The count includes load-more entries as well as songs.
    return readyToPlayModel.getPlayListModel().size();
  }

  @Override
  public Object getItem(int position) {
    return readyToPlayModel.getPlayListModel().get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id comes straight from the model; rows whose id is 0 are refused in
    // MoreOptionsClicked.onClick.
    return readyToPlayModel.getPlayListModel().get(position).getId();
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ViewHolder viewHolder;
    if (readyToPlayModel.getPlayListModel().get(position).isLoadMore()) {
      view = mLayoutInflater.inflate(R.layout.load_more_item, null);
    } else {
      view = mLayoutInflater.inflate(R.layout.song_list_item, null);
      viewHolder = new ViewHolder();
      viewHolder.imgNowPlaying = (ImageView) view.findViewById(R.id.img_now_playing);
      viewHolder.txtSongName = (TextView) view.findViewById(R.id.txt_song_name);
      viewHolder.ibtnMore = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
        viewHolder.txtAirtistName = (TextView) view.findViewById(R.id.txt_artist_name);
      viewHolder.txtSongName.setText(readyToPlayModel.getPlayListModel().get(position).getName());
        viewHolder.txtAirtistName.setText(readyToPlayModel.getPlayListModel().get(position).getArtist());
      viewHolder.ibtnMore.setOnClickListener(new MoreOptionsClicked(readyToPlayModel.getPlayListModel().get(position)));
      // Setting the selected state starts marquee scrolling for long names, if the layout
      // ellipsizes these TextViews with marquee.
      viewHolder.txtSongName.setSelected(true);
        viewHolder.txtAirtistName.setSelected(true);
    }

    return view;
  }

  @Override
  public void notifyDataSetChanged() {
    // Close any open row menu first, so it is not left showing over rows whose data has just
    // changed.
    if (mShowingPopupMenu != null)
      mShowingPopupMenu.dismiss();
    super.notifyDataSetChanged();
  }

  /**
   * Lists the playlist names and adds the song to the tapped playlist. The option array must be in
   * the same order as favoritesListModel's list, because the tapped index picks the playlist id.
   * For example, tapping the third name uses getFavoritesModels().get(2).getId().
   */
  public void showAlertForPlayList(final MainActivity mainActivity, String title, String[] option,final boolean isCancellable, final FavoritesListModel favoritesListModel, final PlayListModel playListModel) {
    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, android.R.layout.select_dialog_item, option);
    final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
    builder.setTitle(title);
    builder.setCancelable(isCancellable);
    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
          mainActivity.vibrate();
        try {
          AbstractApiModel apiModel = ApiModelForRequest.getInstance().getAddToPlaylistApiCallModel(mActivity,playListModel.getId(),favoritesListModel.getFavoritesModels().get(which).getId());
          // Storing this exact message makes the result handler put the added-to-favorites text as
          // the toast title and the song name as its body.
          playListModel.setMsg(mActivity.getString(R.string.added_favorites));
          new ApiCallAsyncTask(new SongsAsynctaskResultHandler(playListModel),apiModel , mActivity, null, mActivity.getString(R.string.loading), 2, false).execute();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Asks for confirmation before cancelling a request. Yes closes the dialog and then sends the
   * cancel call; No only closes the dialog.
   */
  public void getPermission(Activity activity, String message, final boolean isCancellable, final PlayListModel playListModel){
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setMessage(message);
    builder.setCancelable(isCancellable);
    builder.setPositiveButton(
      R.string.yes,
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
          try {
            cancelRequest(playListModel);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      });
    builder.setNegativeButton(
      R.string.no,
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }

    /**
     * Sends a request for the song by id, and stores the success text that the handler shows after
     * a 200 reply.
     */
    private void requestSong(PlayListModel playListModel) throws JSONException {
        AbstractApiModel apiModel  = ApiModelForRequest.getInstance().getRequestSongApiCallModel(mActivity, playListModel.getId());
        playListModel.setMsg(mActivity.getString(R.string.demand_success));
        new ApiCallAsyncTask(new SongsAsynctaskResultHandler(playListModel),apiModel , mActivity, null, mActivity.getString(R.string.loading), 1, false).execute();
    }

    private void cancelRequest(PlayListModel playListModel) throws JSONException {
        // Unlike the other calls, cancelling sends the entry's index along with its id.
        AbstractApiModel apiModel  = ApiModelForRequest.getInstance().getCancelRequestApiCallModel(mActivity, playListModel.getId(), playListModel.getIndex());
        playListModel.setMsg(mActivity.getString(R.string.str_remove_song_from_songbook));
        new ApiCallAsyncTask(new SongsAsynctaskResultHandler(playListModel),apiModel , mActivity, null, mActivity.getString(R.string.loading), 3, false).execute();
    }

    private void removeFromPlaylist(PlayListModel playListModel) throws JSONException {
  }

    private void addToPlaylist(PlayListModel playListModel) throws JSONException {
        // Nothing is added here. This only fetches the user's playlists;
        // GetPlaylistAsyncTaskHandler then shows the picker, and the picker sends the actual add
        // request.
        AbstractApiModel apiModel  = ApiModelForRequest.getInstance().getPlaylistModel(mActivity);
        new ApiCallAsyncTask(new GetPlaylistAsyncTaskHandler(playListModel),apiModel , mActivity, null, mActivity.getString(R.string.loading), 0, false).execute();
    }

    private void insertSong(PlayListModel playListModel) throws JSONException {
        AbstractApiModel apiModel  = ApiModelForRequest.getInstance().getInsertSongApiCallModel(mActivity,playListModel.getId());
        playListModel.setMsg(mActivity.getString(R.string.demand_success));
        new ApiCallAsyncTask(new SongsAsynctaskResultHandler(playListModel),apiModel , mActivity, null, mActivity.getString(R.string.loading), 2, false).execute();
    }

    /**
     * Turns a reply into feedback for one song. A 503 shows the alert asking to enable the KTV
     * station. Any other status besides 200 shows the already-in-favorites alert if it is a 400
     * whose body contains "11010", and otherwise a demand-failed toast with the song name. A 200
     * shows the message stored on the model.
     */
    private class SongsAsynctaskResultHandler implements ApiCallAsyncTaskDelegate {
        private PlayListModel playListModel;
        public SongsAsynctaskResultHandler(PlayListModel playListModel) {
            this.playListModel = playListModel;
        }
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if(apiResponseModel.getStatusCode() == 503) {
                AlertMessage.showAlert(mActivity, "", mActivity.getResources().getString(R.string.please_enable_the_ktv_station), true);
                } else if(apiResponseModel.getStatusCode() != 200) {
                if(apiResponseModel.getStatusCode() == 400 && apiResponseModel.getResponseData() != null && apiResponseModel.getResponseData().contains("11010")) {
                    AlertMessage.showAlert(mActivity, "", mActivity.getString(R.string.song_already_exist_in_my_favorite), true);
                } else
                    mActivity.showToast(R.drawable.ic_notification_msg, playListModel.getName(), mActivity.getString(R.string.demand_failed));
            } else {
                // The message is matched by text. For add-to-playlist the message becomes the
                // toast title and the song name its body; every other action reverses that order.
                if(playListModel.getMsg().equals(mActivity.getString(R.string.added_favorites))) {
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

    /**
     * Listens to one row's more button and to the menu that button opens, acting on the song model
     * captured when the row was built.
     */
    private class MoreOptionsClicked implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
    private PlayListModel playListModel;

    public MoreOptionsClicked(PlayListModel playListModel) {
      this.playListModel = playListModel;
    }

    @Override
    public void onClick(View view) {
        mActivity.vibrate();
        // Entries with id 0 get a not-supported toast, and no menu opens.
        if (playListModel.getId() == 0) {
          Toast.makeText(mActivity,mActivity.getString(R.string.not_supported),Toast.LENGTH_LONG).show();
          return;
        }
        int res = R.menu.options_array_demand_menu_list_ready_to_play;
        // The returned menu is kept in the adapter field so a data refresh can dismiss it.
        mShowingPopupMenu = CommonUtils.showPopupMenu(mActivity, view,res,this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
      try {
        mActivity.vibrate();
        // Actions are chosen by comparing the item title with string resources, so menu titles
        // must match these strings exactly. A title that matches none of them does nothing, and
        // the click is still reported as handled.
        String selection = menuItem.getTitle().toString();
        if (selection.equals(mActivity.getResources().getString(R.string.insert_song))) {
          insertSong(playListModel);
        } else if (selection.equals(mActivity.getResources().getString(R.string.add_to_playlist))) {
          addToPlaylist(playListModel);
        } else if (selection.equals(mActivity.getResources().getString(R.string.remove))) {
          removeFromPlaylist(playListModel);
        } else if(selection.equals(mActivity.getResources().getString(R.string.cancel_request))){
          // Cancelling goes through the Yes/No dialog instead of calling cancelRequest directly.
          getPermission(mActivity, mActivity.getResources().getString(R.string.are_you_sure_to_cancel_song_demand),true, playListModel);
        } else if(selection.equals(mActivity.getResources().getString(R.string.request_song))){
            requestSong(playListModel);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // Returning true marks the menu click as handled on every path, including when a
      // JSONException was caught.
      return true;
    }

    @Override
    public void onDismiss(PopupMenu popupMenu) {

    }
  }

    private class ViewHolder {
        ImageView imgNowPlaying;
        TextView txtSongName;
        TextView txtAirtistName;
        ImageButton ibtnMore;
    }

    /**
     * Second step of add-to-playlist: on a 200 reply it parses the playlists and shows the picker
     * for the captured song. Any other status produces no feedback.
     */
    private class GetPlaylistAsyncTaskHandler implements ApiCallAsyncTaskDelegate {
        private PlayListModel songsModel;
        public GetPlaylistAsyncTaskHandler(PlayListModel songsModel) {
            this.songsModel = songsModel;
        }
        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if(apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                // Gson maps the JSON reply body onto FavoritesListModel.
                FavoritesListModel favoritesListModel  = gson.fromJson(apiResponseModel.getResponseData(), FavoritesListModel.class);
                // Names are copied index for index, so with three playlists, playList[1] is the
                // name of getFavoritesModels().get(1). That shared index is what lets the picker
                // map a tap back to a playlist id.
                String[] playList = new  String[favoritesListModel.getFavoritesModels().size()];
                for(int i = 0; i< favoritesListModel.getFavoritesModels().size(); i++) {
                    playList[i] = favoritesListModel.getFavoritesModels().get(i).getName();
                }
                // The parsed model is passed on together with the names, so the picker can look up
                // the id for the tapped position.
                showAlertForPlayList(mActivity,mActivity.getResources().getString(R.string.options),playList,true, favoritesListModel, songsModel);
            }
        }
        @Override
        public void onApiCancelled() {}
    }
}
