/*
 * Gathers the fields of a login result from parsed XML. parserEndElement maps each known element
 * name, compared ignoring case, onto one string field, and counts every data element in dataCount.
 * Most strings start as "", but authPassed starts as null and stays null until an authPassed
 * element with text is seen. Parsing never clears dataCount, so an instance reused for a second
 * document keeps counting unless ResetDataCount is called first.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;

public class XMLGettersSettersAsLogin implements BaseSaxXMLParser{
	
	/**
	 * authPassed has no initializer. getAuthPassed therefore returns null, not "", when the parsed
	 * document had no authPassed element, and callers comparing it must guard against null.
	 */
	private String  authPassed;
	private String  status = "";
	private String 	isAdmin = "";
	private String 	userId = "";
	private String 	sid = "";
	private String 	upnp = "";
	private String 	localPlayback = "";
	private String 	internetRadio = "";
	private String 	id3TagEditor = "";
	private String 	playlistManager = "";
	private String 	usedSystemAccount = "";
	private String 	msVersion = "";
	private String 	builtinFirmwareVersion = "";
	private String 	appVersion = "";
	private String 	auth = "";
	private String 	account = "";
	private String 	socialSharing = "";
	private String 	email = "";
	private String 	homes = "";
	private String 	recycle = "";
	private String 	qsync = "";
	/**
	 * Holds the number of data elements seen since construction or since the last ResetDataCount.
	 * For a document with three data elements it reads 3 after parsing.
	 */
	private int		dataCount = 0;
	private String  userName = "";
	private String  pairID = "";

	public String getPairID() {
		return pairID;
	}
	public void setPairID(String pairID) {
		this.pairID = pairID;
	}

	public String getAuthPassed() {
		return authPassed;
	}
	public void setAuthPassed(String authPassed) {
		this.authPassed = authPassed;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Returns the running count as it stands; it is meaningful only after the whole document has
	 * been fed through parserEndElement.
	 */
	public int getDataCount()
	{
		return dataCount;
	}
	public void increaseDataCount()
	{
		dataCount++;
	}
	/**
	 * Sets the count back to 0. Call it before parsing another document with the same instance, or
	 * the counts from both documents add up: 3 and then 2 gives 5.
	 */
	public void ResetDataCount()
	{
		dataCount=0;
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
	public String getSID() {
		return sid;
	}
	public void setSID(String sid) {
		this.sid = sid;
	}
	public String getUPNP() {
		return upnp;
	}
	public void setUPNP(String upnp) {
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
	public String getID3TagEditor() {
		return id3TagEditor;
	}
	public void setID3TagEditor(String id3TagEditor) {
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
	public String getMSVersion() {
		return msVersion;
	}
	public void setMSVersion(String msVersion) {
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
		return auth;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getSocialSharing() {
		return socialSharing;
	}
	public void setSocialSharing(String socialSharing) {
		this.socialSharing = socialSharing;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getHomes() {
		return homes;
	}
	public void setHomes(String homes) {
		this.homes = homes;
	}
	public String getRecycle() {
		return recycle;
	}
	public void setRecycle(String recycle) {
		this.recycle = recycle;
	}
	public String getQsync() {
		return qsync;
	}
	public void setQsync(String qsync) {
		this.qsync = qsync;
	}
	@Override
	public void parserEndElement(String uri, String localName, String qName,
			String elementValue) {
		// An element with a null value or a null name is skipped entirely. As a result, parsing
		// never sets a field to null, and a data element whose value is null is not counted.
		if (elementValue == null || localName == null) return;
		if (localName.equalsIgnoreCase("status")) {
			setStatus(elementValue);
		} else if (localName.equalsIgnoreCase("is_admin")) {
			setIsAdmin(elementValue);
		} else if (localName.equalsIgnoreCase("usr_id")) {
			setUserId(elementValue);
		} else if (localName.equalsIgnoreCase("authSid")) {
			setSID(elementValue);
		} else if (localName.equalsIgnoreCase("upnp")) {
			setUPNP(elementValue);
		} else if (localName.equalsIgnoreCase("localplayback")) {
			setLocalPlayback(elementValue);
		} else if (localName.equalsIgnoreCase("internetradio")) {
			setInternetRadio(elementValue);
		} else if (localName.equalsIgnoreCase("id3tageditor")) {
			setID3TagEditor(elementValue);
		} else if (localName.equalsIgnoreCase("playlistmanager")) {
			setPlaylistManager(elementValue);
		} else if (localName.equalsIgnoreCase("usedsystemaccount")) {
			setUsedSystemAccount(elementValue);
		} else if (localName.equalsIgnoreCase("MSVersion")) {
			setMSVersion(elementValue);
		} 
		else if (localName.equalsIgnoreCase("version")) {
			setBuiltinFirmwareVersion(elementValue);
		} else if (localName.equalsIgnoreCase("appVersion")) {
			setAppVersion(elementValue);
		} else if (localName.equalsIgnoreCase("auth")) {
			setAuth(elementValue);
		} else if (localName.equalsIgnoreCase("account")) {
			setAccount(elementValue);
		} else if (localName.equalsIgnoreCase("socialsharing")) {
			setSocialSharing(elementValue);
		} else if (localName.equalsIgnoreCase("email")) {
			setEmail(elementValue);
		} else if (localName.equalsIgnoreCase("homes")) {
			setHomes(elementValue);
		} else if (localName.equalsIgnoreCase("recycle")) {
			setRecycle(elementValue);
		} else if (localName.equalsIgnoreCase("qsync")) {
			setQsync(elementValue);
		} else if (localName.equalsIgnoreCase("data")) {
			increaseDataCount();
		} else if (localName.equalsIgnoreCase("authPassed")) {
			setAuthPassed(elementValue);
		} else if (localName.equalsIgnoreCase("pairID")) {
			setPairID(elementValue);
        } else if (localName.equalsIgnoreCase("username")) {
            setUserName(elementValue);
        }
	}
	/**
	 * Start tags supply nothing this class keeps, so this method is empty.
	 */
	@Override
	public void parserStartElement(String uri, String localName, String qName,
			String elementValue) {
		
	}
	/**
	 * userName is filled only from a username element; these accessors sit after the parser
	 * methods but behave like the other plain accessors.
	 */
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
