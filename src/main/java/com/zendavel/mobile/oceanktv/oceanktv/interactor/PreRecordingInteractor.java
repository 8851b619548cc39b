/*
 * Declares methods only and is implemented by PreRecodingInteractorImpl. The camera calls take a
 * camera id and a TextureView, getTimeString turns milliseconds into text, getFlipVisibility
 * returns a View visibility constant, and setUpAudio takes a path, a sample rate, a buffer size
 * and a pitch scale.
 */
package com.zendavel.mobile.oceanktv.oceanktv.interactor;

import android.view.TextureView;
import android.view.View;

/**
 * Camera preview, backing track, timer and microphone check for PreRecordingPresenterImpl.
 */
public interface PreRecordingInteractor {
    int calculateSampleRate(int bufferSize);

    void startTimer();

    void prepareVideoRecorder(int cameraId, TextureView textureView);

    String getTimeString(int millis);

    void flipCamera(View view);

    void startPreview();

    void stopPreview();

    boolean isMicAvailable();

    void stop();

    void setPitchScale(double pitchScale);

    void stopAudio();

    int getCamId();

    void setUpAudio(String audioPath, int sampleRate, int bufferSize, double pitchScale);

    int getFlipVisibility();
}
