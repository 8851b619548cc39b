/*
 * Gathers the fields of a login reply in XML into string lists, one list per recognized element,
 * plus a count of closed data elements. parserEndElement matches each closing element's local name
 * without regard to case and calls a setter that appends the text. An element that occurs several
 * times therefore leaves one entry per occurrence, in document order. The getters return the lists
 * themselves, and nothing in the class clears them, so a single instance keeps adding to them
 * across everything it parses. ResetDataCount sets the counter back to zero but leaves the lists
 * as they are.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersLogin implements BaseSaxXMLParser {

	/**
	 * The lists are not linked by index. Each list grows only when its own element appears, so
	 * equal indexes in different lists refer to the same block only if every block contains every
	 * element.
	 */
	private ArrayList<String> status = new ArrayList<String>();
	private ArrayList<String> isAdmin = new ArrayList<String>();
	private ArrayList<String> userId = new ArrayList<String>();
	private ArrayList<String> sid = new ArrayList<String>();
	private ArrayList<String> upnp = new ArrayList<String>();
	private ArrayList<String> localPlayback = new ArrayList<String>();
	private ArrayList<String> internetRadio = new ArrayList<String>();
	private ArrayList<String> id3TagEditor = new ArrayList<String>();
	private ArrayList<String> playlistManager = new ArrayList<String>();
	private ArrayList<String> usedSystemAccount = new ArrayList<String>();
	private ArrayList<String> msVersion = new ArrayList<String>();
	private ArrayList<String> builtinFirmwareVersion = new ArrayList<String>();
	private ArrayList<String> appVersion = new ArrayList<String>();
	private ArrayList<String> auth = new ArrayList<String>();
	private ArrayList<String> account = new ArrayList<String>();
	/**
	 * Counts closing data elements. Only increaseDataCount raises it, and only ResetDataCount sets
	 * it back to zero.
	 */
	private int dataCount = 0;
	
	public XMLGettersSettersLogin(){
	}

	public ArrayList<String> getStatus() {
		return status;
	}

	/**
	 * Appends rather than replaces, as every setter here does. For example, two status elements
	 * give a list of size two.
	 */
	public void setStatus(String status) {
		this.status.add(status);
	}
	public int getDataCount(){
		return this.dataCount;
	}
	public void increaseDataCount(){
		this.dataCount++;
	}
	public void ResetDataCount(){
		this.dataCount = 0;
	}
	public ArrayList<String> getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin.add(isAdmin);
	}

	public ArrayList<String> getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId.add(userId);
	}

	public ArrayList<String> getSID() {
		return sid;
	}

	public void setSID(String sid) {
		this.sid.add(sid);
	}

	public ArrayList<String> getUPNP() {
		return upnp;
	}

	public void setUPNP(String upnp) {
		this.upnp.add(upnp);
	}
	
	public ArrayList<String> getLocalPlayback() {
		return localPlayback;
	}

	public void setLocalPlayback(String localPlayback) {
		this.localPlayback.add(localPlayback);
	}
	
	
	public ArrayList<String> getInternetRadio() {
		return internetRadio;
	}

	public void setInternetRadio(String internetRadio) {
		this.internetRadio.add(internetRadio);
	}
	
	public ArrayList<String> getID3TagEditor() {
		return id3TagEditor;
	}

	public void setID3TagEditor(String id3TagEditor) {
		this.id3TagEditor.add(id3TagEditor);
	}
	
	
	public ArrayList<String> getPlaylistManager() {
		return playlistManager;
	}

	public void setPlaylistManager(String playlistManager) {
		this.playlistManager.add(playlistManager);
	}
	
	public ArrayList<String> getUsedSystemAccount() {
		return usedSystemAccount;
	}

	public void setUsedSystemAccount(String usedSystemAccount) {
		this.usedSystemAccount.add(usedSystemAccount);
	}
	
	public ArrayList<String> getMSVersion() {
		return msVersion;
	}

	public void setMSVersion(String msVersion) {
		this.msVersion.add(msVersion);
	}
	
	public ArrayList<String> getBuiltinFirmwareVersion() {
		return builtinFirmwareVersion;
	}

	public void setBuiltinFirmwareVersion(String builtinFirmwareVersion) {
		this.builtinFirmwareVersion.add(builtinFirmwareVersion);
	}
	
	public ArrayList<String> getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion.add(appVersion);
	}
	
	public ArrayList<String> getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth.add(auth);
	}
	
	public ArrayList<String> getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account.add(account);
	}
	

	public void parserEndElement(String uri, String localName, String qName, String elementValue){
		// Elements whose name or text is null are skipped. This includes data, so a data element
		// that arrives with null text does not raise dataCount. Unknown names are ignored.
		if(elementValue != null && localName != null){
			if(localName.equalsIgnoreCase("status")){
				setStatus(elementValue);
			}else if(localName.equalsIgnoreCase("is_admin")){
				setIsAdmin(elementValue);
			}else if(localName.equalsIgnoreCase("usr_id")){
				setUserId(elementValue);
			}else if(localName.equalsIgnoreCase("sid")){
				setSID(elementValue);
			}else if(localName.equalsIgnoreCase("upnp")){
				setUPNP(elementValue);
			}else if(localName.equalsIgnoreCase("localplayback")){
				setLocalPlayback(elementValue);
			}else if(localName.equalsIgnoreCase("internetradio")){
				setInternetRadio(elementValue);
			}else if(localName.equalsIgnoreCase("id3tageditor")){
				setID3TagEditor(elementValue);
			}else if(localName.equalsIgnoreCase("playlistmanager")){
				setPlaylistManager(elementValue);
			}else if(localName.equalsIgnoreCase("usedsystemaccount")){
				setUsedSystemAccount(elementValue);
			}else if(localName.equalsIgnoreCase("MSVersion")){
				// MSVersion fills msVersion, while the plain version element fills
				// builtinFirmwareVersion. equalsIgnoreCase compares whole names, so the two never
				// match each other.
				setMSVersion(elementValue);
			}else if(localName.equalsIgnoreCase("version")){
				setBuiltinFirmwareVersion(elementValue);
			}else if(localName.equalsIgnoreCase("appVersion")){
				setAppVersion(elementValue);
			}else if(localName.equalsIgnoreCase("auth")){
				setAuth(elementValue);
			}else if(localName.equalsIgnoreCase("account")){
				setAccount(elementValue);
			}else if(localName.equalsIgnoreCase("data")){
				// The text of a data element is not stored. Closing one only raises dataCount.
				increaseDataCount();
			}
		}
	}

	/**
	 * Nothing happens when an element opens. Each list grows only when an element closes.
	 */
	public void parserStartElement(String uri, String localName, String qName, String elementValue) {
		
	}
}
