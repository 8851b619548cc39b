/*
 * A Gson-mapped snapshot of player status: the song under "current_song", music and mic mute
 * flags, music level, an audio mode string, echo mode, mic levels, pitch and a state string.
 * Fields without an annotation map by their exact names, so the JSON keys are "mute", "music",
 * "audiompx", "mic_mute", "echo_mode", "mic", "pitch" and "state".
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

public class PlayerCurrentStateModel {

    @SerializedName("current_song")
    private SongsModel currentSong;

    /**
     * Read from the JSON key "mute" but exposed as isMusicMute and setMusicMute. Renaming the
     * field would change the key Gson looks for.
     */
    private boolean mute;
    private int music;
    private String audiompx;
    private boolean mic_mute;
    private String echo_mode;
    /**
     * The getter and setter pass the array reference itself, so changes through it show in this
     * model.
     */
    private int[] mic;
    private int pitch;
    private String state;


    public SongsModel getCurrentSong() {
        return currentSong;
    }

    public void setCurrentSong(SongsModel currentSong) {
        this.currentSong = currentSong;
    }

    public String getAudiompx() {
        return audiompx;
    }

    public void setAudiompx(String audiompx) {
        this.audiompx = audiompx;
    }

    public String getEcho_mode() {
        return echo_mode;
    }

    public void setEcho_mode(String echo_mode) {
        this.echo_mode = echo_mode;
    }

    public int[] getMic() {
        return mic;
    }

    public void setMic(int[] mic) {
        this.mic = mic;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

    public boolean isMusicMute() {
        return mute;
    }

    public void setMusicMute(boolean music_mute) {
        this.mute = music_mute;
    }

    public boolean isMic_mute() {
        return mic_mute;
    }

    public void setMic_mute(boolean mic_mute) {
        this.mic_mute = mic_mute;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
