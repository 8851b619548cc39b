/*
 * Shows recorded karaoke songs as list rows with the song name, an optional artist and a formatted
 * record time, and gives each row a popup menu to play, share or delete the recording. Each row's
 * more button gets its own MoreOptionsClicked, which holds that row's model and index. Play starts
 * PlayRecordedSongActivity with extras, and share launches a chooser for a file URI. Delete goes
 * through a confirmation dialog that removes the file on disk, then the database row, and finally
 * reports the index to the ResultOk given at construction.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.RecordSongModel;
import com.zendavel.mobile.oceanktv.oceanktv.PlayRecordedSongActivity;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RecordedSongListAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference, so every index used by the adapter and by the delete
	 * callbacks points into that same list.
	 */
	ArrayList<RecordSongModel> recordSongModels;
	private final LayoutInflater mLayoutInflater;
	private final Activity mActivity;
	/**
	 * Receives onOk with a row index after a confirmed delete succeeds in the database; it is
	 * supplied by whoever creates the adapter.
	 */
	private ResultOk resultOk;

	private static final String TAG="DownloadListAdapter";

	/**
	 * Request code for the share chooser, so the hosting activity can recognise that result in
	 * onActivityResult.
	 */
	public static final int SHARE_INTENT = 2;

	/**
	 * Holds the popup most recently shown by any row's more button.
	 */
	private PopupMenu mShowingPopupMenu;

	public RecordedSongListAdapter(Activity activity, ArrayList<RecordSongModel> recordSongModels,ResultOk resultOk) {
		this.recordSongModels = recordSongModels;
		mActivity = activity;		
		mLayoutInflater = LayoutInflater.from(activity);

		this.resultOk = resultOk;

	}

	@Override
	public int getCount() {
		return recordSongModels.size();
	}

	@Override
	public Object getItem(int position) {
		return recordSongModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the model's song id, not the list position.
		return recordSongModels.get(position).getSongId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A fresh row is inflated on every call, and the holder only groups its views for this
		// call.
		view = mLayoutInflater.inflate(R.layout.record_song_item, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.txtSongName = (TextView) view.findViewById(R.id.txt_song_name);
		viewHolder.ibtnMore = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
		viewHolder.txtAirtistName = (TextView) view.findViewById(R.id.txt_artist_name);
		viewHolder.txtRecordTime=(TextView)view.findViewById(R.id.txt_record_time);

		viewHolder.txtSongName.setText(recordSongModels.get(position).getSongName());

		String artisName=recordSongModels.get(position).getArtisName();
		// A null or empty artist hides the artist line; the text is still set below, so the hidden
		// view keeps that value.
		if(TextUtils.isEmpty(artisName)){
			viewHolder.txtAirtistName.setVisibility(View.GONE);
		}
		viewHolder.txtAirtistName.setText(artisName);
		Logger.verbose(TAG,""+artisName);
		viewHolder.txtRecordTime.setText(getDate(recordSongModels.get(position).getRecordTime()));
		// The listener captures this row's model and index as they are when the row is bound.
		viewHolder.ibtnMore.setOnClickListener(new MoreOptionsClicked(recordSongModels.get(position), position));

		return view;
	}

	/**
	 * Formats epoch milliseconds as day/month/year with a 12-hour clock and an AM/PM marker, for
	 * example 09:30 PM for an evening time. Only the locale is given, so the device's default time
	 * zone applies.
	 */
	private  String getDate(long time) {

		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		cal.setTimeInMillis(time);
		return DateFormat.format("dd/MM/yyyy hh:mm a", cal).toString();
	}

	private class ViewHolder {
		TextView txtSongName, txtAirtistName;
		TextView txtRecordTime;
		ImageButton ibtnMore;
	}

	/**
	 * Per-row handler that shows the row's popup and acts on the chosen item. It also implements
	 * ResultOk: on onOk it removes the given index from the shared list and refreshes.
	 */
	private class MoreOptionsClicked implements View.OnClickListener,
	PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener,ResultOk {

		private RecordSongModel recordSongModel;
		private int position;
		public MoreOptionsClicked(RecordSongModel recordSongModel, int position) {
			this.recordSongModel = recordSongModel;
			this.position=position;
		}

		@Override
		public void onClick(View view) {
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			int res;
			res = R.menu.recorded_list_menu;
			// The popup is stored in the adapter field, so only the latest one is reachable from
			// there.
			mShowingPopupMenu = CommonUtils.showPopupMenu(mActivity, view,
					res, this);
		}

		@Override
		public void onDismiss(PopupMenu menu) {

		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Items are told apart by comparing their titles with localized strings, so the menu
			// titles must match R.string.play, delete_song and share exactly.
			String selection = item.getTitle().toString();
			if (selection.equals(mActivity.getResources().getString(
					R.string.play))) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(mActivity,
						PlayRecordedSongActivity.class);
				bundle.putInt("song_id", recordSongModel.getSongId());
				// The title is "artist-song" when an artist exists, so artist A and song B give
				// "A-B"; otherwise it is just the song name.
				bundle.putString(
						"song_name",
						(TextUtils.isEmpty(recordSongModel.getArtisName()) ? ""
								: recordSongModel.getArtisName() + "-")
								+ recordSongModel.getSongName());
				bundle.putString("video_name", recordSongModel.getFilePath());
				intent.putExtras(bundle);
				mActivity.startActivity(intent);
			} else if (selection.equals(mActivity.getResources().getString(
					R.string.delete_song))) {
				// Passes the adapter-level resultOk and this row's index, so a successful delete
				// is reported to the constructor's callback.
				deleteConfirmation(mActivity, mActivity.getResources().getString(
						R.string.confirm_to_delete_downloaded_song), recordSongModel,resultOk,position);
			}else if(selection.equals(mActivity.getResources().getString(
					R.string.share))){
				String selectedVideoPath = "file:///"+recordSongModel.getFilePath();
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				shareIntent.setType("video/*");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My Subject");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "My Text");
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse(selectedVideoPath));
				mActivity.startActivityForResult(Intent.createChooser(shareIntent, "Share Your Video"), SHARE_INTENT);

			}
			// Returning false leaves the click unconsumed by this listener.
			return false;
		}

		@Override
		public void onOk(int position) {
			Logger.debug(TAG, "onOk");
			// Removes by index, so the index must still match the intended entry.
			recordSongModels.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public void onCancel() {

		}
	}

	/**
	 * Shows an OK/Cancel dialog. OK deletes the file, then deletes the database row keyed by the
	 * same file path, and calls resultOk.onOk(position) only when the database delete reports
	 * true. A failed file delete does not stop the database step or the callback.
	 */
	public void deleteConfirmation(final Activity activity , String msg,final RecordSongModel recordSongModel,final ResultOk resultOk, final int position) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(activity.getString(R.string.app_name));
		alertDialog.setMessage(msg);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteSongsFiles(recordSongModel.getFilePath());
				boolean isDeleted=deleteSongId(recordSongModel.getFilePath());
				if(isDeleted){
					Logger.debug(TAG,"deleteConfirmation isDeleted"+isDeleted);
					resultOk.onOk(position);
				}
				dialog.cancel();
			}
		});
		alertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
		});
		alertDialog.show();

	}

	/**
	 * Deletes the file at path only when the Merged directory for the stored IP preference exists
	 * under external storage. The path itself is used as given, and a failed delete only skips the
	 * log line.
	 */
	private void deleteSongsFiles(String path) {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "OceanKtv"+File.separator+AppPreferences.getAppPreferences(mActivity).getString(AppPreferences.IP,"")+File.separator+"Merged");
		if (dir.isDirectory())
		{
			Logger.debug(TAG, "Delete song path: " + path );
			File file = new File(path);
			boolean deleted = file.delete();
			if (deleted) {
				Logger.debug(TAG, "File " + file.getName() +  " deleted");
			}
		}
	}

	/**
	 * Callback for delete results; onOk carries the index of the row whose record was removed.
	 */
	public interface ResultOk{
		void onOk(int position);
		void onCancel();
	}

	/**
	 * Deletes the row in table_recorded that matches filepath, using the shared DbHelper. Any
	 * exception yields false, and the database is closed in finally whether or not the delete ran.
	 */
	public boolean deleteSongId(String filepath){
		boolean isSongId = false;
		SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
		try{
			OceanKTVDao oceanKTVDao = new OceanKTVDao(db);
			isSongId = oceanKTVDao.deleteRecordedSong(filepath,"table_recorded");
		}catch(Exception exception){
			exception.printStackTrace();
		}finally{
			DbHelper.sharedDbHelper().closeDatabase();
		}
		Logger.debug(TAG, "::Delete Song Id= " + isSongId);
		return isSongId;
	}
}
