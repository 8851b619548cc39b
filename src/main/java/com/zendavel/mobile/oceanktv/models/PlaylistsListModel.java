/*
 * A Gson wrapper that reads a JSON array into a list of PlaylistsModel.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaylistsListModel {


    /**
     * The key must match the JSON exactly as written. With no default, the list stays null when
     * the key is absent.
     */
    @SerializedName("favoriates")
    private ArrayList<PlaylistsModel> playlistsModels;


    public ArrayList<PlaylistsModel> getPlaylistsModels() {
        return playlistsModels;
    }

    public void setPlaylistsModels(ArrayList<PlaylistsModel> playlistsModels) {
        this.playlistsModels = playlistsModels;
    }
}
