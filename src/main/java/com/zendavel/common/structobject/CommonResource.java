/*
 * Resolves Android Uris and path strings into file paths, file names and folder paths, and holds
 * extension-to-category tables that the static block fills once at class load. The two Uri methods
 * query the ContentResolver, read only the first row and close the cursor when reading ends
 * normally. The two string methods split on the last slash. The maps and public static strings are
 * mutable and shared, so a change by one caller is seen by every other.
 */
package com.zendavel.common.structobject;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.zendavel.common.debug.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CommonResource {
    /**
     * Reads the MediaStore DATA column of the first row. Returns null when the query gives no
     * cursor, no rows or no such column; exceptions from query or getString are not caught here.
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri,
                                                   ContentResolver contentResolver) {
        String filePath = null;
        String[] filePathColumn = { MediaStore.MediaColumns.DATA };

        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0) {
                    filePath = cursor.getString(columnIndex);
                }
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * Picks the name by scheme: content gives the provider's DISPLAY_NAME, file gives the last
     * path segment, any other scheme gives unknown_ plus that segment plus a timestamp. Stays
     * unknown on a null argument, a missing row or name, or a caught exception.
     */
    public static String getFileNameByUri(Uri fileuri, ContentResolver contentResolver){
        String filename="unknown";//default fileName
        Uri filePathUri = fileuri;
        if(fileuri!=null && contentResolver!= null) {
            try {
                if (fileuri.getScheme() != null && fileuri.getScheme().toString().compareTo("content") == 0) {
                    Cursor cursor = contentResolver.query(fileuri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (column_index >= 0 && cursor.getString(column_index) != null) {
                            // This value is overwritten on the next line, so the result is the
                            // DISPLAY_NAME exactly as the provider returns it.
                            filename = String.valueOf(Uri.parse(cursor.getString(column_index)).getLastPathSegment());
                            filename = cursor.getString(column_index);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else if (fileuri.getScheme().compareTo("file") == 0) {
                    filename = filePathUri.getLastPathSegment().toString();
                } else {
                    // Example: segment clip.mp4 gives unknown_clip.mp4_ plus the local time,
                    // formatted yyyy/MM/dd HH:mm:ss and then turned into yyyy-MM-dd HH-mm-ss by
                    // the two replace calls, keeping the space.
                    filename = filename + "_" + filePathUri.getLastPathSegment().toString();
                    Date curDate = new Date(System.currentTimeMillis()); // get current time
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String tempTime = sdf.format(curDate).replace("/", "-");
                    tempTime = tempTime.replace(":", "-");
                    filename = filename + "_" + tempTime;
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
        }
        return filename;
    }
    public static String getFolderPathByFileStting(String fullFilePath){
        String folderPath="";
        if(fullFilePath !=null && fullFilePath.isEmpty()==false){
            folderPath = fullFilePath;
            int pos = fullFilePath.lastIndexOf("/");
            if(pos>0){
                folderPath = fullFilePath.substring(0,pos+1);
            }
            if(folderPath.contains("file:/")){
                folderPath = folderPath.replace("file://","");
            }
        }
        return folderPath;
    }
    /**
     * Returns the text after the last slash, so /sdcard/a/b.txt gives b.txt. With no slash, or one
     * only at index 0 as in /b.txt, the input comes back whole; null throws NullPointerException.
     */
    public static String getFileName(String fullFilePath){
        String folderPath = fullFilePath;
        int pos = fullFilePath.lastIndexOf("/");
        if(pos>0){
            folderPath = fullFilePath.substring(pos+1,fullFilePath.length());
        }
        return folderPath;
    }
    /**
     * Keys are lower-case extensions without the dot, so MP4 or .mp4 finds nothing. No extension
     * is a key in more than one of these four tables.
     */
    public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> DOCUMENT_TYPE_LIST = new HashMap<String, String>();

    /**
     * Used as the map values. Not final, so reassigning one later does not change values already
     * stored in the maps.
     */
    public static String PHOTO_TYPE = "image";
    public static String VIDEO_TYPE = "video";
    public static String AUDIO_TYPE = "audio";
    public static String DOCUMENT_TYPE = "document";

    // VIDEO using into.
    public static final String FILELIST_VIDEOINFO_FLV_720        		        = "flv_720";
    public static final String FILELIST_VIDEOINFO_MP4_240        		        = "mp4_240";
    public static final String FILELIST_VIDEOINFO_MP4_360        		        = "mp4_360";
    public static final String FILELIST_VIDEOINFO_MP4_480        		        = "mp4_480";
    public static final String FILELIST_VIDEOINFO_MP4_720        		        = "mp4_720";
    public static final String FILELIST_VIDEOINFO_MP4_1080                      = "mp4_1080";
    public static final String FILELIST_VIDEOINFO_RTT_SUPPORT                   = "rtt_support";

    static {

        // Runs once at class load, after the fields above are set, since static initializers run
        // in textual order; the entries match FileListDefineValue's tables.
        AUDIO_TYPE_LIST.put("mp3",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("m4a",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("aac",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("wav",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("flac",AUDIO_TYPE);

        PHOTO_TYPE_LIST.put("jpg",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("jpeg", PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("png", PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("gif",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("bmp", PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("webp", PHOTO_TYPE);

        VIDEO_TYPE_LIST.put("3gp",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mp4", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("avi", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpg",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpeg", VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("ts", VIDEO_TYPE);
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
    }

    //webdav setting
    public static String WEBDAV_PORT    = "80";
}
