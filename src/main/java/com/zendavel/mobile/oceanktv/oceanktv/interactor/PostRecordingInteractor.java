/*
 * Declares methods only: a music player that is either set directly or prepared from a path, a
 * second player for the camera's audio, separate volumes for each, starting them, a pitch, a stop,
 * and loadFfmpeg on a video and an audio path. Both prepare methods may throw IOException.
 */
package com.zendavel.mobile.oceanktv.oceanktv.interactor;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Playback and mixing of a recording for PostRecordingPresenterImpl.
 */
public interface PostRecordingInteractor {
    void stop();

    void setDefaultMusicPlayer(MediaPlayer mediaPlayer);

    void startPlayers();

    void startCamMediaPlayer();

    void prepareMusicAudio(String musicAudio) throws IOException;

    void prepareCamAudio(String CamAudioPath) throws IOException;

    void setCamVolume(float volume);

    void setMusicVolume(float volume);

    void loadFfmpeg(String videoPath, String audioPath);

    void setPitch(float pitch);
}
