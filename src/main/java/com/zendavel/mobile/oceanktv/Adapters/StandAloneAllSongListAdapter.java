/*
 * Backs a song list in which rows of type 0 show only the song name, and all other rows show a
 * song with download, cancel and sing controls. Each song row's buttons are chosen from three
 * inputs: the downloaded-id list given at construction, the song's completed flag, and the ids the
 * download service currently reports. Tapping the more button may first show a one-time dependency
 * notice. It then checks the network and the song's guide-track code before sending an add intent
 * to DownloadingService. The progress bar and stop button ask for confirmation and send a remove
 * intent, and sing reads stored file paths from the local database and opens PreRecordingActivity.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.delegate.ActivityInteraction;
import com.zendavel.mobile.oceanktv.models.DownloadDBModel;
import com.zendavel.mobile.oceanktv.models.SongsListModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.models.StreamsContainerModel;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.networking.ApiModelForRequest;
import com.zendavel.mobile.oceanktv.oceanktv.activity.PreRecordingActivity;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;
import com.zendavel.mobile.oceanktv.utils.NetworkUtils;

import java.util.ArrayList;

import network.mobile.qnap.com.networklibrary.ApiCallAsyncTask;
import network.mobile.qnap.com.networklibrary.ApiResponseModel;

public class StandAloneAllSongListAdapter extends BaseAdapter {

    private static String TAG = StandAloneAllSongListAdapter.class.getSimpleName();
    private SongsListModel songsListModel;
    private final LayoutInflater mLayoutInflater;
    /**
     * Ids of songs already downloaded; only the reference is stored, so later changes the caller
     * makes to this list show up the next time rows are built.
     */
    private final ArrayList<Integer> mDownloadedSongList;
    private ActivityInteraction activityInteraction;
    /**
     * Shared field that each getView call overwrites, so it only ever points at the holder of the
     * most recently built row.
     */
    ViewHolder viewHolder;
    /**
     * One bundle reused by both the add and remove intents; its "songId" entry is overwritten on
     * each request.
     */
    private Bundle mBundle;
    /**
     * Set after the dependency notice is first shown, whatever the user answers, so later taps on
     * any row of this adapter skip straight to initiateDownload.
     */
    private boolean isSupportDialogDisplayed = false;

    public StandAloneAllSongListAdapter(ActivityInteraction activityInteraction, SongsListModel songsListModel, ArrayList<Integer> downloadedSongIds) {
        this.songsListModel = songsListModel;
        this.activityInteraction = activityInteraction;
        mDownloadedSongList = downloadedSongIds;
        mLayoutInflater = LayoutInflater.from(this.activityInteraction.getActivity());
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
        // The item id is the song's id, not its position.
        return songsListModel.getSongsModels().get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The recycled convertView is ignored and a fresh row is inflated on every call, with the
        // layout picked by the song's type.
        if (songsListModel.getSongsModels().get(position).getType() == 0) {
            convertView = mLayoutInflater.inflate(R.layout.list_item, null);
        } else {
            convertView = mLayoutInflater.inflate(R.layout.stand_alone_list_item, null);
        }
        // A new holder is made per call and never attached with setTag, so it only serves to group
        // lookups for this one binding.
        viewHolder = new ViewHolder();

        if (songsListModel.getSongsModels().get(position).getType() == 0) {
            viewHolder.mTextView = (TextView) convertView.findViewById(android.R.id.text1);
            viewHolder.mTextView.setText(songsListModel.getSongsModels().get(position).getSongName());
        } else {
            viewHolder.imgNowPlaying = (ImageView) convertView.findViewById(R.id.img_now_playing);
            viewHolder.txtSongName = (TextView) convertView.findViewById(R.id.txt_song_name);
            viewHolder.ibtnMore = (ImageButton) convertView.findViewById(R.id.ibtn_more_song_menu);
            viewHolder.ibtnSing = (ImageButton) convertView.findViewById(R.id.ibtn_start_sing);
            viewHolder.txtAirtistName = (TextView) convertView.findViewById(R.id.txt_artist_name);
            viewHolder.pbDownloading = (ProgressBar) convertView.findViewById(R.id.pb_downloading);
            viewHolder.ibtnStop = (ImageButton) convertView.findViewById(R.id.ibtn_stop);

            // isDownloadComplete comes from the constructor list, isSongProgressVisible from the
            // model's completed flag, and isInDownloadProgressList from the live service queue.
            boolean isDownloadComplete = mDownloadedSongList.contains(songsListModel.getSongsModels().get(position).getId());
            boolean isSongProgressVisible = songsListModel.getSongsModels().get(position).isCompleted();
            boolean isInDownloadProgressList = activityInteraction.getDownloadService().getSongIds().contains(songsListModel.getSongsModels().get(position).getId());

            // Worked cases: a downloaded song gives more GONE, sing VISIBLE (INVISIBLE if also
            // queued), progress and stop INVISIBLE; a song only queued gives more GONE, sing
            // INVISIBLE, progress and stop VISIBLE; a song in none of the three gives more VISIBLE
            // and the other three INVISIBLE.
            viewHolder.ibtnMore.setVisibility((isDownloadComplete || isSongProgressVisible || isInDownloadProgressList) ? View.GONE : View.VISIBLE);
            viewHolder.ibtnSing.setVisibility(isDownloadComplete || isSongProgressVisible ? isInDownloadProgressList ? View.INVISIBLE : View.VISIBLE : View.INVISIBLE);
            viewHolder.pbDownloading.setVisibility(isDownloadComplete || isSongProgressVisible ? View.INVISIBLE : isInDownloadProgressList ? View.VISIBLE : View.INVISIBLE);
            viewHolder.ibtnStop.setVisibility(isDownloadComplete || isSongProgressVisible ? View.INVISIBLE : isInDownloadProgressList ? View.VISIBLE : View.INVISIBLE);

            viewHolder.txtSongName.setText(songsListModel.getSongsModels().get(position).getSongName());
            viewHolder.txtAirtistName.setText(songsListModel.getSongsModels().get(position).getArtistName());

            // Hiding only when empty is enough because the row was just inflated, so no earlier
            // GONE state can carry over.
            if(TextUtils.isEmpty(songsListModel.getSongsModels().get(position).getArtistName())) {
                viewHolder.txtAirtistName.setVisibility(View.GONE);
            }
            // Listeners get this row's own views so they can switch visibility at once, without
            // waiting for the list to refresh.
            viewHolder.ibtnMore.setOnClickListener(new DownloadClicked(songsListModel.getSongsModels().get(position), viewHolder.pbDownloading, viewHolder.ibtnMore, viewHolder.ibtnSing, viewHolder.ibtnStop));
            // The progress bar and the stop button both open the same cancel confirmation.
            viewHolder.pbDownloading.setOnClickListener(new CancelDownloadClicked(viewHolder.pbDownloading, viewHolder.ibtnMore, songsListModel.getSongsModels().get(position), viewHolder.ibtnStop));
            viewHolder.ibtnStop.setOnClickListener(new CancelDownloadClicked(viewHolder.pbDownloading, viewHolder.ibtnMore, songsListModel.getSongsModels().get(position), viewHolder.ibtnStop));
            viewHolder.ibtnSing.setOnClickListener(new SingClicked(songsListModel.getSongsModels().get(position)));
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView imgNowPlaying;
        public TextView mTextView;
        TextView txtSongName, txtAirtistName;
        ImageButton ibtnMore, ibtnStop;
        ImageButton ibtnSing;
        ProgressBar pbDownloading;
    }

    /**
     * Starts recording for a downloaded song, passing its name, artist and stored media paths to
     * PreRecordingActivity.
     */
    private class SingClicked implements View.OnClickListener {

        private SongsModel songsModel;

        public SingClicked(SongsModel songsModel) {
            this.songsModel = songsModel;
        }

        @Override
        public void onClick(View v) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

			// Stops before any database work if another app holds the microphone.
			if (!CommonUtils.validateMicAvailability()) {
                Toast.makeText(activityInteraction.getActivity(), R.string.str_mic_in_use, Toast.LENGTH_LONG).show();
                Logger.error(TAG, "Cannot start recording as MIC is already in use by other application.");
                return;
            }

            Bundle bundle = new Bundle();
            Intent intent = new Intent(activityInteraction.getActivity(), PreRecordingActivity.class);
            bundle.putInt("song_id", songsModel.getId());
            bundle.putString("song_name", songsModel.getSongName());
            bundle.putString("artist_name", songsModel.getArtistName());
            // The video name is the song id plus ".mp4", for example id 42 gives "42.mp4".
            bundle.putString("video_name", songsModel.getId() + ".mp4");

            // A missing or failed lookup returns null, and the tap is only logged; no activity is
            // started.
            DownloadDBModel downloadSongs = getDownloadSongs(songsModel.getId());

            if(downloadSongs == null) {
                Logger.error(TAG, "No value in database. Aborting action.");
                return;
            }

            bundle.putString("video_path", downloadSongs.getVideoPath());
            bundle.putString("audio_path", downloadSongs.getAudioPath());
            bundle.putString("audio_01_path", downloadSongs.getAudioPath1());

            intent.putExtras(bundle);
            // The result comes back to the hosting activity's onActivityResult under this request
            // code.
            activityInteraction.getActivity().startActivityForResult(intent, 15664);
        }

        /**
         * Opens the shared database, fetches the download record by the id as a string, and closes
         * the database in finally even on error. Exceptions are printed and give null, the same as
         * a record that does not exist.
         */
        public DownloadDBModel getDownloadSongs(int songId) {
            SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
            DownloadDBModel downloadDBModel = null;
            try {
                OceanKTVDao oceanKTVDao = new OceanKTVDao(db);
                downloadDBModel = oceanKTVDao.getDownloadDB(String.valueOf(songId));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DbHelper.sharedDbHelper().closeDatabase();
            }
            return downloadDBModel;
        }
    }

    /**
     * Keeps the row's views so the confirmation can reset them directly once the user agrees.
     */
    private class CancelDownloadClicked implements View.OnClickListener {

        ProgressBar pdDownloading;
        ImageButton ibtnMore;
        private SongsModel songsModel;
        ImageButton ibtnStop;

        public CancelDownloadClicked(ProgressBar pdDownloading, ImageButton ibtnMore, SongsModel songsModel, ImageButton ibtnStop) {
            this.pdDownloading = pdDownloading;
            this.ibtnMore = ibtnMore;
            this.songsModel = songsModel;
            this.ibtnStop = ibtnStop;
        }

        @Override
        public void onClick(View v) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // The tapped view is passed on so it can be hidden after confirming.
            cancelConfirmation(activityInteraction.getActivity(), pdDownloading, ibtnMore, songsModel, ibtnStop, v);
        }
    }

    /**
     * Shows an OK/cancel dialog; only OK clears the model's progress flag, asks DownloadingService
     * to drop the song id, and switches the row back to its more button. Cancel just dismisses the
     * dialog.
     */
    public void cancelConfirmation(Activity activity, final ProgressBar pdDownloading, final ImageButton ibtnMore, final SongsModel songsModel, final ImageButton ibtnStop, final View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getString(R.string.app_name));
        alertDialog.setMessage(activity.getResources().getString(R.string.str_cancel_download_song));
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                songsModel.setProgressVIsible(false);

                if (mBundle == null) {
                    mBundle = new Bundle();
                }

                mBundle.putInt("songId", songsModel.getId());
                Intent intent = new Intent(activityInteraction.getActivity(), DownloadingService.class);
                intent.setAction("com.oceantktv.download.REMOVE_SONG_ID");
                intent.putExtras(mBundle);
                activityInteraction.getActivity().startService(intent);
                // v is either the progress bar or the stop button, and both are hidden in the next
                // lines anyway.
                v.setVisibility(View.GONE);
                pdDownloading.setVisibility(View.GONE);
                ibtnStop.setVisibility(View.GONE);
                ibtnMore.setVisibility(View.VISIBLE);
                dialog.cancel();
                Toast.makeText(activityInteraction.getActivity(), R.string.download_cancelled, Toast.LENGTH_LONG).show();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Handles the more button: shows the dependency notice the first time, then routes the song to
     * a direct download, a stream check or a vocal-support question.
     */
    private class DownloadClicked implements View.OnClickListener {

        private SongsModel songsModel;
        ProgressBar pdDownloading;
        ImageButton ibtnMore;
        ImageButton ibtnSing;
        ImageButton ibtnStop;

        public DownloadClicked(SongsModel songsModel, ProgressBar pdDownloading, ImageButton ibtnMore, ImageButton ibtnSing, ImageButton ibtnStop) {
            this.songsModel = songsModel;
            this.pdDownloading = pdDownloading;
            this.ibtnMore = ibtnMore;
            this.ibtnSing = ibtnSing;
            this.ibtnStop = ibtnStop;
        }

        @Override
        public void onClick(final View v) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            if (!isSupportDialogDisplayed) {
                AlertMessage.showCondition(activityInteraction.getActivity(), R.string.str_dependency, new AlertMessage.ResultSubmit() {
                    @Override
                    public void onSubmit(String value) {
                        initiateDownload(v);
                    }

                    @Override
                    public void onCancel() {
                        //nothing to specify.
                    }
                });

                // The flag is set right after showing the notice, not on submit, so cancelling it
                // still skips the notice on the next tap.
                isSupportDialogDisplayed = true;
            } else {
                initiateDownload(v);
            }
        }

        private void initiateDownload(View v) {
            // With no network only a short toast is shown and nothing is queued.
            if (!NetworkUtils.isNetworkAvailable(activityInteraction.getActivity())) {
                Toast.makeText(activityInteraction.getActivity(), activityInteraction.getActivity().getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            } else {
                Logger.info(TAG, "Guide track : " + songsModel.getGuideTrack());

                // Guide-track codes route the request: "0" or "1" queue at once, "U" asks the
                // server for the song's streams first, and any other value asks the user about
                // vocal support.
                if (songsModel.getGuideTrack().equalsIgnoreCase("0") || songsModel.getGuideTrack().equalsIgnoreCase("1")) {
                    addToDownload(v);
                } else if (songsModel.getGuideTrack().equalsIgnoreCase("U")) {
                    executeStreamsAPI(v);
                } else {
                    showVocalSupportDialog(v);
                }
            }
        }

        /**
         * Accepting queues the download; rejecting leaves the row unchanged.
         */
        private void showVocalSupportDialog(final View v) {
            AlertMessage.getPermission(activityInteraction.getActivity(),
					activityInteraction.getActivity().getString(R.string.str_vocal_support),
					false, new AlertMessage.ConfirmDelegate() {
						@Override
						public void onAccept() {
							addToDownload(v);
						}

						@Override
						public void onReject() {
							//nothing to specify
						}
					}
			);
        }

        /**
         * Receives the streams reply and decides between queuing at once and asking about vocal
         * support.
         */
        private class StreamsResultHandler implements ApiCallAsyncTask.ApiCallAsyncTaskDelegate {
            View v;

            public StreamsResultHandler(View v) {
                this.v = v;
            }

            @Override
            public void apiCallResult(ApiResponseModel apiResponseModel) {
                // A 403 shows an unsupported alert; other statuses of 400 or more fall through
                // both branches with no feedback.
                if(apiResponseModel.getStatusCode() == 403) {
                    AlertMessage.showAlert(activityInteraction.getActivity(), activityInteraction.getActivity().getString(R.string.error),
                            activityInteraction.getActivity().getString(R.string.str_unsupported), false);
                } else if(apiResponseModel.getStatusCode() < 400) {
                    Gson gson = new Gson();
                    StreamsContainerModel streamsContainerModel = gson.fromJson(apiResponseModel.getResponseData(), StreamsContainerModel.class);
                    Logger.info(TAG,"Stream count : " + streamsContainerModel.getStreamsModels().size());

                    // Exactly three streams queue the download directly; any other count, fewer or
                    // more, goes to the vocal-support dialog.
                    if(streamsContainerModel.getStreamsModels().size() == 3) {
                        addToDownload(v);
                    } else {
                        showVocalSupportDialog(v);
                    }
                }
            }

            @Override
            public void onApiCancelled() {
                //nothing to specify
            }
        }

        /**
         * The request runs asynchronously, so the row does not change until StreamsResultHandler
         * handles the reply.
         */
        private void executeStreamsAPI(View v) {
            AbstractApiModel abstractApiModel = ApiModelForRequest.getInstance().getStreamsApiCallModel(activityInteraction.getActivity(), songsModel.getId());
            new ApiCallAsyncTask(activityInteraction.getActivity(), abstractApiModel, new StreamsResultHandler(v)).executeTask();
        }

        /**
         * Marks the model, sends the add intent with the song id, then hides the tapped more
         * button and shows progress and stop; the sing button is left as it was.
         */
        private void addToDownload(View v) {
            songsModel.setProgressVIsible(true);

            if (mBundle == null) {
                mBundle = new Bundle();
            }

            mBundle.putInt("songId", songsModel.getId());
            Intent intent = new Intent(activityInteraction.getActivity(), DownloadingService.class);
            intent.setAction("com.oceantktv.download.ADD_SONG_ID");
            intent.putExtras(mBundle);
            activityInteraction.getActivity().startService(intent);
            v.setVisibility(View.GONE);
            pdDownloading.setVisibility(View.VISIBLE);
            ibtnStop.setVisibility(View.VISIBLE);
        }
    }
}
