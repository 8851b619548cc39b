/*
 * Gson target for a search reply, holding the matched songs and artists. A list stays null when
 * its JSON key is absent, so callers should check before iterating.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchResponceModel {

    @SerializedName("songs")
    private ArrayList<SongsModel> songsModels;

    @SerializedName("artists")
    private ArrayList<ArtistParseModel> artistParseModels;

    public ArrayList<ArtistParseModel> getArtistParseModels() {
        return artistParseModels;
    }

    public void setArtistParseModels(ArrayList<ArtistParseModel> artistParseModels) {
        this.artistParseModels = artistParseModels;
    }

    public ArrayList<SongsModel> getSongsModels() {
        return songsModels;
    }

    public void setSongsModels(ArrayList<SongsModel> songsModels) {
        this.songsModels = songsModels;
    }
}
