/*
 * Runs a background queue that turns a recording into one merged video: for each request it mixes
 * a camera audio track with a music track through FFmpeg, then lays the mixed audio over the
 * chosen video and saves the result under external storage. Requests arrive as intent extras keyed
 * by song_id and wait in an insertion-ordered map. Only the head entry is processed, and it is
 * removed only after its FFmpeg chain ends, after which the next head starts. FFmpeg must load
 * first; a request that arrives earlier is held in mPendingBundle and queued by the load callback.
 * A notification keyed by the song id tracks each task, and a successful merge is written to the
 * database.
 */
package com.zendavel.mobile.oceanktv.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.RecordSongModel;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class MergeService extends Service {

    /**
     * Action put on the intent that a completed merge's notification opens.
     */
    public static final String ACTION_RECORD = "qnap_mobile_oceanktv_action_record";
    private final String TAG = getClass().getSimpleName();

    /**
     * Channel used for every merge notification; on Android O and later mergeFile creates it
     * before the first notify.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.zendavel.mobile.qcontactz.MERGE_CHANNEL";
    /**
     * Copies the first input's video stream unchanged and encodes the second input's first audio
     * stream as AAC, stopping at the shorter; after split(" ") tokens 1, 3 and 15 are the video,
     * audio and output paths.
     */
    private static final String ADD_AUDIO_COMMAND = "-i %s -i %s -c:v copy -c:a aac -strict experimental -map 0:v:0 -map 1:a:0 -shortest %s";
    /**
     * Scales input 0 and input 1 by their own volumes and mixes them into one stereo stream ending
     * with the shorter input; after split(" ") the whole filter graph is token 6, so both %f slots
     * are filled there, and tokens 1, 3 and 15 are the two inputs and the output.
     */
    private static final String MIX_AUDIO_COMMAND = "-i %s -i %s -shortest -filter_complex [0:a]volume=%f[a0];[1:a]volume=%f[a1];[a0][a1]amix=inputs=2[out] -map [out] -ac 2 -c:a libmp3lame -q:a 4 %s";
    /**
     * Changes pitch by resampling with asetrate and correcting speed with atempo, encoding the
     * result as MP3.
     */
    private static final String CHANGE_AUDIO_PITCH_COMMAND = "-i %s -af asetrate=%f,atempo=%f -acodec mp3 %s";

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;


    private FFmpeg ffmpeg;
    /**
     * Set only by LoadedResponse.onSuccess; until then onStartCommand leaves requests in
     * mPendingBundle.
     */
    private boolean isFfmpegLoaded;
    /**
     * Extras of the latest request, cleared once queued, so LoadedResponse.onSuccess can queue a
     * request that arrived before the binary loaded.
     */
    private Bundle mPendingBundle;
    /**
     * mMergedVideoFilePath is written on the worker thread in mergeFile and read in processVideo's
     * onFinish; mDirBasePath ends with a separator so file names are appended directly.
     */
    private String mMergedVideoFilePath,mDirBasePath,mSongName,mArtistName;
    /**
     * Pending tasks by song_id in arrival order; the first entry is the task in progress and stays
     * until its commands finish.
     */
    private LinkedHashMap<Integer,Bundle> mTaskListHashMap;
    private String ipAdd, serverUniqueId;
    private int port;
    private double mPitch;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.verbose(TAG, "Service created");
        ffmpeg = FFmpeg.getInstance(this);

        // The IP address becomes a folder name, so each server's merged files stay apart; the port
        // defaults to 8080.
        ipAdd = AppPreferences.getAppPreferences(this).getString(AppPreferences.IP,"");
        port = AppPreferences.getAppPreferences(this).getInt(AppPreferences.PORT,8080);
        mDirBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "OceanKtv" + File.separator + ipAdd + File.separator + "Merged" + File.separator;
        File dir = new File(mDirBasePath);
        if (!dir.exists())
            dir.mkdirs();

        try {
            // LoadedResponse reports the load result and picks up any request that came in
            // meanwhile.
            ffmpeg.loadBinary(new LoadedResponse());
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
            e.printStackTrace();
        }
        mTaskListHashMap = new LinkedHashMap<>();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose(TAG, "onStartCommand initiated");
        // A null intent or one without extras carries nothing to merge, so the service stops
        // itself.
        if (intent != null && intent.getExtras()!=null) {
            mPendingBundle = intent.getExtras();
            mSongName = mPendingBundle.getString("song_name");
            mArtistName = mPendingBundle.getString("artist_name");
            mPitch = mPendingBundle.getDouble("pitch");
            serverUniqueId = mPendingBundle.getString("unique_nas_id");
            // Before FFmpeg loads, the request is only logged and stays in mPendingBundle for
            // LoadedResponse.onSuccess to queue.
            if(isFfmpegLoaded)
                addProcessTask(mPendingBundle);
            else
             Logger.error(TAG,"FFMPEG not loaded.");
            return super.onStartCommand(intent, flags, startId);
        } else {
            //No data to process, stop service
            Logger.error(TAG,"No data available. Aborting service.");
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    private void addProcessTask(Bundle bundle){
        // A missing song_id gives 0 and is rejected, as is an id already queued, so a repeat
        // request for the same song is dropped and mPendingBundle is left set.
        int hashKey = bundle.getInt("song_id",0);

        if(hashKey!=0 && !mTaskListHashMap.containsKey(hashKey)) {
            mTaskListHashMap.put(hashKey, bundle);
            mPendingBundle = null;
        }
        else
            Logger.error(TAG,"No valid data source");

        //Start process if no process is running
        if(!ffmpeg.isFFmpegCommandRunning())
            initiateProcess();
    }

    /**
     * Starts the head of the queue, the oldest request, without removing it; processVideo's
     * onFinish removes it and calls back here for the next.
     */
    private void initiateProcess(){
        if(mTaskListHashMap.isEmpty())
            Logger.info(TAG,"All tasks completed.");
        else{
            Iterator<Map.Entry<Integer, Bundle>> iterator = mTaskListHashMap.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<Integer, Bundle> entry = iterator.next();
                mergeFile(entry.getValue());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose(TAG, "Service destroyed");
    }

    /**
     * Callbacks for the binary load; only failure and success do anything.
     */
    private class LoadedResponse implements FFmpegLoadBinaryResponseHandler {

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure() {
            Logger.error(TAG,"Loading FFmepg failed");
        }

        @Override
        public void onSuccess() {
            isFfmpegLoaded = true;
            Logger.verbose(TAG,"FFmepg successfully loaded");
            if(mPendingBundle!=null)
                addProcessTask(mPendingBundle);
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Reads the task's paths and volumes, posts an ongoing notification under the song id, then
     * builds and runs the two FFmpeg commands on a new thread.
     */
    private void mergeFile(Bundle bundle){
        final int songId = bundle.getInt("song_id");
        Logger.verbose(TAG,"Starting merge for song id : "+songId);
        final String videoName = bundle.getString("video_name");
        assert videoName != null;
        // video_name must contain a dot; the part before the last dot names the outputs, e.g.
        // duet.mp4 gives duet.
        final String videoFileName = videoName.substring(0,videoName.lastIndexOf("."));
        boolean isCameraAvailable = bundle.getBoolean("is_camera_enabled",false);
        final String musicAudioPath = bundle.getString("music_audio_path");
        final String cameraAudioPath = bundle.getString("camera_audio_path");
        // getFloat returns 0 for a missing key, which gives that input volume=0.000000 in the mix.
        final float cameraVolume = bundle.getFloat("camera_volume");
        final float musicVolume = bundle.getFloat("music_volume");
        final String videoPath;
        // With the camera on, its own video carries the mixed audio; otherwise the music video
        // does.
        if(isCameraAvailable)
            videoPath = bundle.getString("camera_video_path");
        else
            videoPath = bundle.getString("music_video_path");

        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        // Notification channels exist only from Android O, so older versions skip this.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, getString(R.string.str_merge), NotificationManager.IMPORTANCE_LOW);
            mNotifyManager.createNotificationChannel(mChannel);
        }
        mBuilder.setContentTitle(getString(R.string.str_merge_progress_title))
                .setContentText(getString(R.string.str_prepare_merge_msg))
                .setSmallIcon(R.drawable.ic_launcher_ktv)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notofication_oceanktv))
                .setOngoing(true)
                .setAutoCancel(false)
                .setChannelId(NOTIFICATION_CHANNEL_ID);
        // Using the song id as notification id lets processVideo replace this same notification
        // with the result.
        mNotifyManager.notify(songId, mBuilder.build());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Hours, minutes and seconds of the day, e.g. 15:42:07 gives "154207".
                    final DateFormat hoursSecondsFormat = new SimpleDateFormat("HHmmss");
                    // For duet.mp4 at 15:42:07 the output is the base folder plus
                    // duet_oceanktv_154207.mp4.
                    mMergedVideoFilePath = mDirBasePath+videoFileName+"_oceanktv_"+hoursSecondsFormat.format(new Date())+".mp4";
                    String mixedAudioFile = mDirBasePath+videoFileName+"_mixed.wav";
                    final File mergeVideoFile = new File(mMergedVideoFilePath);
                    // Old outputs are deleted first, since ffmpeg run without -y asks before
                    // overwriting an existing file.
                    if(mergeVideoFile.exists())
                        mergeVideoFile.delete();
                    final File mixedAudioFileInstance = new File(mixedAudioFile);
                    if(mixedAudioFileInstance.exists())
                        mixedAudioFileInstance.delete();

                    String[] mixAudioCmd = MIX_AUDIO_COMMAND.split(" ");
                    mixAudioCmd[1] = cameraAudioPath;
                    mixAudioCmd[3] = musicAudioPath;
                    // Locale.US keeps a dot as decimal separator, so camera 0.5 and music 1.0 give
                    // volume=0.500000 and volume=1.000000.
                    mixAudioCmd[6] = String.format(Locale.US, mixAudioCmd[6], cameraVolume, musicVolume);
                    mixAudioCmd[15] = mixedAudioFile;
                    String[] mergeAudioCmd = ADD_AUDIO_COMMAND.split(" ");
                    mergeAudioCmd[1] = videoPath;
                    mergeAudioCmd[3] = mixedAudioFile;
                    mergeAudioCmd[15] = mMergedVideoFilePath;

                    // Mixing is listed first because the merge reads the mixed file; processVideo
                    // runs the list in order.
                    ArrayList<String[]> cmdList = new ArrayList<>();
                    cmdList.add(mixAudioCmd);
                    cmdList.add(mergeAudioCmd);

                    processVideo(System.currentTimeMillis(),cmdList,songId);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the first command in cmds and, after a success, calls itself with the rest; the list
     * shrinks by one at each finish, and startTime is carried along so the final log covers the
     * whole chain.
     */
    private void processVideo(final long startTime, final ArrayList<String[]> cmds, final int id){
        try {
            // Each path is one argument of its own, so a path with spaces stays whole.
            ffmpeg.execute(cmds.get(0), new ExecuteBinaryResponseHandler() {

                // Outcome of the current command, read in onFinish; it starts false, so a command
                // reporting neither success nor failure counts as failed.
                boolean isPrevSuccess = false;

                @Override
                public void onStart() {
                    Logger.verbose(TAG, "Process Command started : "+TextUtils.join(" ", cmds.get(0)));
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onFailure(String message) {
                    Logger.error(TAG, message);
                    isPrevSuccess = false;
                }

                @Override
                public void onSuccess(String message) {
                    Logger.info(TAG, message);
                    isPrevSuccess = true;
                }

                @Override
                public void onFinish() {
                    // Dropping the finished command first makes the recursive call below run the
                    // next one.
                    cmds.remove(0);
                    String message;
                    Bundle data = mTaskListHashMap.get(id);
                    String videoFileName = data.getString("video_name");
                    // Only the file name after the last slash of the output path is shown.
                    String successMSg = getString(R.string.song)+" "+mMergedVideoFilePath.substring(mMergedVideoFilePath.lastIndexOf("/")+1,mMergedVideoFilePath.length())+" "+getString(R.string.str_merge_successfully);
                    message = successMSg;
                    if(isPrevSuccess){
                        // While commands remain, the task stays queued and its notification stays
                        // ongoing.
                        if(!cmds.isEmpty()) {
                            processVideo(startTime,cmds,id);
                            return;
                        }
                        else{
                            RecordSongModel recordSongModel = new RecordSongModel();
                            recordSongModel.setSongId(id);
                            // The song and artist names come from this task's bundle.
                            recordSongModel.setSongName(data.getString("song_name"));
                            recordSongModel.setArtisName(data.getString("artist_name"));
                            recordSongModel.setFilePath(mMergedVideoFilePath);
                            recordSongModel.setRecordTime(System.currentTimeMillis());

                            //Insert db logic
                            insertRecordedSongsInfo(recordSongModel);
                            // Integer division truncates, so 2900 ms logs as 2 secs.
                            Logger.verbose(TAG, "Process for id : "+id+" finished in " + (System.currentTimeMillis() - startTime) / 1000 + " secs");

                            //Set pending intent to open recorded song module in KTV
                            Intent recordedIntent = new Intent(MergeService.this, com.zendavel.mobile.oceanktv.oceanktv.NotificationManager.class);
                            recordedIntent.setAction(ACTION_RECORD);
                            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching
                            // pending intent and replaces it with this one.
                            PendingIntent resultPendingIntent = PendingIntent.getActivity(MergeService.this, 0, recordedIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            mBuilder.setContentIntent(resultPendingIntent);
                        }
                    }
                    else{
                        // On failure the name shown is video_name with its extension.
                        message = getString(R.string.song)+" "+videoFileName+" "+getString(R.string.str_merge_fail);
                    }
                    // On success or failure alike, the notification becomes dismissable and any
                    // progress bar is cleared.
                    mBuilder.setContentText(message)
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setProgress(0, 0, false);
                    mNotifyManager.notify(id, mBuilder.build());
                    // Removing the task only now keeps it at the head while its commands run; then
                    // the next task starts.
                    mTaskListHashMap.remove(id);
                    initiateProcess();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Ignored if FFmpeg is already running
        }
    }

    /**
     * Every openDatabase is matched by closeDatabase in finally, even when the insert throws;
     * insert errors are only printed.
     */
    private void insertRecordedSongsInfo(RecordSongModel recordSongModel){
        SQLiteDatabase sqLiteDatabase = DbHelper.sharedDbHelper().openDatabase();
        try {
            OceanKTVDao oceanKTVDao = new OceanKTVDao(sqLiteDatabase);
            oceanKTVDao.insertRecordedSongInfo(recordSongModel);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }
}
