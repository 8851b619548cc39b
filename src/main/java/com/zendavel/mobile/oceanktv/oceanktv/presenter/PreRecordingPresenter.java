/*
 * Declares the pre-recording screen's presenter: lifecycle forwarding, media player setup and
 * completion, camera activation and recorder preparation with a camera id and TextureView, timer
 * ticks, and queries for song name, pitch, vocals and flip visibility.
 */
package com.zendavel.mobile.oceanktv.oceanktv.presenter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

public interface PreRecordingPresenter {
    void onCreate(Bundle savedInstanceState);

    void onPause();

    void onVideoPrepared(MediaPlayer mp);

    void OnCameraActivated();

    void OnTimerTicked();

    void onCompletion(MediaPlayer mediaPlayer);

    int getFlipVisibility();

    String getSongName();

    boolean validateTracks(MediaPlayer mp);

    void setUpMediaPlayer();

    void stopAudio();

    void removeCameraOperation();

    void stop();

    Activity getContext();

    void onClick(View view);

    /**
     * Turns a millisecond count into display text.
     */
    String getTimeString(int millis);

    boolean isVocalsEnabled();

    float getPitch();

    void prepareVideoRecorder(int cameraId, TextureView textureView);
}
