/*
 * Builds request descriptions for a server's versioned JSON API and for a few caller-supplied CGI
 * URLs; nothing here sends a request. Each builder method creates a fresh AbstractApiModel, fills
 * in URL, headers, query parameters or a JSON body, and an HTTP method, then returns it for the
 * networking layer to execute. Most URLs start from getBaseUrl, which reads the saved IP and port
 * from AppPreferences and asks getScheme for http or https based on
 * CommonResource.selectedSession. So the preferences and, for https or sid-bearing requests, the
 * selected session must be set before any builder runs. One shared instance is reached through
 * getInstance.
 */
package com.zendavel.mobile.oceanktv.networking;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.utils.AppConstants;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;

import network.mobile.qnap.com.networklibrary.BaseAbstractApiModel;
import network.mobile.qnap.com.networklibrary.BaseApiModelForRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiModelForRequest extends BaseApiModelForRequest {

    private static final String HTTP_JSON_ACCEPT_TYPE = "application/json";
    private static final String HTTP_XML_ACCEPT_TYPE = "application/xml";

    /**
     * Created on the first getInstance call and reused after that; the builders keep no
     * per-request state in the instance, so sharing it is enough.
     */
    public static ApiModelForRequest instance = null;

    public static ApiModelForRequest getInstance() {
        if (instance == null) {
            instance = new ApiModelForRequest();
        }

        return instance;
    }

    public static String getBaseUrl(Context context) {
        return getBaseUrl(context, AbstractApiModel.VERSION_1);
    }

    public static String getBaseUrl(Context context, int version) {
        String serviceUrlFormat;
        String ip;
        int port;
        AppPreferences appPreferences = AppPreferences.getAppPreferences(context);

        // Falls back to 8080 when no port has been saved.
        port = appPreferences.getInt(AppPreferences.PORT, 8080);

        if (port == AbstractApiModel.GUEST_LOGIN_PORT)
            serviceUrlFormat = "%s:%d/api/v%d/";
        else
            serviceUrlFormat = "%s:%d/ktvstation/api/v%d/";

        // With no saved IP this stays null, and String.format renders it as the text "null" in the
        // URL.
        ip = appPreferences.getString(AppPreferences.IP, null);

        return getScheme(port == AbstractApiModel.GUEST_LOGIN_PORT) + String.format(serviceUrlFormat, ip, port, version);
    }

    /**
     * Unlike getBaseUrl this has no API path; it points at the file-manager CGI and ends with "?",
     * so the caller appends its query string straight after it.
     */
    public static String getDownloadUrl(Context context) {
        AppPreferences appPreferences = AppPreferences.getAppPreferences(context);
        int port = appPreferences.getInt(AppPreferences.PORT, 8080);
        String ip = appPreferences.getString(AppPreferences.IP, null);
        return String.format("%s%s:%d/cgi-bin/filemanager/utilRequest.cgi?",
                getScheme(port == AbstractApiModel.GUEST_LOGIN_PORT), ip, port);
    }


    /*Picks https for non-guest sessions whose server uses SSL, http otherwise.*/
    @NonNull
    private static String getScheme(boolean isGuestSession) {
        // The selected session is read on every call, so the scheme follows whichever session is
        // selected at the moment a URL is built.
        Session session = CommonResource.selectedSession;
        String scheme;

        if (isGuestSession || session == null) {
            scheme = "http://";
        } else {
            Server server = session.getServer();
            if (server == null)
                scheme = "http://";
            else
                scheme = server.isSSL() ? "https://" : "http://";
        }
        return scheme;
    }

    /**
     * Paged GET of the favorites list; pageNo and itemCnt go out as query parameters.
     */
    public AbstractApiModel getFavoriteSongsApiCallModel(Activity activity, int pageNo, int itemCnt) {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + mModel.ENDPOINT_FAVORITES);
        mModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        mModel.setParam(mModel.PARAM_PAGE_NUMBER, pageNo);
        mModel.setParam(mModel.PARAM_ITEM_COUNT, itemCnt);
        mModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return mModel;
    }

    /**
     * Same JSON body for whatever method the caller chooses, so one builder serves both adding and
     * removing a favorite. Example: songId 12 gives the body {"id_collection":[12]}.
     */
    public AbstractApiModel getFavoritesApiModel(Activity activity, int songId,
                                                 BaseAbstractApiModel.MethodType methodType) throws JSONException {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + mModel.ENDPOINT_FAVORITES);
        mModel.putHeader("Content-Type", HTTP_JSON_ACCEPT_TYPE);
        JSONArray arr = new JSONArray();
        arr.put(songId);
        JSONObject postObj = new JSONObject();
        postObj.put("id_collection", arr);
        mModel.setPostData(postObj.toString());
        mModel.setMethodName(methodType);
        return mModel;
    }

    /**
     * Path is ENDPOINT_PLAYLISTS + playListId + "/" + ENDPOINT_PLAYLIST_SONGS, and the song id
     * travels in a JSON body on a DELETE, in the same {"id_collection":[...]} shape as favorites.
     */
    public AbstractApiModel getDeleteFromPlaylistApiModel(Activity activity, int songId, int playListId) throws JSONException {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + mModel.ENDPOINT_PLAYLISTS + playListId + "/" + mModel.ENDPOINT_PLAYLIST_SONGS);
        mModel.putHeader("Content-Type", HTTP_JSON_ACCEPT_TYPE);
        JSONArray arr = new JSONArray();
        arr.put(songId);
        JSONObject postObj = new JSONObject();
        postObj.put("id_collection", arr);
        mModel.setPostData(postObj.toString());
        mModel.setMethodName(BaseAbstractApiModel.MethodType.DELETE);
        return mModel;
    }

    /**
     * The queue entry id is appended to the path; no body is sent.
     */
    public AbstractApiModel deleteFromQueue(Activity activity, int id) {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + mModel.ENDPOINT_QUEUE + id);
        mModel.putHeader("Content-Type", HTTP_JSON_ACCEPT_TYPE);
        mModel.setMethodName(BaseAbstractApiModel.MethodType.DELETE);
        return mModel;
    }


    /**
     * The model built here is used only to read the endpoint constant; the returned model comes
     * from getListApiCallModel with no singer-type filter, page 1 and an item count of -1.
     */
    public AbstractApiModel getPlayListApiCallModel(Activity activity) {
        AbstractApiModel mModel = new AbstractApiModel();
        return getListApiCallModel(activity, mModel.ENDPOINT_SEARCH_PLAYLIST, 0, 1, -1);

    }
    /**
     * Same as getPlayListApiCallModel but against ENDPOINT_PLAYLISTS.
     */
    public AbstractApiModel getLocalPlayListApiCallModel(Activity activity) {
        AbstractApiModel mModel = new AbstractApiModel();
        return getListApiCallModel(activity, mModel.ENDPOINT_PLAYLISTS, 0, 1, -1);

    }


    public AbstractApiModel getPlayListSongsApiCallModel(Activity activity, String url, int pageNo, int itemCnt) {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity).substring(0, getBaseUrl(activity).lastIndexOf("/")) + url + "/" + mModel.ENDPOINT_PLAYLIST_SONGS);
        mModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        mModel.setParam(mModel.PARAM_PAGE_NUMBER, pageNo);
        mModel.setParam(mModel.PARAM_ITEM_COUNT, itemCnt);
        mModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return mModel;
    }

    /**
     * Builds the playlist-songs path from a numeric playlist id instead of a caller-built path.
     */
    public AbstractApiModel getPlayListSongsApiCallModel(Activity activity, int id, int pageNo, int itemCnt, boolean fetchIds) {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + mModel.ENDPOINT_PLAYLISTS + id + "/" + mModel.ENDPOINT_PLAYLIST_SONGS);
        mModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        mModel.setParam(mModel.PARAM_PAGE_NUMBER, pageNo);
        mModel.setParam(mModel.PARAM_ITEM_COUNT, itemCnt);
        // The fetch-id parameter is sent only when true; false leaves it out entirely instead of
        // sending false.
        if (fetchIds) {
            mModel.setParam(mModel.PARAM_FETCH_ID, fetchIds);
        }
        mModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return mModel;
    }


    /**
     * Songs of a single leaderboard entry, in the same id + "/" + ENDPOINT_PLAYLIST_SONGS layout
     * used for playlists.
     */
    public AbstractApiModel getRecommendSongsApiCallModel(Activity activity, int id, int pageNo, int itemCnt) {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + mModel.ENDPOINT_LEADERBOARDS + id + "/" + mModel.ENDPOINT_PLAYLIST_SONGS);
        mModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        mModel.setParam(mModel.PARAM_PAGE_NUMBER, pageNo);
        mModel.setParam(mModel.PARAM_ITEM_COUNT, itemCnt);
        mModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return mModel;
    }


    /**
     * Leaderboard list with no filter and a fixed page size of 20.
     */
    public AbstractApiModel getRecommendApiCallModel(Activity activity, int pageNo) {
        AbstractApiModel mModel = new AbstractApiModel();
        return getListApiCallModel(activity, mModel.ENDPOINT_LEADERBOARDS, 0, pageNo, 20);
    }


    /**
     * type is lower-cased before being appended, so callers may pass endpoint names in any case. A
     * filterType of 0 means no filter and adds no singertype_id parameter.
     */
    public AbstractApiModel getListApiCallModel(Activity activity, String type, int filterType, int pageNo, int itemCnt) {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + type.toLowerCase());
        mModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        mModel.setParam(mModel.PARAM_PAGE_NUMBER, pageNo);
        mModel.setParam(mModel.PARAM_ITEM_COUNT, itemCnt);
        mModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        if (filterType != 0) {
            mModel.setParam("singertype_id", filterType);
        }
        return mModel;
    }

    /**
     * Each id of 0 is left out, so passing 0 for all three asks for the unfiltered, paged song
     * list; any non-zero ids combine as separate query parameters.
     */
    public AbstractApiModel getSongListApiCallModel(Activity activity, int artistId, int languageId, int songTypeId, int pageNo, int itemCnt) {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + mModel.ENDPOINT_SONGS_LIST);
        mModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        mModel.setParam(mModel.PARAM_PAGE_NUMBER, pageNo);
        mModel.setParam(mModel.PARAM_ITEM_COUNT, itemCnt);
        if (artistId != 0) {
            mModel.setParam("singer_id", artistId);
        }
        if (languageId != 0) {
            mModel.setParam("langtype_id", languageId);
        }
        if (songTypeId != 0) {
            mModel.setParam("songtype_id", songTypeId);
        }
        mModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return mModel;
    }


    /**
     * Same endpoint as getSongListApiCallModel, filtered by song_name instead of ids; songName is
     * sent as given, even if empty.
     */
    public AbstractApiModel getSearchListApiCallModel(Activity activity, String songName, int pageNo, int itemCnt) {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + mModel.ENDPOINT_SONGS_LIST);
        mModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        mModel.setParam(mModel.PARAM_PAGE_NUMBER, pageNo);
        mModel.setParam(mModel.PARAM_ITEM_COUNT, itemCnt);
        mModel.setParam("song_name", songName);
        mModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return mModel;
    }


    /**
     * Paged artist lookup; the name goes in the PARAM_ARTIST_NAME query parameter.
     */
    public AbstractApiModel getArtistApiCallModel(Activity activity, String artistName, int pageNo, int itemCnt) {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + mModel.ENDPOINT_ARTISTS);
        mModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        mModel.setParam(mModel.PARAM_ARTIST_NAME, artistName);
        mModel.setParam(mModel.PARAM_PAGE_NUMBER, pageNo);
        mModel.setParam(mModel.PARAM_ITEM_COUNT, itemCnt);
        mModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return mModel;
    }


    /**
     * Query text goes in "q", and PARAM_ITEM is set to -1; there is no page number here.
     */
    public AbstractApiModel getPlaylistApiCallModel(Activity activity, String q) {
        AbstractApiModel mModel = new AbstractApiModel();
        mModel.setRequestUrl(getBaseUrl(activity) + mModel.ENDPOINT_YOUTUBE_PLAYLIST);

        mModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        mModel.setParam("q", q);
        mModel.setParam(mModel.PARAM_ITEM, -1);
        mModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return mModel;
    }

    /**
     * Takes a Context rather than an Activity so it can be used outside an Activity; getBaseUrl
     * only needs a Context. Example: ids {3,8} with isPriority true posts
     * {"is_prioritized":true,"song_id_collection":[3,8]}. An empty array posts an empty
     * collection.
     */
    public AbstractApiModel getAddSongApiCallModel(Context activity, int[] ids, boolean isPriority) throws JSONException {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_PLAYER);
        sModel.putHeader("Content-Type", HTTP_JSON_ACCEPT_TYPE);
        JSONArray arr = new JSONArray();
        for (int id : ids) {
            arr.put(id);
        }
        JSONObject postObj = new JSONObject();
        postObj.put("is_prioritized", isPriority);
        postObj.put("song_id_collection", arr);
        sModel.setPostData(postObj.toString());
        sModel.setMethodName(BaseAbstractApiModel.MethodType.POST);
        return sModel;

    }


    /**
     * Example: songIds {4,5} and playlistIds {2} post
     * {"song_id_collection":[4,5],"playlist_id_collection":[2]}, adding every listed song to every
     * listed playlist in one request.
     */
    public AbstractApiModel getAddToPlaylistApiCallModel(Activity activity, int[] songIds, int[] playlistIds) throws JSONException {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_SONGS_PLAYLIST);
        sModel.putHeader("Content-Type", HTTP_JSON_ACCEPT_TYPE);
        JSONObject postObj = new JSONObject();
        JSONArray arr = new JSONArray();
        for (int id : songIds) {
            arr.put(id);
        }
        postObj.put("song_id_collection", arr);
        // A new array is needed because the first one is already held by postObj; appending
        // playlist ids to it would mix them into the song collection.
        arr = new JSONArray();
        for (int id : playlistIds) {
            arr.put(id);
        }
        postObj.put("playlist_id_collection", arr);
        sModel.setPostData(postObj.toString());
        sModel.setMethodName(BaseAbstractApiModel.MethodType.POST);
        return sModel;

    }


    /**
     * GET on the same ENDPOINT_PLAYER path that getAddSongApiCallModel posts to.
     */
    public AbstractApiModel getPlayerStateApiCallModel(Activity activity) {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_PLAYER);
        sModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return sModel;

    }

    public AbstractApiModel getSongCountApiCallModel(Activity activity) {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_COUNT);
        sModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        // HEAD returns no body under HTTP, so whatever the caller uses from this response comes
        // from its status or headers.
        sModel.setMethodName(BaseAbstractApiModel.MethodType.HEAD);
        return sModel;

    }

    /**
     * The song id is appended directly after ENDPOINT_SONGS_LIST to address one song.
     */
    public AbstractApiModel getSongDetailApiCallModel(Activity activity, int songId) {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_SONGS_LIST + songId);
        sModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return sModel;

    }

    /**
     * Position 0 selects the queue; any other value selects the history endpoint, with the same
     * paging parameters.
     */
    public AbstractApiModel getOrderListApiModel(Activity activity, int position, int pageNo, int itemCnt) {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + (position == 0 ? sModel.ENDPOINT_QUEUE : sModel.ENDPOINT_HISTORY));
        sModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        sModel.setParam(sModel.PARAM_PAGE_NUMBER, pageNo);
        sModel.setParam(sModel.PARAM_ITEM_COUNT, itemCnt);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return sModel;

    }


    /**
     * controlType is appended to the playback-control path and param is posted unchanged as the
     * body, so the caller must pass an already-serialized JSON string.
     */
    public AbstractApiModel getPlayerControlApiCallModel(Activity activity, String controlType, String param) throws JSONException {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_PLAYBACK_CONTROL + controlType);
        sModel.putHeader("Content-Type", HTTP_JSON_ACCEPT_TYPE);
        sModel.setPostData(param);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.POST);
        return sModel;

    }


    /**
     * Stops playback with a DELETE on the playback sub-resource; no body is sent.
     */
    public AbstractApiModel getPlayerStopCallModel(Activity activity) {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_PLAYBACK_CONTROL + sModel.ENDPOINT_PLAYBACK);
        sModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.DELETE);
        return sModel;

    }

    /**
     * Posts a new song record built from detailModel to the song-list endpoint.
     */
    public AbstractApiModel addSongsApiCallModel(Context activity, SongsModel detailModel) throws JSONException {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_SONGS_LIST);
        sModel.putHeader("Content-Type", HTTP_JSON_ACCEPT_TYPE);
        JSONArray arr = null;
        if (detailModel.getSingerName() != null) {
            // Splits on commas without trimming, so "A, B" yields "A" and " B".
            String[] names = detailModel.getSingerName().split(",");
            arr = new JSONArray();
            for (String name : names) {
                arr.put(name);
            }
        }
        JSONObject postObj = new JSONObject();
        // A missing guide track is sent as "U" rather than omitted.
        postObj.put("guide_track", detailModel.getGuideTrack() == null ? "U" : detailModel.getGuideTrack());
        // langtype_name is left out when null or empty instead of being sent blank.
        if (detailModel.getLangtypeName() != null && !detailModel.getLangtypeName().equals(""))
            postObj.put("langtype_name", detailModel.getLangtypeName());
        postObj.put("name", detailModel.getSongName());
        // When the singer name is null, arr is still null; org.json's put with a null value
        // removes the key, so singer_name_collection is then absent from the body.
        postObj.put("singer_name_collection", arr);
        postObj.put("url", detailModel.getUrl());
        postObj.put("url_source", detailModel.getUrlSource());
        sModel.setPostData(postObj.toString());
        sModel.setMethodName(BaseAbstractApiModel.MethodType.POST);
        return sModel;

    }


    /**
     * Posts url as url_source and the playlist id as a string under youxx_playlist_id.
     */
    public AbstractApiModel addCloudPlaylistApiCallModel(Context activity, String url, String playListId) throws JSONException {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_CLOUD_PLAYLIST);
        sModel.putHeader("Content-Type", HTTP_JSON_ACCEPT_TYPE);
        JSONObject postObj = new JSONObject();
        postObj.put("url_source", url);
        postObj.put("youxx_playlist_id", playListId);
        sModel.setPostData(postObj.toString());
        sModel.setMethodName(BaseAbstractApiModel.MethodType.POST);
        return sModel;

    }

    /**
     * Reads system info from the server saved in preferences, unlike getServerInfoApiCallModel
     * which takes an explicit host.
     */
    public AbstractApiModel getSystemInfo(Activity activity) {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_SYSTEM_INFO);
        sModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return sModel;
    }

    /** system/info of the server just logged in to; SERVER_BASE_API_URL holds that session's port. */
    public AbstractApiModel getServerInfoApiCallModel(String host) {
        AbstractApiModel sModel = new AbstractApiModel();
        // getScheme(false) takes the non-guest branch, so the scheme follows the selected
        // session's SSL flag.
        sModel.setRequestUrl(getScheme(false) + String.format(AbstractApiModel.SERVER_BASE_API_URL, host) + sModel.ENDPOINT_SYSTEM_INFO);
        sModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return sModel;
    }

    /**
     * Sets both Content-Type and Accept to JSON, so the created playlist can be read back as JSON.
     */
    public AbstractApiModel addPlaylist(Activity activity, String playlistName) throws JSONException {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(getBaseUrl(activity) + sModel.ENDPOINT_PLAYLISTS);
        sModel.putHeader("Content-Type", HTTP_JSON_ACCEPT_TYPE);
        sModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", playlistName);
        sModel.setPostData(jsonObject.toString());
        sModel.setMethodName(BaseAbstractApiModel.MethodType.POST);
        return sModel;
    }

    /**
     * The full URL comes from the caller and the response is requested as XML. The sid is read
     * from CommonResource.selectedSession at build time, so a session must be selected before this
     * and the three builders below are called.
     */
    public AbstractApiModel getNASVolumeCheckApiCallModel(String url) {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(url);
        sModel.putHeader("Content-Type", "application/x-www-form-urlencoded");
        sModel.putHeader("Accept", HTTP_XML_ACCEPT_TYPE);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        sModel.setParam(AppConstants.QueryString.SID, CommonResource.selectedSession.getSid());
        return sModel;
    }

    /**
     * Sends action=reload and subfunc=qpkg with the current sid to the caller-supplied URL.
     */
    public AbstractApiModel getQPKGInstallCheckApiCallModel(String url) {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(url);
        sModel.putHeader("Content-Type", "application/x-www-form-urlencoded");
        sModel.putHeader("Accept", HTTP_XML_ACCEPT_TYPE);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        sModel.setParam(AppConstants.QueryString.ACTION, "reload");
        sModel.setParam(AppConstants.QueryString.SUBFUNC, "qpkg");
        sModel.setParam(AppConstants.QueryString.SID, CommonResource.selectedSession.getSid());
        return sModel;
    }

    /**
     * Same target style as the install check, but sends apply=1 and a get-status flag of 1 instead
     * of action=reload.
     */
    public AbstractApiModel getInstallStatusApiCallModel(String url) {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(url);
        sModel.putHeader("Content-Type", "application/x-www-form-urlencoded");
        sModel.putHeader("Accept", HTTP_XML_ACCEPT_TYPE);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        sModel.setParam(AppConstants.QueryString.APPLY, "1");
        sModel.setParam(AppConstants.QueryString.SUBFUNC, "qpkg");
        sModel.setParam(AppConstants.QueryString.SID, CommonResource.selectedSession.getSid());
        sModel.setParam(AppConstants.QueryString.GET_STATUS, "1");
        return sModel;
    }

    /**
     * Sends apply=3 with subfunc=qpkg and a fixed package name in QNAME.
     */
    public AbstractApiModel getEnableStationApiCallModel(String url) {
        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(url);
        sModel.putHeader("Content-Type", "application/x-www-form-urlencoded");
        sModel.putHeader("Accept", HTTP_XML_ACCEPT_TYPE);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        sModel.setParam(AppConstants.QueryString.APPLY, "3");
        sModel.setParam(AppConstants.QueryString.SUBFUNC, "qpkg");
        sModel.setParam(AppConstants.QueryString.SID, CommonResource.selectedSession.getSid());
        sModel.setParam(AppConstants.QueryString.QNAME, "OceanKTVConsole");
        return sModel;
    }

    public AbstractApiModel getStreamsApiCallModel(Activity activity, int songId) {
        AbstractApiModel sModel = new AbstractApiModel();
        // ENDPOINT_STREAM_INFO is a format string; songId is substituted into it with
        // String.format before it is appended to the base URL.
        sModel.setRequestUrl(getBaseUrl(activity) + String.format(sModel.ENDPOINT_STREAM_INFO, songId));
        sModel.putHeader("Accept", HTTP_JSON_ACCEPT_TYPE);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return sModel;

    }

    /**
     * Plain GET of a caller-supplied URL with no headers or parameters, for requests whose URL is
     * already complete.
     */
    public AbstractApiModel getExecuteModel(String endpoint) {

        AbstractApiModel sModel = new AbstractApiModel();
        sModel.setRequestUrl(endpoint);
        sModel.setMethodName(BaseAbstractApiModel.MethodType.GET);
        return sModel;
    }
}
