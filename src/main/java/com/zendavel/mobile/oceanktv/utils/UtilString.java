/*
 * Builds the relative local, sync and temp folder paths. Each path starts and ends with "/", so
 * callers can prepend a root and append a file name.
 */
package com.zendavel.mobile.oceanktv.utils;

import android.content.Context;

import com.zendavel.mobile.oceanktv.R;

/*
 * Construct file path with app name.
 */
public class UtilString {

    //default value
    private static final String LOCAL_FOLDER_PATH = "/OceanKTV/localfolder/";
    private static final String SYNC_FOLDER_PATH = "/OceanKTV/syncfolder/";
    public static final String TEMP_FOLDER_PATH = "/OceanKTV/tmp/";

    public static String getLocalFolderPath(Context context) {
        String folder = LOCAL_FOLDER_PATH;
        // With a context, the folder follows the app_name string resource. A null context falls
        // back to the fixed default constant.
        if (context != null)
            folder = "/" + context.getString(R.string.app_name) + "/localfolder/";
        return folder;
    }

    public static String getSyncFolderPath(Context context) {
        String folder = SYNC_FOLDER_PATH;
        if (context != null)
            folder = "/" + context.getString(R.string.app_name) + "/syncfolder/";
        return folder;
    }

    public static String getTempFolderPath(Context context) {
        String folder = TEMP_FOLDER_PATH;
        if (context != null)
            folder = "/" + context.getString(R.string.app_name) + "/tmp/";
        return folder;
    }
}
