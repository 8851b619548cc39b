/*
 * Shows the song queue, a list of QueueResponseModel, as recycled rows with the song name, artist,
 * a source icon and a selected state taken from the played status. Each row's more button gets a
 * new MoreOptionsClicked built with that queue item and the menu id and title arrays, and this
 * adapter is passed in as its ResponseHandler. Of the callbacks, only onQueueItemRemoved acts: it
 * removes the item from the list shared with the caller and redraws. setAlreadyPlayed(true) makes
 * the menus built in later getView calls receive null arrays.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.delegate.ActivityInteraction;
import com.zendavel.mobile.oceanktv.models.QueueResponseModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;

import java.util.ArrayList;

public class QueueListAdapter extends BaseAdapter implements MoreOptionsClicked.ResponseHandler {
    ArrayList<QueueResponseModel> queueResponseModels;
    ActivityInteraction activityInteraction;
    private MoreOptionsClicked moreOptionsClicked;
    /**
     * menuId and menuTitle are parallel arrays, so the id at index i goes with the title at index
     * i, and their order must be kept the same.
     */
    private int[] menuId = {R.id.menu_remove_from_queue, R.id.menu_add_play_next_song, R.id.menu_add_to_favorite,
            R.id.menu_add_to_playlist};
    private int[] menuTitle = {R.string.str_remove_queue, R.string.insert_song,
            R.string.add_to_favorites, R.string.str_add_to_playlist};
    private final LayoutInflater mLayoutInflater;
    private boolean isAlreadyPlayed = false;
    public QueueListAdapter(ActivityInteraction activityInteraction, ArrayList<QueueResponseModel> queueResponseModels) {
        this.queueResponseModels = queueResponseModels;
        this.activityInteraction = activityInteraction;
        mLayoutInflater = LayoutInflater.from(activityInteraction.getActivity());
    }

    public void setAlreadyPlayed(boolean chkPlayed) {
        this.isAlreadyPlayed = chkPlayed;
    }

    @Override
    public int getCount() {
        return queueResponseModels.size();
    }

    @Override
    public QueueResponseModel getItem(int position) {
        return queueResponseModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row reuses the ViewHolder stored in its tag, so every field below is set
        // again to overwrite the data of the row's previous item.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.song_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.txtSongName = (TextView) convertView.findViewById(R.id.txt_song_name);
            viewHolder.ibtnMore = (ImageButton) convertView.findViewById(R.id.ibtn_more_song_menu);
            viewHolder.txtAirtistName = (TextView) convertView.findViewById(R.id.txt_artist_name);
            viewHolder.imgSource = (ImageView) convertView.findViewById(R.id.img_source);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txtSongName.setText(getItem(position).getSongsModel().getSongName());
        viewHolder.txtAirtistName.setText(getItem(position).getSongsModel().getArtistName());
        // When the queue is marked as already played, the fields are set to null, and the menu
        // listener below is built with no items.
        if (isAlreadyPlayed) {
            menuId = null;
            menuTitle = null;
        }
        // The field keeps only the listener of the row drawn most recently, so
        // notifyDataSetChanged forwards only to that one.
        moreOptionsClicked = new MoreOptionsClicked(activityInteraction, getItem(position), menuId, menuTitle, this);
        viewHolder.ibtnMore.setOnClickListener(moreOptionsClicked);

        // Only the exact value "Yt" shows the YouTube icon; every other source value shows the NAS
        // icon.
        if (getItem(position).getSongsModel().getUrlSource().equals("Yt")) {
            viewHolder.imgSource.setImageResource(R.drawable.ic_songlist_from_youtube);
        }
        else {
            viewHolder.imgSource.setImageResource(R.drawable.ic_songlist_from_nas);
        }

        // A status of "Waiting", in any case, clears the selected state; any other status sets it
        // on both text views.
        if (getItem(position).getPlayedStatus().equalsIgnoreCase("Waiting")) {
            viewHolder.txtSongName.setSelected(false);
            viewHolder.txtAirtistName.setSelected(false);
        }
        else {
            viewHolder.txtSongName.setSelected(true);
            viewHolder.txtAirtistName.setSelected(true);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The field is still null until the first row has been drawn, so the check avoids a call
        // on null.
        if (moreOptionsClicked !=null) {
            moreOptionsClicked.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView mTextView;
        TextView txtSongName;
        TextView txtAirtistName;
        public ImageView imgSource;
        ImageButton ibtnMore;
    }

    @Override
    public void onPlayListItemRemoved(SongsModel songsModel) {

    }

    @Override
    public void onFavoriteExecution(boolean favoriteAdded, SongsModel songsModel) {

    }

    @Override
    public void onQueueItemRemoved(QueueResponseModel queueResponseModel) {
        // Removal uses the list's equals-based match; if no item matches, the list stays the same
        // but the view still refreshes.
        queueResponseModels.remove(queueResponseModel);
        notifyDataSetChanged();
    }
}
