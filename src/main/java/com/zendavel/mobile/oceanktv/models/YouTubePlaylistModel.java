/*
 * A Gson-bound search result, read only through its getters. The annotations map JSON keys that
 * differ from the field names, and any missing key leaves its field null.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

/**
 * A YouTube playlist found by a search.
 */
public class YouTubePlaylistModel {
    @SerializedName("title")
    private String title;
    @SerializedName("url_source")
    private String source;
    @SerializedName("youxx_playlist_id")
    private String playlistId;

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getPlaylistId() {
        return playlistId;
    }
}
