/*
 * Declares the after-recording screen's operations: preparing and previewing the recorded video,
 * showing duration, position and progress, starting a merge from a Bundle, and reading music and
 * camera volume levels.
 */
package com.zendavel.mobile.oceanktv.oceanktv.view;

import android.app.Activity;
import android.os.Bundle;

public interface PostRecordingView {
    void initUI();

    void prepareVideo(String path);

    void startVideoPlayer();

    void setDuration(String duration);

    void setPosition(String position);

    void showProgress();

    void dismissProgress();

    void playPreview();

    void stop();

    void setDefault();

    void initiateMerging(Bundle bundle);

    Activity getContext();

    float getMusicVolume();

    float getCameraVolume();

    void onBackPressed();
}
