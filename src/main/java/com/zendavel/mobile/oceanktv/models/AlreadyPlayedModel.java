/*
 * Gson target for a played-songs reply: the JSON array "finished" fills playListModel and
 * "total_finished" fills total.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AlreadyPlayedModel {
    @SerializedName("finished")
    private ArrayList<PlayListModel> playListModel;
    /**
     * Read from the JSON as given, not counted from the list; it stays 0 when the key is missing.
     */
    @SerializedName("total_finished")
    private int total;

    public ArrayList<PlayListModel> getPlayListModel() {
        return playListModel;
    }

    public void setPlayListModel(ArrayList<PlayListModel> playListModel) {
        this.playListModel = playListModel;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
