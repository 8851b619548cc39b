/*
 * Holds app-wide settings in one place: string keys for the preferences store named by
 * PREFERENCES_NAME, fixed option tables, and public static non-final fields that act as shared
 * mutable state for window size, login, sleep, playback and path settings. Nothing here is
 * synchronized, so a write on one thread is not guaranteed to be seen by another.
 */
package com.zendavel.mobile.oceanktv.utils;

public class SystemConfig {
///////////////////////////////CONSTANT
	public static final String PREFERENCES_NAME = "qmusic_preferences";
	public static final String PREFERENCES_SECOND_LAUNCH = "second_launch";
	public static final String PREFERENCES_AUTO_LOGIN = "auto_login";
	public static final String PREFERENCES_SLEEP_MODE = "sleep_mode";
	public static final String PREFERENCES_MUSIC_SHAKER = "music_shaker";
	public static final String PREFERENCES_SLEEP_TIME = "sleep_time";
	public static final String PREFERENCES_HEADSET_CONTROL = "headset_control";
	public static final String PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION = "show_transfer_status_notification";

	public static final String FILEINFO_LIST_PATH = "fileinfo.xml";// local
																	// file
																	// information

	public static final int[] LIMIT_FOLDER_SIZE = new int[] { 500, 1000, 2000,
			5000, Integer.MAX_VALUE };
	/**
	 * Option table for the sleep timer; the SLEEP_TIME default below is its first entry, 10.
	 */
	public static final int[] SET_TIME = new int[] { 10, 20, 30, 40, 50, 60,
			120 };

///////////////////////////////SYSTEM CONFIG
	// DEVICE CONFIG
	public static int WINDOW_WIDTH = 0;
	public static int WINDOW_HEIGHT = 0;
	public static int DOWNLOAD_WRITE_RULE = 0;
	public static boolean AUTO_LOGIN = true;
	public static boolean WIFI_ONLY = true;
	public static boolean SLEEP_MODE = false;
	public static boolean MUSIC_SHAKER = true;
	/**
	 * Kept as a long, so any LIMIT_FOLDER_SIZE entry, including Integer.MAX_VALUE, fits without
	 * overflow.
	 */
	public static long FOLDER_LIMIT_SIZE = 0;
	public static int SLEEP_TIME = 10;
	public static boolean HEADSET_CONTROL = true;
	public static double SCREEN_INCHES = 0;
	/**
	 * Four distinct int codes, 0 to 3, for the video playback choice; a stored choice must be
	 * compared against these values.
	 */
	public static final int VIDEO_PLAYBACK_DJ2_VLC_PALYER = 0;
	public static final int VIDEO_PLAYBACK_NATIVE_PALYER = 1;
	public static final int VIDEO_PLAYBACK_OTHER_PALYER = 2;
	public static final int VIDEO_PLAYBACK_ALWAYS_ASK_ME = 3;

	public static String appUserAgentName = "";

	// PATH
	public static String CACHE_PATH = "";
	public static String DOWNLOAD_FOLDER_PATH = "";
}
