/*
 * Holds constants shared by file-list code: string keys and names, integer codes for sorting, size
 * checks, list rows and statuses, video variant keys, and extension tables. The static block fills
 * the audio, photo, video, document and archive tables once at class load. The table references
 * are final but their contents are not, so an entry added by any caller is seen by every other.
 */
package com.zendavel.common.structobject;

import java.util.HashMap;

public class FileListDefineValue {
    /**
     * As static final strings set from literals these are compile-time constants, which the Java
     * compiler copies into each class using them, so a changed value reaches those classes only
     * after they are recompiled.
     */
    public final static String FILELIST_PREFERENCES_NAME                        = "filelist_manager_preferences";
	public final static String FILELIST_PREFERENCES_FILE_LIST_SORTING_TYPE   = "file_list_sorting_type";
	public final static String FILELIST_PREFERENCES_DOWNLOAD_FOLDER_PATH		= "download_folder_path";
	public final static String FILELIST_PREFERENCES_FOLDER_SIZE                 = "folder_size";
    public final static String FILELIST_PREFERENCES_FILE_LIST_SORTING_DIRECTION = "file_list_sorting_direction";
    public final static String FILELIST_PREFERENCES_SHOW_HIDDEN_FILES           = "show_hidden_files";
    public final static String FILELIST_PREFERENCES_IS_LIST_VIEW_TYPE           = "is_list_view";
    
    
    /**
     * Sort type codes 0 to 3 and direction codes 0 and 1 share values, so a stored int means a
     * type or a direction only by the key it was saved under.
     */
    public final static int FILELIST_SORTING_TYPE_FILE_NAME                 = 0;
    public final static int FILELIST_SORTING_TYPE_DATE_MODIFIED             = 1;
    public final static int FILELIST_SORTING_TYPE_FILE_SIZE                 = 2;
    public final static int FILELIST_SORTING_TYPE_FILE_TYPE                 = 3;
    
    public final static int FILELIST_SORTING_DIRECTION_A2Z                  = 0;
    public final static int FILELIST_SORTING_DIRECTION_Z2A                  = 1;
    
    /**
     * Codes 0 to 2, unique only among themselves; NO_SPACE_LEFT_ON_DEVICE below continues the run
     * at 3, which is also the value of DONE_FAILED.
     */
    public final static int CONFIG_SIZE_GREATER_THAN_DOWNLOAD_FOLDER_USED_SIZE = 0;
    public final static int CONFIG_SIZE_LESS_THAN_DOWNLOAD_FOLDER_USED_SIZE  = 1;
    public final static int STORAGE_SIZE_LESS_THAN_CONFIG_SIZE               = 2;
    
    public final static String DEFAULT_DOWNLOAD_FOLDER_NAME    	            = "localfolder";
    public final static String FOLDER_TYPE                                       = "Folder";
    public final static String QSYNC_FOLDER_TYPE                                 = "QSyncFolder";
    
    /**
     * Used as the table values; the four names shared with CommonResource hold the same text, so a
     * category from either class compares equal with equals. ARCHIVE_TYPE exists only here.
     */
    public final static String PHOTO_TYPE                                       = "image";
    public final static String VIDEO_TYPE                                       = "video";
    public final static String AUDIO_TYPE                                       = "audio";
    public final static String DOCUMENT_TYPE                                    = "document";
    public final static String ARCHIVE_TYPE                                     = "archive";
    
    // VIDEO using into.
    public final static String FILELIST_VIDEOINFO_FLV_720        		        = "flv_720";
    /**
     * The same seven names and values as the video variant keys in CommonResource.
     */
    public final static String FILELIST_VIDEOINFO_MP4_240        		        = "mp4_240";
    public final static String FILELIST_VIDEOINFO_MP4_360        		        = "mp4_360";
    public final static String FILELIST_VIDEOINFO_MP4_480        		        = "mp4_480";
    public final static String FILELIST_VIDEOINFO_MP4_720        		        = "mp4_720";
    public final static String FILELIST_VIDEOINFO_MP4_1080                      = "mp4_1080";
    public final static String FILELIST_VIDEOINFO_RTT_SUPPORT                   = "rtt_support";
    
    /**
     * Row kind codes 0 to 2 reuse the low status values, so an int means a row kind or a status
     * only by the field it is read from.
     */
    public final static int LIST_TYPE_TASK                                      = 0;
    public final static int LIST_TYPE_INCOMPLETE_HEADER                         = 1;
    public final static int LIST_TYPE_COMPLETED_HEADER                          = 2;
    
    /**
     * Keys are lower-case extensions without the dot; a lookup with MP4 or .mp4 returns null.
     * These plain HashMaps are not synchronized, so entries added while other threads read fall
     * outside what HashMap supports.
     */
    public static final HashMap<String, String> AUDIO_TYPE_LIST = new 	HashMap<String, String>();
    public static final HashMap<String, String> PHOTO_TYPE_LIST = new 	HashMap<String, String>();
    public static final HashMap<String, String> VIDEO_TYPE_LIST = new	HashMap<String, String>();
    public static final HashMap<String, String> DOCUMENT_TYPE_LIST = new HashMap<String, String>();
    public static final HashMap<String, String> ARCHIVE_TYPE_LIST = new HashMap<String, String>();
    public static final HashMap<String, String> SUBTITLE_TYPE_LIST = new HashMap<String, String>();

    public final static int NO_SPACE_LEFT_ON_DEVICE                             = 3;
    
    //status
    public final static int WAITING                                             = 0;
    /**
     * Codes run 0 to 11 with no gaps or repeats, but the numbers do not group the names: the DONE_
     * codes are 2, 3, 7, 8 and 9, so a test for them needs each value rather than a range.
     */
    public final static int UPLOADING                                           = 1;
    public final static int DONE_SUCCESS                                        = 2;
    public final static int DONE_FAILED                                         = 3;
    public final static int DOWNLOADING                                         = 4;
    public final static int STOPPED                                             = 5;
    public final static int SKIPPED                                             = 6;
    public final static int DONE_FAILED_WIFI_ONLY                               = 7;
    public final static int DONE_FAILED_PERMISSION_DENIED                       = 8;
    public final static int DONE_FAILED_AUTHENTICATION_FAILURE                  = 9;
    public final static int PROCESSING                                          = 10;
    public final static int DELETED                                             = 11;
    

    //initial value
    static {
    	// Runs once at class load, after the maps above exist. The audio, photo, video and
    	// document entries match CommonResource's tables, so the two stay the same only if both
    	// are edited.
    	AUDIO_TYPE_LIST.put("mp3",AUDIO_TYPE);
    	AUDIO_TYPE_LIST.put("m4a",AUDIO_TYPE);
    	AUDIO_TYPE_LIST.put("aac",AUDIO_TYPE);
    	AUDIO_TYPE_LIST.put("wav",AUDIO_TYPE);
    	AUDIO_TYPE_LIST.put("flac",AUDIO_TYPE);
    	
    	PHOTO_TYPE_LIST.put("jpg",PHOTO_TYPE);
    	PHOTO_TYPE_LIST.put("jpeg",PHOTO_TYPE);
    	PHOTO_TYPE_LIST.put("png",PHOTO_TYPE);
    	PHOTO_TYPE_LIST.put("gif",PHOTO_TYPE);
    	PHOTO_TYPE_LIST.put("bmp",PHOTO_TYPE);
    	PHOTO_TYPE_LIST.put("webp",PHOTO_TYPE);
    	
    	VIDEO_TYPE_LIST.put("3gp",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("mp4",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("avi",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("mpg",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("mpeg",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("ts",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("m2ts",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("wmv",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("divx",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("mov",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("mkv",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("flv",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("rm",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("rmvb",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("vob",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("m4v",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("asf",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("trp",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("m1v",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("m2t",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("mts",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("mod",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("tod",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("m2v",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("tp",VIDEO_TYPE);
    	VIDEO_TYPE_LIST.put("rmp4",VIDEO_TYPE);
    	
    	DOCUMENT_TYPE_LIST.put("txt",DOCUMENT_TYPE);
    	DOCUMENT_TYPE_LIST.put("doc",DOCUMENT_TYPE);
    	DOCUMENT_TYPE_LIST.put("docx",DOCUMENT_TYPE);
    	DOCUMENT_TYPE_LIST.put("xls",DOCUMENT_TYPE);
    	DOCUMENT_TYPE_LIST.put("xlsx",DOCUMENT_TYPE);
    	DOCUMENT_TYPE_LIST.put("pdf",DOCUMENT_TYPE);
    	DOCUMENT_TYPE_LIST.put("htm",DOCUMENT_TYPE);
    	DOCUMENT_TYPE_LIST.put("html",DOCUMENT_TYPE);
		DOCUMENT_TYPE_LIST.put("ppt",DOCUMENT_TYPE);
		DOCUMENT_TYPE_LIST.put("pptx",DOCUMENT_TYPE);

		// No key contains a dot, so tar.gz finds nothing while tar and gz each match; gzip and
		// bzip2 sit beside their short forms gz and bz2.
		ARCHIVE_TYPE_LIST.put("7z", ARCHIVE_TYPE);
		ARCHIVE_TYPE_LIST.put("gzip", ARCHIVE_TYPE);
		ARCHIVE_TYPE_LIST.put("gz", ARCHIVE_TYPE);
		ARCHIVE_TYPE_LIST.put("zip", ARCHIVE_TYPE);
		ARCHIVE_TYPE_LIST.put("bzip2", ARCHIVE_TYPE);
		ARCHIVE_TYPE_LIST.put("bz2", ARCHIVE_TYPE);
		ARCHIVE_TYPE_LIST.put("tar", ARCHIVE_TYPE);
		ARCHIVE_TYPE_LIST.put("rar", ARCHIVE_TYPE);
		ARCHIVE_TYPE_LIST.put("tgz", ARCHIVE_TYPE);
    }
    
}
