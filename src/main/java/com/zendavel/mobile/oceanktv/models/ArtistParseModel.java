package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

/**
 * A singer or language entry of the song book (JSON "id", "name").
 */
public class ArtistParseModel {
    /**
     * Gson fills these fields: a missing id stays 0 and a missing name stays null.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
