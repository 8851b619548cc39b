/*
 * Runs the screen shown before a recording starts. onCreate reads the song name, audio and video
 * paths and pitch from the passed Bundle, checks that the video file and enough storage exist, and
 * asks the view to prepare the video. When the view reports the video prepared, playback starts
 * and the interactor's timer runs. On ARM devices the interactor plays the chosen audio track;
 * otherwise the MediaPlayer or the view's X86 path plays it. onClick handles the camera,
 * vocal-track and pitch buttons. The play button stops everything and passes a rebuilt Bundle to
 * the recording screen. Most methods rely on fields set in onCreate, so it must run first.
 */
package com.zendavel.mobile.oceanktv.oceanktv.presenterImpl;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import be.tarsos.dsp.io.android.AndroidFFMPEGLocator;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.oceanktv.interactor.PreRecordingInteractor;
import com.zendavel.mobile.oceanktv.oceanktv.interactorImpl.PreRecodingInteractorImpl;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.PreRecordingPresenter;
import com.zendavel.mobile.oceanktv.oceanktv.view.PreRecordingView;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Implements all the method specified in PreRecordingPresenter class
 */
public class PreRecordingPresenterImpl implements PreRecordingPresenter{

    private final String TAG = getClass().getName();
    private PreRecordingView preRecordingView;
    /**
     * Read from the "is_arm" preference. It decides whether pitch changes are allowed and whether
     * audio goes through the interactor or the view's X86 player.
     */
    private boolean isArmArch;
    private boolean shouldEnableVocal;

    private String mVideoPath;
    private String mDownloadBasePath;

    private String mVideoName;
    private String mSongName;

    private PreRecordingInteractor preRecordingInteractor;

    private Activity mContext;

    /**
     * Static and set only in onCreate. RecordingPresenterImpl reads it to build the pitched output
     * path, so it holds a value only after this presenter's onCreate has run.
     */
    public static String BASE_PATH;

    private String vocal, nonVocal;

    private double pitchScale;

    /**
     * The default of 44100 is replaced in onCreate by the rate the interactor calculates for
     * BUFFER_SIZE.
     */
    public static int mSampleRate = 44100;
    public static final int BUFFER_SIZE = 4096;

    private List<Double> mPitchList;

    /**
     * Fifteen pitch scales with 1.00 at index 7. The index minus 7 is the step shown to the user,
     * from -7 to +7.
     */
    private Double mPitchs[] = {0.125,0.25,0.375,0.5,0.625,0.75,0.875,1.00,1.42,1.85,2.28,2.71,3.14,3.57,4.00};

    private Bundle bundle;
    private boolean isAboveApi23;
    /**
     * The selected audio track index, flipped between 1 and 2 by the vocal button and passed to
     * switchTrack and startVideoX86.
     */
    private int currentIndex = 1;

    public PreRecordingPresenterImpl(PreRecordingView preRecordingView) {
        this.preRecordingView = preRecordingView;
        preRecordingInteractor = new PreRecodingInteractorImpl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        mContext = preRecordingView.getContext();

        AppPreferences appPreferences = AppPreferences.getAppPreferences(mContext);

        bundle = savedInstanceState;
        isArmArch = appPreferences.getBoolean("is_arm", false);
        isAboveApi23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        Logger.debug(TAG, "SDK version : " + Build.VERSION.SDK_INT);

        // The FFmpeg locator is created only on ARM below API 23. That is the case where
        // setPitchScale goes to the interactor rather than the view.
        if(isArmArch && !isAboveApi23){
            new AndroidFFMPEGLocator(mContext);
        }

        BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "OceanKtv" + File.separator
                + appPreferences.getString(AppPreferences.IP, "")
                + File.separator;

        mSampleRate = preRecordingInteractor.calculateSampleRate(BUFFER_SIZE);
        // The saved-state Bundle must not be null: every setting below, including the pitch
        // (default 1.00), is read from it.
        pitchScale = bundle.getDouble("pitch", 1.00d);

        mVideoName = bundle.getString("video_name");
        mSongName = bundle.getString("song_name");
        vocal = bundle.getString("audio_path");
        nonVocal = bundle.getString("audio_01_path");


        mVideoPath = bundle.getString("video_path");
        // Vocal toggling is offered only when the non-vocal track file exists on disk.
        shouldEnableVocal = new File(nonVocal).exists();

        // indexOf on this list compares boxed Doubles with equals. A pitch is therefore found only
        // if it exactly matches a table entry.
        mPitchList = Arrays.asList(mPitchs);

        preRecordingView.initUI();

        preRecordingView.setListeners();

        // Runs after the UI is built and the listeners are set. On a missing file or too little
        // storage, the view shows an alert and finishes.
        validateFiles();

    }

    /**
     * Validates that the video file exists and that sufficient storage space
     * is available for recording processes.
     */
    private void validateFiles() {
        File videoFile = new File(mVideoPath);

        if(videoFile.exists()){

            // Free storage must be at least four times the video size. For example, a 50 MB video
            // needs 200 MB free.
            if(CommonUtils.getFreeStorage(mContext) >= videoFile.length() * 4){
                preRecordingView.prepareVideo(mVideoPath);
            }else {
                Logger.error(TAG, "insufficient storage.");
                preRecordingView.showAlertAndFinish("", mContext.getString(R.string.insufficient_storage));
            }
        }else {
            Logger.error(TAG, "File not available.");
            preRecordingView.showAlertAndFinish("", mContext.getString(R.string.file_not_available));
        }
    }

    @Override
    public boolean isVocalsEnabled() {
        return shouldEnableVocal;
    }

    @Override
    public String getSongName() {
        return mSongName;
    }

    @Override
    public float getPitch() {
        // Converts the scale to a signed step. For example, 1.42 sits at index 8 and gives +1, and
        // 1.00 gives 0.
        return mPitchList.indexOf(pitchScale) - 7;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.verbose(TAG, "Stopping Recording");
    }

    @Override
    public void onVideoPrepared(MediaPlayer mediaPlayer) {
        Logger.verbose(TAG, "Prepared for Recording");

        // Any exception during setup shows the unsupported alert and finishes the screen, and the
        // timer does not start.
        try {
            if(isAboveApi23){
                setUpMediaPlayerM(mediaPlayer);
            }else {
                // Below API 23 the video's own sound is muted, and setUpMediaPlayer starts the
                // audio separately.
                mediaPlayer.setVolume(0.0f, 0);
                setUpMediaPlayer();
            }
            preRecordingInteractor.startTimer();
        } catch (Exception e) {
            Logger.error(TAG, "Recording not supported");
            preRecordingView.showAlertAndFinish(mContext.getString(R.string.not_supported),
                    mContext.getString(R.string.recording_unsupported));
            e.printStackTrace();
        }
    }

    @Override
    public void prepareVideoRecorder(int mCameraId, TextureView ivCameraPreview) {
        preRecordingInteractor.prepareVideoRecorder(mCameraId, ivCameraPreview);
    }

    @Override
    public Activity getContext() {
        return mContext;
    }

    @Override
    public void OnCameraActivated() {
        preRecordingView.OnCameraActivated();
    }

    @Override
    public void OnTimerTicked() {
        preRecordingView.OnTimerTicked();
    }

    @Override
    public String getTimeString(int millis) {
        return preRecordingInteractor.getTimeString(millis);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_video_view:
                preRecordingView.toggleControlBar();
                break;

            case R.id.btn_close:
                // RESULT_OK is set before leaving so the calling activity receives it.
                preRecordingView.getContext().setResult(Activity.RESULT_OK);
                preRecordingView.onBackPressed();
                break;

            case R.id.btn_camera_flip:
                preRecordingInteractor.flipCamera(v);
                break;

            case R.id.btn_camera_control:
                if (preRecordingView.isCamActivated()) {
                    preRecordingInteractor.stopPreview();
                    preRecordingView.stopPreview();
                } else {
                    preRecordingInteractor.startPreview();
                    preRecordingView.startPreview();
                }

                break;

            case R.id.btn_play:
                // If the microphone is busy, a toast is shown and the screen stays as it is.
                if (!preRecordingInteractor.isMicAvailable()) {
                    Toast.makeText(mContext, R.string.str_mic_in_use, Toast.LENGTH_LONG).show();
                    break;
                }

                // Playback and the interactor are stopped before the state is packed by
                // createBundle and handed to the recording screen.
                preRecordingInteractor.stop();
                preRecordingView.stop();
                Bundle bundle = createBundle();
                preRecordingView.switchToRecording(bundle);
                break;

            case R.id.btn_vocal:

                if(isAboveApi23 || !isArmArch){
                    // currentIndex flips before the view switches. The vocal status changes only
                    // when switchTrack reports success.
                    currentIndex = (currentIndex == 1)?2:1;

                    if(preRecordingView.switchTrack(currentIndex)){

                        preRecordingView.changeVocalStatus();
                    }
                }else {
                    // ARM devices below API 23 use the view's no-argument switchTrack instead of a
                    // track index.
                    preRecordingView.switchTrack();
                }

                break;

            case R.id.btn_pitch_minus:
                // Pitch changes are allowed only on ARM. Other devices get an alert and the screen
                // finishes.
                if(isArmArch){
                    // Stops at index 0 (0.125). For example, stepping down from 1.00 gives 0.875,
                    // shown as "-1". The view applies the scale on API 23 and above, and the
                    // interactor applies it below.
                    if(mPitchList.indexOf(pitchScale) != 0){

                        pitchScale = mPitchList.get(mPitchList.indexOf(pitchScale) - 1);

                        if(isAboveApi23){
                            preRecordingView.setPitchScale(pitchScale);
                        }else {
                            preRecordingInteractor.setPitchScale(pitchScale);
                        }

                        preRecordingView.setPitchValue(String.valueOf(mPitchList.indexOf(pitchScale) - 7));
                    }
                }else {
                    preRecordingView.showAlertAndFinish(mContext.getString(R.string.not_supported),
                            mContext.getString(R.string.pitch_unsupported));
                }
                break;

            case R.id.btn_pitch_add:
                if(isArmArch){

                    // Stops at the last index, 14 (4.00). For example, stepping up from 1.00 gives
                    // 1.42, shown as "1".
                    if(mPitchList.indexOf(pitchScale) != mPitchList.size() - 1){

                        pitchScale = mPitchList.get(mPitchList.indexOf(pitchScale) + 1);

                        if(isAboveApi23){
                            preRecordingView.setPitchScale(pitchScale);
                        }else {
                            preRecordingInteractor.setPitchScale(pitchScale);
                        }

                        preRecordingView.setPitchValue(String.valueOf(mPitchList.indexOf(pitchScale) - 7));
                    }

                }else {
                    preRecordingView.showAlertAndFinish(mContext.getString(R.string.not_supported),
                            mContext.getString(R.string.pitch_unsupported));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void stopAudio() {
        preRecordingInteractor.stopAudio();
    }

    /**
     * Reuses the incoming Bundle so the song name and the audio and video paths carry over
     * unchanged. It then adds the current pitch, camera state, vocal state and camera id, which
     * RecordingPresenterImpl.onCreate reads back.
     */
    private Bundle createBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("video_name", mVideoName);
        bundle.putDouble("pitch", pitchScale);
        bundle.putBoolean("is_camera_enabled", preRecordingView.isCamActivated());
        bundle.putBoolean("vocals", preRecordingView.isVocalActivated());
        bundle.putInt("camera_id", preRecordingInteractor.getCamId());
        return bundle;
    }

    /**
     * Starts playback; on ARM devices the vocal or non-vocal audio track is
     * played through the interactor with the current pitch scale.
     */
    @Override
    public void setUpMediaPlayer() {

        if(isArmArch){

            // Plays the vocal track unless the view reports vocals switched off.
            String mAudiopath = vocal;
            if(!preRecordingView.isVocalActivated()){
                mAudiopath = nonVocal;
            }
            preRecordingInteractor.setUpAudio(mAudiopath,mSampleRate, BUFFER_SIZE, pitchScale);
            preRecordingView.startVideo();
        }else {
            // Non-ARM devices play through the view using the current track index, with no pitch
            // shifting.
            preRecordingView.startVideoX86(false, currentIndex);
        }
        preRecordingView.changeVocalStatus();
    }

    @Override
    public void onPause() {
        // Pausing stops both the interactor and the view, the same as stop().
        stop();
    }

    @Override
    public void stop() {
        preRecordingInteractor.stop();
        preRecordingView.stop();
    }

    /**
     * Validates whether video file is having at least two tracks.
     *
     * @return boolean dependent upon applicability of method.
     */
    @Override
    public boolean validateTracks(MediaPlayer mediaPlayer) {

        boolean audioAvailable = true;

        MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();

        // A track array with 0 or 1 entries fails: the alert finishes the screen and false is
        // returned.
        if(trackInfos.length <= 1){
            preRecordingView.showAlertAndFinish(mContext.getString(R.string.not_supported),
                    mContext.getString(R.string.str_unsupported));
            Logger.error(TAG, "Audio tracks not present abort.");
            audioAvailable = false;
        }

        return audioAvailable;
    }

    /**
     * Gets the visibility of the flip camera action button.
     */
    @Override
    public int getFlipVisibility() {
        return preRecordingInteractor.getFlipVisibility();
    }

    /**
     * Stops the camera preview if it is active and disables the camera in the views.
     */
    @Override
    public void removeCameraOperation() {
        // The preview is stopped only if it is running, but the camera is disabled in every case.
        if(preRecordingView.isCamActivated()){
            preRecordingView.stopPreview();
        }
        preRecordingView.disableCamera();
    }

    /**
     * On API 23 and above, the MediaPlayer carries the sound, so it is unmuted before the view
     * starts it along with the current track index.
     */
    private void setUpMediaPlayerM(MediaPlayer mediaPlayer){
        mediaPlayer.setVolume(100, 100);
        preRecordingView.startVideoM(mediaPlayer);
        preRecordingView.startVideoX86(false, currentIndex);
        preRecordingView.changeVocalStatus();
    }
}
