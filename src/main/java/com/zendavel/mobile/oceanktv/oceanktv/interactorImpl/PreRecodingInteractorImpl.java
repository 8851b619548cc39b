/*
 * Keeps at most one MediaPlayer, because setUpAudio releases the previous player before creating
 * another; flipCamera likewise releases the open camera before opening the next. Camera outcomes
 * go back to the presenter: OnCameraActivated on success and removeCameraOperation on failure. The
 * timer runnable reposts itself on a Handler bound to the constructing thread's Looper and calls
 * presenter.OnTimerTicked once a second until stop removes it.
 */
package com.zendavel.mobile.oceanktv.oceanktv.interactorImpl;

import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.oceanktv.interactor.PreRecordingInteractor;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.PreRecordingPresenter;
import com.zendavel.mobile.oceanktv.utils.CommonUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Camera preview (android.hardware.Camera on the view's TextureView), the separate backing-track player,
 * a one-second timer and the microphone check for the pre-recording screen.
 */
public class PreRecodingInteractorImpl implements PreRecordingInteractor {

    private final String TAG = getClass().getName();
    private final PreRecordingPresenter presenter;
    /**
     * The camera currently open, or null when there is none; mCameraId and mPreview remember the
     * last id and surface so flipCamera can reopen on the next camera.
     */
    private Camera mCamera;
    private int mCameraId;
    private TextureView mPreview;
    private MediaPlayer mAudioPlayer;
    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so that thread
     * must have a Looper, and the ticks run on it.
     */
    private final Handler mTimerHandler = new Handler();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            presenter.OnTimerTicked();
            mTimerHandler.postDelayed(this, 1000);
        }
    };

    public PreRecodingInteractorImpl(PreRecordingPresenter presenter) {
        this.presenter = presenter;
    }

    /** The first of the usual rates whose smallest recording buffer fits in bufferSize. */
    @Override
    public int calculateSampleRate(int bufferSize) {
        // Rates are tried from highest down. getMinBufferSize returns a negative error code for an
        // unsupported rate, which the min > 0 test skips. For example, with bufferSize 4096, a
        // 44100 minimum of 7680 fails and a 22050 minimum of 3840 is returned.
        for (int rate : new int[]{44100, 22050, 16000, 11025, 8000}) {
            int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (min > 0 && min <= bufferSize) return rate;
        }
        // If no rate fits, 44100 is returned anyway.
        return 44100;
    }

    @Override
    public void startTimer() {
        // Removing any pending tick first keeps repeated calls from running two chains of ticks.
        mTimerHandler.removeCallbacks(mTick);
        mTimerHandler.postDelayed(mTick, 1000);
    }

    @Override
    public void prepareVideoRecorder(int cameraId, TextureView textureView) {
        mCameraId = cameraId;
        mPreview = textureView;
        try {
            mCamera = Camera.open(cameraId);
            mCamera.setDisplayOrientation(90);
            // The surface must already exist, because getSurfaceTexture is null before the
            // TextureView is available.
            mCamera.setPreviewTexture(textureView.getSurfaceTexture());
            mCamera.startPreview();
            presenter.OnCameraActivated();
        } catch (Exception e) {
            Logger.error(TAG, "Camera " + cameraId + " unavailable: " + e);
            // Any failure, including Camera.open on a busy or missing camera, releases whatever
            // was opened and removes the camera features through the presenter.
            stopPreview();
            presenter.removeCameraOperation();
        }
    }

    @Override
    public String getTimeString(int millis) {
        // Minutes and seconds are each taken modulo their larger unit and hours are dropped:
        // 3725000 ms (1 h 2 min 5 s) gives 62 - 60 = 2 and 3725 - 3720 = 5, shown as 02:05.
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @Override
    public void flipCamera(View view) {
        // There is nothing to flip when no camera is open.
        if (mCamera == null) return;
        stopPreview();
        // Cycles through the cameras, so with 2 cameras id 1 becomes 0; the same TextureView is
        // reused.
        prepareVideoRecorder((mCameraId + 1) % Camera.getNumberOfCameras(), mPreview);
    }

    @Override
    public void startPreview() {
        if (mCamera != null) mCamera.startPreview();
    }

    @Override
    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public boolean isMicAvailable() {
        return CommonUtils.validateMicAvailability();
    }

    @Override
    public void stop() {
        mTimerHandler.removeCallbacks(mTick);
        stopAudio();
        stopPreview();
    }

    @Override
    public void setPitchScale(double pitchScale) {
        // PlaybackParams exist from API 23 on, so below that the pitch is left unchanged; a null
        // player (no audio set up) is skipped as well.
        if (mAudioPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mAudioPlayer.setPlaybackParams(new PlaybackParams().setPitch((float) pitchScale));
    }

    @Override
    public void stopAudio() {
        if (mAudioPlayer != null) {
            // The field is cleared after release so later calls see no player.
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    @Override
    public int getCamId() {
        return mCameraId;
    }

    /** Plays the chosen track beside the muted video (sampleRate and bufferSize are the recorder's). */
    @Override
    public void setUpAudio(String audioPath, int sampleRate, int bufferSize, double pitchScale) {
        // The previous player is released first so two backing tracks never play at once.
        stopAudio();
        try {
            mAudioPlayer = new MediaPlayer();
            mAudioPlayer.setDataSource(audioPath);
            mAudioPlayer.prepare();
            setPitchScale(pitchScale);
            mAudioPlayer.start();
        } catch (Exception e) {
            // On failure the half-built player stays in mAudioPlayer until the next stopAudio
            // releases it.
            Logger.error(TAG, "Audio " + audioPath + " not playable: " + e);
        }
    }

    @Override
    public int getFlipVisibility() {
        // The flip button is only shown when there is more than one camera.
        return Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE;
    }
}
