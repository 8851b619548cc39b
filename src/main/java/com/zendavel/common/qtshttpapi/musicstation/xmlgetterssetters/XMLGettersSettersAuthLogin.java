/*
 * Collects the fields of an authentication reply in XML into string properties, one per recognized
 * element. During parsing only parserEndElement writes them: it matches each closing element's
 * local name without regard to case and passes the element's text to the matching setter.
 * parserStartElement does nothing. Every field starts as an empty string, so the getter for an
 * element that never appeared returns "" rather than null. Callers read the results through the
 * getters once parsing ends. getWebEnable and getWebSSLEnable combine two stored flags instead of
 * returning one field.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;

public class XMLGettersSettersAuthLogin implements BaseSaxXMLParser {

	private String version = "";
	private String build = "";
	private String webPort = "";
	private String webSSLPort = "";
	private String systemPort = "";
	private String systemSSLPort = "";
	/**
	 * Nothing in parserEndElement writes this field, so it keeps its value unless
	 * setMsv2WebEnabled is called directly.
	 */
	private String msv2WebEnabled = "";
	/**
	 * Filled from the QWebSSLEnabled element, which also fills webSSLEnable, not from an element
	 * of its own.
	 */
	private String msv2WebSSLEnabled = "";
	/**
	 * setMultimediaEnabled and setMultiMediaEnabled both write this field, and both matching
	 * getters read it. The two pairs differ only in capitalization.
	 */
	private String multiMediaEnabled = "";
	private String authPassed = "";
	private String authSid = "";
	private String isAdmin = "";
	private String errorValue = "";
	private String musicStationEnable = "";
	private String webEnable = "";
	/**
	 * No getter returns this field on its own. Both web getters combine it with webEnable.
	 */
	private String webSSLEnable = "";
	private String modelName = "";
	private String internalModelName = "";
	private String displayModelName = "";
	private String deviceModelName = "";
	private String pairID = "";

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

	public String getMultimediaEnabled() {
		return multiMediaEnabled;
	}

	public void setMultimediaEnabled(String multiMediaEnabled) {
		this.multiMediaEnabled = multiMediaEnabled;
	}
	
	public String getAuthPassed() {
		return authPassed;
	}

	public void setAuthPassed(String authPassed) {
		this.authPassed = authPassed;
	}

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

	public String getMusicStationEnable() {
		return musicStationEnable;
	}

	public void setMusicStationEnable(String musicStationEnable) {
		this.musicStationEnable = musicStationEnable;
	}

	public String getWebEnable() {
		// Returns "1" when either the plain or the SSL web flag is exactly "1", and "0" otherwise.
		// For example, webEnable "0" with webSSLEnable "1" gives "1", while the two empty defaults
		// give "0". The comparison is exact, so values such as " 1" or "true" count as off.
		String enable = "0";
		if(webEnable.equals("1") || webSSLEnable.equals("1"))
			enable = "1";
		return enable;
	}

	public void setWebEnable(String webEnable) {
		this.webEnable = webEnable;
	}

	public String getWebSSLEnable() {
		// Uses the same rule as getWebEnable, so for any pair of stored flags the two getters
		// return the same value.
		String enable = "0";
		if(webEnable.equals("1") || webSSLEnable.equals("1"))
			enable = "1";
		return enable;
	}

	public void setWebSSLEnable(String webSSLEnable) {
		this.webSSLEnable = webSSLEnable;
	}
	
	/**
	 * Reads the same field as getMultimediaEnabled.
	 */
	public String getMultiMediaEnabled(){
		return multiMediaEnabled;
	}

	public void setMultiMediaEnabled(String multiMediaEnabled){
		this.multiMediaEnabled = multiMediaEnabled;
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

    public String getDeviceModelName() {
        return deviceModelName;
    }

    public void setDeviceModelName(String deviceModelName) {
        this.deviceModelName = deviceModelName;
    }

    public void parserEndElement(String uri, String localName, String qName, String elementValue){
		// Elements whose name or text is null are skipped, and the field keeps its previous value.
		// Because names are compared with equalsIgnoreCase, "QWEBPORT" also sets webPort. A later
		// element with the same name overwrites an earlier one, and unknown names fall through
		// with no effect.
		if(elementValue != null && localName != null){
			if(localName.equalsIgnoreCase("version")){
                setVersion(elementValue);
            }else if(localName.equalsIgnoreCase("build")){
                setBuild(elementValue);
            }else if(localName.equalsIgnoreCase("QWebPort")){
                setWebPort(elementValue);
            }else if(localName.equalsIgnoreCase("QWebSSLPort")){
                setWebSSLPort(elementValue);
            }else if(localName.equalsIgnoreCase("webAccessPort")){
                // Element names and field names differ here: webAccessPort fills systemPort and
                // stunnelPort fills systemSSLPort.
                setSystemPort(elementValue);
            }else if(localName.equalsIgnoreCase("stunnelPort")){
                setSystemSSLPort(elementValue);
            }else if(localName.equalsIgnoreCase("MSV2WebEnabled")){
                setMsv2WebEnabled(elementValue);
            }else if(localName.equalsIgnoreCase("QMultimediaEnabled")){
                // QMultimediaEnabled is the only element that writes multiMediaEnabled.
                setMultimediaEnabled(elementValue);
            }else if(localName.equalsIgnoreCase("authPassed")){
                setAuthPassed(elementValue);
            }else if(localName.equalsIgnoreCase("authSid")){
                setAuthSid(elementValue);
            }else if(localName.equalsIgnoreCase("isAdmin")){
                setIsAdmin(elementValue);
            }else if(localName.equalsIgnoreCase("errorValue")){
                setErrorValue(elementValue);
            }else if(localName.equalsIgnoreCase("QWebEnabled")){
                setWebEnable(elementValue);
            }else if(localName.equalsIgnoreCase("QWebSSLEnabled")){
                // One element feeds two fields: the SSL web flag that the web getters use, and
                // msv2WebSSLEnabled.
                setWebSSLEnable(elementValue);
                setMsv2WebSSLEnabled(elementValue);
            }else if(localName.equalsIgnoreCase("QMusicsEnabled")){
                setMusicStationEnable(elementValue);
            }else if(localName.equalsIgnoreCase("modelName")){
                setModelName(elementValue);
            }else if(localName.equalsIgnoreCase("internalModelName")){
                setInternalModelName(elementValue);
            }else if(localName.equalsIgnoreCase("displayModelName")){
                setDisplayModelName(elementValue);
            }else if(localName.equalsIgnoreCase("DeviceModelName")){
                setDeviceModelName(elementValue);
            }else if(localName.equalsIgnoreCase("pairID")){
                setPairID(elementValue);
            }
		}
	}

	/**
	 * Nothing happens when an element opens. Every value is taken when its element closes.
	 */
	public void parserStartElement(String uri, String localName, String qName, String elementValue) {
		
	}
}
