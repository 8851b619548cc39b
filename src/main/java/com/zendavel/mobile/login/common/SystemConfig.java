package com.zendavel.mobile.login.common;

/**
 * Settings the splash screen loads from the saved preferences for the login module.
 */
public class SystemConfig {
    /**
     * These are the defaults until the splash screen has loaded the saved preferences.
     */
    public static boolean AUTO_LOGIN = false;
    public static int ENABLE_DEBUG_TOAST = 0;
    public static boolean ENABLE_HARDWARE_ACCELERATED = false;
    public static boolean IS_EXTERNAL_STORAGE_WRITEABLE = false;
    public static String VIDEO_PLAYBACK_RESOLUTION_VALUE = "";
    public static String appUserAgentName = "";

    /** The stored resolution choice as the text sent with playback requests; 0 (original) gives "". */
    public static String getVideoPlaybackResolutionString(int resolution) {
        // Negative values also give ""; e.g. 720 gives "720".
        return resolution > 0 ? String.valueOf(resolution) : "";
    }
}
