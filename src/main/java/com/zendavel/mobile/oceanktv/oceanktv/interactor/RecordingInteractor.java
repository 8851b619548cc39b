package com.zendavel.mobile.oceanktv.oceanktv.interactor;

import android.view.TextureView;

/**
 * Microphone and camera recorders, the pitched backing track and the timer for RecordingPresenterImpl.
 */
public interface RecordingInteractor {
    /**
     * The pitch change runs in the background; startAudioThread plays the track only once it is
     * ready.
     */
    void prepareAudioThread(String audioPath, double pitchScale, String videoFileName);

    /**
     * Returns false when preparing failed; everything opened so far has then been released.
     */
    boolean prepareVideoRecorder(int cameraId, TextureView textureView, String videoFileName);

    /**
     * Returns false when preparing failed; everything opened so far has then been released.
     */
    boolean prepareAudioRecorder(String videoFileName);

    void initiateVideoRecording();

    void initiateAudioRecording();

    void releaseMediaRecorder();

    void startAudioThread();

    void stopAudioThread();

    void startTimer();

    void stopProcess();
}
