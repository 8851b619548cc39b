/*
 * Declares the recording screen's presenter: preparing the audio and video recorders (the boolean
 * results report success), starting, stopping and releasing recording, time increments, an
 * indicator blink and click handling.
 */
package com.zendavel.mobile.oceanktv.oceanktv.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

public interface RecordingPresenter {
    void onCreate(Bundle savedInstanceState);

    String getSongName();

    boolean prepareAudioRecorder();

    void startRecording();

    void incrementTime();

    boolean prepareVideoRecorder(TextureView textureView);

    void initiateRecording();

    void stopRecording();

    void releaseMediaRecorder();

    Activity getContext();

    void blinkIndicator();

    void onPostExecution();

    void finishRecording();

    void onClick(View view);

    String getTimeString(int totalTimeMillis);
}
