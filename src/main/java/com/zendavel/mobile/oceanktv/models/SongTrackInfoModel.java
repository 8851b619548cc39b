/*
 * Plain Gson target for one song's track details. With no @SerializedName, JSON keys must match
 * the field names exactly (sonname, total, total_current, total_time, audio_track, sonid). Getters
 * use camelCase while the setters keep the underscored names.
 */
package com.zendavel.mobile.oceanktv.models;

import java.util.ArrayList;

public class SongTrackInfoModel {

    private String sonname;
    /**
     * Kept as a String, while the related count total_current below is an int.
     */
    private String total;
    private int total_current;
    private int total_time;
    /**
     * List of audio tracks, exposed through getAudioTrack and setAudio_track.
     */
    private ArrayList<AudioTrackModel> audio_track;
    private int sonid;

    public ArrayList<AudioTrackModel> getAudioTrack() {
        return audio_track;
    }

    public void setAudio_track(ArrayList<AudioTrackModel> audio_track) {
        this.audio_track = audio_track;
    }

    public int getSonid() {
        return sonid;
    }

    public void setSonid(int sonid) {
        this.sonid = sonid;
    }

    public String getSonname() {
        return sonname;
    }

    public void setSonname(String sonname) {
        this.sonname = sonname;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public int getTotalCurrent() {
        return total_current;
    }

    public void setTotal_current(int total_current) {
        this.total_current = total_current;
    }

    public int getTotalTime() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }
}
