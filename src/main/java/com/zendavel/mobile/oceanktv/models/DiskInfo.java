/*
 * Plain holder for one disk's properties, each kept as text with a getter and a setter; the class
 * does no parsing, checking or conversion between fields.
 */
package com.zendavel.mobile.oceanktv.models;

public class DiskInfo {

    /**
     * Every field starts as an empty string, so a getter returns that, not null, for a property
     * never set; a setter stores whatever it is given, null included.
     */
    private String diskList = "";
    /**
     * Kept apart from diskList; nothing here checks that the selection appears in that list.
     */
    private String diskSelected = "";
    private String volLabel = "";
    private String shareFolder = "";
    private String diskPath = "";
    private String diskManufacture = "";
    private String diskModel = "";
    private String diskType = "";
    /**
     * Sizes are strings here, so any arithmetic or comparison needs the caller to parse them
     * first.
     */
    private String diskSizeInfo = "";
    private String diskFileSystem = "";
    private String diskStatus = "";
    /**
     * Progress is text too, not a number, so callers parse it before comparing.
     */
    private String diskFormatProgress = "";
    private String diskStopping = "";
    /**
     * Text like diskSizeInfo; the class never relates the two values.
     */
    private String usedSize = "";
    /**
     * A string rather than a boolean, so callers test its text instead of a true or false value.
     */
    private String isEncrypted = "";

    public String getDiskList() {
        return diskList;
    }

    public void setDiskList(String diskList) {
        this.diskList = diskList;
    }

    public String getDiskSelected() {
        return diskSelected;
    }

    public void setDiskSelected(String diskSelected) {
        this.diskSelected = diskSelected;
    }

    public String getVolLabel() {
        return volLabel;
    }

    public void setVolLabel(String volLabel) {
        this.volLabel = volLabel;
    }

    public String getShareFolder() {
        return shareFolder;
    }

    public void setShareFolder(String shareFolder) {
        this.shareFolder = shareFolder;
    }

    public String getDiskPath() {
        return diskPath;
    }

    public void setDiskPath(String diskPath) {
        this.diskPath = diskPath;
    }

    public String getDiskManufacture() {
        return diskManufacture;
    }

    public void setDiskManufacture(String diskManufacture) {
        this.diskManufacture = diskManufacture;
    }

    public String getDiskModel() {
        return diskModel;
    }

    public void setDiskModel(String diskModel) {
        this.diskModel = diskModel;
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public String getDiskSizeInfo() {
        return diskSizeInfo;
    }

    public void setDiskSizeInfo(String diskSizeInfo) {
        this.diskSizeInfo = diskSizeInfo;
    }

    public String getDiskFileSystem() {
        return diskFileSystem;
    }

    public void setDiskFileSystem(String diskFileSystem) {
        this.diskFileSystem = diskFileSystem;
    }

    public String getDiskStatus() {
        return diskStatus;
    }

    public void setDiskStatus(String diskStatus) {
        this.diskStatus = diskStatus;
    }

    public String getDiskFormatProgress() {
        return diskFormatProgress;
    }

    public void setDiskFormatProgress(String diskFormatProgress) {
        this.diskFormatProgress = diskFormatProgress;
    }

    public String getDiskStopping() {
        return diskStopping;
    }

    public void setDiskStopping(String diskStopping) {
        this.diskStopping = diskStopping;
    }

    public String getUsedSize() {
        return usedSize;
    }

    public void setUsedSize(String usedSize) {
        this.usedSize = usedSize;
    }

    public String getIsEncrypted() {
        return isEncrypted;
    }

    public void setIsEncrypted(String isEncrypted) {
        this.isEncrypted = isEncrypted;
    }
}
