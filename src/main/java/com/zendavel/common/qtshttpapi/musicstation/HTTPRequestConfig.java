/*
 * Holds the fixed strings an HTTP client needs to talk to a storage server's system CGI scripts
 * and its music service API: one URL template per request, plus the field names to read from each
 * response. Every URL template begins at "://" and uses printf-style placeholders. A caller fills
 * the host (%s), the port (%d) and the query values with String.format, then puts a scheme such as
 * "http" or "https" in front. Placeholders are positional, so arguments must follow the order they
 * appear in each string. Response keys are grouped by the request they belong to, and many groups
 * repeat the same value, such as "status".
 */
package com.zendavel.common.qtshttpapi.musicstation;

/**
 * Every field of an interface is implicitly public, static and final, so the explicit modifiers
 * change nothing. A class that implements the interface can use these names unqualified.
 */
public interface HTTPRequestConfig {
	/**
	 * Holds no placeholders and is written with underscores, unlike the camel-case response keys,
	 * so its value matches none of the keys below.
	 */
	public static final String KEY_COMMAND_RESULT_ERROR = "command_result_error";

	/**
	 * The value "authPassed" appears under three names: here, in the network section and in the
	 * login section. Editing one of them leaves the other two unchanged, so parsers using
	 * different constants would then look for different fields.
	 */
	public static final String APP_REQUEST_RETURNKEY_AUTH_PASSED = "authPassed";
	public static final String APP_REQUEST_RETURNKEY_PAIRID = "pairID";
	public static final String APP_REQUEST_USERNAME = "username";

	/**********Request NAS Info**********/
	public static final String NETWORK_REQUEST_RETURNKEY_AUTH_PASSED = "authPassed";
	/**
	 * Takes five arguments in order: host, an integer port for %d, then strings for txt_webserver,
	 * txt_sslport and sid. The checkbox and apply parameters are literal 1s, so only the two text
	 * fields and the session id vary between calls.
	 */
	public static final String REQUEST_WEB_SERVER_ENABLE = "://%s:%d/cgi-bin/net/networkRequest.cgi?subfunc=web_srv&apply=1&chk_webserver=1&txt_webserver=%s&chk_webserver_ssl=1&txt_sslport=%s&sid=%s";
	/**
	 * Only host, port and sid are filled; every other parameter is literal. With host "myhost",
	 * port 8080 and sid "abc" it yields
	 * "://myhost:8080/cgi-bin/application/appRequest.cgi?subfunc=musics&apply=1&chk_Musics=1&MusicsUseSysAccount=1&sid=abc".
	 */
	public static final String REQUEST_MUSIC_STAION_ENABLE = "://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=musics&apply=1&chk_Musics=1&MusicsUseSysAccount=1&sid=%s";
	
	/**********Public URL Define***************/
	public static final String CGI_BASE = "://%s:%d/cgi-bin/";
	/**
	 * MS_BASE and MS_BASE2 differ only by the trailing "api/" segment. No command template below
	 * is built from these bases or from CGI_BASE; each spells out its full path, so editing a base
	 * moves no command.
	 */
	public static final String MS_BASE = "://%s:%d/musicstation/api/";
	public static final String MS_BASE2 = "://%s:%d/musicstation/";
	
	/**********System request define***************/
	public static final String SYSTEM_AUTHENTICATION = "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1";
	/**
	 * Has only the host and port placeholders, unlike the authLogin templates that carry user and
	 * pwd. Any further parameters must be added by the caller after formatting.
	 */
	public static final String SYSTEM_COMMAND_AUTHLOGIN = "://%s:%d/cgi-bin/authLogin.cgi";
	/**
	 * After host and port come count and then sid, both as strings.
	 */
	public static final String SYSTEM_COMMAND_NETWORK_SETTING_NAS_INFO = "://%s:%d/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count=%s&sid=%s";
	
	/**********System response define***************/
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_FIRMWARE_VERSION = "version";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_FIRMWARE_BUILD = "build";
	/**
	 * Values keep the server's exact capitalisation, such as the "QWeb" prefix. Java string
	 * comparison is case-sensitive, so a lookup with "qwebport" would not match this key.
	 */
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SERVER_PORT = "QWebPort";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SSL_ENABLE = "QWebSSLEnabled";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_SERVER_SSL_PORT = "QWebSSLPort";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MSV2_WEB_ENABLE = "MSV2WebEnabled";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_AUTH_PASSED = "authPassed";
	/**
	 * Same value as MS_AUTHENTICATION_RETURNKEY_AUTH_SID in the music login section. The two names
	 * can be used interchangeably when reading a response.
	 */
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_AUTH_SID = "authSid";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_ERROR_VALUE = "errorValue";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_IS_ADMIN = "isAdmin";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_INTERNAL_MODEL_NAME = "internalModelName";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_WEB_ENABLE = "QWebEnabled";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MODEL_NAME = "modelName";
	/**
	 * Despite INTERNAL in its name, the value is "displayModelName", the same field
	 * COMMAND_SYSINFOREQ_RETURNKEY_MODEL_DISPLAY_MODEL_NAME reads. The internal model name is read
	 * through SYSTEM_AUTHLOGIN_RETURNKEY_INTERNAL_MODEL_NAME instead.
	 */
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_INTERNAL_DISPLAY_MODEL_NAME = "displayModelName";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MULTIMEDIA_STATION_ENABLE = "QMultimediaEnabled";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_MUSIC_ENABLE = "QMusicsEnabled";
	/**
	 * Same value as APP_REQUEST_RETURNKEY_PAIRID. The PAIRD spelling is only in the constant's
	 * name and does not affect the key sent or read.
	 */
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_PAIRD_ID = "pairID";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SYSTEM_PORT = "webAccessPort";
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_INTERNAL_DEVICE_MODEL_NAME = "DeviceModelName";
	/**
	 * Kept apart from QWebPort and QWebSSLPort above; the login response reports these as
	 * separately named fields.
	 */
	public static final String SYSTEM_AUTHLOGIN_RETURNKEY_SYSTEM_SSL_PORT = "stunnelPort";
	
	
	public static final String SYSTEM_REQUEST_RETURNKEY_MAC_ADDRESS = "macAddress";
	
	/**********Music Station response define***************/
	public static final String MS_COMMON_RETURNKEY_DATA_ELEMENT = "data";
	/**
	 * Ends with "?" and has no query parameters, so a caller appends its own name=value pairs
	 * after formatting. MS_COMMAND_AUTHENTICATION_LOGININFO and MS_COMMAND_AUTHENTICATION_LOGOUT
	 * below use this same path with act already set.
	 */
	public static final String MS_COMMAND_AUTHENTICATION_API = "://%s:%d/musicstation/api/as_login_api.php?";
	
	/**
	 * The music login keys are lower case except "appVersion", "MSVersion" and "authSid". The
	 * "version" key here holds the same string as the system firmware version key.
	 */
	public static final String MS_AUTHENTICATION_RETURNKEY_APPVERSION = "appVersion";
	public static final String MS_AUTHENTICATION_RETURNKEY_QSYNC = "qsync";
	public static final String MS_AUTHENTICATION_RETURNKEY_SOCIALSHARING = "socialsharing";
	public static final String MS_AUTHENTICATION_RETURNKEY_USEDSYSTEMACCOUNT = "usedsystemaccount";
	public static final String MS_AUTHENTICATION_RETURNKEY_RECYCLE = "recycle";
	public static final String MS_AUTHENTICATION_RETURNKEY_BUILDINFIRMWAREVERSION = "version";
	public static final String MS_AUTHENTICATION_RETURNKEY_LOCALPLAYBACK = "localplayback";
	public static final String MS_AUTHENTICATION_RETURNKEY_ACCOUNT = "account";
	public static final String MS_AUTHENTICATION_RETURNKEY_UPNP = "upnp";
	public static final String MS_AUTHENTICATION_RETURNKEY_ISADMIN = "is_admin";
	public static final String MS_AUTHENTICATION_RETURNKEY_PLAYLISTMANAGER = "playlistmanager";
	public static final String MS_AUTHENTICATION_RETURNKEY_MSVERSION = "MSVersion";
	public static final String MS_AUTHENTICATION_RETURNKEY_INTERNETRADIO = "internetradio";
	public static final String MS_AUTHENTICATION_RETURNKEY_USRID = "usr_id";
	public static final String MS_AUTHENTICATION_RETURNKEY_HOMES = "homes";
	public static final String MS_AUTHENTICATION_RETURNKEY_STATUS = "status";
	public static final String MS_AUTHENTICATION_RETURNKEY_AUTH = "auth";
	public static final String MS_AUTHENTICATION_RETURNKEY_ID3TAGEDITOR = "id3tageditor";
	public static final String MS_AUTHENTICATION_RETURNKEY_EMAIL = "email";
	public static final String MS_AUTHENTICATION_RETURNKEY_AUTH_SID = "authSid";
	/**
	 * "sid" and "authSid" are declared as two distinct keys of the same login response.
	 */
	public static final String MS_AUTHENTICATION_RETURNKEY_SID = "sid";
	
	/**
	 * Same script as SYSTEM_AUTHENTICATION, with from=gphone added. User and pwd are the third and
	 * fourth arguments and go into the query as given. Values containing "&", "=", "#" or spaces
	 * must be URL-encoded before formatting, or they split the query.
	 */
	public static final String MS_COMMAND_AUTHENTICATION_LOGIN = "://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&from=gphone&service=1";
	/**
	 * Both this template and the logout one take only host and port; act is fixed in the string.
	 */
	public static final String MS_COMMAND_AUTHENTICATION_LOGININFO = "://%s:%d/musicstation/api/as_login_api.php?act=login";
	public static final String MS_COMMAND_AUTHENTICATION_LOGOUT = "://%s:%d/musicstation/api/as_login_api.php?act=logout";
	
	/**********DMC response define***************/
	public static final String MS_DMC_GET_PLAYER_LIST_PLAYER_ELEMENT = "player";
	/**
	 * "playerCount" sits beside the per-player fields. This group's "deviceName" and "status"
	 * repeat values used by the player status and renderer groups.
	 */
	public static final String MS_DMC_GET_PLAYER_LIST_RETURNKEY_DEVICE_NAME = "deviceName";
	public static final String MS_DMC_GET_PLAYER_LIST_RETURNKEY_RENDER_ID = "renderID";
	public static final String MS_DMC_GET_PLAYER_LIST_RETURNKEY_STATUS = "status";
	public static final String MS_DMC_GET_PLAYER_LIST_RETURNKEY_PLAYER_COUNT = "playerCount";
	
	/**
	 * Arguments are host, port, count, sid. A null count or sid is written into the URL as the
	 * text "null". Most dmc.php commands below keep this count-then-sid order and add a d value
	 * after sid.
	 */
	public static final String MS_COMMAND_DMC_GET_PLAYER_LIST = "://%s:%d/musicstation/api/dmc.php?a=listPlayers&count=%s&sid=%s";
	
	/**
	 * Arguments after host and port are count, sid and d, in that order.
	 */
	public static final String MS_COMMAND_DMC_GET_PLAYER_STATUS = "://%s:%d/musicstation/api/dmc.php?a=getPlayerStatus&count=%s&sid=%s&d=%s";
	/**
	 * Every DMC reply section declares its own "status" constant with the same value. At runtime
	 * they are interchangeable; only the names differ.
	 */
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_STATUS = "status";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_APPTYPE = "appType";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_CONTENT = "trackContent";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TOTAL_TRACKS = "totalTracks";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_DEVICE_NAME = "deviceName";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAY_MODE = "playMode";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_MSG = "msg";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_CURRTIME = "currTime";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TOTAL_TIME = "totalTime";
	/**
	 * Same value as LOCAL_PLAYBACKT_RETURNKEY_REPEAT_MODE, so player status and local playback
	 * replies name this field alike.
	 */
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_REPEAT_MODE = "repeatmode";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_CURRTRACK = "currTrack";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_VOLUME = "volume";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYLIST_TITLE = "playlistTitle";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_CONTENT_TYPE = "trackContentType";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYER_TYPE = "playerType";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_PLAYER_STATE = "playerState";
	public static final String MS_DMC_GET_PLAYER_STATUS_RETURNKEY_TRACK_TYPE = "trackType";
	
	/**
	 * Takes count and sid after host and port, like the player list request.
	 */
	public static final String MS_COMMAND_DMC_GET_RENDER_LIST = "://%s:%d/musicstation/api/dmc.php?a=listRenderers&count=%s&sid=%s";
	public static final String MS_DMC_GET_RENDER_LIST_DEVICE_ELEMENT = "device";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_TYPE = "type";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_PROTOVERS = "protovers";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_NAME = "deviceName";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_MAX_VOLUME = "maxVolume";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_MAC = "mac";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_IP = "ip";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_MODEL = "model";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_ID = "deviceId";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_STATUS = "status";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_COUNT = "deviceCount";
	public static final String MS_DMC_GET_RENDER_LIST_RETURNKEY_DEVICE_TYPE = "deviceType";
	
	/**
	 * Unlike the other dmc.php templates, this one takes t and sid and no count, so it needs four
	 * arguments in all.
	 */
	public static final String MS_COMMAND_DMC_LIST_CONTENTS = "://%s:%d/musicstation/api/dmc.php?a=listContents&t=%s&sid=%s";
	
	public static final String MS_DMC_LIST_CONTENTS_RETURNKEY_ORDER_NUM = "orderNum";
	public static final String MS_DMC_LIST_CONTENTS_RETURNKEY_MEDIA_TYPE = "mediaType";
	public static final String MS_DMC_LIST_CONTENTS_RETURNKEY_ITEM_COUNT = "itemCount";
	public static final String MS_DMC_LIST_CONTENTS_RETURNKEY_PLAYLIST_ID = "playlistID";
	public static final String MS_DMC_LIST_CONTENTS_RETURNKEY_CONTENT_TYPE = "contentType";
	public static final String MS_DMC_LIST_CONTENTS_RETURNKEY_CONTENT = "content";
	public static final String MS_DMC_LIST_CONTENTS_RETURNKEY_UUID = "uuid";
	public static final String MS_DMC_LIST_CONTENTS_RETURNKEY_STATUS = "status";
	public static final String MS_DMC_LIST_CONTENTS_RETURNKEY_UPNP_ID = "upnpID";
	
	/**
	 * Needs nine arguments: host, port, then count, sid, d, f, r, s, v. String.format throws
	 * MissingFormatArgumentException if fewer are passed and ignores any extras.
	 */
	public static final String MS_COMMAND_DMC_PLAY = "://%s:%d/musicstation/api/dmc.php?a=playNowplaying&count=%s&sid=%s&d=%s&f=%s&r=%s&s=%s&v=%s";
	public static final String MS_DMC_PLAY_RETURNKEY_STATUS = "status";
	
	/**
	 * Pause, stop, next and previous share one shape: count, sid and d after host and port, five
	 * arguments in all.
	 */
	public static final String MS_COMMAND_DMC_PAUSE = "://%s:%d/musicstation/api/dmc.php?a=pause&count=%s&sid=%s&d=%s";
	public static final String MS_DMC_PAUSE_RETURNKEY_STATUS = "status";
	
	public static final String MS_COMMAND_DMC_STOP = "://%s:%d/musicstation/api/dmc.php?a=stop&count=%s&sid=%s&d=%s";
	public static final String MS_DMC_STOP_RETURNKEY_STATUS = "status";
	
	public static final String MS_COMMAND_DMC_NEXT = "://%s:%d/musicstation/api/dmc.php?a=next&count=%s&sid=%s&d=%s";
	public static final String MS_DMC_NEXT_RETURNKEY_STATUS = "status";
	
	public static final String MS_COMMAND_DMC_PREVIOUS = "://%s:%d/musicstation/api/dmc.php?a=prev&count=%s&sid=%s&d=%s";
	public static final String MS_DMC_PREVIOUS_RETURNKEY_STATUS = "status";
	
	/**
	 * Seek adds an s value after d. Jump below adds o in the same position.
	 */
	public static final String MS_COMMAND_DMC_SEEK = "://%s:%d/musicstation/api/dmc.php?a=seek&count=%s&sid=%s&d=%s&s=%s";
	public static final String MS_DMC_SEEK_RETURNKEY_STATUS = "status";
	
	public static final String MS_COMMAND_DMC_JUMP = "://%s:%d/musicstation/api/dmc.php?a=jump&count=%s&sid=%s&d=%s&o=%s";
	public static final String MS_DMC_JUMP_RETURNKEY_STATUS = "status";
	
	/**
	 * Goes to medialist_api.php rather than dmc.php, with type=nowplaying fixed. The values after
	 * host and port are count, sid, did and source.
	 */
	public static final String MS_COMMAND_DMC_GET_PLAYLIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=nowplaying";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_STATUS = "status";
	/**
	 * Every key in this group also appears, with the same value, in the
	 * MS_GET_MEDIA_LIST_RETURNKEY group below. That group adds keys such as ImagePathOrg, paging
	 * fields and sharing fields.
	 */
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_DID = "did";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_IORDERNR = "iOrderNr";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_AUDIO_PLAYTIME = "audio_playtime";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_USE_COUNT = "UseCount";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_RATING = "Rating";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_FILE_PATH = "FilePath";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_FILE_TYPE = "FileType";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_TITLE = "Title";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_FORMAT_ID = "Formatid";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_GENRE = "Genre";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_ARTIST = "Artist";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_YEAR = "Year";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_MEDIA_TYPE = "MediaType";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_ALBUM = "Album";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_ALBUMARTIST = "Albumartist";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_TRACKNUMBER = "Tracknumber";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_IMAGE_PATH = "ImagePath";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_FAVORITE = "favorite";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_SONG_ID = "SongID";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_DISC = "Disc";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_FILE_NAME = "FileName";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_EXTENSION = "Extension";
	public static final String MS_DMC_GET_PLAYLIST_RETURNKEY_LINK_ID = "LinkID";
	
	/**
	 * Same value as MS_COMMON_RETURNKEY_DATA_ELEMENT.
	 */
	public static final String  MS_DMC_GET_PLAYLIST_LIST_DATA_ELEMENT = "data";
	
	public static final String MS_COMMAND_DMC_SET_VOLUME =  "://%s:%d/musicstation/api/dmc.php?a=setVolume&count=%s&sid=%s&d=%s&v=%s";
	public static final String MS_DMC_SET_VOLUME_RETURNKEY_STATUS = "status";
	
	public static final String MS_COMMAND_DMC_SET_REPEAT_MODE =  "://%s:%d/musicstation/api/dmc.php?a=setRepeatMode&count=%s&sid=%s&d=%s&r=%s";
	public static final String MS_DMC_SET_REPEAT_MODE_RETURNKEY_STATUS = "status";
	
	/**
	 * After host and port come count, sid, did and the XML for postxml. The XML is placed into the
	 * URL raw, so it must be URL-encoded first. Savetoserver and type are literal here, while
	 * MS_COMMAND_SET_MUSIC_REMOTE_PLAYBACK_LIST takes savetoserver as an argument.
	 */
	public static final String MS_COMMAND_DMC_SAVE_PLAYLIST = "://%s:%d/musicstation/api/mediatool_api.php?act=save&count=%s&sid=%s&did=%s&postxml=%s&savetoserver=4&type=currplaylist";
	public static final String MS_DMC_SAVE_PLAYLIST_RETURNKEY_STATUS = "status";	
	
	/**********MediaList Response Define***************/
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_DID = "did";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_IORDER_NR = "iOrderNr";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_AUDIO_PLAYTIME = "audio_playtime";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_USE_COUNT = "UseCount";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_RATING = "Rating";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_FILE_PATH = "FilePath";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_FILE_TYPE = "FileType";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_TITLE = "Title";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_FORMAT_ID = "Formatid";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_GENRE = "Genre";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_ARTIST = "Artist";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_YEAR = "Year";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_MEDIA_TYPE = "MediaType";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_ALBUM = "Album";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_ALBUMARTIST = "Albumartist";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_TRACK_NUMBER = "Tracknumber";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_IMAGE_PATH = "ImagePath";
	/**
	 * The only key in this group with no counterpart in the DMC playlist group.
	 */
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_IMAGE_PATH_ORIGINAL = "ImagePathOrg";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_FAVORITE = "favorite";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_SONG_ID = "SongID";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_DISC = "Disc";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_FILE_NAME = "FileName";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_EXTENSION = "Extension";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_LINK_ID = "LinkID";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_STATUS = "status";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_OWNER = "owner";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_PATH = "Path";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_ORDER = "Order";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_DATECREATED = "DateCreated";
	/**
	 * CurrPage, PageSize and TotalCounts are three separate fields of one media list reply. Their
	 * capitalisation differs from the lower-case currpage and pagesize names used in request query
	 * strings.
	 */
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_CURRENT_PAGE = "CurrPage";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_PAGE_SIZE = "PageSize";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_TOTAL_COUNTS = "TotalCounts";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_PUBLIC = "Public";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_SHARED = "shared";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_EXPIRATION = "expiration";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_ISEXPIRED = "isExpired";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_EDITBYO = "editbyo";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_PLTYPE = "pl_type";
	public static final String MS_GET_MEDIA_LIST_RETURNKEY_URL = "url";
	
	/**
	 * Not a URL template: it has no "://" prefix and no placeholders.
	 */
	public static final String MS_GET_FILE_LIST = "GetFileList";
	
	/**
	 * The recent, favourite and now-playing lists take only sid after host and port; the list kind
	 * is fixed by type=.
	 */
	public static final String MS_COMMAND_GET_RECENT_NEW_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=recent&sid=%s";
	public static final String MS_COMMAND_GET_MY_FAVORITE = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s";
	public static final String MS_COMMAND_GET_NOW_PLAYING_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=nowplaying&sid=%s";
	/**
	 * The public and user playlist templates take sid, currpage and pagesize in that order.
	 */
	public static final String MS_COMMAND_GET_PUBLIC_PLAYLIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s";
	public static final String MS_COMMAND_GET_USER_PLAYLIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s";
	/**
	 * Argument order is count, currpage, pagesize, sid, with linkid left empty in the string.
	 * MS_COMMAND_GET_PLAYLIST_SONGS is the same URL with linkid filled, taking count, currpage,
	 * linkid, pagesize, sid. Reusing one argument list for the other shifts values into the wrong
	 * parameters.
	 */
	public static final String MS_COMMAND_GET_PLAYLIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=&pagesize=%s&sid=%s&type=allplaylist&from=gphone";
	public static final String MS_COMMAND_GET_PLAYLIST_SONGS = "://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=%s&pagesize=%s&sid=%s&type=allplaylist&from=gphone";
	public static final String MS_COMMAND_GET_ALBUM_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s";
	public static final String MS_COMMAND_GET_ARTIST_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s";
	public static final String MS_COMMAND_GET_GENRE_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s";
	/**
	 * Here linkid comes before sid. MS_COMMAND_GET_ROOT_FOLDER_LIST is the same request with no
	 * linkid.
	 */
	public static final String MS_COMMAND_GET_FOLDER_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&linkid=%s&sid=%s";
	public static final String MS_COMMAND_GET_SONG_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs&sid=%s";
	/**
	 * Q and qt come before sid. Search text goes in raw, so spaces and "&" must be URL-encoded
	 * before formatting.
	 */
	public static final String MS_COMMAND_GET_SEARCH_SONG_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=search&q=%s&qt=%s&sid=%s";
	
	/**
	 * Imagepath is the first filled value and goes in raw. A path containing spaces or "&" must be
	 * URL-encoded first.
	 */
	public static final String MS_COMMAND_GET_AUDIO_COVER = "://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s";
	/**
	 * After host and port come sid, f and ext; from=gphone is literal.
	 */
	public static final String MS_COMMAND_GET_FILE = "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone";
	
	public static final String MS_COMMAND_GET_ROOT_FOLDER_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s";
	
	/**********Media Tool Response Define***************/
	public static final String MS_GET_MEDIA_TOOL_RETURNKEY_STATUS = "status";
	/**
	 * Along with "status", these are the field names read back from mediatool_api.php replies.
	 */
	public static final String MS_GET_MEDIA_TOOL_RETURNKEY_PLAYLISTID = "playlistid";
	public static final String MS_GET_MEDIA_TOOL_RETURNKEY_ERRORCODE = "errorcode";
	/**
	 * The METHOD2 form passes items as linkidlist, while the plain form below takes postxml and a
	 * single linkid. Both begin with sid, userid and playlistname.
	 */
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_USER_PLAYLIST_METHOD2 = "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s";
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_USER_PLAYLIST = "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s";
	
	/**********Music Remote Define For NowPlaying List***************/
	public static final String MS_COMMAND_GET_MUSIC_REMOTE_PLAYLBACKLIST = "://%s:%d/musicstation/api/medialist_api.php?&act=list&source=usb&type=nowplaying&sid=%s";
	/**
	 * Sid comes before linkidlist; the list is inserted as one string.
	 */
	public static final String MS_COMMAND_DELETE_MUSIC_REMOTE_NOWPLAYING_LIST = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=file&sid=%s&linkidlist=%s";
	/**
	 * The values after host and port are sid, usr_id, savetoserver and postxml, so savetoserver is
	 * chosen by the caller here.
	 */
	public static final String MS_COMMAND_SET_MUSIC_REMOTE_PLAYBACK_LIST = "://%s:%d/musicstation/api/mediatool_api.php?act=save&type=currplaylist&sid=%s&usr_id=%s&savetoserver=%s&postxml=%s";
	
	/**********Beam Local Playback Define***************/
	public static final String MS_COMMAND_LOCAL_PLAYBACK_CHECK_STATUS = "://%s:%d/musicstation/api/as_localplayback.php?act=checkstatus&sid=%s";
	/**
	 * Several local playback keys share values with other groups, such as "status", "volume",
	 * "repeatmode" and "errorcode".
	 */
	public static final String LOCAL_PLAYBACKT_RETURNKEY_STATUS = "status";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_NEXT_MUSIC = "nextmusic";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_LAST_PLAYED_TIME = "lastplayedtime";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_TOTAL_TIME = "totaltime";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_ERROR_CODE = "errorcode";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_PAUSE_TIME = "pausetime";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_ACTION = "action";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_VOLUME = "volume";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_FILE_PATH = "filepath";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_REPEAT_MODE = "repeatmode";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_SOURCE_PATH = "sourcepath";
	public static final String LOCAL_PLAYBACKT_RETURNKEY_CHECK_SOUND_ENABLE = "checksoundenable";
	/**
	 * Uses a= where MS_COMMAND_LOCAL_PLAYBACK_CHECK_STATUS uses act=; both are requests to the
	 * same script.
	 */
	public static final String MS_COMMAND_LOCAL_PLAYBACK_CHECK_PLAY_STATUS = "://%s:%d/musicstation/api/as_localplayback.php?a=checkplaystatus&sid=%s";
	/**
	 * Needs eight arguments: host, port, sid, t, v, f, usr_id, repeat. The p parameter is sent
	 * empty and ss is literal 0, so neither can be set through this template.
	 */
	public static final String MS_COMMAND_LOCAL_PLAYBACK_PLAY_MUSIC = "://%s:%d/musicstation/api/as_localplayback.php?a=play&p=&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s";
	public static final String MS_COMMAND_LOCAL_PLAYBACK_STOP_MUSIC = "://%s:%d/musicstation/api/as_localplayback.php?a=stop&sid=%s";
	public static final String MS_COMMAND_LOCAL_PLAYBACK_SET_REPEAT_MODE = "://%s:%d/musicstation/api/as_localplayback.php?a=setrepeatmode&sid=%s&repeat=%s";
	public static final String MS_COMMAND_LOCAL_PLAYBACK_SET_VOLUME = "://%s:%d/musicstation/api/as_localplayback.php?a=setvolume&sid=%s&v=%s";
	
	/**********Internet Radio Define***************/
	public static final String MS_COMMAND_GET_SEARCH_TUNEIN_RADIO = "://%s:%d/musicstation/api/medialist_api.php?act=search&type=tunein&q=%s&sid=%s";
	
	/**********Random List & Random One Define***************/
	public static final String MS_COMMAND_GET_RANDOM_SONG_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=random&type=songs&sid=%s&counts=%d";
	/**
	 * The random list templates end in counts=%d, so the count must be an integer type such as
	 * Integer; a String there makes String.format throw IllegalFormatConversionException. With
	 * "myhost", 8080, "abc" and 10 this gives
	 * "://myhost:8080/musicstation/api/medialist_api.php?act=random&type=album&sid=abc&counts=10".
	 */
	public static final String MS_COMMAND_GET_RANDOM_ALBUMS = "://%s:%d/musicstation/api/medialist_api.php?act=random&type=album&sid=%s&counts=%d";
	public static final String MS_COMMAND_GET_RANDOM_ARTISTS = "://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist&sid=%s&counts=%d";
	public static final String MS_COMMAND_GET_RANDOM_GENRE = "://%s:%d/musicstation/api/medialist_api.php?act=random&type=genre&sid=%s&counts=%d";
	/**
	 * The three random templates for album songs, artist songs and playlist songs have no counts
	 * parameter and take only sid after host and port.
	 */
	public static final String MS_COMMAND_GET_RANDOM_ONE_ALBUM_SONG_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=random&type=album_songs&sid=%s";
	public static final String MS_COMMAND_GET_RANDOM_ONE_ARTIST_SONG_LIST = "://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist_songs&sid=%s";
	public static final String MS_COMMAND_GET_RANDOM_PLAYLIST_SONGS = "://%s:%d/musicstation/api/medialist_api.php?act=random&type=playlist_songs&sid=%s";
	
	
	/**********Music Station System Parameter Define***************/
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_MANUAL_SCAN = "://%s:%d/musicstation/api/mediatool_api.php?act=build_data&sid=%s";
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REBUILD_DATABASE = "://%s:%d/musicstation/api/mediatool_api.php?act=build_data&option=rebuild&sid=%s";
	/**
	 * The h and m values are literal in the string, so only sid is filled and the schedule values
	 * cannot be passed as arguments.
	 */
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_SCHEDULE_MODE = "://%s:%d/musicstation/api/mediatool_api.php?act=build_data&option=schedule&h=11&m=1&sid=%s";
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_INOTIFY_MODE = "://%s:%d/musicstation/api/mediatool_api.php?act=build_data&option=inotify&sid=%s";
	
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_PUBLIC_PLAYLIST_METHOD2 = "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s";
	/**
	 * Needs thirteen arguments: host, port, then config, count, editbyo, expire, opened, pl_type,
	 * playlistname, postxml, qtswall, shared, sid. Postxml goes in raw and must be URL-encoded.
	 */
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_PLAYLIST = "://%s:%d/musicstation/api/mediatool_api.php?act=add&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_type=%s&playlistname=%s&postxml=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone";
	/**
	 * Also needs thirteen arguments, but pl_id follows opened and there is no postxml. Passing an
	 * ADD_PLAYLIST argument list here would shift every value after opened by one slot.
	 */
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_SAVE_PLAYLIST = "://%s:%d/musicstation/api/mediatool_api.php?act=save&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_id=%s&pl_type=%s&playlistname=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone";
	/**
	 * Count, then linkidlist, then sid.
	 */
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_DELETE_PLAYLIST = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&count=%s&linkidlist=%s&sid=%s&type=playlist&from=gphone";
	/**
	 * Count, pl_id, postxml, sid; postxml must be URL-encoded before formatting.
	 */
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_TO_PLAYLIST = "://%s:%d/musicstation/api/mediatool_api.php?act=add&count=%s&pl_id=%s&postxml=%s&sid=%s&type=playlist_songs&from=gphone";
	/**
	 * The favourite templates come in pairs: the plain forms carry items as postxml, the METHOD2
	 * forms as linkidlist. Each takes sid first.
	 */
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_MYFAVORITE = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&postxml=%s";
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_MYFAVORITE = "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&postxml=%s";
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_MYFAVORITE_METHOD2 = "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&linkidlist=%s";
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_MYFAVORITE_METHOD2 = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&linkidlist=%s";
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_ADD_PUBLIC_PLAYLIST = "://%s:%d/musicstation/api/mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s";
	/**
	 * Removing a user or public playlist takes sid and then a single linkid.
	 */
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_USER_PLAYLIST = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=user_playlist&sid=%s&linkid=%s";
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_PUBLIC_PLAYLIST = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=public_playlist&sid=%s&linkid=%s";
	/**
	 * Sid, linkid and then postxml.
	 */
	public static final String MS_COMMAND_BUILD_MEDIA_LIBRARY_REMOVE_PLAYLIST_SONGS = "://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s";
	
	/**********Music Station User Manage Define***************/
	public static final String MS_COMMAND_USER_MANAGE_GET_ALL_USER = "://%s:%d/musicstation/api/as_usermanage_api.php?act=get_all";
	/**
	 * Among the user management templates, this is the only one with a sid slot; sid is followed
	 * by the XML for the posxml parameter.
	 */
	public static final String MS_COMMAND_USER_MANAGE_SAVE_ALL_USER = "://%s:%d/musicstation/api/as_usermanage_api.php?act=save_all&sid=%s&posxml=%s";
	/**
	 * Get one, delete and set password each take only a usr_id after host and port.
	 */
	public static final String MS_COMMAND_USER_MANAGE_GET_ONE_USER = "://%s:%d/musicstation/api/as_usermanage_api.php?act=get_one&usr_id=%s";
	public static final String MS_COMMAND_USER_MANAGE_DELETE_USER = "://%s:%d/musicstation/api/as_usermanage_api.php?act=del&usr_id=%s";
	public static final String MS_COMMAND_USER_MANAGE_SET_USER_PASSWORD = "://%s:%d/musicstation/api/as_usermanage_api.php?act=set_password&usr_id=%s";
	/**
	 * Blocked and is_admin are %d and need integer arguments, while account, password, description
	 * and user_folder are %s. The order is account, password, description, blocked, is_admin,
	 * user_folder, eight arguments with host and port.
	 */
	public static final String MS_COMMAND_USER_MANAGE_SAVE_USER = "://%s:%d/musicstation/api/as_usermanage_api.php?act=save&account=%s&password=%s&description=%s&blocked=%d&is_admin=%d&user_folder=%s";
	/**
	 * Adds upnp and localplayback as two more %d values between is_admin and user_folder. That
	 * makes ten arguments against SAVE_USER's eight, so the two argument lists are not
	 * interchangeable.
	 */
	public static final String MS_COMMAND_USER_MANAGE_ADD_USER = "://%s:%d/musicstation/api/as_usermanage_api.php?act=add&account=%s&password=%s&description=%s&blocked=%d&is_admin=%d&upnp=%d&localplayback=%d&user_folder=%s";
	
	/**********Push Notification Define***************/
	public static final String COMMAND_CAN_CREATE_PN_PAIR = "://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&sid=%s";
	/**
	 * Needs thirteen arguments: host, port, then device_type, os_type, os_version, app_id,
	 * app_version, user_name, device_and_app_id, language, enable, device_name, sid.
	 */
	public static final String COMMAND_CREATE_PN_PAIR = "://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationCreate&device_type=%s&os_type=%s&os_version=%s&app_id=%s&app_version=%s&user_name=%s&device_and_app_id=%s&language=%s&enable=%s&device_name=%s&sid=%s";
	/**
	 * Same as the create template with pair_id inserted just before sid, giving fourteen
	 * arguments.
	 */
	public static final String COMMAND_UPDATE_PN_PAIR = "://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationUpdate&device_type=%s&os_type=%s&os_version=%s&app_id=%s&app_version=%s&user_name=%s&device_and_app_id=%s&language=%s&enable=%s&device_name=%s&pair_id=%s&sid=%s";
	/**
	 * Delete and query take pair_id and then sid.
	 */
	public static final String COMMAND_DELETE_PN_PAIR = "://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationDelete&pair_id=%s&sid=%s";
	public static final String COMMAND_QUERY_PN_PAIR = "://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationQuery&pair_id=%s&sid=%s";
	
	
	/**
	 * Sid is the only filled value after host and port. The reply is read with the four address
	 * keys that follow and a status key.
	 */
	public static final String COMMAND_GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS = "://%s:%d/musicstation/api/mediatool_api.php?act=get_ip_list&sid=%s&from=gphone";	
	public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_DDNS = "DDNS";
	public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_LOCAL_IP = "LANIP";
	public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_EXTERNAL_IP = "EXTIP";
	public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_MYCLOUDNAS = "MyCloudNAS";
	public static final String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_STATUS = "status";
	
	/**
	 * Has no query string, so it takes only host and port. The reply is read with the
	 * COMMAND_SYSINFOREQ keys below.
	 */
	public static final String COMMAND_SYSTEM_GET_SYSINFOREQ = "://%s:%d/cgi-bin/sysinfoReq.cgi";
	/**
	 * Several of these keys repeat login key values: "modelName", "internalModelName",
	 * "displayModelName", "version" and "build" are also read from the authLogin reply.
	 */
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_MODEL_PLATFORM = "platform";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_MODEL_MODEL_NAME = "modelName";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_MODEL_CUSTOM_MODEL_NAME = "customModelName";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_MODEL_DISPLAY_MODEL_NAME = "displayModelName";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_MODEL_INTERNAL_MODEL_NAME = "internalModelName";
	
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_FIRMWARE_VERSION = "version";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_FIRMWARE_BUILD = "build";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_FIRMWARE_BUILD_TIME = "buildTime";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SPEC_VERSION = "specVersion";
	
	/**
	 * The value is kept exactly as the server spells it; changing the spelling here would stop the
	 * key from matching.
	 */
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_DEMO_SITE_SUPPORT = "DemoSiteSuppurt";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_HOST_NAME = "hostname";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_PROXY = "proxy";
	
	/**
	 * The SERVICE keys that follow share values with other groups in places, such as "url", "port"
	 * and "id".
	 */
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_ELEMENT = "service";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_ID = "id";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_URL = "url";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_PORT = "port";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_PORT_ENABLED = "portEnabled";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_SSL_PORT = "sslPort";
	/**
	 * The value is "sslEnable", without the trailing d of "portEnabled" and "enabled", so a lookup
	 * must use this exact spelling.
	 */
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_SSL_ENABLED = "sslEnable";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_ENABLED = "enabled";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_SUPPORTED = "supported";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_INSTALLED = "installed";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_REMOVED = "removed";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_ALLOWED = "allowed";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_UPGRADED = "upgraded";
	public static final String COMMAND_SYSINFOREQ_RETURNKEY_SERVICE_ICON_SHOW_UP = "iconShowUp";
	
	//Qsync Correlation
    public static final String FS_COMMAND_QSYNC_PREPARE = "://%s:%d/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s";
	
}
