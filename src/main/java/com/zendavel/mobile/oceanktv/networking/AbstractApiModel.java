/*
 * Collects the URL templates, endpoint paths and query parameter names used to build station API
 * requests; the templates are String.format patterns filled in with host, port and version. Static
 * members are shared by every instance, while the endpoint and parameter strings are instance
 * fields, reached through an object of this class or a subclass.
 */
package com.zendavel.mobile.oceanktv.networking;

import network.mobile.qnap.com.networklibrary.BaseAbstractApiModel;

public class AbstractApiModel extends BaseAbstractApiModel {
    public static int GUEST_LOGIN_PORT = 5603;
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    /**
     * Takes three values: host string, port and API version; host h, port 8080 and VERSION_1 give
     * h:8080/ktvstation/api/v1/.
     */
    public static final String SERVER_BASE_API_V1_URL = "%s:%d/ktvstation/api/v%d/";
    public static final String SERVER_BASE_API_V1_TV_URL = "%s:%d/api/v%d/";
    /** Host and port template of the station API; login fills in the port of SERVER_BASE_API_URL. */
    public static final String BASE_API_URL = "%s:%d/ktvstation/api/v1/";
    /**
     * Not final, so code can reassign it, and readers see whatever value was set last.
     */
    public static String SERVER_BASE_API_URL = BASE_API_URL;
    /**
     * Takes scheme, host and port, and ends in a question mark so query parameters can follow
     * directly.
     */
    public static final String DOWNLOAD_BASE_URL = "%s%s:%d/cgi-bin/filemanager/utilRequest.cgi?";

    public static int VERSION_1 = 1;
    public String ENDPOINT_SONGS_LIST = "songs/";
    public String ENDPOINT_PLAYBACK = "playback";
    public String ENDPOINT_PLAYER = "player/";
    public String ENDPOINT_COUNT = "kqueue/";
    public String ENDPOINT_FAVORITES = "favorite/";
    public String ENDPOINT_HISTORY = "khistory/";
    public String ENDPOINT_QUEUE = "kqueue/";
    public String ENDPOINT_PLAYBACK_CONTROL = "player/";
    public String ENDPOINT_PLAYLISTS = "playlists/";
    public String ENDPOINT_ARTISTS = "singers/";
    public String ENDPOINT_YOUTUBE_PLAYLIST = "search/youtube_playlists";
    public String ENDPOINT_PLAYLIST_SONGS = "songs";
    public String ENDPOINT_SEARCH_PLAYLIST = "search/ocean_playlists";
    public String ENDPOINT_LEADERBOARDS = "leaderboards/";
    public String ENDPOINT_SEARCH_SONGS = "search/songs";
    public String ENDPOINT_SONGS_PLAYLIST = ENDPOINT_SONGS_LIST + "playlists";
    public String ENDPOINT_PLAYBACK_PLAYER = "/player/%s";
    /**
     * Formatted with a song id, so id 42 gives songs/42/streams.
     */
    public String ENDPOINT_STREAM_INFO = "songs/%d/streams";
    public String ENDPOINT_CLOUD_PLAYLIST = "cloud_playlists/";
    public String ENDPOINT_SYSTEM_INFO = "system/info";

    public String PARAM_PAGE_NUMBER = "page_number";
    public String PARAM_FETCH_ID = "only_fetch_id";
    public String PARAM_ITEM_COUNT = "items_per_page";
    public String PARAM_ITEM = "items";
    public String PARAM_ARTIST_NAME = "singer_name";
}
