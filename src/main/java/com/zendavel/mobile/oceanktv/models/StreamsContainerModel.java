/*
 * A Gson wrapper that reads a JSON "streams" array into a list of StreamsModel.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StreamsContainerModel {

    /**
     * With no default, the list is null when the key is absent.
     */
    @SerializedName("streams")
    private ArrayList<StreamsModel> streamsModels;

    public ArrayList<StreamsModel> getStreamsModels() {
        return streamsModels;
    }

    public void setStreamsModels(ArrayList<StreamsModel> streamsModels) {
        this.streamsModels = streamsModels;
    }
}
