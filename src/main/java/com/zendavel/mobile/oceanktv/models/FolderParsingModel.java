/*
 * A Gson target that reads a JSON "artists" array into a list of ArtistParseModel.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FolderParsingModel {

    /**
     * Starts as an empty list, so the getter returns a non-null list when the JSON has no
     * "artists" key.
     */
    @SerializedName("artists")
    private ArrayList<ArtistParseModel> artistParseModels=new ArrayList<ArtistParseModel>();

    public ArrayList<ArtistParseModel> getArtistParseModels() {
        return artistParseModels;
    }

    public void setArtistParseModels(ArrayList<ArtistParseModel> artistParseModels) {
        this.artistParseModels = artistParseModels;
    }
}
