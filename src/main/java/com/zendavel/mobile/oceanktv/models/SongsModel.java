/*
 * One song as received from JSON and embedded by the queue and player state models. It holds
 * Gson-mapped server fields (name, artist, url, guide track, favourite and playlist flags, full
 * path, language type name, singer name) beside UI state such as load-more rows, progress display,
 * completion and a message. Serializable lets instances go into an Intent or Bundle as extras.
 * getSongid and getFileName derive their values rather than only returning a field.
 */
package com.zendavel.mobile.oceanktv.models;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SongsModel implements Serializable {

    @SerializedName("guide_track")
    private String guideTrack;
    @SerializedName("url")
    private String url;
    /**
     * Defaults to "Lo" when the JSON has no url_source, because Gson keeps constructor-set values
     * for absent keys.
     */
    @SerializedName("url_source")
    private String urlSource = "Lo";
    @SerializedName("is_myfavorite")
    private boolean isFavorite;
    @SerializedName("name")
    private String songName;
    @SerializedName("fullname")
    private String itemPath;
    @SerializedName("artist")
    private String artistName;
    @SerializedName("inPlaylist")
    private boolean isInPlaylist;

    /**
     * Fields without an annotation still map by name if the JSON carries them, for example "id",
     * "msg", "progress", "type", "songid", "position" and "fileName".
     */
    private boolean isLoadMore;
    private boolean isProgressVIsible;
    private boolean isCompleted;
    private int id;
    private String msg;
    private int progress;
    /**
     * Starts at 1 unless it is set or sent in the JSON.
     */
    private int type = 1;
    private int songid;
    private String position;
    private String fileName;


    @SerializedName("langtype_name")
    private String langtypeName;

    @SerializedName("singer_name")
    private String singerName;

    public String getLangtypeName() {
        return langtypeName;
    }

    public void setLangtypeName(String langtypeName) {
        this.langtypeName = langtypeName;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getGuideTrack() {
        return guideTrack;
    }

    public void setGuideTrack(String guideTrack) {
        this.guideTrack = guideTrack;
    }

    /**
     * Falls back to id when songid is 0. For example, songid 0 and id 42 give 42, while songid 7
     * gives 7 whatever the id is.
     */
    public int getSongid() {
        if (songid == 0)
            return getId();
        else
            return songid;
    }

    public void setSongid(int songid) {
        this.songid = songid;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getFileName() {
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public String getUrlSource() {
        return urlSource;
    }

    public void setUrlSource(String urlSource) {
        this.urlSource = urlSource;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * Read from the JSON key "inPlaylist", and the setter is named setIsInPlaylist.
     */
    public boolean isInPlaylist() {
        return isInPlaylist;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setIsInPlaylist(boolean isInPlaylist) {
        this.isInPlaylist = isInPlaylist;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public String getItemPath() {
        return itemPath;
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isProgressVIsible() {
        return isProgressVIsible;
    }

    public void setProgressVIsible(boolean progressVIsible) {
        isProgressVIsible = progressVIsible;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

}
