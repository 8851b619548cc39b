/*
 * Gson target that reads the JSON array under the key "artists" into a list of ArtistParseModel;
 * the list stays null when the key is absent.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArtistTypeParsingModel {
    @SerializedName("artists")
    private ArrayList<ArtistParseModel> artistParseModels;

    public ArrayList<ArtistParseModel> getArtistParseModels() {
        return artistParseModels;
    }

    public void setArtistParseModels(ArrayList<ArtistParseModel> artistParseModels) {
        this.artistParseModels = artistParseModels;
    }
}
