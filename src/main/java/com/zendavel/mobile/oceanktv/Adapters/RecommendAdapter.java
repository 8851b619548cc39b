/*
 * Shows playlists from a PlaylistsListModel as read-only rows, using the same row layout as the
 * playlist list. Each row shows the playlist name and the song count with a singular or plural
 * label. The more button is hidden, so the rows offer no menu or click handling here.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.PlaylistsListModel;
import com.zendavel.mobile.oceanktv.models.PlaylistsModel;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final LayoutInflater mLayoutInflater;
    private PlaylistsListModel playlistsListModel;
    private PopupMenu mShowingPopupMenu;
    private ArrayList<Integer> selectedFolderIds;

    public RecommendAdapter(PlaylistsListModel playlistsListModel,
                            Activity mActivity, ArrayList<Integer> selectedFolderIds) {
        this.playlistsListModel = playlistsListModel;
        this.mActivity = mActivity;
        this.selectedFolderIds = selectedFolderIds;
        // The inflater is taken from the activity passed in, and each row in getView is inflated
        // with it.
        mLayoutInflater = LayoutInflater.from(mActivity);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and ignores convertView, so no recycled row keeps data
        // from another playlist.
        View currentView = mLayoutInflater.inflate(
                R.layout.favorite_song_list_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgNowPlaying = (ImageView) currentView.findViewById(R.id.img_now_playing);
        viewHolder.txtSongName = (TextView) currentView.findViewById(R.id.txt_song_name);
        viewHolder.ibtnMore = (ImageButton) currentView.findViewById(R.id.ibtn_more_song_menu);

        viewHolder.txtAirtistName = (TextView) currentView.findViewById(R.id.txt_artist_name);
        viewHolder.txtSongName.setText(((PlaylistsModel) getItem(position)).getName());
        String sSong;
        // Only a count of exactly 1 uses the singular string; for example, 1 gives "1 " plus
        // str_song, while 0 or 5 gives the count plus the plural songs string.
        if (((PlaylistsModel) getItem(position)).getCount()==1) {
            sSong=mActivity.getString(R.string.str_song);
        } else {
            sSong=mActivity.getString(R.string.songs);

        }
        viewHolder.txtAirtistName.setText(Integer.toString(((PlaylistsModel) getItem(position)).getCount())+" "+sSong);

        // GONE removes the button from the layout entirely, so it takes up no space, unlike
        // INVISIBLE in the playlist adapter.
        viewHolder.ibtnMore.setVisibility(View.GONE);

        return currentView;
    }

    private class ViewHolder {
        ImageView imgNowPlaying;
        TextView txtSongName;
        TextView txtAirtistName;
        ImageButton ibtnMore;
    }


}
