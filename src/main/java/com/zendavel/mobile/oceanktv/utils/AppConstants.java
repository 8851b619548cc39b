/*
 * Gathers the shared string keys and values the app passes around: preference keys, the external
 * folder name, a device block list, login type values, names of activities, and query-string
 * parameter names grouped in the nested QueryString class. Fields declared directly in the
 * interface are implicitly public, static and final.
 */
package com.zendavel.mobile.oceanktv.utils;

public interface AppConstants {


    String IS_REGION_SET    =   "is_region_set";
    /**
     * Has the same value as IS_SKIP_HOME, so both constants read and write the same preference
     * entry.
     */
    String IS_DO_NOT_SHOW    =   "is_skip_home";
    String IS_FIRST_USE_2_1    =   "is_first_use";
    String IS_AUTO_LOGIN    =   "is_auto_login";
    String IS_SKIP_HOME     = "is_skip_home";
    String ALREADY_STORE_NAS    =   "already_store_nas";

    String EXTERNAL_DIR = "/OceanKTV";
    /**
     * Each entry is compared case-insensitively by CommonUtils.isDeviceSupported with the
     * "Manufacturer model" string built by CommonUtils.getDeviceName, so entries must follow that
     * form.
     */
    String[] NOT_SUPPORTED_DEVICES = {"Xiaomi MI 3W"};

    String STATION_NAME = "OceanKTVConsole";

    String PREFERENCES_VERSION_CODE = "version_code";


    public static final String PREFERENCES_IS_LOGIN = "isLogin";

    String IS_CRASH_SHARED = "is_crash_shared";

    //Youtube
    public static final String  SOURCE_YOUTUBE   =   "Yt";

    String LOGIN_TYPE = "login_type";
    //Login Type
    String LOGIN_TYPE_NAS = "nas";
    String LOGIN_TYPE_SCAN = "scan";


    /**
     * Unlike the interface constants, these are static but not final, so any caller can reassign
     * them for everyone.
     */
    class QueryString {
        public static String ACTION     = "action";
        public static String SUBFUNC    = "subfunc";
        public static String SID = "sid";
        public static String APPLY = "apply";
        public static String QNAME = "qname";
        public static String IS_ZIP = "isZip";
        public static String NAS_VOL_ID = "vol_id";
        public static String GET_STATUS = "getstatus";
        public static String ITEM_NAME = "item_name";
        public static String STORE = "store";
        public static String LOCAL_VOL_INFO = "localVolumeInfo";

        public static String FUNC = "func";
        public static String FUNC_EXTRA_GET = "extra_get";
        public static String VOL_INFO = "Volume_Info";
        public static String VOL_INFO_VALUE = "1";
        public static String QPKG_LIST = "qpkg_list";
        public static String QPKG_LIST_VALUE = "2";
        public static String VOL_ID = "volumeID";
        public static String VOL_ID_VALUE = "volumeID";

        public static String CREATE_FOLDER = "createdir";
        public static String DESTITION_FOLDER_NAME = "dest_folder";
        public static String DESTINATION_FOLDER_PATH = "dest_path";

    }

    //Activities
    String SPLASH_ACTIVITY = "splash_activity";
    String LAST_ACTIVITY = "last_activity";
    String LANDING_ACTIVITY = "landing_activity";
    String ABOUT_ACTIVITY = "about_activity";
    String SCAN_ACTIVITY = "scan_activity";


    String TITLE = "title";

}
