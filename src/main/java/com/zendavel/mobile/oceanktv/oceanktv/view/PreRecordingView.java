/*
 * Declares the before-recording screen's operations: camera preview, vocal and track switching,
 * pitch text and scale, several ways of starting the video, and handing off to recording with a
 * Bundle. The indexed switchTrack reports success as a boolean, and OnTimerTicked and
 * OnCameraActivated are callbacks into the screen.
 */
package com.zendavel.mobile.oceanktv.oceanktv.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

public interface PreRecordingView {
    void startPreview();

    void stopPreview();

    void changeVocalStatus();

    void switchTrack();

    void initUI();

    void stop();

    void startVideoX86(boolean b, int position);

    void startVideoM(MediaPlayer mediaPlayer);

    void startVideo();

    void disableCamera();

    void onBackPressed();

    void setPitchValue(String text);

    void setPitchScale(double jPitchScaleD);

    void setListeners();

    void prepareVideo(String path);

    void showAlertAndFinish(String title, String content);

    void toggleControlBar();

    void switchToRecording(Bundle bundle);

    Activity getContext();

    boolean switchTrack(int trackIndex);

    boolean isCamActivated();

    boolean isVocalActivated();

    void OnTimerTicked();

    void OnCameraActivated();
}
