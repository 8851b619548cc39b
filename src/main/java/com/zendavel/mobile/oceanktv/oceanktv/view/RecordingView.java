/*
 * Declares the recording screen's operations: setting up the player, optionally with a pitch
 * scale, counting time, blinking an indicator, ending the recording, reporting its duration as
 * text and switching activity with a Bundle.
 */
package com.zendavel.mobile.oceanktv.oceanktv.view;

import android.app.Activity;
import android.os.Bundle;

public interface RecordingView {
    void initUI();

    void setUpPlayer();

    void prepareVideo(String file);

    Activity getContext();

    void dismissProgressView();

    void setUpPlayerM(double jPitchScaleD);

    void incrementTime();

    void requestEndRecording();

    void stopAndRemoveViews();

    void startVideo();

    void blinkIndicator();

    void toggleControlBar();

    String getRecordedDuration();

    void switchActivity(Bundle bundle);

    void showProgressDialog(String title);
}
