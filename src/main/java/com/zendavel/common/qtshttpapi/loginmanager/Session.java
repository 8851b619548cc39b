/*
 * Serializable record of one login: the target Server, credentials, session IDs, ports, URL scheme
 * prefix, login method and assorted NAS details. The Server is always held as a copy, because
 * setServer and getServer both go through the Server copy constructor. Changes to a returned
 * Server therefore take effect only when it is passed back through setServer. The copy constructor
 * duplicates each field but shares the extra-info map, so extra info set on a copy is visible in
 * the original.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import java.io.Serializable;
import java.util.HashMap;

public class Session implements Serializable {
	/**
	 * Values stored in mLoginMethod through setLoginMethod.
	 */
	public static final int METHOD_HOST = 0;
	public static final int METHOD_LOCAL = 1;
	public static final int METHOD_MYCLOUDNAS = 2;
	public static final int METHOD_DDNS = 3;
	public static final int METHOD_EXTERNAL = 4;
	public static final int METHOD_TUTK_TUNNEL = 5;
	public static final int METHOD_TUTK_TUNNEL_RETRY = 6;
	private Server mServer = new Server();
	private String serverName = "";
	private String serverHost = "";
	private String serverPort = "";
	private String username = "";
	private String password = "";
	private String serverWebDavPort = "";
	/**
	 * Holds the scheme prefix itself, either SSLON or SSLOFF, rather than a flag, so that it can
	 * be put directly in front of a host.
	 */
	private String useSSL = "http://";
	private boolean isAdmin = false;
	private String sid = "";
	private String qsyncSid = "";
	private String firmwareVersion = "";
	/**
	 * Stays at 8080 while serverPort is still "". setPortInt and the port-taking constructors are
	 * the only code that sets the two together.
	 */
	private int mPort = 8080;
	private long mVerifiedPeriod = 0;
	private int mLoginMethod = METHOD_HOST;	
	private String mVlinkId = "";
	private String mVlinkHost = "";			
	public static final String SSLON = "https://";
	public static final String SSLOFF = "http://";
	public static final String requestON = "1";
	public static final String requestOFF = "0";
	private String mDeviceIP = "";	
	private String mQWebPort = "";
	private String mQWebSSLPort = "";
	private String mWfmPort = "";
	private String mWfmSSLPort = "";
	private boolean mIsToGoBox = false;
	private int mConnectiveType = 2;
	private String mServerUserID = "";
	private String mNASAppVersion = "";
	private HashMap<String,Object> mMapExtraInfo = new HashMap<String, Object>();
	private String mWritable = "";
	private boolean mRtTranscode = false;
	
	public Session() {
	}
	// clone a new user information
	public Session(Session user) {
		// A null source leaves every field at its default.
		if (user != null) {
			mServer = new Server(user.getServer());
			serverName = new String(user.serverName);
			serverHost = new String(user.serverHost);
			isAdmin = user.isAdmin;
			sid = new String(user.sid);
			qsyncSid = new String(user.qsyncSid);
			serverPort = new String(user.serverPort);
			serverWebDavPort = user.serverWebDavPort;
			useSSL = new String(user.useSSL);
			username = new String(user.username);
			password = new String(user.password);
			firmwareVersion = new String(user.firmwareVersion);
			mPort = user.mPort;
			mVerifiedPeriod = user.mVerifiedPeriod;
			mLoginMethod = user.mLoginMethod;
			mVlinkId = user.mVlinkId;
			mVlinkHost = user.mVlinkHost;
			mDeviceIP = user.mDeviceIP;
			mQWebPort = user.mQWebPort;
			mQWebSSLPort = user.mQWebSSLPort;
			mWfmPort = user.mWfmPort;
			mWfmSSLPort = user.mWfmSSLPort;
			mIsToGoBox = user.mIsToGoBox;
			mConnectiveType = user.mConnectiveType;
			mServerUserID = user.mServerUserID;
			mNASAppVersion = user.mNASAppVersion;
			// The map reference is shared, not copied.
			mMapExtraInfo = user.mMapExtraInfo;
			mWritable = user.mWritable;
			mRtTranscode = user.mRtTranscode;
		}
	}

	public Session(String serverName, String serverHost, String username, String password) {
		super();
		this.serverName = serverName;
		this.serverHost = serverHost;
		this.username = username;
		this.password = password;
	}

	public Session(String serverName, String serverHost, String username, String password,
			boolean isAdmin, String sid, String port, String useSSL, String firmwareVersion, String deviceIp) {
		super();
		this.serverName = serverName;
		this.serverHost = serverHost;
		this.username = username;
		this.password = password;
		this.isAdmin = isAdmin;
		this.sid = sid;
		this.firmwareVersion = firmwareVersion;
		this.serverPort = ":" + port;
		this.mPort = Integer.parseInt(port);
		if (useSSL.equals(requestON)) {
			this.useSSL = SSLON;
		} else {
			this.useSSL = SSLOFF;
		}		
		this.mDeviceIP = deviceIp;
	}
	
	/**
	 * Same as the constructor above, and also stores writable.
	 */
	public Session(String serverName, String serverHost, String username, String password,
			boolean isAdmin, String sid, String port, String useSSL, String firmwareVersion, String deviceIp, String writable) {
		super();
		this.serverName = serverName;
		this.serverHost = serverHost;
		this.username = username;
		this.password = password;
		this.isAdmin = isAdmin;
		this.sid = sid;
		this.firmwareVersion = firmwareVersion;
		this.serverPort = ":" + port;
		this.mPort = Integer.parseInt(port);
		if (useSSL.equals(requestON)) {
			this.useSSL = SSLON;
		} else {
			this.useSSL = SSLOFF;
		}		
		this.mDeviceIP = deviceIp;
		this.mWritable =  writable;
	}
	
	public String getWritable() {
		return mWritable;
	}
	
	public void setWritable(String writable) {
		mWritable = writable;
	}
	
	public String getDeviceIP() {
		return mDeviceIP;
	}	
	
	public void setDeviceIP(String deviceIP) {
		mDeviceIP = deviceIP;
	}
	
	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	/**
	 * Returns a fresh copy on every call.
	 */
	public Server getServer() {
		return new Server(mServer);	
	}
	
	public void setServer(Server server) {
		mServer = new Server(server);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	
	public String getQsyncSid() {
		return qsyncSid;
	}

	public void setQsyncSid(String sid) {
		this.qsyncSid = sid;
	}
	
	public String getFirmwareVersion() {
		return this.firmwareVersion;
	}

	public void setFirmwareVersion(String version) {
		this.firmwareVersion = version;
	}
	
	public String getSSL() {
		return this.useSSL;
	}

	public void setSSL(String ssl) {
		this.useSSL = ssl;
	}
	
	/**
	 * Includes the leading colon, for example ":8080", once the port has been set; before that it
	 * is "".
	 */
	public String getPort() {
		return this.serverPort;
	}
	
	/**
	 * Keeps the int port and the colon-prefixed string in step, for example 8081 gives ":8081".
	 */
	public void setPortInt(int port) {
		mPort = port;
		this.serverPort = ":" + port;//must add: before port
	}
	
	public int getPortInt() {
		return mPort;
	}
	
	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	
	public String getServerHost() {
		return this.serverHost;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	public String getServerName() {
		return this.serverName;
	}
	
	public void setWebDavPort(String port) {
		this.serverWebDavPort= port;
	}
	
	public String getWebDavPort() {
		return this.serverWebDavPort;
	}
	
	public long getVerifiedPeriod() {
		return mVerifiedPeriod;
	}
	
	public void setVerifiedPeriod(long period) {
		mVerifiedPeriod  = period;
	}
	
	public void setLoginMethod(int method) {
		mLoginMethod  = method;
	}
	
	public int getLoginMethod() {
		return mLoginMethod;
	}
	
	public void setVlinkId(String id) {
		mVlinkId  = id;
	}
	
	public String getVlinkId() {
		return mVlinkId;
	}
	
	public void setVlinkHost(String host) {
		mVlinkHost  = host;
	}
	
	public String getVlinkHost() {
		return mVlinkHost;
	}	
	
    public void setServerUserID(String UserID) {
    	mServerUserID = UserID;
	}
    
    public String getServerUserID() {
		return mServerUserID;
	}
    
    public String getNASAppVersion() {
		return mNASAppVersion;
	}

	public void setNASAppVersion(String mNASAppVersion) {
		this.mNASAppVersion = mNASAppVersion;
	}
	
	public boolean isRtTranscode() {
		return mRtTranscode;
	}

	public void setRtTranscode(boolean isEnable) {
		mRtTranscode = isEnable;
	}
	
	/**
	 * Both extra-info accessors lock on this Session instance.
	 */
	synchronized public Object getExtraInfo(String key)
	{
		return mMapExtraInfo.get(key);
	}
	
	synchronized public void setExtraInfo(String key, Object extraInfo)
	{
		mMapExtraInfo.put(key, extraInfo);
	}

	public String getQWebPort() {
		return mQWebPort;
	}

	public void setQWebPort(String qWebPort) {
		mQWebPort = qWebPort;
	}

	public String getQWebSSLPort() {
		return mQWebSSLPort;
	}

	public void setQWebSSLPort(String qWebSSLPort) {
		mQWebSSLPort = qWebSSLPort;
	}

	public String getWfmPort() {
		return mWfmPort;
	}

	public void setWfmPort(String wfmPort) {
		mWfmPort = wfmPort;
	}

	public String getWfmSSLPort() {
		return mWfmSSLPort;
	}

	public void setWfmSSLPort(String wfmSSLPort) {
		mWfmSSLPort = wfmSSLPort;
	}

	public boolean isToGoBox() {
		return mIsToGoBox;
	}

	public void setIsToGoBox(boolean isToGoBox) {
		mIsToGoBox = isToGoBox;
	}	
	
	public int getConnectiveType() {
		return mConnectiveType;
	}

	public void setConnectiveType(int connectiveType) {
		mConnectiveType = connectiveType;
	}
}
