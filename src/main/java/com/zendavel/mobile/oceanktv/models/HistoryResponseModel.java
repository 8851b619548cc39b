/*
 * Gson target for a history reply: the "history" array fills historyModels and a total count comes
 * with it.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HistoryResponseModel {
    @SerializedName("history")
    private ArrayList<HistoryModel> historyModels;
    /**
     * Has no annotation, so Gson matches it by its field name "total"; it stays 0 when the key is
     * missing.
     */
    private int total;

    public ArrayList<HistoryModel> getHistoryModels() {
        return historyModels;
    }

    public void setHistoryModels(ArrayList<HistoryModel> historyModels) {
        this.historyModels = historyModels;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
