/*
 * Gson target for one page of the current play queue: the "current" list of entries plus the
 * "total_current" count. Neither key has to match the Java field names.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReadyToPlayModel {

    @SerializedName("current")
    private ArrayList<PlayListModel> playListModel;
    @SerializedName("total_current")
    private int total;

    /**
     * Carries no annotation, unlike the two fields above, and has its own setter. Callers can use
     * it to mark the page as a load-more result.
     */
    private boolean isLoadMore;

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

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean isLoadmore) {
        this.isLoadMore = isLoadmore;
    }
}
