/*
 * Backs a list of downloaded songs: each row shows the song and artist name and a button that
 * opens a popup menu for that entry. Choosing sing checks that the microphone is free and starts
 * the recording screen with the song's file paths. Choosing delete asks for confirmation, removes
 * the song's media files from the per-server download folder and its database row, then reports
 * the row position through the ResultOk given to the constructor. The list passed in is kept as
 * is, so caller and adapter work on the same list.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.DownloadDBModel;
import com.zendavel.mobile.oceanktv.oceanktv.activity.PreRecordingActivity;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {

	ArrayList<DownloadDBModel> downloadDBList;
	private final Activity mActivity;
	private final LayoutInflater mLayoutInflater;
	private final static String TAG = "DownloadListAdapter";
	private PopupMenu mShowingPopupMenu;
	ResultOk resultOk;
	/**
	 * Root folder for app media on external storage; basePath adds one sub-folder to it.
	 */
	public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +
			"OceanKtv" +
			File.separator;
	private final String basePath;

	public DownloadListAdapter(Activity activity,
							   ArrayList<DownloadDBModel> downloadDBList, ResultOk resultOk) {
		this.downloadDBList = downloadDBList;
		mActivity = activity;
		// Downloads are grouped under a folder named by the IP value stored in app preferences,
		// read once here.
		this.basePath = BASE_PATH + AppPreferences.getAppPreferences(mActivity).getString(AppPreferences.IP, null) + File.separator;
		mLayoutInflater = LayoutInflater.from(activity);
		this.resultOk = resultOk;
	}

	@Override
	public int getCount() {
		return this.downloadDBList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.downloadDBList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The song id serves as the row id, so a row keeps its id when earlier rows are removed.
		return this.downloadDBList.get(position).getSongId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// A new row is inflated on every call and filled straight from the list entry at this
		// position.
		view = this.mLayoutInflater.inflate(R.layout.song_list_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.txtSongName = (TextView) view.findViewById(R.id.txt_song_name);
		viewHolder.ibtnMore = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
		viewHolder.txtAirtistName = (TextView) view.findViewById(R.id.txt_artist_name);
		viewHolder.txtSongName.setText(this.downloadDBList.get(position).getSongName());
		viewHolder.txtAirtistName.setText(this.downloadDBList.get(position).getArtisName());
		// The listener captures this row's model and position, and that position is later handed
		// to ResultOk.onOk.
		viewHolder.ibtnMore.setOnClickListener(new MoreOptionsClicked(this.downloadDBList.get(position), position));
		return view;
	}

	private class ViewHolder {
		TextView txtSongName;
		ImageButton ibtnMore;
		TextView txtAirtistName;
	}

	private class MoreOptionsClicked implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener, DownloadListAdapter.ResultOk {
		private DownloadDBModel downloadDBModel;
		private int position;

		public MoreOptionsClicked(DownloadDBModel downloadDBModel, int position) {
			this.downloadDBModel = downloadDBModel;
			this.position = position;
		}

		@Override
		public void onClick(final View v) {
			//add haptic user-feedback
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			final int res = R.menu.download_list_menu;
			// The shown popup is kept in a field, so only the most recently opened menu is
			// referenced.
			mShowingPopupMenu = CommonUtils.showPopupMenu(mActivity, v, res, this);
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Items are matched by their visible title against string resources, so menu titles
			// must equal these strings.
			String selection = item.getTitle().toString();
			if (selection.equals(mActivity.getResources().getString(R.string.sing))) {
				// Recording is refused while another app holds the microphone; the user gets a
				// toast and nothing is launched.
				if(!CommonUtils.validateMicAvailability()){
					Toast.makeText(mActivity, R.string.str_mic_in_use, Toast.LENGTH_LONG).show();
					Logger.error(TAG,"Cannot start recording as MIC is already in use by other application.");
					return false;
				}
				Bundle bundle = new Bundle();
				Intent recordingIntent = new Intent(mActivity, PreRecordingActivity.class);
				bundle.putInt("song_id", downloadDBModel.getSongId());
				bundle.putString("song_name", downloadDBModel.getSongName());
				bundle.putString("artist_name", downloadDBModel.getArtisName());
				// The video name is built from the id, so song 42 gives "42.mp4".
				bundle.putString("video_name", downloadDBModel.getSongId() + ".mp4");
				bundle.putString("video_path", downloadDBModel.getVideoPath());
				bundle.putString("audio_path", downloadDBModel.getAudioPath());
				bundle.putString("audio_01_path", downloadDBModel.getAudioPath1());
				recordingIntent.putExtras(bundle);
				// The recording screen's result comes back to the hosting activity under this
				// request code.
				mActivity.startActivityForResult(recordingIntent, 15664);
			} else if (selection.equals(mActivity.getResources().getString(R.string.delete_song))) {
				// The adapter's own ResultOk from the constructor receives the callback, not this
				// listener.
				deleteConfirmation(mActivity, mActivity.getResources().getString(R.string.confirm_to_delete_downloaded_song), downloadDBModel, resultOk, position);
			}
			return false;
		}

		@Override
		public void onDismiss(PopupMenu menu) {
		}

		@Override
		public void onOk(int position) {
			// Removes by index and refreshes, so the position must still point at the same entry.
			downloadDBList.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public void onCancel() {

		}
	}

	public void deleteConfirmation(final Activity activity, String msg, final DownloadDBModel downloadDBModel, final ResultOk resultOk, final int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(activity.getString(R.string.app_name));
		alertDialog.setMessage(msg);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downloadDBModel.getVideoPath();
						// Files are removed before the database row, and regardless of whether the
						// row delete later succeeds.
						deleteSongsFiles(downloadDBModel.getSongId());
						boolean isDeleted = deleteSongId(downloadDBModel.getSongId());
						// The caller is told to drop the row only when the database reports the
						// delete succeeded.
						if (isDeleted) {
							resultOk.onOk(position);
						}
						dialog.cancel();
					}
				});
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	private void deleteSongsFiles(Integer songId) {
		File file;
		// Only files directly inside the Downloaded folder are checked; sub-folders are not
		// searched.
		File filePath = new File(this.basePath + "Downloaded");
		if (filePath.isDirectory()) {
			// list() can return null if the folder cannot be read even though isDirectory passed,
			// in which case nothing is deleted.
			String[] children = filePath.list();
			for (int i = 0; children != null && i < children.length; i++) {
				file = new File(filePath, children[i]);
				// For song 42 this matches 42.mp4, 42.wav and 42_1.wav and no other names.
				if (file.getName().equals(songId + ".mp4") ||
						file.getName().equals(songId + ".wav") ||
						file.getName().equals(songId + "_1.wav")) {
					// The log line ends with the true or false returned by delete().
					Logger.debug(TAG, "File " + file.getName() + " deleted" + file.delete());
				}
			}
		}
	}

	/**
	 * Any exception from the DAO is caught and printed, leaving the result false.
	 */
	public boolean deleteSongId(int songid) {
		boolean isSongId = false;
		SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
		try {
			OceanKTVDao oceanKTVDao = new OceanKTVDao(db);
			isSongId = oceanKTVDao.deleteDownloadedSong("" + songid, "table_downloaded");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally pairs it with the open above even when the delete throws.
			DbHelper.sharedDbHelper().closeDatabase();
		}
		Logger.debug(TAG, "::Delete Song Id= " + isSongId);
		return isSongId;
	}

	/**
	 * Lets the adapter's owner react after a confirmed deletion, given the removed row's position.
	 */
	public interface ResultOk {
		void onOk(int position);

		void onCancel();
	}
}
