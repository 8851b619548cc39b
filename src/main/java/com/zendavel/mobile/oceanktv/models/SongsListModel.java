/*
 * A Gson wrapper for a list of songs under "songs" plus a "total" count.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SongsListModel {


    /**
     * Starts as an empty list, so the getter is non-null when the key is absent.
     */
    @SerializedName("songs")
    private ArrayList<SongsModel> songsModels = new ArrayList<SongsModel>();

    /**
     * Read from the JSON independently of the list, so it need not equal songsModels.size().
     */
    private int total;

    public ArrayList<SongsModel> getSongsModels() {
        return songsModels;
    }

    public void setSongsModels(ArrayList<SongsModel> songsModels) {
        this.songsModels = songsModels;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
