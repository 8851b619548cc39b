/*
 * Holds the string constants a client needs to talk to a photo-station server over HTTP: URL
 * templates for login, listing, thumbnails, downloads, uploads, edits, albums and the recycle bin,
 * plus the key names read back from replies. Each template that begins with "://" is used by
 * prepending a scheme and filling its remaining slots with String.format, host and port first.
 * There are two path families, "/photostation/api/" (FW3) and "/photo/api/" (FW4), and a
 * "/cgi-bin/" family for system calls. Small fragments and type names are combined into the larger
 * templates, so editing one changes many URLs at once.
 */
package com.zendavel.common.qtshttpapi.photostation;

/**
 * Every field is implicitly public static final, and each one is built only from literals and
 * other fields here, so each is a compile-time constant: code that uses these is compiled with the
 * text copied into it, and must be rebuilt after a value changes.
 */
public interface HTTPRequestConfig{
    String SYS_AUTHENTICATION_FW_VERSION = "version";
    String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_DDNS = "DDNS";
    String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_EXTERNAL_IP = "EXTIP";
    String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_LOCAL_IP = "LANIP";
    String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_MYCLOUDNAS = "MyCloudNAS";
    String GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS_RETURNKEY_STATUS = "status";
    /**
     * This key is not tied to any one command's reply, unlike the prefixed keys around it.
     */
    String KEY_COMMAND_RESULT_ERROR = "command_result_error";

    /**
     * Arguments after host and port: sid. Any template starting "://" has no scheme, so a caller
     * prepends one, for example "http" + String.format(MS_COMMAND_FW3_AUTHENTICATION_LOGOUT, host,
     * 8080, sid).
     */
    String MS_COMMAND_FW3_AUTHENTICATION_LOGOUT = "://%s:%s/photostation/api/auth_api.php?todo=logout&sid=%s&from=gphone";
    /**
     * Takes six arguments in this order: host, port, id, password, admin, randc. Values are
     * inserted verbatim, so a password containing '&' or '=' must be URL-encoded first or it will
     * split the query.
     */
    String MS_COMMAND_FW3_AUTHENTICATION_LOGIN = "://%s:%s/photostation/api/auth_api.php?id=%s&password=%s&todo=login&admin=%s&randc=%s&from=gphone";

    /**
     * ASC and DESC are the values the "sd=%s" slots in the FW4 list templates expect as their sort
     * direction.
     */
    String PS_ASC = "ASC";
    String PS_DESC = "DESC";
    /**
     * The policy values are strings, not ints, so they fit a %s slot. Passing them to a %d slot
     * would throw IllegalFormatConversionException.
     */
    String PS_POLICY_NORMAL = "0";
    String PS_POLICY_PRIVATE = "1";
    String PS_POLICY_QSYNC = "2";

    /**
     * These type names are concatenated into the "t=" parameter of the FW4 list templates below.
     * Renaming one changes every such URL at compile time.
     */
    String PS_MEDIA_TYPE = "allMedia";
    String PS_PHOTO_TYPE = "photos";
    String PS_VIDEO_TYPE = "videos";
    String PS_ALBUM_PHOTO_TYPE = "albumPhotos";
    String PS_ALBUM_VIDEO_TYPE = "albumVideos";
    String PS_TIMELINE_MODE = "timeline";
    String PS_TIMELINE_DATE_PHOTO = "timeline-p";
    String PS_TIMELINE_DATE_VIDEO = "timeline-v";

    String PS_SEARCH_BY_TIME = "&r=%s";
    String PS_SEARCH_BY_TITLE = "&mt=%s";
    String PS_SEARCH_BY_RATING = "&m=%s";
    String PS_SEARCH_BY_COLOR = "&l=%s";
    String PS_SEARCH_BY_TAG = "&k=%s";

    String PS_FW3_BASE = "://%s:%s/photostation/api/";
    /**
     * Arguments: host, port, sid.
     */
    String COMMAND_GET_EXTERNAL_IP_FW3 = PS_FW3_BASE + "tool_api.php?act=get_external_ip&sid=%s&from=gphone";
    String COMMAND_GET_DOMAIN_IP_LIST_FW3 = PS_FW3_BASE + "tool_api.php?act=get_ip_list&sid=%s&from=gphone";

    String PS_FW4_BASE = "://%s:%s/photo/api/";
    String PS_FW4_UTILITY = "://%s:%s/photo/";
    String COMMAND_GET_DOMAIN_IP_LIST_FW4 = PS_FW4_UTILITY + "api/utility.php?a=getAccessList&sid=%s&from=gphone";

    String PS_SYSTEM_BASE = "://%s:%s/cgi-bin/";
    String PS_COMMAND_SYSTEM_GET_FW = PS_SYSTEM_BASE + "authLogin.cgi?&from=gphone";
    String PS_COMMAND_SYSTEM_GET_USER_INFO = PS_SYSTEM_BASE + "authLogin.cgi?user=%s&pwd=%s&from=gphone";
    String PS_FW3_UPLOAD = "://%s:%s/photostation/fileupload/";

    String PS_PHOTO_ITEM = "&f[]=%s";
    //Get Media List key
    String PS_GET__LIST = "GetList";
    /**
     * Shared key for the "data" element of a reply, not tied to one command.
     */
    String PS_COMMON_RETURNKEY_DATA_ELEMENT = "data";


    //About Stauts return key
    String PS_GET_MEDIA_LIST_RETURNKEY_STATUS = "status";
    String PS_GET_MEDIA_TOOL_RETURNKEY_STATUS = "status";
    String PS_GET_LIST_RETURNKEY_STATUS = "status";

    /**
     * The list reply keys from here on mix plain names with FW3-suffixed ones. The suffix is part
     * of the constant name only, not of the key text.
     */
    String PS_GET_LIST_RETURNKEY_LOCATION = "location";
    String PS_GET_LIST_RETURNKEY_ID = "id";
    String PS_GET_LIST_RETURNKEY_UID = "uid";
    String PS_GET_LIST_RETURNKEY_TH_MTIME_FW3 = "th_mtime";
    String PS_GET_LIST_RETURNKEY_SIZE_FW3 = "size";
    String PS_GET_LIST_RETURNKEY_ISCOVER_FW3 = "isCover";
    String PS_GET_LIST_RETURNKEY_PHOTO_COUNT_FW3 = "PhotoCount";
    String PS_GET_LIST_RETURNKEY_RATING = "rating";
    String PS_GET_LIST_RETURNKEY_TITLE_FW3 = "title";
    String PS_GET_LIST_RETURNKEY_DESCRIPTION_FW3 = "description";
    String PS_GET_LIST_RETURNKEY_KEYWORDS = "keywords";
    String PS_GET_LIST_RETURNKEY_COMMENT = "comment";
    String PS_GET_LIST_RETURNKEY_MIME = "mime";
    String PS_GET_LIST_RETURNKEY_EXTENTION_FW3 = "extention";
    String PS_GET_LIST_RETURNKEY_MTIME_FW3 = "mtime";
    String PS_GET_LIST_RETURNKEY_DATE_CREATE = "DateCreated";
    String PS_GET_LIST_RETURNKEY_DATE_MODIFIED = "DateModified";
    String PS_GET_LIST_RETURNKEY_ADDTODBTIME = "AddToDbTime";
    String PS_GET_LIST_RETURNKEY_PATH_FW3 = "path";
    String PS_GET_LIST_RETURNKEY_WIDTH_FW3 = "width";
    String PS_GET_LIST_RETURNKEY_HEIGHT_FW3 = "height";
    String PS_GET_LIST_RETURNKEY_LATITUTDE = "latitude";
    String PS_GET_LIST_RETURNKEY_LONGITUDE = "longitude";
    String PS_GET_LIST_RETURNKEY_NAME_FW3 = "name";
    String PS_GET_LIST_RETURNKEY_TYPE_FW3 = "type";
    String PS_GET_LIST_RETURNKEY_FOLDER_COUNT_FW3 = "FolderCount";
    String PS_GET_LIST_RETURNKEY_VIDEO_COUNT_FW3 = "VideoCount";
    String PS_GET_LIST_RETURNKEY_SORT_TYPE_FW3 = "sort_type";
    String PS_GET_LIST_RETURNKEY_SORT_ITEM_FW3 = "sort_item";
    String PS_GET_LIST_RETURNKEY_FID_FW3 = "fid";
    String PS_GET_LIST_RETURNKEY_PUBLIC_FW3 = "public";
    String PS_GET_LIST_RETURNKEY_THUMB_FW3 = "thumb";
    String PS_GET_LIST_RETURNKEY_IAMGE_FW3 = "image";
    String PS_GET_LIST_RETURNKEY_IMAGEREALPATH_FW3 = "imagerealpath";
    String PS_GET_LIST_RETURNKEY_PHOTODATE_FW3 = "photodate";
    String PS_GET_LIST_RETURNKEY_TIME_FW3 = "time";
    String PS_GET_LIST_RETURNKEY_PREFIX = "prefix";
    String PS_GET_LIST_RETURNKEY_FILE_SIZE = "iFileSize";
    String PS_GET_LIST_RETURNKEY_FILE_NAME = "cFileName";
    String PS_GET_LIST_RETURNKEY_WIDTH = "iWidth";
    String PS_GET_LIST_RETURNKEY_HEIGHT = "iHeight";
    String PS_GET_LIST_RETURNKEY_DATE_TIME = "dateTime";
    String PS_GET_LIST_RETURNKEY_FLASH_FIRING = "FlashFiring";
    String PS_GET_LIST_RETURNKEY_ISO = "ISO";
    String PS_GET_LIST_RETURNKEY_MAKER = "Maker";
    String PS_GET_LIST_RETURNKEY_MODEL = "Model";
    String PS_GET_LIST_RETURNKEY_ORIENTATION = "Orientation";
    String PS_GET_LIST_RETURNKEY_EXPOSURE = "Exposure";
    String PS_GET_LIST_RETURNKEY_APERTURE = "Aperture";
    String PS_GET_LIST_RETURNKEY_FOCAL_LENGTH = "FocalLength";
    String PS_GET_LIST_RETURNKEY_WHITE_BALANCE = "WhiteBalance";
    String PS_GET_LIST_RETURNKEY_METERING_MODE = "MeteringMode";
    String PS_GET_LIST_RETURNKEY_LENS_INFO = "lensInfo";
    String PS_GET_LIST_RETURNKEY_NEW = "new";
    String PS_GET_LIST_RETURNKEY_PHOTO_COUNTS = "photoCount";
    String PS_GET_LIST_RETURNKEY_VIDEO_COUNTS = "videoCount";
    String PS_GET_LIST_RETURNKEY_FOLDER_COUNTS = "folderCount";
    String PS_GET_LIST_RETURNKEY_PROTECTION_STATUS = "ProtectionStatus";
    /**
     * The V-resolution keys are separate fields of a list item, one per resolution label.
     */
    String PS_GET_LIST_RETURNKEY_V1080P = "V1080P";
    String PS_GET_LIST_RETURNKEY_V240P = "V240P";
    String PS_GET_LIST_RETURNKEY_V360P = "V360P";
    String PS_GET_LIST_RETURNKEY_V480P = "V480P";
    String PS_GET_LIST_RETURNKEY_V720P = "V720P";
    String PS_GET_LIST_RETURNKEY_DURATION = "Duration";

    /**
     * Keys for reading timeline and date-count replies, used with the timeline templates that
     * follow.
     */
    String PS_GET_LIST_RETURNKEY_DATA_COUNTS = "DataCount";
    String PS_GET_LIST_TIMELINE_ITEM = "Timeline";
    String PS_GET_LIST_RETURNKEY_MEDIATYPE = "MediaType";
    String PS_GET_LIST_RETURNKEY_YEAR_MONTH = "YearMonth";
    String PS_GET_LIST_RETURNKEY_PICTURE_TITLE = "cPictureTitle";
    String PS_GET_LIST_RETURNKEY_COUNT = "Count";
    String PS_GET_LIST_RETURNKEY_DATE = "date";

    String PS_GET_LIST_RETURNKEY_MONTH = "Month";
    String PS_GET_LIST_RETURNKEY_COLOR_LEVEL = "ColorLevel";
    String PS_GET_LIST_RETURNKEY_YEAR = "Year";
    String PS_GET_LIST_RETURNKEY_YEAR_MONTH_DAY = "YearMonthDay";
    String PS_GET_LIST_RETURNKEY_IMPORT_YEARMONTHDAY = "ImportYearMonthDay";

    String PS_COMMAND_FW4_GET_TIMELINE_DATE_MEDIA_COUNT = PS_FW4_BASE + "list.php?t=" + PS_TIMELINE_MODE + "&sid=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_TAKEN_DATE_MEDIA_COUNT = PS_FW4_BASE + "list.php?t=" + PS_TIMELINE_MODE + "&a=-3&sid=%s&from=gphone%s";
    /**
     * Uses the literal type "timeline-import" rather than a constant, so renaming PS_TIMELINE_MODE
     * does not affect it.
     */
    String PS_COMMAND_FW4_GET_TIMELINE_IMPORTED_DATE_MEDIA_COUNT = PS_FW4_BASE + "list.php?t=timeline-import&sid=%s&from=gphone%s";
    String PS_COMMAND_FW4_GET_TIMELINE_DATE_PHOTO_COUNT = PS_FW4_BASE + "list.php?t=" + PS_TIMELINE_DATE_PHOTO + "&sid=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_TAKEN_DATE_PHOTO_COUNT = PS_FW4_BASE + "list.php?t=" + PS_TIMELINE_DATE_PHOTO + "&a=-3&sid=%s&from=gphone%s";
    String PS_COMMAND_FW4_GET_TIMELINE_IMPORTED_DATE_PHOTO_COUNT = PS_FW4_BASE + "list.php?t=timeline-import-p&sid=%s&from=gphone%s";
    String PS_COMMAND_FW4_GET_TIMELINE_DATE_VIDEO_COUNT = PS_FW4_BASE + "list.php?t=" + PS_TIMELINE_DATE_VIDEO + "&sid=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_TAKEN_DATE_VIDEO_COUNT = PS_FW4_BASE + "list.php?t=" + PS_TIMELINE_DATE_VIDEO + "&a=-3&sid=%s&from=gphone%s";
    String PS_COMMAND_FW4_GET_TIMELINE_IMPORTED_DATE_VIDEO_COUNT = PS_FW4_BASE + "list.php?t=timeline-import-v&sid=%s&from=gphone%s";
    /**
     * Arguments: host, port, page as an int for %d, sid, h. The page size is fixed at c=99 and the
     * order at timeline DESC. For example, page 2 gives "...&p=2&sid=...&c=99&from=gphone&h=...".
     */
    String PS_COMMAND_FW4_GET_TIMELINE_MEDIA_ITEM = PS_FW4_BASE + "list.php?t=" + PS_MEDIA_TYPE + "&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s";
    /**
     * The last two slots are "h=%s%s": the extra argument is glued straight onto the h value, so
     * it must start with '&' or it becomes part of h.
     */
    String PS_COMMAND_FW4_GET_TIMELINE_TAKEN_MEDIA_ITEM = PS_FW4_BASE + "list.php?t=" + PS_MEDIA_TYPE + "&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s";
    /**
     * The imported variants sort by "dbtime" with a=-2, while the taken variants sort by
     * "timeline" with a=-3. Otherwise their argument order is the same.
     */
    String PS_COMMAND_FW4_GET_TIMELINE_IMPORTED_MEDIA_ITEM = PS_FW4_BASE + "list.php?t=" + PS_MEDIA_TYPE + "&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s";
    String PS_COMMAND_FW4_GET_TIMELINE_PHOTO_ITEM = PS_FW4_BASE + "list.php?t=" + PS_PHOTO_TYPE + "&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_TAKEN_PHOTO_ITEM = PS_FW4_BASE + "list.php?t=" + PS_ALBUM_PHOTO_TYPE + "&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s";
    String PS_COMMAND_FW4_GET_TIMELINE_IMPORTED_PHOTO_ITEM = PS_FW4_BASE + "list.php?t=" + PS_ALBUM_PHOTO_TYPE + "&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s";
    String PS_COMMAND_FW4_GET_TIMELINE_VIDEO_ITEM = PS_FW4_BASE + "list.php?t=" + PS_VIDEO_TYPE + "&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_TAKEN_VIDEO_ITEM = PS_FW4_BASE + "list.php?t=" + PS_ALBUM_VIDEO_TYPE + "&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s";
    String PS_COMMAND_FW4_GET_TIMELINE_IMPORTED_VIDEO_ITEM = PS_FW4_BASE + "list.php?t=" + PS_ALBUM_VIDEO_TYPE + "&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s";

    /**
     * The album timeline templates take the album value in the "a=%s" slot right after sid: host,
     * port, sid, album, h.
     */
    String PS_COMMAND_FW4_GET_TIMELINE_ALBUM_DATE_MEDIA_COUNT = PS_FW4_BASE + "list.php?t=" + PS_TIMELINE_MODE + "&sid=%s&a=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_ALBUM_DATE_PHOTO_COUNT = PS_FW4_BASE + "list.php?t=" + PS_TIMELINE_DATE_PHOTO + "&sid=%s&a=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_ALBUM_DATE_VIDEO_COUNT = PS_FW4_BASE + "list.php?t=" + PS_TIMELINE_DATE_VIDEO + "&sid=%s&a=%s&from=gphone&h=%s";
    /**
     * Argument order: host, port, page (int), sid, album, h.
     */
    String PS_COMMAND_FW4_GET_TIMELINE_ALBUM_MEDIA_ITEM = PS_FW4_BASE + "list.php?t=" + PS_MEDIA_TYPE + "&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_ALBUM_PHOTO_ITEM = PS_FW4_BASE + "list.php?t=" + PS_ALBUM_PHOTO_TYPE + "&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_ALBUM_VIDEO_ITEM = PS_FW4_BASE + "list.php?t=" + PS_ALBUM_VIDEO_TYPE + "&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s";

    /**
     * Adds "d=%s" after the sort direction, so the order is host, port, page (int), sid, month
     * value, h.
     */
    String PS_COMMAND_FW4_GET_TIMELINE_MEDIA_ITEM_BY_MONTH = PS_FW4_BASE + "list.php?t=" + PS_MEDIA_TYPE + "&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_PHOTO_ITEM_BY_MONTH = PS_FW4_BASE + "list.php?t=" + PS_PHOTO_TYPE + "&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_VIDEO_ITEM_BY_MONTH = PS_FW4_BASE + "list.php?t=" + PS_VIDEO_TYPE + "&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s";

    /**
     * Album by-month order: host, port, page (int), sid, album, month value, h.
     */
    String PS_COMMAND_FW4_GET_TIMELINE_ALBUM_MEDIA_ITEM_BY_MONTH = PS_FW4_BASE + "list.php?t=" + PS_MEDIA_TYPE + "&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_ALBUM_PHOTO_ITEM_BY_MONTH = PS_FW4_BASE + "list.php?t=" + PS_ALBUM_PHOTO_TYPE + "&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_TIMELINE_ALBUM_VIDEO_ITEM_BY_MONTH = PS_FW4_BASE + "list.php?t=" + PS_ALBUM_VIDEO_TYPE + "&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s";

    /**
     * Argument order: host, port, page (int), sid, sort field, sort direction (PS_ASC or PS_DESC),
     * extra fragment, h. The extra fragment comes right after "from=gphone", so it must begin with
     * '&'.
     */
    String PS_COMMAND_FW4_GET_ALL_MEDIA = PS_FW4_BASE + "list.php?t=allMedia&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s";
    String PS_COMMAND_FW4_GET_ALL_PHOTO = PS_FW4_BASE + "list.php?t=photos&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s";
    String PS_COMMAND_FW4_GET_ALL_VIDEO = PS_FW4_BASE + "list.php?t=videos&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s";


    /**
     * Album is the first slot after host and port here, before the page. This order differs from
     * the album timeline templates, where album follows sid.
     */
    String PS_COMMAND_FW4_GET_ALL_ALBUM_MEDIA = PS_FW4_BASE + "list.php?t=allMedia&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s";
    String PS_COMMAND_FW4_GET_ALL_ALBUM_PHOTO = PS_FW4_BASE + "list.php?t=albumPhotos&a=%s&p=%d&c=99&sid=%s&s=%s&sd=%s&from=gphone%s&h=%s";
    String PS_COMMAND_FW4_GET_ALL_ALBUM_VIDEO = PS_FW4_BASE + "list.php?t=albumVideos&a=%s&p=%d&c=99&sid=%s&s=%s&sd=%s&from=gphone%s&h=%s";

    String PS_COMMAND_FW4_GET_ALL_RECENTLY_MEDIA = PS_FW4_BASE + "list.php?t=allMedia&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s";
    String PS_COMMAND_FW4_GET_ALL_RECENTLY_PHOTO = PS_FW4_BASE + "list.php?t=albumPhotos&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s";
    String PS_COMMAND_FW4_GET_ALL_RECENTLY_VIDEO = PS_FW4_BASE + "list.php?t=albumVideos&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s";

    /**
     * The first slot after host and port is the type (t=%s), then sid, sort, direction, page
     * (int), and a fragment placed right after the page number, which must start with '&'.
     */
    String PS_COMMAND_FW4_SEARCH_TIMELINE_ITEM = PS_FW4_BASE + "list.php?t=%s&sid=%s&s=%s&sd=%s&p=%d%s&c=99&from=gphone&h=%s";
    /**
     * Album search order: type, sid, sort, direction, page (int), album, fragment, h. The fragment
     * again follows the album value directly.
     */
    String PS_COMMAND_FW4_SEARCH_ALBUM_TIMELINE_ITEM = PS_FW4_BASE + "list.php?t=%s&sid=%s&s=%s&sd=%s&p=%d&c=99&a=%s%s&from=gphone&h=%s";

    /**
     * Order: type, sid, fragment, h. With no fragment starting with '&', the sid value would
     * absorb the following text.
     */
    String PS_COMMAND_FW4_SEARCH_TIMELINE_DATE_COUNT = PS_FW4_BASE + "list.php?t=%s&sid=%s%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_SEARCH_ALBUM_TIMELINE_DATE_COUNT = PS_FW4_BASE + "list.php?t=%s&sid=%s&a=%s%s&from=gphone&h=%s";

    /**
     * The page is fixed at 1 here with no page slot. Order: sid, sort, direction, dir, h.
     */
    String PS_COMMAND_FW4_GET_FILE_LIST = PS_FW4_BASE + "list.php?t=folderItems&sid=%s&s=%s&sd=%s&p=1&dir=%s&from=gphone&h=%s";
    /**
     * Argument order: host, port, sid, f, h.
     */
    String PS_COMMAND_FW4_GET_FILE_EXIF_XML = PS_FW4_BASE + "photo.php?a=getInfo&sid=%s&f=%s&from=gphone&h=%s";
    /**
     * The thumbnail templates take f before sid: host, port, f, sid, h.
     */
    String PS_COMMAND_FW4_GET_DEFAULT_THUMBNAIL_FILE = PS_FW4_BASE + "thumb.php?m=display&f=%s&sid=%s&from=gphone&h=%s";

    String PS_COMMAND_FW4_GET_SMALL_THUMBNAIL_FILE = PS_FW4_BASE + "thumb.php?m=display&f=%s&sid=%s&s=2&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_SMALL_THUMBNAIL_VIDEO = PS_FW4_BASE + "thumb.php?s=2&m=display&t=video&f=%s&sid=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_SMALL_VIDEO_THUMBNAIL_FILE = PS_FW4_BASE + "thumb.php?m=display&t=video&f=%s&sid=%s&s=2&from=gphone&h=%s";

    String PS_COMMAND_FW4_GET_LARGE_THUMBNAIL_FILE = PS_FW4_BASE + "thumb.php?m=display&f=%s&sid=%s&s=1&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_LARGE_THUMBNAIL_VIDEO = PS_FW4_BASE + "thumb.php?s=1&m=display&t=video&f=%s&sid=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_LARGE_VIDEO_THUMBNAIL_FILE = PS_FW4_BASE + "thumb.php?m=display&t=video&f=%s&sid=%s&s=1&from=gphone&h=%s";

    //For got more large picture
    String PS_COMMAND_FW4_GET_DISPLAY_FILE = PS_FW4_BASE + "thumb.php?m=display&sid=%s&from=gphone&h=%s";

    String PS_COMMAND_FW4_GET_DEFAULT_THUMBNAIL_VIDEO = PS_FW4_BASE + "thumb.php?m=display&t=video&f=%s&sid=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_FILE = PS_FW4_BASE + "video.php?a=display&sid=%s&f=%s&from=gphone&h=%s";

    /**
     * FW3 list arguments: sort_item, sort_type, sid, foldername.
     */
    String PS_COMMAND_FW3_GET_FILE_LIST = PS_FW3_BASE + "get_list_api.php?type=iv&sort_item=%s&sort_type=%s&sid=%s&foldername=%s&from=gphone";
    String PS_COMMAND_FW3_GET_FILE_EXIF_XML = PS_FW3_BASE + "exif.php?lang=eng&sid=%s&f=%s&from=gphone";
    /**
     * Order: f, size, sid.
     */
    String PS_COMMAND_FW3_GET_FILE = PS_FW3_BASE + "get_file_api.php?type=thumb&f=%s&size=%s&sid=%s&from=gphone";
    String PS_COMMAND_FW3_GET_REALFILE = PS_FW3_BASE + "get_file_api.php?f=%s&sid=%s&from=gphone";
    String PS_COMMAND_FW3_GET_VIDEO_FILE = PS_FW3_BASE + "get_file_api.php?type=video&f=%s&sid=%s&from=gphone";
    /**
     * The pages slot is %d and needs an int. Order: sort_item, sort_type, sid, pages, searchname.
     */
    String PS_COMMAND_FW3_SEARCH_ALLLIST = PS_FW3_BASE + "get_list_api.php?type=search&sort_item=%s&sort_type=%s&sid=%s&pages=%d&searchname=%s&searchrange=all&from=gphone";
    String PS_COMMAND_FW3_DELETE_FILE = PS_FW3_BASE + "manage_api.php?act=file&todo=remove&sid=%s&path=%s&from=gphone";

    String PS_COMMAND_FW4_DELETE_FILE = PS_FW4_BASE + "photo.php?a=trash&sid=%s&f=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_DELETE_VIDEO = PS_FW4_BASE + "video.php?a=trash&sid=%s&f=%s&from=gphone&h=%s";

    /**
     * Unlike most templates here, this one takes only host and port.
     */
    String PS_COMMAND_FW3_AUTHENTICATION_INFO = PS_FW3_BASE + "auth_api.php?&from=gphone";
    String PS_AUTHENTICATION_RETURNKEY_APPVERSION = "appVersion";
    String PS_AUTHENTICATION_RETURNKEY_AUTH = "auth";
    String PS_AUTHENTICATION_RETURNKEY_BUILDINFIRMWAREVERSION = "builtinFirmwareVersion";
    String PS_AUTHENTICATION_RETURNKEY_ID3TAGEDITOR = "id3tageditor";
    String PS_AUTHENTICATION_RETURNKEY_INTERNETRADIO = "internetradio";
    String PS_AUTHENTICATION_RETURNKEY_ISADMIN = "is_admin";
    String PS_AUTHENTICATION_RETURNKEY_LOCALPLAYBACK = "localplayback";
    String PS_AUTHENTICATION_RETURNKEY_MSVERSION = "MSVersion";
    String PS_AUTHENTICATION_RETURNKEY_PLAYLISTMANAGER = "playlistmanager";
    String PS_AUTHENTICATION_RETURNKEY_SID = "sid";
    String PS_AUTHENTICATION_RETURNKEY_STATUS = "status";
    String PS_AUTHENTICATION_RETURNKEY_UPNP = "upnp";
    String PS_AUTHENTICATION_RETURNKEY_USEDSYSTEMACCOUNT = "usedsystemaccount";
    String PS_AUTHENTICATION_RETURNKEY_USRID = "usr_id";
    String PS_AUTHENTICATION_RETURNKEY__AUTH_INFO = "auth";
    String PS_AUTHENTICATION_RETURNKEY__AUTH_SID = "authSid";
    String PS_AUTHENTICATION_RETURNKEY__DISPLAYMODELNAME = "displayModelName";
    String PS_AUTHENTICATION_RETURNKEY__MODELNAME = "modelName";
    String PS_AUTHENTICATION_RETURNKEY__SYS_ISADMIN = "isAdmin";
    String PS_GET_ALBUM_RETURNKEY = "album";
    String PS_GET_ALBUM_RETURNKEY_DATEMODIFIED = "DateModified";
    String PS_GET_ALBUM_RETURNKEY_ALBUMTITLE = "cAlbumTitle";
    String PS_GET_ALBUM_RETURNKEY_DATECREATED = "DateCreated";
    String PS_GET_ALBUM_RETURNKEY_ALBUMCOVER = "iAlbumCover";
    String PS_GET_ALBUM_RETURNKEY_PHOTOALBUMID = "iPhotoAlbumId";
    String PS_GET_ALBUM_RETURNKEY_PUBLIC = "public";
    String PS_GET_ALBUM_RETURNKEY_INVALIDFLAG = "InvalidFlag";
    String PS_GET_ALBUM_RETURNKEY_EXPIRATION = "expiration";
    String PS_GET_ALBUM_RETURNKEY_COVERTYPE = "coverType";
    String PS_GET_ALBUM_RETURNKEY_ALBUMTYPE = "albumType";
    String PS_GET_ALBUM_RETURNKEY_SLIDESHOW = "slideshow";
    String PS_GET_ALBUM_RETURNKEY_PRIVATE = "palbum";
    String PS_GET_ALBUM_RETURNKEY_OWNER = "owner";
    String PS_GET_ALBUM_RETURNKEY_PHOTOCOUNT = "PhotoCount";
    String PS_GET_ALBUM_RETURNKEY_VIDEOCOUNT = "VideoCount";
    String PS_GET_ALBUM_RETURNKEY_PROTECTIONSTATUS = "ProtectionStatus";
    String PS_GET_ALBUM_RETURNKEY_CONFIG = "Config";

    /**
     * Key for file items inside a reply.
     */
    String PS_GET_LIST_RETURNKEY_FILEITEM = "FileItem";

    String PS_COMMAND_FW3_UPLOAD_PHOTO = PS_FW3_UPLOAD + "upload.php";
    /**
     * Order: sid, folderpath, foldername.
     */
    String PS_COMMAND_FW3_CREATE_FOLDER = PS_FW3_BASE + "manage_api.php?act=folder&todo=create&sid=%s&folderpath=%s&foldername=%s&from=gphone";

    /**
     * The image-loader ids are not URLs. A leading %s is followed by a literal letter (v, p or a),
     * and the two %d slots need integer arguments; a String there throws
     * IllegalFormatConversionException.
     */
    String PS_COMMAND_IMAGE_LOADER_VIDEO_FILEID = "%sv&f=%s&s=%d&t=%d&n=%s&mt=%s";
    String PS_COMMAND_IMAGE_LOADER_PHOTO_FILEID = "%sp&f=%s&s=%d&t=%d&n=%s&mt=%s";
    String PS_COMMAND_IMAGE_LOADER_ALBUM_FILEID = "%sa&f=%s&s=%d&t=%d&n=%s&mt=%s";

    /**
     * The upload path is fixed to "/Upload", and only sid and filename are slots.
     */
    String PS_COMMAND_FW3_UPLOAD_FILE = PS_FW3_BASE + "upload_api.php?sid=%s&path=/Upload&name=upload_file&filename=%s&from=gphone";

    //for recycle bin
    String PS_COMMAND_FW4_GET_TRASH_LIST = PS_FW4_BASE + "list.php?t=trash&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s";
    /**
     * The recover and clean templates have no "h=" slot: host, port, sid, f only.
     */
    String PS_COMMAND_FW4_RECOVER_FILE = PS_FW4_BASE + "photo.php?a=recover&sid=%s&f=%s&from=gphone";
    String PS_COMMAND_FW4_RECOVER_VIDEO = PS_FW4_BASE + "video.php?a=recover&sid=%s&f=%s&from=gphone";
    String PS_COMMAND_FW4_CLEAN_FILE = PS_FW4_BASE + "photo.php?a=cleanFile&sid=%s&f=%s&from=gphone";
    String PS_COMMAND_FW4_CLEAN_VIDEO = PS_FW4_BASE + "video.php?a=cleanFile&sid=%s&f=%s&from=gphone";

    /**
     * Order: u, p. As with the other login templates, the values need URL-encoding if they contain
     * reserved characters.
     */
    String PS_COMMAND_FW4_AUTHENTICATION_LOGIN = PS_FW4_BASE + "user.php?u=%s&p=%s&a=login&from=gphone";
    String PS_COMMAND_FW4_AUTHENTICATION_LOGOUT = PS_FW4_BASE + "user.php?a=logout&from=gphone";
    String PS_COMMAND_FW4_AUTHENTICATION_CONFIRM_LOGIN = PS_FW4_BASE + "user.php?u=%s&p=%s&a=auth&c=1&from=gphone";
    String PS_COMMAND_FW4_AUTHENTICATION_INFO = PS_FW4_BASE + "user.php?&from=gphone";
    /**
     * Asks for the first albums page with c=1, so one item at most per page.
     */
    String PS_COMMAND_FW4_VERIFY_SID = PS_FW4_BASE + "list.php?t=albums&sid=%s&p=1&c=1&from=gphone";


    /**
     * Clean-all takes only sid after host and port.
     */
    String PS_COMMAND_FW4_CLEAN_ALL_FILE = PS_FW4_BASE + "photo.php?a=cleanAll&sid=%s&from=gphone";
    String PS_COMMAND_FW4_CLEAN_ALL_VIDEO = PS_FW4_BASE + "video.php?a=cleanAll&sid=%s&from=gphone";

    String PS_COMMAND_FW4_UPLOAD_FILE2 = PS_FW4_BASE + "upload.php?ver=3.0&album=%s&sid=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_UPLOAD_FILE = PS_FW4_BASE + "upload.php?ver=3.0&sid=%s&h=%s";

    /**
     * Has no sid slot, only h after host and port.
     */
    String PS_COMMAND_FW4_GET_APPVERSION_ACCOUNTSETTING = PS_FW4_BASE + "photo.php?a=getConfig&from=gphone&h=%s";

    //for edit file info
    String PS_COMMAND_FW4_EDIT_PHOTO_RATING = PS_FW4_BASE + "photo.php?a=setRatings&sid=%s&f=%s&rating=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_EDIT_VIDEO_RATING = PS_FW4_BASE + "video.php?a=setRatings&sid=%s&f=%s&rating=%s&from=gphone&h=%s";

    String PS_COMMAND_FW4_EDIT_PHOTO_TITLE = PS_FW4_BASE + "photo.php?a=setTitle&sid=%s&f=%s&title=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_EDIT_VIDEO_TITLE = PS_FW4_BASE + "video.php?a=setTitle&sid=%s&f=%s&title=%s&from=gphone&h=%s";

    String PS_COMMAND_FW4_EDIT_PHOTO_DESCRIPTION = PS_FW4_BASE + "photo.php?a=setComment&sid=%s&f=%s&comment=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_EDIT_VIDEO_DESCRIPTION = PS_FW4_BASE + "video.php?a=setComment&sid=%s&f=%s&comment=%s&from=gphone&h=%s";

    String PS_COMMAND_FW4_EDIT_PHOTO_TAG = PS_FW4_BASE + "photo.php?a=setKeyword&sid=%s&f=%s&keyword=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_EDIT_VIDEO_TAG = PS_FW4_BASE + "video.php?a=setKeyword&sid=%s&f=%s&keyword=%s&from=gphone&h=%s";

    String PS_COMMAND_FW4_EDIT_PHOTO_COLORLABEL = PS_FW4_BASE + "photo.php?a=setColorLabel&sid=%s&f=%s&color=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_EDIT_VIDEO_COLORLABEL = PS_FW4_BASE + "video.php?a=setColorLabel&sid=%s&f=%s&color=%s&from=gphone&h=%s";

    /**
     * Album lists fetch one page with c=10000 rather than paging at 99.
     */
    String PS_COMMAND_FW4_GET_ALBUM_LIST = PS_FW4_BASE + "list.php?t=albums&sid=%s&p=1&c=10000&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_ALL_ALBUM_LIST = PS_FW4_BASE + "list.php?t=allAlbums&sid=%s&p=1&c=10000&from=gphone&h=%s";
    String PS_COMMAND_FW4_GET_SMART_ALBUM_LIST = PS_FW4_BASE + "list.php?t=smartAlbums&sid=%s&p=1&c=10000&from=gphone&h=%s";

    /**
     * Folder root order: page (int), sid, sort, direction, h.
     */
    String PS_COMMAND_FW4_GET_FOLDER_ROOT = PS_FW4_BASE + "list.php?t=folders&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s";

    String PS_COMMAND_FW4_GET_FOLDER_ITEM_ROOT = PS_FW4_BASE + "list.php?t=folderItems&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s";
    /**
     * The dir value comes before the page: dir, page (int), sid, sort, direction, h.
     */
    String PS_COMMAND_FW4_GET_FOLDER_ITEM = PS_FW4_BASE + "list.php?t=folderItems&dir=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s";
    /**
     * Search order: sid, sort, direction, page (int), title text for mt, h.
     */
    String PS_COMMAND_FW4_SEARCH_ALLALBUM = PS_FW4_BASE + "list.php?t=albums&sid=%s&s=%s&sd=%s&p=%d&c=99&mt=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_SEARCH_ALLPHOTO = PS_FW4_BASE + "list.php?t=photos&sid=%s&s=%s&sd=%s&p=%d&c=99&mt=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_SEARCH_ALLVIDEO = PS_FW4_BASE + "list.php?t=videos&sid=%s&s=%s&sd=%s&p=%d&c=99&mt=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_SEARCH_ALLSMARTALBUM = PS_FW4_BASE + "list.php?t=smartAlbums&sid=%s&s=%s&sd=%s&p=%d&c=99&mt=%s&from=gphone&h=%s";


    /**
     * Order: sid, name, shared, opened, qtsWall, expire, h; the type is fixed to default.
     */
    String PS_COMMAND_FW4_CREATE_ALBUM = PS_FW4_BASE + "album.php?a=createAlbum&sid=%s&type=default&name=%s&shared=%s&opened=%s&qtsWall=%s&expire=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_ADD_SINGLE_PHOTO_TO_ALBUM = PS_FW4_BASE + "photo.php?a=addToAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_ADD_SINGLE_VIDEO_TO_ALBUM = PS_FW4_BASE + "video.php?a=addToAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_ADD_MULTIPLE_PHOTO_TO_ALBUM = PS_FW4_BASE + "photo.php?a=addToAlbum&sid=%s&album=%s&from=gphone&h=%s%s";
    String PS_COMMAND_FW4_ADD_MULTIPLE_VIDEO_TO_ALBUM = PS_FW4_BASE + "video.php?a=addToAlbum&sid=%s&album=%s&from=gphone&h=%s%s";

    String PS_COMMAND_FW4_REMOVE_FILE_FROM_ALBUM = PS_FW4_BASE + "photo.php?a=removeFromAlbum&sid=%s&f=%s&album=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_REMOVE_VIDEO_FROM_ALBUM = PS_FW4_BASE + "video.php?a=removeFromAlbum&sid=%s&f=%s&album=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_DELETE_SINGLE_PHOTO_TO_ALBUM = PS_FW4_BASE + "photo.php?a=removeFromAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_DELETE_SINGLE_VIDEO_TO_ALBUM = PS_FW4_BASE + "video.php?a=removeFromAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_DELETE_MULTIPLE_PHOTO_TO_ALBUM = PS_FW4_BASE + "photo.php?a=removeFromAlbum&sid=%s&album=%s&from=gphone&h=%s%s";
    String PS_COMMAND_FW4_DELETE_MULTIPLE_VIDEO_TO_ALBUM = PS_FW4_BASE + "video.php?a=removeFromAlbum&sid=%s&album=%s&from=gphone&h=%s%s";
    /**
     * Order: sid, name, h, with type fixed to public.
     */
    String PS_COMMAND_FW4_0_CREATE_ALBUM = PS_FW4_BASE + "album.php?a=createAlbum&sid=%s&type=public&name=%s&h=%s&from=gphone";

    String PS_COMMAND_FW4_DELETE_ALBUM = PS_FW4_BASE + "album.php?a=removeAlbum&sid=%s&f=%s&from=gphone&h=%s";


    String PS_COMMAND_FW4_GET_VIDEO_FILE = PS_FW4_BASE + "video.php?a=display&f=%s&sid=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_PHOTO_SHOW = PS_FW4_BASE + "photo.php?a=display&f=%s&sid=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_DOWNLOAD_FILE = PS_FW4_BASE + "photo.php?a=download&sid=%s&f=%s&from=gphone&h=%s";
    String PS_COMMAND_FW4_DOWNLOAD_VIDEO = PS_FW4_BASE + "video.php?a=download&sid=%s&f=%s&from=gphone&h=%s";
    /**
     * Adds vt between f and sid: f, vt, sid, h.
     */
    String PS_COMMAND_FW4_GET_VIDEO_FILE_BY_RESOLUTION = PS_FW4_BASE + "video.php?a=display&f=%s&vt=%s&sid=%s&from=gphone&h=%s";

    /**
     * Built on the utility base; it takes only the album after host and port, with no sid or h.
     */
    String PS_COMMAND_FW4_CREATE_SLIDESHOW_SHARE_LINK=PS_FW4_UTILITY+ "slideshow.php?album=%s";

    /**
     * Written out in full rather than built from PS_FW4_BASE, though it has the same "/photo/api/"
     * prefix. Its slots are host, port, sid.
     */
    String COMMAND_GET_HOSTNAME_AND_EXTERNAL_IP_ADDRESS = "://%s:%s/photo/api/mediatool_api.php?act=get_ip_list&sid=%s&from=gphone";
}
