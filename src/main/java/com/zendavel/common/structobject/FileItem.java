/*
 * Holds everything the app tracks about one file, local or remote: names, paths, media tags, video
 * transcoding flags, transfer state, a thumbnail and remote-share settings, all in one Parcelable
 * object. Items come from the public constructors, from a copy constructor, or from two static
 * factories that turn a local path or File into an item whose type is looked up in CommonResource
 * tables. Every constructor that takes a path derives webDavPath from it through
 * converFileManagerPathToWebDavPath. Passing an item through a Parcel depends on writeToParcel and
 * the Parcel constructor handling the fields in the same order, with the video-support map
 * flattened to a string in between.
 */
package com.zendavel.common.structobject;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.zendavel.common.debug.DebugLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Most fields are plain strings with no checks, so callers decide the format of times, sizes and
 * paths; equality is by identity only (see equals).
 */
public class FileItem implements Parcelable {
    /**
     * Transfer status codes. mTransferStatus starts at 0, which is WAITING.
     */
    public static final int WAITING					= 0;
    public static final int UPLOADING 				= 1;
    public static final int DONE_SUCCESS			= 2;
	public static final int DONE_FAILED 			= 3;
	public static final int DOWNLOADING			= 4;
	public static final int STOPPED					= 5;
	public static final int SKIPPED					= 6;
	public static final int DONE_FAILED_WIFI_ONLY	= 7;
	public static final int DONE_FAILED_PERMISSION_DENIED	= 8;
    public static final int DONE_FAILED_AUTHENTICATION_FAILURE	= 9;
    public static final int DONE_FAILED_SSLCERTIFICATE_FAILURE	= 10;
    public static final int DONE_FAILED_TWOSTEP_VERIFY_FAILURE	= 11;

	/**
	 * Row kinds held in listType. The default 0 is LIST_TYPE_TASK, and the copy constructor always
	 * resets listType to it.
	 */
	public static final int LIST_TYPE_TASK              = 0;
	public static final int LIST_TYPE_INCOMPLETE_HEADER = 1;
	public static final int LIST_TYPE_COMPLETED_HEADER  = 2;

	private String name 					= null;
	private String extention 				= null;
	private String image 					= null;
	private String path 					= null;
	private String webDavPath 				= null;
	private String httpPath 				= null;
	private String time 					= null;
    private String insertTime               = null;
    private String completeTime             = null;
	private boolean hasSubFolder 			= false;
    private String type 					= null;
    private String searchPath               = null;
    private String destName                 = null;
    private String album 					= null;
    private String artist 					= null;
    private String title 					= null;
    private String trackNumber 				= null;
    private String did                      = null;
    private String audioPlaytime            = null;
    /**
     * Starts as the text "0" rather than null, so an item built without a size reports zero until
     * setSize is called.
     */
    private String size 					= "0";
    private String convertStatus 			= null;
    private boolean convertFileExist 		= false;
    private boolean videoSupport            = false;
    private String length 					= null;
    private boolean isAlbumReady 			= false;
    private boolean isReady 				= false;
    private boolean isLocalFile 			= false;
    private int height 						= 0;
    private int width 						= 0;
    private String description 				= null;
    private String originalPath 			= null;
    private String mTargetPath              = null;
    /**
     * Public, with no getter or setter, so other code reads and writes it directly; it is parceled
     * and copied like the other fields.
     */
    public int mTransferStatus = 0;
    private String mDownloadDestPath        = "";
    /**
     * Keyed by names such as rtt_support and mp4_720, which the getVideo... methods read. It may
     * be null here, but after a parcel round trip it is an empty map instead, because
     * ConverStringToHashMap never returns null.
     */
    private HashMap<String, String> videoSupportInfo = null;
    private int listType = 0;
    private String airplayPath              = null;
    private String duration                 = "";
    private String bitrate                  = "";
    private String videoCodec               = "";
    private String audioCodec               = "";
    private String rotate                   = "";
    private String folderPath               = "";
    /**
     * Carried through the parcel with writeParcelable, but the copy constructor does not copy it.
     */
    private Bitmap thumbnail                = null;
    private boolean downloadThumbFail       = false;
    /**
     * Raised only by addThumbRetryCount; nothing in this class lowers it, and it survives both
     * parceling and copying.
     */
    private int thumbRetryCount             = 0;
    private String playlistID               = "";
    private String multizoomuuid            = "";
    private String upnpID                   = "";
    private String orderNum                 = "";
    private String iconType                 = "";
    private boolean isThumbnail             = false;
    private String modifiedTime             = null;
    private String realPath                 = "";
    private String remoteOwnerName          = "";
    private String remoteUuid               = "";
    private String remoteProtocol           = "";
    private String remoteAccount            = "";
    private String remoteEmail              = "";
    private String remoteDisplay            = "";
    private String remoteCreationTime       = "";
    private String remoteLastUmount         = "";
    private String remoteUri                = "";
    private String remoteFolder             = "";
    private String remoteUser               = "";
    private String remoteCodepage           = "";
    private int    remoteOwnerUid           = 0;
    private int    remoteSecured            = 0;
    /**
     * remoteQnas and remoteConnectStatus start at 1, while the other remote int fields start at 0.
     */
    private int    remoteQnas               = 1;
    private int    remoteType               = 0;
    private int    remoteAnonymous          = 0;
    private int    remoteThumbnail          = 0;
    private int    remoteConnectStatus      = 1;

	public FileItem() {
		super();
	}

	/**
	 * Rebuilds an item from a parcel filled by writeToParcel. The reads must follow the write
	 * sequence exactly: the Parcel carries no field tags, so one read out of place shifts every
	 * later field. Booleans come back from ints, and only 1 reads as true.
	 */
	public FileItem(Parcel in) {
        name 		= in.readString();
        extention 	= in.readString();
        image 		= in.readString();
        path 		= in.readString();
        webDavPath  = in.readString();
        httpPath    = in.readString();
        time 		= in.readString();
        insertTime  = in.readString();
        completeTime= in.readString();
        hasSubFolder = in.readInt() == 1 ? true:false;
        type 		= in.readString();
        searchPath  = in.readString();
        destName    = in.readString();
        album 		= in.readString();
        artist 		= in.readString();
        title 		= in.readString();
        trackNumber = in.readString();
        did         = in.readString();
        audioPlaytime = in.readString();
        size 		= in.readString();
        convertStatus = in.readString();
        convertFileExist = in.readInt() == 1 ? true:false;
        videoSupport 	 = in.readInt() == 1 ? true:false;
        length 		= in.readString();
        isAlbumReady = in.readInt() == 1 ? true:false;
        isReady 	= in.readInt() == 1 ? true:false;
        isLocalFile = in.readInt() == 1 ? true:false;
        height 		= in.readInt();
        width 		= in.readInt();
        description = in.readString();
        originalPath = in.readString();
        mTargetPath = in.readString();
        mTransferStatus = in.readInt();
        mDownloadDestPath= in.readString();
        // The map arrives as a string. An empty string, which is what a null map was written as,
        // comes back as an empty map, not null.
        videoSupportInfo = ConverStringToHashMap(in.readString());
        listType           = in.readInt();
        airplayPath = in.readString();
        duration    = in.readString();
        bitrate     = in.readString();
        videoCodec  = in.readString();
        audioCodec  = in.readString();
        rotate      = in.readString();
        folderPath  = in.readString();
        // Bitmap's class loader is given so the nested Parcelable can be recreated; a thumbnail
        // written as null reads back as null.
        thumbnail   = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
        downloadThumbFail = in.readInt() == 1 ? true:false;
        thumbRetryCount  = in.readInt();
        playlistID  = in.readString();
        multizoomuuid = in.readString();
        upnpID       = in.readString();
        orderNum     = in.readString();
        iconType     = in.readString();
        isThumbnail  = in.readInt() == 1 ? true : false;
        modifiedTime = in.readString();
        realPath     = in.readString();
        remoteOwnerName = in.readString();
        remoteUuid      = in.readString();
        remoteProtocol  = in.readString();
        remoteAccount   = in.readString();
        remoteEmail     = in.readString();
        remoteDisplay   = in.readString();
        remoteCreationTime = in.readString();
        remoteLastUmount   = in.readString();
        remoteUri          = in.readString();
        remoteFolder       = in.readString();
        remoteUser              = in.readString();
        remoteCodepage          = in.readString();
        remoteOwnerUid = in.readInt();
        remoteSecured = in.readInt();
        remoteQnas = in.readInt();
        remoteType = in.readInt();
        remoteAnonymous = in.readInt();
        remoteThumbnail = in.readInt();
        remoteConnectStatus = in.readInt();

	}

    /**
     * Copies every field from another item except two: listType is reset to 0 and thumbnail is
     * left null. Strings are shared because they are immutable. The video-support map is copied
     * into a new HashMap, so later edits to either item's map do not reach the other; a null map
     * stays null.
     */
    public FileItem(FileItem fstInfo) {
        name 		= fstInfo.name;
        extention 	= fstInfo.extention;
        image 		= fstInfo.image;
        path 		= fstInfo.path;
        webDavPath  = fstInfo.webDavPath;
        httpPath    = fstInfo.httpPath;
        time 		= fstInfo.time;
        insertTime  = fstInfo.insertTime;
        completeTime= fstInfo.completeTime;
        hasSubFolder = fstInfo.hasSubFolder;
        type 		= fstInfo.type;
        searchPath  = fstInfo.searchPath;
        destName    = fstInfo.destName;
        album 		= fstInfo.album;
        artist 		= fstInfo.artist;
        title 		= fstInfo.title;
        trackNumber = fstInfo.trackNumber;
        did         = fstInfo.did;
        audioPlaytime = fstInfo.audioPlaytime;
        size 		= fstInfo.size;
        convertStatus = fstInfo.convertStatus;
        convertFileExist = fstInfo.convertFileExist;
        videoSupport 	 = fstInfo.videoSupport;
        length 		= fstInfo.length;
        isAlbumReady = fstInfo.isAlbumReady;
        isReady 	= fstInfo.isReady;
        isLocalFile = fstInfo.isLocalFile;
        height 		= fstInfo.height;
        width 		= fstInfo.width;
        description = fstInfo.description;
        originalPath = fstInfo.originalPath;
        mTargetPath = fstInfo.mTargetPath;
        mTransferStatus = fstInfo.mTransferStatus;
        mDownloadDestPath= fstInfo.mDownloadDestPath;
        if(fstInfo.videoSupportInfo != null) {
            this.videoSupportInfo = new HashMap<String, String>();
            this.videoSupportInfo.putAll(fstInfo.videoSupportInfo);
        }
        // Reset rather than copied, so a copy of a header row becomes a LIST_TYPE_TASK row.
        listType           = 0;
        airplayPath = fstInfo.airplayPath;
        duration    = fstInfo.duration;
        bitrate     = fstInfo.bitrate;
        videoCodec  = fstInfo.videoCodec;
        audioCodec  = fstInfo.audioCodec;
        rotate      = fstInfo.rotate;
        folderPath  = fstInfo.folderPath;
        downloadThumbFail = fstInfo.downloadThumbFail;
        thumbRetryCount  = fstInfo.thumbRetryCount;
        playlistID  = fstInfo.playlistID;
        multizoomuuid = fstInfo.multizoomuuid;
        upnpID       = fstInfo.upnpID;
        orderNum     = fstInfo.orderNum;
        iconType     = fstInfo.iconType;
        isThumbnail  = fstInfo.isThumbnail;
        modifiedTime = fstInfo.modifiedTime;
        realPath     = fstInfo.realPath;
        remoteOwnerName = fstInfo.remoteOwnerName;
        remoteUuid      = fstInfo.remoteUuid;
        remoteProtocol  = fstInfo.remoteProtocol;
        remoteAccount   = fstInfo.remoteAccount;
        remoteEmail     = fstInfo.remoteEmail;
        remoteDisplay   = fstInfo.remoteDisplay;
        remoteCreationTime = fstInfo.remoteCreationTime;
        remoteLastUmount   = fstInfo.remoteLastUmount;
        remoteUri          = fstInfo.remoteUri;
        remoteFolder       = fstInfo.remoteFolder;
        remoteUser              = fstInfo.remoteUser;
        remoteCodepage          = fstInfo.remoteCodepage;
        remoteOwnerUid = fstInfo.remoteOwnerUid;
        remoteSecured = fstInfo.remoteSecured;
        remoteQnas = fstInfo.remoteQnas;
        remoteType = fstInfo.remoteType;
        remoteAnonymous = fstInfo.remoteAnonymous;
        remoteThumbnail = fstInfo.remoteThumbnail;
        remoteConnectStatus = fstInfo.remoteConnectStatus;

    }

    /**
     * Both static factories use this constructor for local files. It marks the item local and
     * fills webDavPath from path; for a plain filesystem path with no colon, that value comes out
     * as "".
     */
    public FileItem(String name, String extention, String type, String path,
                    String originalPath) {
        super();
        this.name = name;
        this.extention = extention;
        this.type = type;
        this.path = path;
        this.originalPath = originalPath;
        isLocalFile = true;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    /**
     * Audio-track form. did and audioPlaytime go through their setters and the rest are assigned
     * directly; extention and type stay null.
     */
    public FileItem(String did, String name, String path, String originalPath, String time, String audioPlaytime
            , String album, String artist, String title, String trackNumber) {
        super();
        this.setDid(did);
        this.name = name;
        this.path = path;
        this.time = time;
        this.setAudioPlaytime(audioPlaytime);
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    /**
     * Like the twelve-argument constructor but also records searchPath; size keeps its default
     * "0".
     */
    public FileItem(String searchPath, String name, String extention,
                    String image, String path, String originalPath,
                    String time, boolean hasSubFolder, String type,
                    String album, String artist, String title, String trackNumber) {
        super();
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        this.searchPath = searchPath;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    /**
     * Same as the constructor above, plus an explicit size string.
     */
    public FileItem(String searchPath, String name, String extention,
                    String image, String path, String originalPath,
                    String time, boolean hasSubFolder, String type,
                    String album, String artist, String title, String trackNumber,
                    String size) {
        super();
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        this.size = size;
        this.searchPath = searchPath;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    /**
     * searchPath and size are not given here, so they stay at null and "0".
     */
    public FileItem(String name, String extention, String image,
                    String path, String originalPath, String time,
                    boolean hasSubFolder, String type, String album,
                    String artist, String title, String trackNumber) {
        super();
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    /**
     * Keeps the caller's videoSupportInfo map by reference, so later changes the caller makes to
     * it show up in this item; only the copy constructor duplicates the map.
     */
    public FileItem(String name, String extention, String image,
                    String path, String originalPath, String time,
                    boolean hasSubFolder, String type, String album,
                    String artist, String title, String trackNumber,
                    String size , HashMap<String, String> videoSupportInfo) {
        super();
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
        this.size = size;
        webDavPath = converFileManagerPathToWebDavPath(path);
        this.videoSupportInfo = videoSupportInfo;
    }

    /**
     * Smallest form. Media tags, originalPath and searchPath stay null.
     */
    public FileItem(String name, String extention, String image,
                    String path, String time, boolean hasSubFolder,
                    String type) {
        super();
        this.name = name;
        this.extention = extention;
        this.image = image;
        this.path = path;
        this.time = time;
        this.hasSubFolder = hasSubFolder;
        this.type = type;
        webDavPath = converFileManagerPathToWebDavPath(path);
    }

    /**
     * Returning 0 declares no special content flags, such as CONTENTS_FILE_DESCRIPTOR, for this
     * item.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. A new field has to go in
     * at the same position in both methods and in the copy constructor. Booleans become 1/0 ints,
     * and the map is flattened by ConverHashMapToString.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(extention);
        out.writeString(image);
        out.writeString(path);
        out.writeString(webDavPath);
        out.writeString(httpPath);
        out.writeString(time);
        out.writeString(insertTime);
        out.writeString(completeTime);
        out.writeInt(hasSubFolder ? 1 : 0);
        out.writeString(type);
        out.writeString(searchPath);
        out.writeString(destName);
        out.writeString(album);
        out.writeString(artist);
        out.writeString(title);
        out.writeString(trackNumber);
        out.writeString(did);
        out.writeString(audioPlaytime);
        out.writeString(size);
        out.writeString(convertStatus);
        out.writeInt(convertFileExist ? 1 : 0);
        out.writeInt(videoSupport ? 1 : 0);
        out.writeString(length);
        out.writeInt(isAlbumReady ? 1 : 0);
        out.writeInt(isReady ? 1 : 0);
        out.writeInt(isLocalFile ? 1 : 0);
        out.writeInt(height);
        out.writeInt(width);
        out.writeString(description);
        out.writeString(originalPath);
        out.writeString(mTargetPath);
        out.writeInt(mTransferStatus);
        out.writeString(mDownloadDestPath);
        out.writeString(ConverHashMapToString(videoSupportInfo));
        out.writeInt(listType);
        out.writeString(airplayPath);
        out.writeString(duration);
        out.writeString(bitrate);
        out.writeString(videoCodec);
        out.writeString(audioCodec);
        out.writeString(rotate);
        out.writeString(folderPath);
        // The caller's flags are passed on, so the Bitmap is written under the same write flags as
        // this item.
        out.writeParcelable(thumbnail, flags);
        out.writeInt(downloadThumbFail ? 1 : 0);
        out.writeInt(thumbRetryCount);
        out.writeString(playlistID);
        out.writeString(multizoomuuid);
        out.writeString(upnpID);
        out.writeString(orderNum);
        out.writeString(iconType);
        out.writeInt(isThumbnail? 1:0);
        out.writeString(modifiedTime);
        out.writeString(realPath);
        out.writeString(remoteOwnerName);
        out.writeString(remoteUuid);
        out.writeString(remoteProtocol);
        out.writeString(remoteAccount);
        out.writeString(remoteEmail);
        out.writeString(remoteDisplay);
        out.writeString(remoteCreationTime);
        out.writeString(remoteLastUmount);
        out.writeString(remoteUri);
        out.writeString(remoteFolder);
        out.writeString(remoteUser);
        out.writeString(remoteCodepage);
        out.writeInt(remoteOwnerUid);
        out.writeInt(remoteSecured);
        out.writeInt(remoteQnas);
        out.writeInt(remoteType);
        out.writeInt(remoteAnonymous);
        out.writeInt(remoteThumbnail);
        out.writeInt(remoteConnectStatus);

    }

    /**
     * Required by Parcelable. createFromParcel hands off to the Parcel constructor, and newArray
     * only allocates an empty array.
     */
    public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    /**
     * Only the constructors derive webDavPath from path. This setter leaves webDavPath unchanged,
     * so the two can diverge unless setWebDavPath is also called.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public String getHttpPath() {
        return httpPath;
    }

    public void setHttpPath(String httpPath) {
        this.httpPath = httpPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getInsertTime() { return insertTime; }

    public void setInsertTime(String time) {
        this.insertTime  = time;
    }

    public String getCompleteTime() { return completeTime; }

    public void setCompleteTime(String time) { this.completeTime = time; }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearchPath() {
        return searchPath;
    }

    public void setSearchPath(String path) {
        this.searchPath = path;
    }

    public void setHasSubFolder(boolean hasSubFolder) {
        this.hasSubFolder = hasSubFolder;
    }

    public boolean hasSubFolder() {
        return hasSubFolder;
    }

    public void setReady(boolean isReady) {
        this.isReady = isReady;
    }

    public boolean isReady() {
        return isReady;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDid() {
        return did;
    }

    public void setAudioPlaytime(String audioPlaytime) {
        this.audioPlaytime = audioPlaytime;
    }

    public String getAudioPlaytime() {
        return audioPlaytime;
    }

    /**
     * Only the five-argument constructor sets this to true by itself. Other constructors leave it
     * false unless this setter is called, while the copy and Parcel paths carry over the stored
     * value.
     */
    public void setLocalFile(boolean isLocalFile) {
        this.isLocalFile = isLocalFile;
    }

    public boolean isLocalFile() {
        return isLocalFile;
    }

    /**
     * Stored as text with no parsing; setting null replaces the "0" default.
     */
    public void setSize(String size) {
        this.size = size;
    }

    public String getSize() {
        return size;
    }

    public void setConvertStatus(String convertStatus) {
        this.convertStatus = convertStatus;
    }

    public String getConvertStatus() {
        return this.convertStatus;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLength() {
        return this.length;
    }

    public void setConvertFileExist(boolean convertFileExist) {
        this.convertFileExist = convertFileExist;
    }

    public boolean isConvertFileExist() {
        return this.convertFileExist;
    }

    public void setVideoSupport(boolean videoSupport) {
        this.videoSupport = videoSupport;
    }

    public boolean isVideoSupport() {
        return this.videoSupport;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setAlbumReady(boolean isAlbumReady) {
        this.isAlbumReady = isAlbumReady;
    }

    public boolean isAlbumReady() {
        return this.isAlbumReady;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setWebDavPath(String webDavPath) {
        this.webDavPath = webDavPath;
    }

    public String getWebDavPath() {
        return webDavPath;
    }

    /**
     * Identity only: two items with identical fields, including a copy from the copy constructor,
     * are not equal. List lookups such as indexOf or remove(Object) therefore find only the same
     * instance. hashCode stays Object's, which is consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    public void setDownloadDestPath(String path) {
        this.mDownloadDestPath = path;
    }

    public String getDownloadDestPath() {
        return this.mDownloadDestPath;
    }

    public void setTargetPath(String path) {
        this.mTargetPath = path;
    }

    public String getTargetPath() {
        return this.mTargetPath;
    }

    /**
     * Returns mTargetPath with each occurrence of the first literal replaced by the second, for
     * display only; the stored path is unchanged. mTargetPath must be set first, because replace
     * is called on it directly and a null field throws NullPointerException.
     */
    public String getDisplayTargetPath() {
        return this.mTargetPath.replace("/home/.Qsync","/Qsync");
    }
    /**
     * This getter and the resolution getters below each read one key from videoSupportInfo. Each
     * returns "" when the map is null, the key is absent or its value is empty, so callers never
     * get null back.
     */
    public String getSupportRealTimeTranscoding() {
        String value = "";
        if (videoSupportInfo != null) {
            String tempValue = videoSupportInfo.get("rtt_support");
            if ((tempValue != null) && (!tempValue.isEmpty()))
                value = tempValue;
        }

        return value;
    }

    /**
     * Reads key mp4_240, with the same empty-string fallback.
     */
    public String getVideoTranscoded240P() {
        String value = "";
        if (videoSupportInfo != null) {
            String tempValue = videoSupportInfo.get("mp4_240");
            if ((tempValue != null) && (!tempValue.isEmpty()))
                value = tempValue;
        }

        return value;
    }

    public String getVideoTranscoded360P() {
        String value = "";
        if (videoSupportInfo != null) {
            String tempValue = videoSupportInfo.get("mp4_360");
            if ((tempValue != null) && (!tempValue.isEmpty()))
                value = tempValue;
        }

        return value;
    }

    public String getVideoTranscoded480P() {
        String value = "";
        if (videoSupportInfo != null) {
            String tempValue = videoSupportInfo.get("mp4_480");
            if ((tempValue != null) && (!tempValue.isEmpty()))
                value = tempValue;
        }

        return value;
    }

    public String getVideoTranscoded720P() {
        String value = "";
        if (videoSupportInfo != null) {
            String tempValue = videoSupportInfo.get("mp4_720");
            if ((tempValue != null) && (!tempValue.isEmpty()))
                value = tempValue;
        }

        return value;
    }

    /**
     * Reads key flv_720, the one lookup here that does not use an mp4_ key.
     */
    public String getVideoTranscodedFLV720P() {
        String value = "";
        if (videoSupportInfo != null) {
            String tempValue = videoSupportInfo.get("flv_720");
            if ((tempValue != null) && (!tempValue.isEmpty()))
                value = tempValue;
        }

        return value;
    }

    /**
     * Reads key mp4_1080, the highest resolution these getters cover.
     */
    public String getVideoTranscoded1080P() {
        String value = "";
        if (videoSupportInfo != null) {
            String tempValue = videoSupportInfo.get("mp4_1080");
            if ((tempValue != null) && (!tempValue.isEmpty()))
                value = tempValue;
        }

        return value;
    }

    /**
     * Keeps the map by reference, as the fourteen-argument constructor does.
     */
    public void setVideoSupportInfo(HashMap<String, String> videoSupportInfo) {
        this.videoSupportInfo = videoSupportInfo;
    }

    public void setDestFileName(String fileName) {
        this.destName = fileName;
    }

    public String getDestFileName() {
        return this.destName;
    }

    public void setListType(int type) {
        this.listType = type;
    }

    public int getListType() {
        return listType;
    }

    public String getAirplayPath() {
        return airplayPath;
    }

    public void setAirplayPath(String airplayPath) {
        this.airplayPath = airplayPath;
    }

    /**
     * Builds an item for a local photo or video path. It returns null for a directory, or for a
     * file whose extension is in neither PHOTO_TYPE_LIST nor VIDEO_TYPE_LIST. The stored type is
     * the list's own value for that extension, not a category word as in valueOf.
     */
    public static FileItem convertToMediaFileItem(String path) {
        FileItem result = null;
        File mediaFile = new File(path);
        String extention = "";
        String type = "";

        if (mediaFile.isDirectory()) {
            result = null;
        } else {
            String name = mediaFile.getName();
            int dotIndex = name.lastIndexOf('.');
            // Needs a dot that is neither the first nor the last character. "IMG.JPG" gives "jpg"
            // after lowercasing, while ".nomedia" and "file." leave extention as "" and go on to
            // the lookups with that empty key.
            if ((dotIndex > 0) && (dotIndex < (name.length() - 1))) {
                extention = name.substring(dotIndex + 1).toLowerCase();
                DebugLog.log("local media file extention: " + extention);
            }
            // The photo list is checked first, so an extension present in both lists is treated as
            // a photo. Each branch calls get twice, once to test and once to fetch.
            if (CommonResource.PHOTO_TYPE_LIST.get(extention) != null) {
                DebugLog.log("local photo file type: " + type);
                type = CommonResource.PHOTO_TYPE_LIST.get(extention);
                // originalPath is set to the parent directory, and the five-argument constructor
                // marks the item local.
                result = new FileItem(name, extention, type, mediaFile.getAbsolutePath(), mediaFile.getParent());
            } else if (CommonResource.VIDEO_TYPE_LIST.get(extention) != null) {
                DebugLog.log("local video file type: " + type);
                type = CommonResource.VIDEO_TYPE_LIST.get(extention);
                result = new FileItem(name, extention,type, mediaFile.getAbsolutePath(), mediaFile.getParent());
            }
        }
        return result;
    }


    /**
     * Returns null when the file does not exist. Otherwise the extension is everything after the
     * last dot, not lowercased, and type is the category from filterType. With no dot, lastIndexOf
     * gives -1, so the whole name becomes the extension: "README" gives extention "README", and
     * "a.tar.gz" gives "gz". Directories are not excluded here.
     */
    public static FileItem valueOf(File file) {
        FileItem item;
        if (file.exists()) {
            String type =  filterType(file.getName().substring(file.getName().lastIndexOf(".")+1));
            item = new FileItem(file.getName(),file.getName().substring(file.getName().lastIndexOf(".")+1),
                    type, file.getAbsolutePath(), file.getParent());
        }else{
            item = null;
        }
        return item;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getRotate() {
        return rotate;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    public String getFolderPath() { return folderPath; }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
    public boolean getDownloadThumbnailFail() {
        return downloadThumbFail;
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed into
     * the field.
     */
    public void setDownloadThumbnailFail(Boolean downloadThumbFail) {
        this.downloadThumbFail = downloadThumbFail;
    }

    public int getThumbRetryCount() {
        return thumbRetryCount;
    }

    /**
     * Adds one on each call, with no upper bound in this class; callers compare getThumbRetryCount
     * against any limit they need.
     */
    public void addThumbRetryCount() {
        thumbRetryCount++;
    }

    /**
     * Maps an extension to "audio", "video", "image" or "document" by testing the CommonResource
     * lists in that order, so the first list that has the key wins; anything else gives "". The
     * lookup uses the exact string, so its case must match the list keys.
     */
    private static String filterType(String type){
        if(CommonResource.AUDIO_TYPE_LIST.get(type) != null){
            return "audio";
        }else if(CommonResource.VIDEO_TYPE_LIST.get(type) != null){
            return "video";
        }else if(CommonResource.PHOTO_TYPE_LIST.get(type) != null){
            return "image";
        }else if(CommonResource.DOCUMENT_TYPE_LIST.get(type) != null){
            return "document";
        }
        return "";
    }

    /**
     * Builds a WebDAV-style path from a file-manager path. It keeps the text before the second
     * colon, adds CommonResource.WEBDAV_PORT, then appends the source_path and source_file query
     * values. Null or empty input returns "", as does any path with no colon.
     */
    private String converFileManagerPathToWebDavPath(String path) {
        String webDavPath = "";
        if((path == null) || (path.equals(""))) {
            return webDavPath;
        }

        // array splits on colons to pick out the leading scheme and host pieces; stringArray
        // splits on & to pick out the query parameters.
        String[] array = path.split(":");
        String[] stringArray = path.split("&");

        String sourcePath = "";
        String sourceFile = "";
        for(int i = 0; i < stringArray.length; i++) {
            if(stringArray[i].contains("source_path")) {
                // 12 is the length of "source_path=" and also of "source_file=", so substring(12)
                // keeps just the value. Only %2F is decoded; other escapes stay as they are.
                // contains matches anywhere in a segment, and a later matching segment overwrites
                // an earlier one.
                sourcePath = stringArray[i].substring(12).replace("%2F", "/");
            }
            if(stringArray[i].contains("source_file")) {
                sourceFile = stringArray[i].substring(12);
            }
        }

        // Example: "x:y:z?a=1&source_path=%2FA%2FB&source_file=c.jpg" splits into "x", "y" and the
        // rest, which gives "x:y:" + WEBDAV_PORT + "/A/B/c.jpg". If neither parameter is found,
        // the result still ends in "/".
        if (array.length > 1) {
            webDavPath = array[0]+":"+array[1]+":"+CommonResource.WEBDAV_PORT+sourcePath+"/"+sourceFile;
        }

        return webDavPath;
    }

    // Serializes the map as "key,value;" pairs
    private String ConverHashMapToString(HashMap<String,String> list) {
        // A null map gives "". Entries come out in HashMap iteration order, so {mp4_720=1} becomes
        // "mp4_720,1;". A null value is written as the text "null", and keys and values must not
        // contain "," or ";" if they are to split back into the same entry.
        String convertString = "";
        if(list != null) {
            for(Map.Entry<String, String> entries : list.entrySet()) {
                convertString = convertString + entries.getKey() + "," + entries.getValue() + ";";
            }
        }

        return convertString;
    }

    /**
     * Reverses ConverHashMapToString. It splits on ";" into entries, then splits each entry on ","
     * and takes the first two pieces as key and value. The input must not be null, since isEmpty
     * is called on it directly.
     */
    private HashMap<String,String> ConverStringToHashMap(String string) {
        HashMap<String,String> hashMapList = new HashMap<>();
        if(!string.isEmpty()){
            String[] stingList = string.split(";");

            for(int i = 0; i < stingList.length; ++i) {
               // The -1 limit keeps a trailing empty piece, so "k," gives key k with value ""
               // rather than a one-element array.
               String[] tempArray = stingList[i].split(",", -1);
               // Each entry must contain a comma, because index 1 is read without a check; the
               // writer always puts one in.
               hashMapList.put(tempArray[0],tempArray[1]);
            }

            // split drops trailing empty pieces, so a non-empty input made only of separators,
            // such as ";", yields no entries; the whole input is then stored as both key and
            // value.
            if (hashMapList.size() == 0)
                hashMapList.put(string, string);
        }

        return hashMapList;
    }

    public String getPlaylistID() {
        return playlistID;
    }

    public void setPlaylistID(String playlistID) {
        this.playlistID = playlistID;
    }

    public String getMultizoomuuid() {
        return this.multizoomuuid;
    }

    public void setMultizoomuuid(String multizoomuuid) {
        this.multizoomuuid = multizoomuuid;
    }

    public String getOrderNum() {
        return this.orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getUpnpID() {
        return upnpID;
    }

    public void setUpnpID(String upnpID) {
        this.upnpID = upnpID;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public boolean isThumbnailImage() {
        return isThumbnail;
    }

    public void setIsThumbnail(boolean isThumbnail) {
        this.isThumbnail = isThumbnail;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    /**
     * The remote accessors from here on are plain field access with no checks. These fields are
     * copied and parceled like the rest, so a new remote field needs matching lines in the copy
     * constructor, writeToParcel and the Parcel constructor.
     */
    public String getRemoteOwnerName() {
        return remoteOwnerName;
    }

    public void setRemoteOwnerName(String remoteOwnerName) {
        this.remoteOwnerName = remoteOwnerName;
    }

    public String getRemoteUuid() {
        return remoteUuid;
    }

    public void setRemoteUuid(String remoteUuid) {
        this.remoteUuid = remoteUuid;
    }

    public String getRemoteProtocol() {
        return remoteProtocol;
    }

    public void setRemoteProtocol(String remoteProtocol) {
        this.remoteProtocol = remoteProtocol;
    }

    public String getRemoteAccount() {
        return remoteAccount;
    }

    public void setRemoteAccount(String remoteAccount) {
        this.remoteAccount = remoteAccount;
    }

    public String getRemoteEmail() {
        return remoteEmail;
    }

    public void setRemoteEmail(String remoteEmail) {
        this.remoteEmail = remoteEmail;
    }

    public String getRemoteDisplay() {
        return remoteDisplay;
    }

    public void setRemoteDisplay(String remoteDisplay) {
        this.remoteDisplay = remoteDisplay;
    }

    public String getRemoteCreationTime() {
        return remoteCreationTime;
    }

    public void setRemoteCreationTime(String remoteCreationTime) {
        this.remoteCreationTime = remoteCreationTime;
    }

    public String getRemoteLastUmount() {
        return remoteLastUmount;
    }

    public void setRemoteLastUmount(String remoteLastUmount) {
        this.remoteLastUmount = remoteLastUmount;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getRemoteFolder() {
        return remoteFolder;
    }

    public void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    public String getRemoteUser() {
        return remoteUser;
    }

    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }

    public String getRemoteCodepage() {
        return remoteCodepage;
    }

    public void setRemoteCodepage(String remoteCodepage) {
        this.remoteCodepage = remoteCodepage;
    }

    public int getRemoteOwnerUid() {
        return remoteOwnerUid;
    }

    public void setRemoteOwnerUid(int remoteOwnerUid) {
        this.remoteOwnerUid = remoteOwnerUid;
    }

    public int getRemoteSecured() {
        return remoteSecured;
    }

    public void setRemoteSecured(int remoteSecured) {
        this.remoteSecured = remoteSecured;
    }

    /**
     * Returns 1 for an item built without calling setRemoteQnas, since that is the field's
     * starting value.
     */
    public int getRemoteQnas() {
        return remoteQnas;
    }

    public void setRemoteQnas(int remoteQnas) {
        this.remoteQnas = remoteQnas;
    }

    public int getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(int remoteType) {
        this.remoteType = remoteType;
    }

    public int getRemoteAnonymous() {
        return remoteAnonymous;
    }

    public void setRemoteAnonymous(int remoteAnonymous) {
        this.remoteAnonymous = remoteAnonymous;
    }

    public int getRemoteThumbnail() {
        return remoteThumbnail;
    }

    public void setRemoteThumbnail(int remoteThumbnail) {
        this.remoteThumbnail = remoteThumbnail;
    }

    /**
     * Also starts at 1. No constant in this class names its values; their meaning is up to the
     * code that sets them.
     */
    public int getRemoteConnectStatus() {
        return remoteConnectStatus;
    }

    public void setRemoteConnectStatus(int remoteConnectStatus) {
        this.remoteConnectStatus = remoteConnectStatus;
    }
}
