/*
 * Holds minimum version strings as public constants, mostly three dotted numeric parts, with no
 * logic of its own. Their shape matches what the extraction and comparison methods in
 * QCL_FirmwareParserUtil accept. Those methods compare versions part by part as numbers, so
 * "4.1.2" ranks above "4.1.0" and "4.0.0". Several features share the same threshold, such as the
 * group at "4.2.0".
 */
package com.zendavel.common.util;

public class QCL_FirmwareLimit {

	public static final String FILE_STATION_SEARCH_FW_LIMIT 			= "4.0.0";
	public static final String LOGIN_QMANAGER_FW_LIMIT					= "3.6.1";
	public static final String LOGIN_QFILE_FW_LIMIT						= "3.6.1";
	public static final String LOGIN_QFILE_ES_FW_LIMIT					= "1.1.2";
	public static final String LOGIN_QFILE_PREMISSION					= "3.8.0";
	public static final String LOGIN_QVIDEO_FW_LIMIT                    ="4.1.0";
	public static final String LOGIN_QMUSIC_FW_LIMIT                    = "3.8.1";
	/**
	 * This value has only two parts. extractNumericToThreeVersion pads it to "6.0.0", while
	 * extractNumericNASFirmwareVersion yields "6.0.", which compares the same because the trailing
	 * empty part is dropped by split.
	 */
	public static final String LOGIN_QMUSIC_APPVERSION_MAX_LIMIT       = "6.0";
	public static final String LOGIN_QPHOTO_FW_LIMIT					= "4.0.0";
	public static final String QPHOTO_VERSION_CONTROL 					= "4.0.0";
	/**
	 * Compared with QPHOTO_VERSION_CONTROL, the parts match at 4 and then 1 > 0 decides the order.
	 */
	public static final String QPHOTO_VERSION_CONTROL_FW4_1 			= "4.1.0";
	public static final String QPHOTO_VIEDO_REALTIME_TRANSCODING_SEEK_AND_SUBTITLE_SUPPORT_VERSION 			= "4.2.0";
	public static final String QPHOTO_DMC_SUPPORT 						= "4.2.0";
	public static final String LOGIN_QSYNC_FW_LIMIT						= "4.0.0";
	public static final String VIDEO_TRANSCODE_MULTI_RESOLUTION_FW_LIMIT= "4.0.2";

	public static final String VIDEO_TRANSCODE_NORMAL_USER_SHARE_LINK_FW_LIMIT= "4.1.0";
	public static final String SHARE_LINK_MULTIPLE_FILE_SUPPORT_FW_LIMIT= "4.1.0";

	public static final String VIDEO_TRANSCODE_MORE_MULTI_RESOLUTION_FW_LIMIT= "4.1.0";
	public static final String VIDEO_REALTIME_TRANSCODE_MULTI_RESOLUTION_FW_LIMIT= "4.1.1";
	public static final String VIDEO_REALTIME_TRANSCODE_SUPPORT_SEEK_FW_LIMIT= "4.1.2";
	public final static String FILE_STATION_VIDEO_STREAMING_LIMIT 		= "3.8.0";
	public final static String FILE_STATION_SORT_NATURAL_SUPPORT_FW_LIMIT 		= "4.1.0";
	public static final String LOGIN_TUTK_FW_LIMIT = "4.0.0";
	public static final String LOGIN_STATION_USE_SYSTEM_PORT_FW_LIMIT= "4.0.0";
	public static final String LOGIN_QPHOTOLITE_FW_LIMIT				= "3.8.0";
	public final static String QVIDEO_RECENTLY_CHECK_FW_LIMIT_FW4_2 		= "4.2.0";

	public static final String QMUSIC_BLUETOOTH_SUPPORT_LIMIT = "4.2.0";
	public static final String QMUSIC_AIRPLAY_DLNA_SUPPORT_LIMIT = "4.2.0";
	public static final String QMUSIC_SORTING_SUPPORT_LIMIT = "4.0.0";
	public static final String QMUSIC_RATING_SUPPORT_LIMIT = "4.0.0";
	public static final String QMUSIC_FREQUENTLY_PLAY_SUPPORT_LIMIT = "4.0.0";
	public static final String QMUSIC_REALTIME_TRANSCODE_SUPPORT_MP3_LIMIT = "4.1.2";
	public static final String QMUSIC_REALTIME_TRANSCODE_SUPPORT_WAV_LIMIT = "4.1.2";
	/**
	 * This threshold is lower than the MP3 and WAV ones, so a firmware of 3.8.0 meets it but not
	 * them.
	 */
	public static final String QMUSIC_REALTIME_TRANSCODE_SUPPORT_FLV_LIMIT = "3.8.0";
	public static final String QMUSIC_FILE_OPERATION_DELETE_FILE_SUPPORT_LIMIT = "4.0.0";
	public static final String QMUSIC_FILE_OPERATION_RECOVERY_FILE_SUPPORT_LIMIT = "4.0.0";
	public static final String QMUSIC_FILE_OPERATION_CLEAR_TRASH_CAN_SUPPORT_LIMIT = "4.0.0";
	public static final String QMUSIC_FILE_OPERATION_MOVE_TO_PRIVATE_COLLECTION_SUPPORT_LIMIT = "4.0.0";
	public static final String QMUSIC_FILE_OPERATION_MOVE_TO_PUBLIC_AREA_SUPPORT_LIMIT = "4.0.0";
	public static final String QMUSIC_PUBLIC_PLAYLIST_MANAGER_CONTROL_LIMIT = "4.1.0";

	public static final String SYSTEM_MULTI_ZONE_VERSION_LIMIT = "4.2.0";

}
