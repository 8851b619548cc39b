/*
 * Holds one player's status as seventeen strings, each with a getter and setter.
 * setDmcPlayerStatus overwrites every field with the values read from another instance. An
 * existing object thus takes on another's values in place, so references already held to it see
 * the new values.
 */
package com.zendavel.common.qtshttpapi.musicstation;

public class DmcPlayerStatus {
    private String status = "";
    private String deviceName = "";//FriendlyName
    private String playerType = "";
    private String playerState = "";
    private String playMode = "";
    private String playlistTitle = "";
    private String appType = "";
    private String trackType = "";
    private String trackContentType = "";
    private String trackContent = "";
    /**
     * Track numbers, times and volume are kept as strings, so a caller must parse them before
     * doing arithmetic. The empty default would make Integer.parseInt throw NumberFormatException.
     */
    private String currTrack = "";
    private String totalTracks = "";
    private String currTime = "";
    private String totalTime = "";
    private String volume = "";
    private String repeatMode = "";
    private String msg = "";


    /**
     * Copies field by field through the other object's getters. A null in_status throws
     * NullPointerException before any field changes, and nulls held by in_status are copied as
     * null. Passing this object itself changes nothing. Afterwards the two objects share String
     * references but nothing else, so a later setter on either leaves the other unchanged.
     */
    public void setDmcPlayerStatus(DmcPlayerStatus in_status) {
        this.status = in_status.getStatus();
        this.deviceName = in_status.getDeviceName();
        this.playerType = in_status.getPlayerType();
        this.playerState = in_status.getPlayerState();
        this.playMode = in_status.getPlayMode();
        this.playlistTitle = in_status.getPlaylistTitle();
        this.appType = in_status.getAppType();
        this.trackType = in_status.getTrackType();
        this.trackContentType = in_status.getTrackContentType();
        this.trackContent = in_status.getTrackContent();
        this.currTrack = in_status.getCurrTrack();
        this.totalTracks = in_status.getTotalTracks();
        this.currTime = in_status.getCurrTime();
        this.totalTime = in_status.getTotalTime();
        this.volume = in_status.getVolume();
        this.repeatMode = in_status.getRepeatMode();
        this.msg = in_status.getMsg();
    }

    /**
     * Returns "" until a setter or setDmcPlayerStatus stores another value.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public String getPlayerState() {
        return playerState;
    }

    public void setPlayerState(String playerState) {
        this.playerState = playerState;
    }

    public String getPlayMode() {
        return playMode;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public String getPlaylistTitle() {
        return playlistTitle;
    }

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getTrackContentType() {
        return trackContentType;
    }

    public void setTrackContentType(String trackContentType) {
        this.trackContentType = trackContentType;
    }

    public String getTrackContent() {
        return trackContent;
    }

    public void setTrackContent(String trackContent) {
        this.trackContent = trackContent;
    }


    public String getCurrTrack() {
        return currTrack;
    }

    public void setCurrTrack(String currTrack) {
        this.currTrack = currTrack;
    }

    public String getTotalTracks() {
        return totalTracks;
    }

    public void setTotalTracks(String totalTracks) {
        this.totalTracks = totalTracks;
    }

    public String getCurrTime() {
        return currTime;
    }

    public void setCurrTime(String currTime) {
        this.currTime = currTime;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(String repeatMode) {
        this.repeatMode = repeatMode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
