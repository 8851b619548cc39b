/*
 * Lists YouTube playlist entries, each showing its title and a YouTube source icon, and reuses
 * rows through a tagged view holder. Tapping a row opens a confirmation; on OK, the entry's source
 * and playlist id are sent to the server asynchronously. AddCloudPlaylistHandler then reports the
 * outcome through the activity's toast.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.delegate.ActivityInteraction;
import com.zendavel.mobile.oceanktv.models.YouTubePlaylistModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;

import java.util.ArrayList;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

import org.json.JSONException;

public class YoutubePlaylistAdapter extends BaseAdapter {

    private final LayoutInflater mLayoutInflater;
    ArrayList<YouTubePlaylistModel> youTubePlaylistModels;
    private ActivityInteraction activityInteraction;

    public YoutubePlaylistAdapter(ActivityInteraction activityInteraction, ArrayList<YouTubePlaylistModel> youTubePlaylistModels) {
        this.youTubePlaylistModels = youTubePlaylistModels;
        mLayoutInflater = LayoutInflater.from(activityInteraction.getActivity());
        this.activityInteraction = activityInteraction;
    }

    @Override
    public int getCount() {
        return youTubePlaylistModels.size();
    }

    @Override
    public YouTubePlaylistModel getItem(int position) {
        return youTubePlaylistModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Views are looked up only when a row is first inflated; the more button and artist text
        // are hidden then, since nothing here shows them again.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.song_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.txtSongName = (TextView) convertView.findViewById(R.id.txt_song_name);
            viewHolder.ibtnMore = (ImageButton) convertView.findViewById(R.id.ibtn_more_song_menu);
            viewHolder.txtAirtistName = (TextView) convertView.findViewById(R.id.txt_artist_name);
            viewHolder.imgSource = (ImageView) convertView.findViewById(R.id.img_source);

            viewHolder.ibtnMore.setVisibility(View.INVISIBLE);
            viewHolder.txtAirtistName.setVisibility(View.INVISIBLE);

            viewHolder.rlMainLayout = (RelativeLayout) convertView.findViewById(R.id.rlt_main_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind so a recycled row acts on its current position,
        // not the one it was built for.
        viewHolder.rlMainLayout.setOnClickListener(new OnSongClickListener(position));

        viewHolder.txtSongName.setText(getItem(position).getTitle());
        viewHolder.imgSource.setImageResource(R.drawable.ic_songlist_from_youtube);

        return convertView;
    }

    private class ViewHolder {

        ImageButton ibtnMore;
        TextView mTextView, txtSongName, txtAirtistName;
        RelativeLayout rlMainLayout;

        public ImageView imgSource;
    }

    /**
     * Does nothing itself; declining simply leaves the playlist unchanged.
     */
    private class OnCancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

        }
    }

    /**
     * Holds the position taken when the dialog opened and reads the item at that position only
     * when OK is pressed.
     */
    private class OnOkClickListener implements DialogInterface.OnClickListener {
        private int position;

        public OnOkClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            try {
                addSong(getItem(position));
            } catch (JSONException e) {
                // A JSONException while building the request is printed and nothing is sent.
                e.printStackTrace();
            }
        }
    }

    private class OnSongClickListener implements View.OnClickListener {
        int position;

        public OnSongClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // The dialog message embeds the entry's title through a formatted string resource.
            AlertMessage.showConfirmationAlertBox(activityInteraction.getActivity(), activityInteraction.getActivity().getString(R.string.add_to_youtube_playlist),
                    activityInteraction.getActivity().getString(R.string.do_you_want_to_add_to_youtube_playlist, youTubePlaylistModels.get(position).getTitle()),
                    activityInteraction.getActivity().getString(R.string.ok), new OnOkClickListener(position),
                    activityInteraction.getActivity().getString(R.string.cancel), new OnCancelClickListener(),
                    true);
        }
    }

    /**
     * Builds the add-to-playlist request from the entry's source and playlist id; the title goes
     * to the handler only for the result message.
     */
    private void addSong(YouTubePlaylistModel songsModel) throws JSONException {

        AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().addCloudPlaylistApiCallModel(activityInteraction.getActivity(), songsModel.getSource(), songsModel.getPlaylistId());
        new ApiCallAsyncTask(activityInteraction.getActivity(), abstractApiModel, new AddCloudPlaylistHandler(songsModel.getTitle())).executeTask();
    }

    private class AddCloudPlaylistHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
        private String songName;

        public AddCloudPlaylistHandler(String songName) {
            this.songName = songName;
        }

        @Override
        public void apiCallResult(ApiResponseModel apiResponseModel) {
            // 409 shows the conflict message, any other status of 400 or more shows the failure
            // message titled with the song name, and anything lower appends the song name to the
            // added text, as for a 200 reply.
            if(apiResponseModel.getStatusCode() == 409) {
                activityInteraction.showToast(R.drawable.ic_notification_msg, "", activityInteraction.getActivity().getString(R.string.playlist_add_conflict));
            } else if(apiResponseModel.getStatusCode() >= 400) {
                activityInteraction.showToast(R.drawable.ic_notification_msg, songName, activityInteraction.getActivity().getString(R.string.demand_failed));
            } else {
                activityInteraction.showToast(R.drawable.ic_notification_msg, "", activityInteraction.getActivity().getString(R.string.added_to_playlist) + songName);
            }
        }

        @Override
        public void onApiCancelled() {
            //nothing to specify
        }
    }
}
