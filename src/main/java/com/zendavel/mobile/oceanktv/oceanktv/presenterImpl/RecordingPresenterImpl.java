/*
 * Runs the recording screen. onCreate reads the state packed by
 * PreRecordingPresenterImpl.createBundle, shows a progress dialog and picks the music track. It
 * decides through loadRubberBand whether the interactor's pitch-shifting audio thread plays the
 * music or the view's player does. The recorder preparation, initiateRecording and onPostExecution
 * calls come from outside this class. onPostExecution starts the music, video and timer and
 * dismisses the progress dialog. finishRecording packs the output file paths into the same Bundle
 * for the next screen. loadRubberBand is shared by onPostExecution, stopRecording and
 * createBundle, so all three follow the same audio path.
 */
package com.zendavel.mobile.oceanktv.oceanktv.presenterImpl;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

import be.tarsos.dsp.io.android.AndroidFFMPEGLocator;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.media.CameraHelper;
import com.zendavel.mobile.oceanktv.oceanktv.interactor.RecordingInteractor;
import com.zendavel.mobile.oceanktv.oceanktv.interactorImpl.RecordingInteractorImpl;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.RecordingPresenter;
import com.zendavel.mobile.oceanktv.oceanktv.view.RecordingView;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of the presenter all the methods defined in
 * {@link RecordingPresenter} with implementation.
 */
public class RecordingPresenterImpl implements RecordingPresenter{

    private final String TAG = getClass().getName();

    private Activity mContext;

    private String mVideoName;

    private boolean mIsCameraEnabled;

    private boolean loadRubberBand;

    private double pitchScale;

    private String mAudiopath;

    private String videoPath;

    private int mCameraId;

    /**
     * Since this is true, loadRubberBand depends only on the "is_arm" preference.
     */
    private boolean shouldByPassAPI23Check = true;

    private RecordingView recordingView;
    private Bundle bundle;

    private String mVideoFileName;

    private RecordingInteractor recordingInteractor;

    public RecordingPresenterImpl(RecordingView recordingView) {

        this.recordingView = recordingView;
        recordingInteractor = new RecordingInteractorImpl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        mContext = recordingView.getContext();

        AppPreferences preferences = AppPreferences.getAppPreferences(mContext);
        bundle = savedInstanceState;
        boolean isArmArch = preferences.getBoolean("is_arm", false);
        boolean isAboveApi23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        Logger.debug(TAG, "SDK version : " + Build.VERSION.SDK_INT);
        Logger.debug(TAG, "Api level by pass check : " + shouldByPassAPI23Check);

        recordingView.showProgressDialog(mContext.getString(R.string.initiating_recording));

        // For example, an ARM device on API 26 gives true because of the bypass, and a non-ARM
        // device gives false.
        loadRubberBand = (isArmArch &&
                (!isAboveApi23 || shouldByPassAPI23Check));

        if(loadRubberBand){
            new AndroidFFMPEGLocator(mContext);
        }

        // The Bundle must not be null. Pitch defaults to 1.00, and camera and vocals default to
        // enabled.
        pitchScale = bundle.getDouble("pitch", 1.00d);

        mVideoName = bundle.getString("video_name");
        mIsCameraEnabled = bundle.getBoolean("is_camera_enabled", true);
        boolean isVocal = bundle.getBoolean("vocals", true);
        mCameraId = bundle.getInt("camera_id", 0);

        // Strips the extension, so "song.mp4" becomes "song". A name with no dot makes lastIndexOf
        // return -1, and substring throws.
        mVideoFileName = mVideoName.substring(0, mVideoName.lastIndexOf("."));

        String vocal = bundle.getString("audio_path");
        String nonVocal = bundle.getString("audio_01_path");

        videoPath = bundle.getString("video_path");
        // The non-vocal track is used only when the vocals flag is false.
        mAudiopath = (!isVocal)?nonVocal:vocal;

        if(loadRubberBand){
            // The pitched audio thread is only prepared here; onPostExecution starts it.
            recordingInteractor.prepareAudioThread(mAudiopath, pitchScale, mVideoFileName);
        }

        recordingView.initUI();

        recordingView.prepareVideo(videoPath);
    }

    @Override
    public Activity getContext() {
        return mContext;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_video_view:
                recordingView.toggleControlBar();
                break;

            case R.id.btn_end:
                recordingView.requestEndRecording();
                break;
        }
    }

    @Override
    public String getSongName() {
        // Read from the Bundle on every call rather than cached.
        return bundle.getString("song_name");
    }

    @Override
    public void blinkIndicator() {
        recordingView.blinkIndicator();
    }

    @Override
    public void finishRecording() {
        Logger.verbose(TAG, "Stopping Recording");
        recordingView.switchActivity(createBundle());
    }

    /**
     * With the audio thread, the music path is BASE_PATH/Recorded/PITCHED_<name>.mp3, so
     * "song.mp4" gives PITCHED_song.mp3. Otherwise it is the unshifted source track.
     */
    private Bundle createBundle() {

        if(loadRubberBand){
            bundle.putString("music_audio_path", PreRecordingPresenterImpl.BASE_PATH
                    + "Recorded" + File.separator
                    +"PITCHED_" + mVideoFileName + ".mp3" );
        }else {
            bundle.putString("music_audio_path", mAudiopath);
        }


        // media type 3: recorded microphone audio
        bundle.putString("camera_audio_path", CameraHelper
                    .getOutputMediaFile(3,
                            mVideoFileName, mContext).toString());

        bundle.putString("music_video_path", videoPath);
        // The camera video path is added only when the camera was enabled.
        if (mIsCameraEnabled) {

            // media type 2: recorded camera video
            bundle.putString("camera_video_path", CameraHelper
                    .getOutputMediaFile(2,
                            mVideoFileName, mContext).toString());
        }
        bundle.putString("recorded_duration", recordingView.getRecordedDuration());
        return bundle;
    }

    @Override
    public void startRecording() {
        Logger.verbose(TAG, "Starting Recording");
        setUpMediaPlayer();
    }

    @Override
    public void incrementTime() {
        recordingView.incrementTime();
    }

    @Override
    public String getTimeString(int millis) {
        // Minutes are taken modulo the hour and seconds modulo the minute, so hours are dropped.
        // For example, 3,725,000 ms gives 62−60=02 minutes and 3725−3720=05 seconds, shown as
        // "02:05".
        return String.format(Locale.getDefault(),"%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    @Override
    public boolean prepareVideoRecorder(TextureView cameraPreview) {
        // With the camera off there is nothing to prepare, so success is reported.
        if(!mIsCameraEnabled) {
            return true;
        }else {
            return recordingInteractor.prepareVideoRecorder(mCameraId, cameraPreview, mVideoFileName);
        }
    }

    @Override
    public boolean prepareAudioRecorder() {
        return recordingInteractor.prepareAudioRecorder(mVideoFileName);
    }

    @Override
    public void initiateRecording() {
        // Video recording starts only with the camera on; microphone recording always starts.
        if (mIsCameraEnabled) {
            recordingInteractor.initiateVideoRecording();
        }
        recordingInteractor.initiateAudioRecording();
    }

    @Override
    public void releaseMediaRecorder() {
        recordingInteractor.releaseMediaRecorder();
    }

    @Override
    public void onPostExecution() {
        // The music plays either through the interactor's audio thread or through the view's
        // player at the given pitch, matching the choice made in onCreate.
        if(loadRubberBand){
            recordingInteractor.startAudioThread();
        }else {
            recordingView.setUpPlayerM(pitchScale);
        }
        recordingView.startVideo();
        recordingView.dismissProgressView();
        recordingInteractor.startTimer();
    }

    @Override
    public void stopRecording() {
        // The views are stopped before the interactor. The audio thread is stopped only if
        // onCreate prepared it.
        recordingView.stopAndRemoveViews();
        recordingInteractor.stopProcess();
        if(loadRubberBand){
            recordingInteractor.stopAudioThread();
        }
    }

    /**
     * Called from startRecording.
     */
    private void setUpMediaPlayer() {
        recordingView.setUpPlayer();
    }
}
