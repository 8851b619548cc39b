/*
 * A Gson-mapped entry of a song request queue: id, priority, request and play dates, played
 * status, and the requested song under "song".
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

public class QueueResponseModel {

    /**
     * Dates and status stay as raw strings, and nothing here parses them.
     */
    @SerializedName("requested_date")
    private String requestedDate;
    @SerializedName("played_date")
    private String playedDate;
    @SerializedName("played_status")
    private String playedStatus;
    /**
     * id and priority have no annotation, so they map from "id" and "priority" and stay 0 when
     * those keys are missing.
     */
    private int id;
    private int priority;
    @SerializedName("song")
    private SongsModel songsModel;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlayedDate() {
        return playedDate;
    }

    public void setPlayedDate(String playedDate) {
        this.playedDate = playedDate;
    }

    public String getPlayedStatus() {
        return playedStatus;
    }

    public void setPlayedStatus(String playedStatus) {
        this.playedStatus = playedStatus;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRequestedDate() {
        return requestedDate;
    }

    public void setRequestedDate(String requestedDate) {
        this.requestedDate = requestedDate;
    }

    public SongsModel getSongsModel() {
        return songsModel;
    }

    public void setSongsModel(SongsModel songsModel) {
        this.songsModel = songsModel;
    }
}
