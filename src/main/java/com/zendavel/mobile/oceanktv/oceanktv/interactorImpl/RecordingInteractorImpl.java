/*
 * Two MediaRecorders write the microphone and camera files named after videoFileName; the camera
 * one drives an unlocked Camera that releaseMediaRecorder relocks and frees. The backing track is
 * pitched asynchronously by ffmpeg. Its playback waits until the conversion has succeeded and
 * startAudioThread has been called, in either order. A self-reposting Handler runnable ticks the
 * presenter's timer and indicator every second until stopProcess removes it.
 */
package com.zendavel.mobile.oceanktv.oceanktv.interactorImpl;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.TextureView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.media.CameraHelper;
import com.zendavel.mobile.oceanktv.oceanktv.interactor.RecordingInteractor;
import com.zendavel.mobile.oceanktv.oceanktv.presenter.RecordingPresenter;
import com.zendavel.mobile.oceanktv.oceanktv.presenterImpl.PreRecordingPresenterImpl;

import java.io.File;
import java.util.Locale;

/**
 * Records the microphone (MediaRecorder, AAC) and, when chosen, the camera (MediaRecorder on android.hardware.Camera)
 * into CameraHelper's files; ticks the recording timer; makes and plays the pitched backing track with ffmpeg.
 */
public class RecordingInteractorImpl implements RecordingInteractor {

    /**
     * After splitting on spaces, the placeholders sit at tokens 2 (input), 4 (filter with pitch)
     * and 7 (output), which prepareAudioThread fills by index; the token order must stay in step
     * with those indices.
     */
    private static final String CHANGE_PITCH_COMMAND = "-y -i %s -af rubberband=pitch=%f -acodec mp3 %s";
    private final String TAG = getClass().getName();
    private final RecordingPresenter presenter;
    private MediaRecorder mAudioRecorder, mVideoRecorder;
    private Camera mCamera;
    private MediaPlayer mAudioPlayer;
    private String mPitchedPath;
    /**
     * mPitchedReady is set when ffmpeg succeeds and mStartRequested when startAudioThread is
     * called; playback begins when the second of the two happens.
     */
    private boolean mPitchedReady, mStartRequested;
    private final Handler mTimerHandler = new Handler();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            presenter.incrementTime();
            presenter.blinkIndicator();
            mTimerHandler.postDelayed(this, 1000);
        }
    };

    public RecordingInteractorImpl(RecordingPresenter presenter) {
        this.presenter = presenter;
    }

    /** Writes the pitched track where RecordingPresenterImpl hands it on: BASE_PATH/Recorded/PITCHED_name.mp3. */
    @Override
    public void prepareAudioThread(String audioPath, double pitchScale, String videoFileName) {
        File dir = new File(PreRecordingPresenterImpl.BASE_PATH + "Recorded");
        // mkdirs leaves an existing folder as it is.
        dir.mkdirs();
        mPitchedPath = new File(dir, "PITCHED_" + videoFileName + ".mp3").getPath();
        try {
            // Splitting before substituting keeps a path that contains spaces as a single
            // argument.
            String[] command = CHANGE_PITCH_COMMAND.split(" ");
            command[2] = audioPath;
            // Locale.US forces a decimal point, and %f gives six decimals, so 1.5 becomes
            // rubberband=pitch=1.500000.
            command[4] = String.format(Locale.US, command[4], pitchScale);
            command[7] = mPitchedPath;
            FFmpeg.getInstance(presenter.getContext()).execute(command,
                    new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            mPitchedReady = true;
                            // If playback was already asked for while ffmpeg ran, it starts now.
                            if (mStartRequested) startAudioThread();
                        }

                        @Override
                        public void onFailure(String message) {
                            // mPitchedReady stays false, so the backing track never plays;
                            // recording is not stopped here.
                            Logger.error(TAG, "Pitch change failed: " + message);
                        }
                    });
        } catch (Exception e) {
            Logger.error(TAG, "Pitch change not started: " + e);
        }
    }

    @Override
    public boolean prepareVideoRecorder(int cameraId, TextureView textureView, String videoFileName) {
        try {
            mCamera = Camera.open(cameraId);
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewTexture(textureView.getSurfaceTexture());
            mCamera.startPreview();
            // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use
            // it.
            mCamera.unlock();
            mVideoRecorder = new MediaRecorder();
            mVideoRecorder.setCamera(mCamera);
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare; calls made out of order throw IllegalStateException.
            mVideoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mVideoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mVideoRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Tags the file so players rotate the picture by 270 degrees; the preview's display
            // rotation does not affect the recorded frames.
            mVideoRecorder.setOrientationHint(270);
            mVideoRecorder.setOutputFile(CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_VIDEO, videoFileName, presenter.getContext()).getPath());
            mVideoRecorder.prepare();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Camera recorder not prepared: " + e);
            // Releasing here also frees the camera opened above, so a failed setup leaves nothing
            // locked.
            releaseMediaRecorder();
            return false;
        }
    }

    @Override
    public boolean prepareAudioRecorder(String videoFileName) {
        try {
            mAudioRecorder = new MediaRecorder();
            mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mAudioRecorder.setOutputFile(CameraHelper.getOutputMediaFile(CameraHelper.MEDIA_TYPE_AUDIO, videoFileName, presenter.getContext()).getPath());
            mAudioRecorder.prepare();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Microphone recorder not prepared: " + e);
            // releaseMediaRecorder also frees the video recorder and the camera, so a microphone
            // failure undoes a camera setup that had succeeded.
            releaseMediaRecorder();
            return false;
        }
    }

    @Override
    public void initiateVideoRecording() {
        // Needs a successful prepareVideoRecorder, since mVideoRecorder is null otherwise.
        mVideoRecorder.start();
    }

    @Override
    public void initiateAudioRecording() {
        mAudioRecorder.start();
    }

    @Override
    public void releaseMediaRecorder() {
        if (mAudioRecorder != null) mAudioRecorder.release();
        if (mVideoRecorder != null) mVideoRecorder.release();
        // Both fields are cleared so a second call does not release the same recorders again.
        mAudioRecorder = mVideoRecorder = null;
        if (mCamera != null) {
            // lock takes the camera back from MediaRecorder before it is released.
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void startAudioThread() {
        // The request is kept even when the track is not ready, so ffmpeg's success callback can
        // start playback later.
        mStartRequested = true;
        if (!mPitchedReady) return;
        try {
            mAudioPlayer = new MediaPlayer();
            mAudioPlayer.setDataSource(mPitchedPath);
            mAudioPlayer.prepare();
            mAudioPlayer.start();
        } catch (Exception e) {
            Logger.error(TAG, "Pitched track not playable: " + e);
        }
    }

    @Override
    public void stopAudioThread() {
        if (mAudioPlayer != null) mAudioPlayer.release();
        mAudioPlayer = null;
    }

    @Override
    public void startTimer() {
        // The first tick comes one second after the call.
        mTimerHandler.postDelayed(mTick, 1000);
    }

    /** Stops the timer and both recorders; a recorder stopped before any data came throws, which is only logged. */
    @Override
    public void stopProcess() {
        mTimerHandler.removeCallbacks(mTick);
        // Each recorder is stopped in its own try, so a failing stop on one still lets the other
        // stop, and both get released.
        for (MediaRecorder recorder : new MediaRecorder[]{mAudioRecorder, mVideoRecorder}) {
            try {
                if (recorder != null) recorder.stop();
            } catch (RuntimeException e) {
                Logger.error(TAG, "Recorder stop failed: " + e);
            }
        }
        // Release also relocks and frees the camera.
        releaseMediaRecorder();
    }
}
