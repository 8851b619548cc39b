/*
 * Plain holder for the fields of a login result. Every field is a string that starts empty rather
 * than null, with one getter and one setter per field and no checks or conversion.
 */
package com.zendavel.common.qtshttpapi.musicstation;

public class AuthLoginResultInfo {
    /**
     * A field that has never been set returns "" rather than null. A setter called with null does
     * store null, and the getter then returns null.
     */
    private String status = "";
    /**
     * Fields such as isAdmin, upnp and qsync are strings too, so callers compare text values. Any
     * parsing to boolean or number happens outside this class.
     */
    private String isAdmin = "";
    private String userId = "";
    private String sid = "";
    private String upnp = "";
    private String localPlayback = "";
    private String internetRadio = "";
    private String id3TagEditor = "";
    private String playlistManager = "";
    private String usedSystemAccount = "";
    /**
     * msVersion, builtinFirmwareVersion and appVersion are kept as opaque text; nothing here
     * compares or orders them.
     */
    private String msVersion = "";
    private String builtinFirmwareVersion = "";
    private String appVersion = "";
    private String auth = "";
    private String account = "";
    private String socialSharing = "";
    private String email = "";
    private String homes = "";
    private String recycle = "";
    private String qsync = "";
    private String username = "";
    private String pairID = "";

    /**
     * Getters return the stored reference itself. Because String is immutable, callers cannot
     * change this object's state through it.
     */
    public String getPairID() {
        return pairID;
    }

    public void setPairID(String pairID) {
        this.pairID = pairID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUpnp() {
        return upnp;
    }

    public void setUpnp(String upnp) {
        this.upnp = upnp;
    }

    public String getLocalPlayback() {
        return localPlayback;
    }

    public void setLocalPlayback(String localPlayback) {
        this.localPlayback = localPlayback;
    }

    public String getInternetRadio() {
        return internetRadio;
    }

    public void setInternetRadio(String internetRadio) {
        this.internetRadio = internetRadio;
    }

    public String getId3TagEditor() {
        return id3TagEditor;
    }

    public void setId3TagEditor(String id3TagEditor) {
        this.id3TagEditor = id3TagEditor;
    }

    public String getPlaylistManager() {
        return playlistManager;
    }

    public void setPlaylistManager(String playlistManager) {
        this.playlistManager = playlistManager;
    }

    public String getUsedSystemAccount() {
        return usedSystemAccount;
    }

    public void setUsedSystemAccount(String usedSystemAccount) {
        this.usedSystemAccount = usedSystemAccount;
    }

    public String getMsVersion() {
        return msVersion;
    }

    public void setMsVersion(String msVersion) {
        this.msVersion = msVersion;
    }

    public String getBuiltinFirmwareVersion() {
        return builtinFirmwareVersion;
    }

    public void setBuiltinFirmwareVersion(String builtinFirmwareVersion) {
        this.builtinFirmwareVersion = builtinFirmwareVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAuth() {
        return this.auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSocialSharing() {
      return  this.socialSharing;
    }

    public void setSocialSharing(String socialSharing) {
        this.socialSharing = socialSharing;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHomes() {
        return this.homes;
    }

    public void setHomes(String homes) {
        this.homes = homes;
    }

    public String getRecycle() {
        return  this.recycle;
    }

    public void setRecycle(String recycle) {
        this.recycle = recycle;
    }

    public String getQsync() {
        return  this.qsync;
    }

    public void setQsync(String qsync) {
        this.qsync = qsync;
    }

    public String getUsername() {
        return  this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
