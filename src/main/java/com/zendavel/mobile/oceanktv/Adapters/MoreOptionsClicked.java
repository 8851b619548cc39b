/*
 * Handles the "more options" button on a song row: it shows a popup menu and turns the chosen item
 * into server calls. The calls can queue the song to play now or next, add or remove it as a
 * favorite, add it to an existing or new playlist, or remove it from a playlist or the queue. Each
 * action builds a request model through the ApiModelForRequest singleton and runs it with
 * ApiCallAsyncTask. An inner delegate class then reads the status code, shows a toast or alert,
 * and reports removals and favorite changes to the ResponseHandler. Songs whose URL source is "Yt"
 * are first registered through addSong, and the returned id then drives the chosen action. The
 * menu arrays are mutable state, and slot 2 is rewritten on every click.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.delegate.ActivityInteraction;
import com.zendavel.mobile.oceanktv.models.PlaylistsListModel;
import com.zendavel.mobile.oceanktv.models.PlaylistsModel;
import com.zendavel.mobile.oceanktv.models.QueueResponseModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;
import network.mobile.qnap.com.networklibrary.BaseAbstractApiModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as the button's click listener and as the popup's item and dismiss listener,
 * so it keeps the song, the queue item and the last popup between those callbacks.
 */
class MoreOptionsClicked implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener {
    private SongsModel songsModel;
    private ActivityInteraction activityInteraction;
    private QueueResponseModel queueResponseModel;
    /**
     * menuId and menuTitle are paired index by index, and index 2 is the favorite slot that
     * onClick overwrites before each popup.
     */
    private int menuId[] = {R.id.menu_add_song, R.id.menu_add_play_next_song, R.id.menu_add_to_favorite, R.id.menu_add_to_playlist};
    private int menuTitle[] = {R.string.request_song, R.string.insert_song, R.string.add_to_favorites, R.string.str_add_to_playlist};
    private int tempMenuId = menuId[2];
    /**
     * Kept only so notifyDataSetChanged can close the popup from outside.
     */
    private PopupMenu mShowingPopupMenu;
    private ResponseHandler responseHandler;

    /**
     * Implemented by the owning list so it can update its rows after a successful removal or
     * favorite change.
     */
    public interface ResponseHandler {
        void onQueueItemRemoved(QueueResponseModel queueResponseModel);

        void onPlayListItemRemoved(SongsModel songsModel);

        void onFavoriteExecution(boolean isRemove, SongsModel songsModel);

    }
    /**
     * Null arrays keep the defaults. Given arrays replace both and are held by reference, so
     * onClick writes slot 2 straight into the caller's arrays. Both arrays therefore need at least
     * three entries.
     */
    public MoreOptionsClicked(ActivityInteraction activityInteraction, SongsModel songsModel, int[] menuId, int[] title, ResponseHandler responseHandler) {
        this.songsModel = songsModel;
        this.activityInteraction = activityInteraction;
        this.responseHandler = responseHandler;
        if (menuId != null && title != null) {
            this.menuId = menuId;
            this.menuTitle = title;
            tempMenuId = menuId[2];
        }
    }

    /**
     * Only this constructor sets queueResponseModel, which the remove-from-queue path and
     * DeleteFromQueue both read.
     */
    public MoreOptionsClicked(ActivityInteraction activityInteraction, QueueResponseModel queueResponseModel, int[] menuId, int[] title, QueueListAdapter responseHandler) {
        this(activityInteraction, queueResponseModel.getSongsModel(), menuId, title, responseHandler);
        this.queueResponseModel = queueResponseModel;

    }


    @Override
    public void onClick(final View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // The favorite slot is chosen from the song's current state on every click. A favorite
        // change made earlier through PlaylistOperationAsyncTaskHandler is therefore shown the
        // next time. Example: isFavorite() true puts menu_remove_from_favorites with the
        // str_remove title at index 2.
        if (songsModel.isFavorite()) {
            this.menuId[2] = R.id.menu_remove_from_favorites;
            this.menuTitle[2] = R.string.str_remove;

        } else {
            this.menuId[2] = R.id.menu_add_to_favorite;
            this.menuTitle[2] = R.string.add_to_favorites;
        }
       // The returned popup is stored so it can be dismissed later.
       this.mShowingPopupMenu = CommonUtils.showPopupMenu(activityInteraction.getActivity(), v, menuId, menuTitle, this);
    }

    /**
     * The two removal ids are checked before the source test, so they work for any source. Sources
     * equal to "Yt" defer every other action to addSong until the server returns an id. Other
     * sources act at once using the song's existing ids. A JSONException is only printed, and the
     * method always returns false.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        try {
            if (item.getItemId() == R.id.menu_remove_from_playlist) {
                // The playlist id comes from the arguments of the fragment registered as
                // "PlayListFragment", under the key "id".
                Fragment playListFragment = activityInteraction.getFragment("PlayListFragment");
                assert playListFragment != null : "Fragment not found";
                removeFromPlaylist(playListFragment.getArguments().getInt("id"));
            } else if (item.getItemId() == R.id.menu_remove_from_queue) {
                deleteFromQueue(queueResponseModel.getId());
            } else if (songsModel.getUrlSource().equals("Yt")) {
                addSong(item);
            } else {
                switch (item.getItemId()) {
                    case R.id.menu_add_song:
                        songsModel.setMsg(activityInteraction.getActivity().getString(R.string.str_add));
                        // Passing 0 makes addToPlayer fall back to songsModel.getId().
                        addToPlayer(false, 0);
                        break;
                    case R.id.menu_add_play_next_song:
                        songsModel.setMsg(activityInteraction.getActivity().getString(R.string.str_insert));
                        addToPlayer(true, 0);
                        break;
                    case R.id.menu_add_to_favorite:
                        // Favorites are keyed by getSongid(), while queue and playlist calls use
                        // getId().
                        addDeleteFavorites(songsModel.getSongid(), BaseAbstractApiModel.MethodType.POST);
                        break;
                    case R.id.menu_remove_from_favorites:
                        addDeleteFavorites(songsModel.getSongid(), BaseAbstractApiModel.MethodType.DELETE);
                        break;
                    case R.id.menu_add_to_playlist:
                        addToPlaylist();
                        break;
                }
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return false;
    }

    /**
     * Handles the delete-from-queue reply. Only 204 counts as success and triggers
     * onQueueItemRemoved. A 403 shows a blocking alert with the str_song_playing text instead of a
     * toast, and every other status shows the failure toast.
     */
    private class DeleteFromQueue implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 204) {
                activityInteraction.showToast(R.drawable.ic_notification_msg, activityInteraction.getActivity().getString(R.string.str_removed_queue), songsModel.getSongName());
                responseHandler.onQueueItemRemoved(queueResponseModel);
            } else if (apiResponseModel.getStatusCode() == 403) {
                AlertMessage.showAlert(activityInteraction.getActivity(), null, activityInteraction.getActivity().getString(R.string.str_song_playing), false);
            } else {
                activityInteraction.showToast(R.drawable.ic_notification_msg, songsModel.getSongName(), activityInteraction.getActivity().getString(R.string.demand_failed));
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    @Override
    public void onDismiss(PopupMenu menu) {
    }

    /**
     * Uses the queue item's id, not the song's id.
     */
    private void deleteFromQueue(int id) {
        AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().deleteFromQueue(activityInteraction.getActivity(), id);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activityInteraction.getActivity(), abstractApiModel, new DeleteFromQueue());
        apiCallAsyncTask.executeTask();
    }

    /**
     * Sends songsModel.getId() together with the playlist id. A 204 reply then leads to
     * onPlayListItemRemoved through the handler.
     */
    private void removeFromPlaylist(int playListId) throws JSONException {
        AbstractApiModel playlistModel = ApiModelForRequest.getInstance().getDeleteFromPlaylistApiModel(activityInteraction.getActivity(), songsModel.getId(), playListId);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activityInteraction.getActivity(), playlistModel, new PlaylistOperationAsyncTaskHandler(R.string.str_removed_from_playlist));
        apiCallAsyncTask.executeTask();
    }

    /**
     * Adding and removing favorites share one request builder, split by HTTP method. The string
     * resource passed to the handler is what later tells it which operation succeeded.
     */
    private void addDeleteFavorites(int song_id, BaseAbstractApiModel.MethodType methodType) throws JSONException {
        AbstractApiModel playlistModel = ApiModelForRequest.getInstance().getFavoritesApiModel(activityInteraction.getActivity(), song_id, methodType);
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activityInteraction.getActivity(), playlistModel, new PlaylistOperationAsyncTaskHandler(methodType == BaseAbstractApiModel.MethodType.POST ? R.string.added_favorites : R.string.str_removed_favorite));
        apiCallAsyncTask.executeTask();
    }

    /**
     * Shared reply handler for favorites and playlist removal. It only treats 204 as success, and
     * the stored string resource picks both the toast text and the callback.
     */
    private class PlaylistOperationAsyncTaskHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        private int stringResource;

        public PlaylistOperationAsyncTaskHandler(int res) {
            stringResource = res;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            if (apiResponseModel.getStatusCode() == 204) {
                activityInteraction.showToast(R.drawable.ic_notification_msg, activityInteraction.getActivity().getString(stringResource), songsModel.getSongName());
                // Any resource other than the queue and playlist ones falls through to the
                // favorite branch.
                if (stringResource == R.string.str_removed_queue) {
                    responseHandler.onQueueItemRemoved(queueResponseModel);
                } else if (stringResource == R.string.str_removed_from_playlist) {
                    responseHandler.onPlayListItemRemoved(songsModel);

                } else {
                    // Example: added_favorites sets favorite true and reports isRemove false.
                    // str_removed_favorite sets favorite false and reports isRemove true.
                    songsModel.setFavorite(stringResource == R.string.added_favorites);
                    responseHandler.onFavoriteExecution(stringResource == R.string.added_favorites ? false : true, songsModel);

                }
            } else {
                // Any status other than 204 shows the generic failure toast, whatever the
                // operation was.
                activityInteraction.showToast(R.drawable.ic_notification_msg, songsModel.getSongName(), activityInteraction.getActivity().getString(R.string.demand_failed));

            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * Registers the song on the server first. The menu item travels to the handler so the chosen
     * action can run once an id exists. A null progress message is set before the task starts.
     */
    private void addSong(final MenuItem menuItem) throws JSONException {
        AbstractApiModel insertSongModel = ApiModelForRequest.getInstance().addSongsApiCallModel(activityInteraction.getActivity(), songsModel);
        ApiCallAsyncTask apiCallSong = new ApiCallAsyncTask(activityInteraction.getActivity(), insertSongModel, new AddSongTaskHandler(menuItem));
        apiCallSong.setProgressBarMessage(null).executeTask();
    }

    private class AddSongTaskHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        private MenuItem menuItem;

        public AddSongTaskHandler(MenuItem item) {
            menuItem = item;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Any status from 400 up fails. A lower status is expected to carry a JSON object with
            // an integer "id".
            if (apiResponseModel.getStatusCode() >= 400) {
                activityInteraction.showToast(R.drawable.ic_notification_msg, songsModel.getSongName(), activityInteraction.getActivity().getString(R.string.demand_failed));
            } else {
                try {
                    JSONObject obj = new JSONObject(apiResponseModel.getResponseData());
                    if (obj != null) {
                        // Storing the server id on the song makes later calls that read
                        // songsModel.getId() use it, such as addToPlayList after the playlist
                        // dialog.
                        songsModel.setId(obj.getInt("id"));
                        switch (menuItem.getItemId()) {
                            case R.id.menu_add_song:
                                songsModel.setMsg(activityInteraction.getActivity().getString(R.string.str_add));
                                // Example: a reply of {"id":57} queues ids {57}.
                                addToPlayer(false, obj.getInt("id"));
                                break;
                            case R.id.menu_add_play_next_song:
                                songsModel.setMsg(activityInteraction.getActivity().getString(R.string.str_insert));
                                addToPlayer(true, obj.getInt("id"));
                                break;
                            case R.id.menu_add_to_favorite:
                                addDeleteFavorites(obj.getInt("id"), BaseAbstractApiModel.MethodType.POST);
                                break;
                            // Playlist addition takes no id here; it reads the id just stored on
                            // songsModel.
                            case R.id.menu_add_to_playlist:
                                addToPlaylist();
                                break;
                            case R.id.menu_remove_from_favorites:
                                addDeleteFavorites(obj.getInt("id"), BaseAbstractApiModel.MethodType.DELETE);
                                break;
                        }
                    } else {
                        activityInteraction.showToast(R.drawable.ic_notification_msg, songsModel.getSongName(), activityInteraction.getActivity().getString(R.string.demand_failed));
                    }
                } catch (JSONException exp) {
                    // A body that isn't a JSON object, or lacks "id", is only printed, and the
                    // user sees no toast.
                    exp.printStackTrace();
                }
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * Reply handler for queueing and playlist addition. On success the toast text is whatever
     * message the caller set on songsModel before starting the task.
     */
    private class SongsAsyncTaskHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {

        private SongsModel songsModel;
        private boolean isRemoveRequest;

        public void setRemoveRequest(boolean removeRequest) {
            isRemoveRequest = removeRequest;
        }

        public SongsAsyncTaskHandler(SongsModel songsModel) {
            this.songsModel = songsModel;
        }


        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // Statuses from 400 up show the failure toast. Anything lower counts as success.
            if (apiResponseModel.getStatusCode() >= 400) {
                activityInteraction.showToast(R.drawable.ic_notification_msg, songsModel.getSongName(), activityInteraction.getActivity().getString(R.string.demand_failed));
            } else {
                // getMsg() holds str_add, str_insert or added_to_playlist, depending on which path
                // started the call.
                activityInteraction.showToast(R.drawable.ic_notification_msg, songsModel.getMsg(), songsModel.getSongName());
            }
        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * A nonzero id wins over the song's stored id, and zero means "use songsModel.getId()".
     * isInsert is true for play-next and false for plain add. Either way a single-element id array
     * is sent.
     */
    private void addToPlayer(boolean isInsert, int id) throws JSONException {
        int ids[];
        if (id != 0) {
            ids = new int[]{id};
        } else {
            ids = new int[]{songsModel.getId()};
        }
        AbstractApiModel insertSongModel = ApiModelForRequest.getInstance().getAddSongApiCallModel(activityInteraction.getActivity(), ids, isInsert);
        ApiCallAsyncTask apiCallSong = new ApiCallAsyncTask(activityInteraction.getActivity(), insertSongModel, new SongsAsyncTaskHandler(songsModel));
        apiCallSong.executeTask();
    }

    /**
     * First fetches the user's playlists. The selection dialog opens only from the reply handler.
     */
    private void addToPlaylist() {
        AbstractApiModel playlistModel = ApiModelForRequest.getInstance().getLocalPlayListApiCallModel(activityInteraction.getActivity());
        ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activityInteraction.getActivity(), playlistModel, new GetPlaylistAsyncTaskHandler());
        apiCallAsyncTask.executeTask();
    }

    private class GetPlaylistAsyncTaskHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {


        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {

            // Only 200 is accepted. The body is parsed with Gson as a JSON array of playlists, and
            // Gson builds a List field as an ArrayList, which the cast relies on.
            if (apiResponseModel.getStatusCode() == 200) {
                Gson gson = new Gson();
                List<PlaylistsModel> list = gson.fromJson(apiResponseModel.getResponseData(), new TypeToken<List<PlaylistsModel>>() {
                }.getType());
                PlaylistsListModel playlistsListModel = new PlaylistsListModel();
                playlistsListModel.setPlaylistsModels((ArrayList<PlaylistsModel>) list);


                // The array is one longer than the playlist count because index 0 is the "create a
                // playlist" entry. Example: two playlists give three rows, with playlist i at row
                // i + 1.
                String[] playlistArr = new String[playlistsListModel.getPlaylistsModels().size() + 1];
                playlistArr[0] = activityInteraction.getActivity().getString(R.string.create_a_playlist);
                for (int i = 0; i < playlistsListModel.getPlaylistsModels().size(); i++) {
                    playlistArr[i + 1] = playlistsListModel.getPlaylistsModels().get(i).getName();
                }

                showAlertForPlayList(activityInteraction.getActivity(), activityInteraction.getActivity().getString(R.string.youtube_search_playlist), playlistArr, true, playlistsListModel, songsModel);

            } else {
                // A 400 whose body contains that code gets its own alert with the
                // song_already_exist_in_my_favorite text. Other failures show the generic toast.
                if (apiResponseModel.getStatusCode() == 400 && apiResponseModel.getResponseData() != null && apiResponseModel.getResponseData().contains("11010")) {
                    AlertMessage.showAlert(activityInteraction.getActivity(), "", activityInteraction.getActivity().getString(R.string.song_already_exist_in_my_favorite), true);
                } else
                    activityInteraction.showToast(R.drawable.ic_notification_msg, songsModel.getSongName(), activityInteraction.getActivity().getString(R.string.demand_failed));
            }


        }

        @Override
        public void onApiCancelled() {

        }
    }

    /**
     * Shows the playlist choices in a list dialog with a custom inflated title. Row 0 asks for a
     * new playlist name, and any other row adds the song to the matching playlist. Callers must
     * place the create entry at index 0, as GetPlaylistAsyncTaskHandler does.
     */
    public void showAlertForPlayList(Activity mainActivity, String title, String option[], boolean isCancelable, final PlaylistsListModel playlistsListModel, SongsModel songsModel) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.dialog_list_item, option);

        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        //1.Create View
        LayoutInflater inflater = activityInteraction.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.sfx_dialog_title_layout, null);
        ((TextView) view.findViewById(R.id.txt_title)).setText(title);
        builder.setCustomTitle(view);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setCancelable(isCancelable);


        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Submitting the name creates the playlist, and the song is added once the server
                // returns its id. Cancelling does nothing.
                if (which == 0) {
                    AlertMessage.inputMsg(activityInteraction.getActivity(), R.string.add_new_playlist, new AlertMessage.ResultSubmit() {
                        @Override
                        public void onSubmit(String text) {
                            executeAPIForAddPlaylist(text);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "");
                } else {
                    // The index is shifted back by one to undo the create entry. Example: row 2
                    // selects playlist index 1.
                    addToPlayList(playlistsListModel.getPlaylistsModels().get(which - 1).getId());
                }

            }
        });


        // 3. Get the AlertDialog from create()
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Creates a playlist by name. A 201 reply must carry the new "id", which is then used to add
     * the current song. A 409 shows the playlist_conflict toast, and other statuses show the
     * generic failure.
     */
    private void executeAPIForAddPlaylist(String playListName) {
        try {
            AbstractApiModel paylistModel = ApiModelForRequest.getInstance().addPlaylist(activityInteraction.getActivity(), playListName);
            ApiCallAsyncTask playListApi = new ApiCallAsyncTask(activityInteraction.getActivity(), paylistModel, new ApiCallAsyncTask.ApiCallAsyncTaskDelegate() {
                @Override
                public void apiCallResult(ApiResponseModel apiResponseModel) {
                    switch (apiResponseModel.getStatusCode()) {
                        case 201:
                            try {
                                JSONObject obj = new JSONObject(apiResponseModel.getResponseData());
                                // A body without an integer "id" is only printed, so the playlist
                                // exists but the song isn't added.
                                addToPlayList(obj.getInt("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        case 409:
                            activityInteraction.showToast(R.drawable.ic_notification_msg, null, activityInteraction.getActivity().getString(R.string.playlist_conflict));
                            break;
                        default:
                            activityInteraction.showToast(R.drawable.ic_notification_msg, null, activityInteraction.getActivity().getString(R.string.demand_failed));
                    }
                }

                @Override
                public void onApiCancelled() {

                }
            });
            playListApi.executeTask();
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Sends this song's id and one playlist id as single-element arrays. The message is set before
     * the task starts so SongsAsyncTaskHandler's success toast reads added_to_playlist.
     */
    private void addToPlayList(int id) {
        try {
            AbstractApiModel listModel = ApiModelForRequest.getInstance().getAddToPlaylistApiCallModel(activityInteraction.getActivity(), new int[]{songsModel.getId()}, new int[]{id});
            songsModel.setMsg(activityInteraction.getActivity().getString(R.string.added_to_playlist));
            ApiCallAsyncTask apiCallAsyncTask = new ApiCallAsyncTask(activityInteraction.getActivity(), listModel, new SongsAsyncTaskHandler(songsModel));
            apiCallAsyncTask.executeTask();
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Closes the last popup shown, if any. The reference isn't cleared afterwards, so a later call
     * dismisses the same menu again.
     */
    public void notifyDataSetChanged() {
        if (mShowingPopupMenu != null) {
            mShowingPopupMenu.dismiss();
        }
    }
}
