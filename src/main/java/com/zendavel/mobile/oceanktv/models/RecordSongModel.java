/*
 * A plain record of one recording: song id, name, artist, file path and a long record time, set
 * and read through accessors only.
 */
package com.zendavel.mobile.oceanktv.models;

public class RecordSongModel {

    private int songId;
    private String songName;
    private String artisName;

    public String getArtisName() {
        return artisName;
    }

    public void setArtisName(String artisName) {
        this.artisName = artisName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    /**
     * These fields are declared after their accessors, and Java does not depend on that order.
     */
    private String filePath;
    private long recordTime;


    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}
