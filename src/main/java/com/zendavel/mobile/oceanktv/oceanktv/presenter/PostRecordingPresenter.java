/*
 * Declares the post-recording screen's presenter. The interactor above calls stop when a player
 * completes, showProgress and dismissProgress around FFmpeg, onMusicTrackCreated or
 * onMusicTrackFailed with the result, setPosition with an mm:ss string, and getContext to obtain
 * FFmpeg.
 */
package com.zendavel.mobile.oceanktv.oceanktv.presenter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

public interface PostRecordingPresenter {

    void onCreate(Bundle savedInstanceState);

    void onVideoPrepared(MediaPlayer mediaPlayer);

    String getSongName();

    void onClick(View v);

    void showProgress();

    Context getContext();

    void onMusicTrackCreated();

    void onMusicTrackFailed();

    void dismissProgress();

    void onPause();

    void stop();

    void deleteFiles();

    void setPosition(String time);

    void setCamVolume(float v);

    void setMusicVolume(float v);
}
