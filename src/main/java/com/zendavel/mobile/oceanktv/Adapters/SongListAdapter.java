/*
 * Binds a SongsListModel's songs to list rows, using a plain one-line layout for type 0 entries
 * and a full song row for any other type. Each full row gets a MoreOptionsClicked built from the
 * menu ids and titles set earlier, and that handler reports back through ResponseHandler.
 * Favourite removals and playlist removals are passed on to the PlayListOperationListener, when
 * one is set, as FAVORITE or REMOVE_PLAYLIST, followed by a refresh. The adapter keeps only the
 * last handler it created and forwards notifyDataSetChanged to it.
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
import com.zendavel.mobile.oceanktv.models.SongsListModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;

public class SongListAdapter extends BaseAdapter implements MoreOptionsClicked.ResponseHandler {

	private SongsListModel songsListModel;
	private final LayoutInflater mLayoutInflater;
	private ActivityInteraction activityInteraction;
	private static String TAG = "SongListAdapter";
	/**
	 * Optional; while it is null, favourite and playlist removals neither reach a listener nor
	 * refresh the list.
	 */
	private PlayListOperationListener mPlayListOperationalListener;
	/**
	 * Menu ids and titles for the popup on every row; they stay null until setMenuRes is called
	 * and are read each time a full row is bound.
	 */
	private int[] menuId;
	private int[] menuTitle;
	/**
	 * Refers only to the handler of the most recently bound full row, since each bind replaces it.
	 */
	private MoreOptionsClicked moreOptionsClicked;

	/**
	 * Receives removals from row menus; the operation is either FAVORITE or REMOVE_PLAYLIST.
	 */
	public interface PlayListOperationListener {
		public static final int FAVORITE = 0;
		public static final int REMOVE_PLAYLIST = 1;

		public void execute(int operation, SongsModel songsModel);
	}

	public SongListAdapter(ActivityInteraction activityInteraction, SongsListModel songsListModel) {
		this.songsListModel = songsListModel;
		this.activityInteraction = activityInteraction;
		mLayoutInflater = LayoutInflater.from(activityInteraction.getActivity());
	}

	public void setPlayListOperationalListener(PlayListOperationListener playListOperationalListener){
		mPlayListOperationalListener = playListOperationalListener;
	}

	/**
	 * Affects only rows bound after this call, because each bind passes the arrays current at that
	 * moment to a new handler.
	 */
	public void setMenuRes(int[] menuId, int[] menuTitle) {
		this.menuId = menuId;
		this.menuTitle = menuTitle;

	}

	@Override
	public int getCount() {
		return songsListModel.getSongsModels().size();
	}

	@Override
	public Object getItem(int position) {
		return songsListModel.getSongsModels().get(position);
	}

	@Override
	public long getItemId(int position) {
		return songsListModel.getSongsModels().get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Type 0 uses the simple layout with android.R.id.text1 and no menu button.
		if (songsListModel.getSongsModels().get(position).getType() == 0) {
			view = mLayoutInflater.inflate(R.layout.list_item, null);
		} else {
			view = mLayoutInflater.inflate(R.layout.song_list_item, null);
		}
		ViewHolder viewHolder = new ViewHolder();
		if (songsListModel.getSongsModels().get(position).getType() == 0) {
			viewHolder.mTextView = (TextView) view.findViewById(android.R.id.text1);
			viewHolder.mTextView.setText(songsListModel.getSongsModels().get(position).getSongName());
		} else {
			viewHolder.imgNowPlaying = (ImageView) view.findViewById(R.id.img_now_playing);
			viewHolder.txtSongName = (TextView) view.findViewById(R.id.txt_song_name);
			viewHolder.ibtnMore = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
			viewHolder.txtAirtistName = (TextView) view.findViewById(R.id.txt_artist_name);
			viewHolder.imgSource = (ImageView) view.findViewById(R.id.img_source);
			viewHolder.txtSongName.setText(songsListModel.getSongsModels().get(position).getSongName());
			viewHolder.txtAirtistName.setText(songsListModel.getSongsModels().get(position).getArtistName());
			moreOptionsClicked = new MoreOptionsClicked(activityInteraction, songsListModel.getSongsModels().get(position), menuId, menuTitle, this);
			viewHolder.ibtnMore.setOnClickListener(moreOptionsClicked);

			// The selected state of both text views follows whether the song is in the playlist.
			viewHolder.txtSongName.setSelected(songsListModel.getSongsModels().get(position).isInPlaylist());
			viewHolder.txtAirtistName.setSelected(songsListModel.getSongsModels().get(position).isInPlaylist());
			// Songs sourced from YouTube ("Yt") get the YouTube icon and a true tag on the more
			// button; other rows keep the layout's icon and get no tag here.
			if (songsListModel.getSongsModels().get(position).getUrlSource().equals("Yt")) {
				viewHolder.imgSource.setImageResource(R.drawable.ic_songlist_from_youtube);
				viewHolder.ibtnMore.setTag(true);
			}
		}
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		// Forwards the refresh to the last bound handler before the rows are redrawn.
		if (moreOptionsClicked != null) {
			moreOptionsClicked.notifyDataSetChanged();
		}
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView txtSongName, txtAirtistName;
		TextView mTextView;
		ImageView imgNowPlaying;
		ImageButton ibtnMore;
		public ImageView imgSource;
	}

	@Override
	public void onFavoriteExecution(boolean isRemoved, SongsModel songsModel) {
		// Only a removal is forwarded, and only when a listener is set; an addition to favourites
		// causes no callback or refresh.
		if (isRemoved && mPlayListOperationalListener != null) {
			mPlayListOperationalListener.execute(PlayListOperationListener.FAVORITE, songsModel);
			notifyDataSetChanged();
		}
	}

	@Override
	public void onQueueItemRemoved(QueueResponseModel queueResponseModel) {

	}

	@Override
	public void onPlayListItemRemoved(SongsModel songsModel) {
		// Without a listener the removal is ignored here and the list is not refreshed.
		if (mPlayListOperationalListener != null) {
			mPlayListOperationalListener.execute(PlayListOperationListener.REMOVE_PLAYLIST, songsModel);
			notifyDataSetChanged();
		}
	}
}
