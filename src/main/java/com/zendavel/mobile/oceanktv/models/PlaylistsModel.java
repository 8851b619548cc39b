/*
 * A Gson-bound playlist entry, read only through its getters. Any key missing from the JSON leaves
 * its field at the default, which is 0 or null.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

/**
 * A playlist or leaderboard; endPoint is its path under the API base (e.g. "/playlists/3").
 */
public class PlaylistsModel {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("count")
    private int count;
    @SerializedName("type")
    private String type;
    /**
     * Maps the snake_case key end_point onto a camelCase field.
     */
    @SerializedName("end_point")
    private String endPoint;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getType() {
        return type;
    }

    public String getEndPoint() {
        return endPoint;
    }
}
