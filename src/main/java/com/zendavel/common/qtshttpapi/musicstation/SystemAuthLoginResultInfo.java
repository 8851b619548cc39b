/*
 * Holds the values of a login and system-status result as plain strings. Every field starts as an
 * empty string, so an unset value reads as "" and not as null. Nothing here parses or validates:
 * ports, flags and the error value stay as the text a caller sets. Every setter stores its
 * argument as given, null included.
 */
package com.zendavel.common.qtshttpapi.musicstation;

public class SystemAuthLoginResultInfo {
	private String 	version = "";
	private String 	build = "";
	/**
	 * Port fields are text, not numbers. A caller that needs an int must parse them itself and
	 * must handle "" for a port that was never set.
	 */
	private String 	webPort = "";
	private String 	webSSLPort = "";
	private String 	systemPort = "";
	private String 	systemSSLPort = "";
	/**
	 * The enable and enabled flags are also strings, so what they mean depends on the text the
	 * caller stores; no boolean conversion happens in this class.
	 */
	private String 	msv2WebEnabled = "";
	private String 	msv2WebSSLEnabled = "";
	private String 	multiMediaEnabled = "";
	private String 	webEnable = "";
	private String 	webSSLEnable = "";
	private String 	musicStationEnable = "";
	private String 	authPassed = "";
	private String 	authSid = "";
	private String 	isAdmin = "";
	private String 	errorValue = "";
	private String 	modelName = "";
	private String 	internalModelName = "";
	private String  displayModelName = "";
	private String  deviceModelName = "";
    private String  pairID = "";

    public String getPairID() {
		return pairID;
	}
	public void setPairID(String pairID) {
		this.pairID = pairID;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getBuild() {
		return build;
	}
	public void setBuild(String build) {
		this.build = build;
	}
	public String getWebPort() {
		return webPort;
	}
	public void setWebPort(String webPort) {
		this.webPort = webPort;
	}
	public String getWebSSLPort() {
		return webSSLPort;
	}
	public void setWebSSLPort(String webSSLPort) {
		this.webSSLPort = webSSLPort;
	}
	public String getSystemPort() {
		return systemPort;
	}
	public void setSystemPort(String systemPort) {
		this.systemPort = systemPort;
	}
	public String getSystemSSLPort() {
		return systemSSLPort;
	}
	public void setSystemSSLPort(String systemSSLPort) {
		this.systemSSLPort = systemSSLPort;
	}
	public String getMsv2WebEnabled() {
		return msv2WebEnabled;
	}
	public void setMsv2WebEnabled(String msv2WebEnabled) {
		this.msv2WebEnabled = msv2WebEnabled;
	}
	public String getMsv2WebSSLEnabled() {
		return msv2WebSSLEnabled;
	}
	public void setMsv2WebSSLEnabled(String msv2WebSSLEnabled) {
		this.msv2WebSSLEnabled = msv2WebSSLEnabled;
	}
	/**
	 * getMultimediaEnabled and getMultiMediaEnabled, together with their setters, read and write
	 * the same multiMediaEnabled field. A value set through either spelling is visible through
	 * both.
	 */
	public String getMultimediaEnabled() {
		return multiMediaEnabled;
	}
	public void setMultimediaEnabled(String multiMediaEnabled) {
		this.multiMediaEnabled = multiMediaEnabled;
	}
	public String getWebEnable() {
		return webEnable;
	}
	public void setWebEnable(String webEnable) {
		this.webEnable = webEnable;
	}
	public String getWebSSLEnable() {
		return webSSLEnable;
	}
	public void setWebSSLEnable(String webSSLEnable) {
		this.webSSLEnable = webSSLEnable;
	}
	public String getMusicStationEnable() {
		return musicStationEnable;
	}
	public void setMusicStationEnable(String musicStationEnable) {
		this.musicStationEnable = musicStationEnable;
	}
	/**
	 * This second accessor pair for multiMediaEnabled has the same effect as the pair above.
	 * Renaming the field means updating both pairs.
	 */
	public String getMultiMediaEnabled() {
		return multiMediaEnabled;
	}
	public void setMultiMediaEnabled(String multiMediaEnabled) {
		this.multiMediaEnabled = multiMediaEnabled;
	}
	public String getAuthPassed() {
		return authPassed;
	}
	public void setAuthPassed(String authPassed) {
		this.authPassed = authPassed;
	}
	/**
	 * authSid reads "" until it is set. Because the setter accepts null, code that tests for a
	 * session id should check for both "" and null.
	 */
	public String getAuthSid() {
		return authSid;
	}
	public void setAuthSid(String authSid) {
		this.authSid = authSid;
	}
	public String getIsAdmin() {
		return isAdmin;
	}
	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}
	public String getErrorValue() {
		return errorValue;
	}
	public void setErrorValue(String errorValue) {
		this.errorValue = errorValue;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	public String getInternalModelName() {
		return internalModelName;
	}
	public void setInternalModelName(String internalModelName) {
		this.internalModelName = internalModelName;
	}
	public String getDisplayModelName() {
		return displayModelName;
	}
	public void setDisplayModelName(String displayModelName) {
		this.displayModelName = displayModelName;
	}
	/**
	 * The four model-name fields (modelName, internalModelName, displayModelName, deviceModelName)
	 * are independent of each other; setting one never fills the others.
	 */
	public String getDeviceModelName() {
		return deviceModelName;
	}
	public void setDeviceModelName(String deviceModelName) {
		this.deviceModelName = deviceModelName;
	}
	
	
}
