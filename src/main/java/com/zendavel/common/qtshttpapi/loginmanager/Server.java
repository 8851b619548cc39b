/*
 * Holds one saved server entry for login: credentials, host, port and SSL flag, other addresses
 * for the same machine (local IPs, cloud name, DDNS name, external IP), per-protocol port numbers,
 * device details, and a record of which addresses a login tried and in what order. Instances come
 * from the many constructors, the copy constructor, the two setServerInfo overloads, or the nested
 * Builder, whose build() hands its values to a private constructor. Address collections are stored
 * as semicolon-joined strings: ConverIPListToString writes them, and ConverStringToIPList or
 * ConverStringToIPArrayList read them back. Before comparing, the host helpers append
 * ".myqnapcloud.com" to any host that has no dot. Maps and lists are passed by reference, so
 * copies and builders can share them.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A mutable holder with no synchronization. Getters return the live maps and lists, so a caller
 * that changes them changes this server's state. The whole object can be serialized because every
 * instance field is a String, a primitive, a HashMap or an ArrayList.
 */
public class Server implements Serializable{
    /**
     * The allowed values for loginFirstPriority, 0 to 3. The field and the Builder both default to
     * INTERNAL_PORT_FIRST, and no setter checks that a stored value lies in this range.
     */
    public static final int INTERNAL_PORT_FIRST = 0;
    public static final int EXTERNAL_PORT_FIRST = 1;
    public static final int INTERNAL_PORT_ONLY = 2;
    public static final int EXTERNAL_PORT_ONLY = 3;

	/**
	 * The lower-case token that hasSameCloudLinkName searches for after it lower-cases host names,
	 * which makes that check ignore case.
	 */
	public final static String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";

    /**
     * ID, host, username, password, port and useSSL start as non-null strings. Both equals methods
     * call equals on these fields without null checks, so a constructor or setter that stores null
     * in one of them makes a later comparison throw NullPointerException.
     */
    private String ID = "";
    private String pairID = "";
    private String name = "";
	private String host = "";
	private String username = "";
	private String password = "";
    /**
     * The port is kept as text, and getPortInt parses it when a number is needed.
     */
    private String port = "8080";
	private String webDavPort = "80";
	private String doRememberPassword = "";
    /**
     * isSSL treats only the exact string "1" as SSL on; values such as "0", "" or "true" all mean
     * off.
     */
    private String useSSL = "0";
    /**
     * A set of local addresses, stored as a map whose key and value are the same address, which is
     * how ConverStringToIPList builds it. A repeated address collapses into one entry, and HashMap
     * keeps no insertion order.
     */
    private HashMap<String,String> local_ips = new HashMap<String,String>();
    private String mycloudnas = "";
    private String ddns = "";
    private String external_ip = "";
    private String loginRefresh = "";
    private boolean enableQsync = false;
    /**
     * The default of 500 also applies to any constructor that takes no songCacheNumber argument.
     */
    private int songCacheNumber = 500;
    private String dateModified = "";
    private String photoAutoUploadPath = "";
    private boolean isConfigured = false;
    private String vlinkId = "";
    /**
     * Holds -1 until setMappedLocalPort stores a port.
     */
    private int mappedLocalPort = -1;
    /**
     * Public, static and not final, so one value is shared by every Server and can change at run
     * time. isTVRemoteByAuto compares host with whatever this holds at the moment of the call.
     */
    public static String QTS_HOST = "localhost";
    private String preamble = "";

    private String nasUid ="";
    private String firmwareVersion = "";

    private String mac0= "";
    /**
     * The four protocol ports use -1 for unknown, and resetLastConnectionInfo sets them back to
     * -1.
     */
    private int    internalHttpPort = -1;
    private int    internalHttpsPort = -1;
    private int    externalHttpPort = -1;
    private int    externalHttpsPort = -1;

    /**
     * lastConnectPort is a string while the protocol ports are ints. resetLastConnectionInfo sets
     * it to "-1", not to the empty default.
     */
    private String lastConnectAddr = "";
    private String lastConnectPort = "";

    /**
     * Addresses already attempted. AddAlreadyTryAddress stores each address as both key and value.
     * IsAlreadyTry(addr) searches the values, while isAlreadyTry(addr, port) searches the keys for
     * "addr:port", so the two-argument form finds an entry only if it was stored in that joined
     * form.
     */
    private HashMap<String,String>  alreadyTryAddressList = new HashMap<String,String>();
    /**
     * An ordered list of addresses to connect to. Unlike the map fields it keeps order and
     * duplicates, and getConnectListString writes it out in that order.
     */
    private ArrayList<String>   connectAddressList = new ArrayList<String>();
    /**
     * Starts at -1 before any connection is recorded; resetLastConnectionInfo sets it to 0, not
     * back to -1.
     */
    private  int  lastConnectType = -1;

    private boolean rememberLoginFirstPriority = false;
    /**
     * Holds one of the four port-order constants above. rememberLoginFirstPriority is stored
     * beside it as a separate flag, and nothing in this class links the two.
     */
    private int loginFirstPriority = INTERNAL_PORT_FIRST;

    /**
     * Defaults to the loopback address; this class only stores and returns the value.
     */
    private String tutkTunnelIP="127.0.0.1";

    private String systemPort = "8080";
    private String systemSSLPort = "443";

    private String webPort = "80";
    private String webSSLPort = "8081";

    private String fileStationAppVersion = "";
    private String musicStationAppVersion = "";
    private String photoStationAppVersion = "";

    private boolean isSecureWebEnable = false;
    private boolean isSecureAdminEnable = false;

    private String modelName = "";
    private String internalModelName = "";
    private String displayModelName = "";
    private boolean isQGenie = false;
    private boolean isGuestLogin = false;
    /**
     * Battery level defaults to 100 and charging to true; neither setter checks its range.
     */
    private int battery = 100;
    private boolean charging = true;
    /**
     * With useAutoPort true, equals(Server) ignores the two user-typed ports and
     * hostUseInputPortMode.
     */
    private boolean useAutoPort = true;
    private String userInputInternalPort = "8080";
    private String userInputExternalPort = "8080";
    /**
     * Left at Java's default of 0. equals(Server) compares it only when useAutoPort is false.
     */
    private int hostUseInputPortMode;
    private boolean unknownDomainIP = true;
    private boolean sameNasConfirmSuccess = false;
    private boolean systemCmdProcessFailed = false;

    private boolean userHome = true;
    private boolean sslCertificatePass = false;
    /**
     * Plain int status codes with no range check; the copy constructor and the Builder both carry
     * them over.
     */
    private int pairStatus=0;
    private int unpairStatus=0;
    private boolean needToUpdatePairAtNextLogin=false;

    public boolean isNeedToUpdatePairAtNextLogin() {
        return needToUpdatePairAtNextLogin;
    }

    public void setNeedToUpdatePairAtNextLogin(boolean needToUpdatePairAtNextLogin) {
        this.needToUpdatePairAtNextLogin = needToUpdatePairAtNextLogin;
    }

    public int getPairStatus(){
        return this.pairStatus;
    }

    public void setPairStatus(int pairStatus){
        this.pairStatus = pairStatus;
    }

    public int getUnpairStatus(){
        return this.unpairStatus;
    }

    public void setUnpairStatus(int unpairStatus){
        this.unpairStatus = unpairStatus;
    }

    public boolean isSslCertificatePass() {
        return sslCertificatePass;
    }

    public void setSslCertificatePass(boolean sslCertificatePass) {
        this.sslCertificatePass = sslCertificatePass;
    }

    /**
     * Declared among the methods, but like the other fields it is initialised before any
     * constructor body runs.
     */
    private boolean isTVRemoteServer=false;


    public boolean isTVRemoteServer() {
        return isTVRemoteServer;
    }

    public void setTVRemoteServer(boolean isTVRemoteServer) {
        this.isTVRemoteServer = isTVRemoteServer;
    }

    /**
     * True only when the TV remote flag is set and host equals QTS_HOST exactly, including case.
     * With the defaults, host "localhost" with the flag set gives true, and "LOCALHOST" gives
     * false. host must not be null here.
     */
    public boolean isTVRemoteByAuto(){
           if (isTVRemoteServer && host.equals(QTS_HOST)){
               return true;
           }else
               return false;
    }

	/**
	 * Leaves every field at its declared default, for example port "8080", useSSL "0" and empty
	 * maps and lists.
	 */
	public Server() {
	}

    // Copies the given server's settings; nothing is copied when it is null
    public Server(Server server) {
        if (server != null) {
            this.ID = server.ID;
            this.pairID = server.pairID;
            this.name = server.name;
            this.host = server.host;
            this.username = server.username;
            this.password = server.password;
            this.doRememberPassword = server.doRememberPassword;
            this.port = server.port;
            this.useSSL = server.useSSL;
            // The map is shared, not duplicated, so later changes made through either server, such
            // as adding or clearing addresses, show in both. The same holds for
            // alreadyTryAddressList and connectAddressList below.
            this.local_ips = server.local_ips;
            this.mycloudnas = server.mycloudnas;
            this.ddns = server.ddns;
            this.external_ip = server.external_ip;
            this.loginRefresh = server.loginRefresh;
            this.webDavPort = server.webDavPort;
            this.dateModified = server.dateModified;
            this.enableQsync = server.enableQsync;
            this.songCacheNumber = server.songCacheNumber;
            this.photoAutoUploadPath = server.photoAutoUploadPath;
            this.isConfigured = server.isConfigured;
            this.vlinkId = server.vlinkId;
            this.mappedLocalPort = server.mappedLocalPort;
            this.nasUid = server.nasUid;
            this.firmwareVersion = server.firmwareVersion;
            this.mac0 = server.mac0;
            this.internalHttpPort = server.internalHttpPort;
            this.internalHttpsPort = server.internalHttpsPort;
            this.externalHttpPort = server.externalHttpPort;
            this.externalHttpsPort = server.externalHttpsPort;
            this.lastConnectAddr = server.lastConnectAddr;
            this.lastConnectPort = server.lastConnectPort;
            this.alreadyTryAddressList = server.alreadyTryAddressList;
            this.connectAddressList = server.connectAddressList;
            this.lastConnectType = server.lastConnectType;
            this.rememberLoginFirstPriority = server.rememberLoginFirstPriority;
            this.loginFirstPriority = server.loginFirstPriority;
            this.tutkTunnelIP = server.tutkTunnelIP;
            this.systemPort = server.systemPort;
            this.systemSSLPort = server.systemSSLPort;
            this.webPort = server.webPort;
            this.webSSLPort = server.webSSLPort;
            this.fileStationAppVersion = server.fileStationAppVersion;
            this.musicStationAppVersion = server.musicStationAppVersion;
            this.photoStationAppVersion = server.photoStationAppVersion;
            // From here the copy reads through getters instead of fields. The result is the same,
            // because those getters only return the field.
            this.modelName = server.getModelName();
            this.internalModelName = server.getInternalModelName();
            this.displayModelName = server.getDisplayModelName();
            this.isQGenie = server.isQGenie();
            this.isGuestLogin = server.isGuestLogin();
            this.battery = server.getBattery();
            this.charging = server.isCharging();
            this.useAutoPort = server.isUseAutoPort();
            this.userInputInternalPort = server.getUserInputInternalPort();
            this.userInputExternalPort = server.getUserInputExternalPort();
            this.hostUseInputPortMode = server.getHostUseInputPortMode();
            this.unknownDomainIP = server.isUnknownDomainIP();
            this.sameNasConfirmSuccess = server.isSameNasConfirmSuccess();
            this.systemCmdProcessFailed = server.isSystemCmdProcessFailed();
            this.userHome = server.isUserHome();
            this.isTVRemoteServer = server.isTVRemoteServer();
            this.unpairStatus = server.getUnpairStatus();
            this.pairStatus = server.getPairStatus();
            this.sslCertificatePass = server.sslCertificatePass;
            this.preamble = server.preamble;
            this.isSecureWebEnable = server.isSecureWebEnable;
            this.isSecureAdminEnable = server.isSecureAdminEnable;
            this.needToUpdatePairAtNextLogin = server.needToUpdatePairAtNextLogin;
        }
    }

    /**
     * Sets only name and host; credentials stay empty strings and port stays "8080".
     */
    public Server(String name, String host) {
        this.name = name;
        this.host = host;
    }

    public Server(String ID, String name, String host, String username, String password) {
        this.ID = ID;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
    }

    /**
     * Chains to the five-argument form, then replaces the default cache count of 500.
     */
    public Server(String ID, String name, String host, String username, String password, int songCacheNumber) {
        this(ID, name, host, username, password);
        this.songCacheNumber = songCacheNumber;
    }

    /**
     * Passes null for the local IP, cloud name and DDNS name. setServerInfo turns these into an
     * empty map and empty strings, so this path stores no null in those three fields. internetIp
     * becomes external_ip.
     */
    public Server(String name, String hostIp, String internetIp, String userName, String userPassword, String ssl, String rememberPassword, String port) {
        setServerInfo(name, hostIp, internetIp, null, null, null, userName, userPassword, ssl, rememberPassword, port);
    }

    public Server(String name, String hostIp, String internetIp, String localIp, String mycloudnas, String ddns, String userName, String userPassword, String ssl, String rememberPassword, String port) {
        setServerInfo(name, hostIp, internetIp, localIp, mycloudnas, ddns, userName, userPassword, ssl, rememberPassword, port);
    }

    /**
     * The chained call has to come first, so ID is assigned after setServerInfo has run;
     * setServerInfo does not touch ID.
     */
    public Server(String ID, String name, String hostIp, String internetIp, String localIp, String mycloudnas, String ddns, String userName, String userPassword, String ssl, String rememberPassword, String port) {
        this(name, hostIp, internetIp, localIp, mycloudnas, ddns, userName, userPassword, ssl, rememberPassword, port);
        this.ID = ID;
    }

    public Server(String ID, String name, String host, String username, String password, String doRememberPassword, String port, String useSSL, String local_ips, String mycloudnas, String ddns, String external_ip, int songCacheNumber) {
        this(ID, name, host, username, password);
        this.useSSL = useSSL;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.local_ips = ConverStringToIPList(local_ips);
        this.mycloudnas = mycloudnas;
        this.ddns = ddns;
        this.external_ip = external_ip;
        this.songCacheNumber = songCacheNumber;
    }

    /**
     * Rebuilds a stored entry from flat values. The three list parameters are semicolon-joined
     * strings: local_ips and alreadytrylist are parsed into maps, and connectlist into an ordered
     * list. vlinkId, pairID, tutkTunnelIP and the other fields not listed keep their defaults.
     */
    public Server(String ID, String name, String host, String username, String password,
                  String doRememberPassword, String port, String useSSL, String local_ips, String mycloudnas, String ddns,
                  String external_ip, int songCacheNumber, String loginRefresh, String webDavPort, String modifiedTime, boolean enableQsync, String photoAutoUploadPath
                  , String nasUid, String fwVersion, String mac0, int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort
                  , String lastConnectAddr, String lastConnectPort, String alreadytrylist, String connectlist, int lastConnectType, boolean rememberLoginFirstPriority, int loginFirstPriority) {
        this(ID, name, host, username, password);
        this.useSSL = useSSL;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.local_ips = ConverStringToIPList(local_ips);
        this.mycloudnas = mycloudnas;
        this.ddns = ddns;
        this.external_ip = external_ip;
        this.songCacheNumber = songCacheNumber;
        this.loginRefresh = loginRefresh;
        this.webDavPort = webDavPort;
        this.dateModified = modifiedTime;
        this.enableQsync = enableQsync;
        this.photoAutoUploadPath = photoAutoUploadPath;
        this.nasUid = nasUid;
        this.firmwareVersion = fwVersion;
        this.mac0 = mac0;
        this.internalHttpPort = internalHttpPort;
        this.internalHttpsPort = internalHttpsPort;
        this.externalHttpPort = externalHttpPort;
        this.externalHttpsPort = externalHttpsPort;
        this.lastConnectAddr = lastConnectAddr;
        this.lastConnectPort = lastConnectPort;
        this.alreadyTryAddressList = ConverStringToIPList(alreadytrylist);
        this.connectAddressList = ConverStringToIPArrayList(connectlist);
        this.lastConnectType = lastConnectType;
        this.rememberLoginFirstPriority = rememberLoginFirstPriority;
        this.loginFirstPriority = loginFirstPriority;
    }

    /**
     * The positional order differs from the constructor above. Here username is followed by
     * doRememberPassword, port and useSSL, and password comes after them, so a call written for
     * one constructor but resolved to the other assigns values to the wrong fields. There are no
     * enableQsync or songCacheNumber parameters, so those keep false and 500.
     */
    public Server(String ID, String name, String host,String username, String doRememberPassword, String port, String useSSL,String password,String local_ips, String mycloudnas, String ddns, String external_ip,  String loginRefresh, String webDavPort, String modifiedTime, String photoAutoUploadPath
            , String nasUid, String fwVersion, String mac0, int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort
            , String lastConnectAddr, String lastConnectPort, String alreadyTryList , String connectlist, int lastConnectType, boolean rememberLoginFirstPriority, int loginFirstPriority)
    {
        this.ID = ID;
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.port=port;
        this.doRememberPassword=doRememberPassword;

        this.useSSL=useSSL;
        this.local_ips = ConverStringToIPList(local_ips);
        this.mycloudnas = mycloudnas;
        this.ddns = ddns;
        this.external_ip = external_ip;

        this.loginRefresh = loginRefresh;
        this.webDavPort = webDavPort;
        this.dateModified = modifiedTime;
        this.photoAutoUploadPath = photoAutoUploadPath;

        this.nasUid = nasUid;
        this.firmwareVersion = fwVersion;

        this.mac0 = mac0;
        this.internalHttpPort = internalHttpPort;
        this.internalHttpsPort = internalHttpsPort;
        this.externalHttpPort = externalHttpPort;
        this.externalHttpsPort = externalHttpsPort;

        this.lastConnectAddr = lastConnectAddr;
        this.lastConnectPort = lastConnectPort;

        this.alreadyTryAddressList = ConverStringToIPList(alreadyTryList);
        this.connectAddressList = ConverStringToIPArrayList(connectlist);
        this.lastConnectType = lastConnectType;
        this.rememberLoginFirstPriority = rememberLoginFirstPriority;
        this.loginFirstPriority = loginFirstPriority;
    }

    /**
     * A minimal form for a configured entry that carries a preamble; credentials stay empty.
     */
    public Server(String name, String host, boolean isConfigured, String port, String preamble) {
        this.name = name;
        this.host = host;
        this.isConfigured = isConfigured;
        this.port = port;
        this.preamble = preamble;
    }

	/**
	 * The argument is cast to Server without a type check, so it must be a Server or null, and
	 * null returns false. Six fields must match exactly, including case: ID, host, username,
	 * password, port and useSSL.
	 */
	@Override
	public boolean equals(Object object) {
		boolean ret = false;
		Server otherObject = (Server) object;

		if (otherObject != null && this.ID.equals(otherObject.ID) && this.host.equals(otherObject.host)
            && this.username.equals(otherObject.username) && this.password.equals(otherObject.password)
            && this.port.equals(otherObject.port)
            && this.useSSL.equals(otherObject.useSSL)) {
			ret = true;
		}

		return ret;
	}

    /**
     * This overload is chosen at compile time when the argument's static type is Server.
     * Collections, and any call made through an Object reference, use equals(Object) above
     * instead. It adds a port-mode check. Example: same credentials, both useAutoPort false,
     * internal ports "8080" and "8081" gives false.
     */
    public boolean equals(Server otherObject) {
        boolean ret = false;

        if (otherObject != null
                && this.ID.equals(otherObject.ID)
                && this.host.equals(otherObject.host)
                && this.username.equals(otherObject.username)
                && this.password.equals(otherObject.password)
                && this.port.equals(otherObject.port)
                && this.useAutoPort == otherObject.useAutoPort
                && (useAutoPort || (this.userInputInternalPort.equals(otherObject.userInputInternalPort)
                    && this.userInputExternalPort.equals(otherObject.userInputExternalPort)
                    && this.hostUseInputPortMode == otherObject.hostUseInputPortMode))
                && this.useSSL.equals(otherObject.useSSL)
                ) {

            ret = true;
        }

        return ret;
    }

	/**
	 * Stores every argument as given, references included, with no null handling. ID, pairID,
	 * webDavPort, songCacheNumber and the other fields not listed keep their current values.
	 */
	public void setServerInfo(String name, String host, String username, String password, String doRememberPassword,
                              String port, String useSSL, HashMap<String,String> local_ips, String mycloudnas
            , String ddns, String external_ip, String loginRefresh, boolean enableQsync, String photoAutoUploadPath
            , String nasUid, String fwVersion, String mac0, int internalHttpPort, int internalHttpsPort, int externalHttpPort, int externalHttpsPort
            , String lastConnectAddr, String lastConnectPort, HashMap<String,String> alreadyTryAddressList, ArrayList<String> connectList, int lastConnectType) {
        this.name = name;
        this.host = host;
        this.username = username;
        this.password = password;
        this.doRememberPassword = doRememberPassword;
        this.port = port;
        this.useSSL = useSSL;
        this.local_ips = local_ips;
        this.mycloudnas = mycloudnas;
        this.ddns = ddns;
        this.external_ip = external_ip;
        this.loginRefresh = loginRefresh;
        this.enableQsync = enableQsync;
        this.photoAutoUploadPath = photoAutoUploadPath;
        this.nasUid = nasUid;
        this.firmwareVersion = fwVersion;
        this.mac0 = mac0;
        this.internalHttpPort = internalHttpPort;
        this.internalHttpsPort = internalHttpsPort;
        this.externalHttpPort = externalHttpPort;
        this.externalHttpsPort = externalHttpsPort;
        this.lastConnectAddr = lastConnectAddr;
        this.lastConnectPort = lastConnectPort;
        this.alreadyTryAddressList = alreadyTryAddressList;
        this.connectAddressList = connectList;
        this.lastConnectType = lastConnectType;
    }

    /**
     * Unlike the long overload, this one turns null externalIp, mycloudnas and ddns into empty
     * strings and parses localIp from a semicolon-joined string. userName, userPassword, ssl and
     * port are stored as given, even when null.
     */
    public void setServerInfo(String name, String hostIp, String externalIp, String localIp, String mycloudnas, String ddns, String userName, String userPassword, String ssl, String rememberPassword, String port) {	
        this.name = name;
        this.host = hostIp;
        this.external_ip = externalIp == null ? "" : externalIp;
        this.local_ips = ConverStringToIPList(localIp);
        this.mycloudnas = mycloudnas == null ? "" : mycloudnas;
        this.ddns = ddns == null ? "" : ddns;
        this.username = userName;
        this.password = userPassword;
        this.useSSL = ssl;
        this.doRememberPassword = rememberPassword;
        this.port = port;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

    public String getPairID() {
        return pairID;
    }

    public void setPairID(String pairID) {
        this.pairID = pairID;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    /**
     * Integer.parseInt throws NumberFormatException for an empty or non-numeric port: "8080" gives
     * 8080, but "" throws.
     */
    public int getPortInt() {
        return Integer.parseInt(port);
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

	/**
	 * Returns the raw flag string; isSSL turns it into a boolean.
	 */
	public String getSSL() {
		return this.useSSL;
	}

    public void setSSL(String useSSL){this.useSSL = useSSL;}

	public String getDoRememberPassword() {
		return doRememberPassword;
	}

	public void setRememberPassword(String doRememberPassword) {
		this.doRememberPassword = doRememberPassword;
	}

	public String getHost() {
		return host;
	}

    /**
     * Delegates to QNAPCommonResource.getFullHostName, passing this server.
     */
    public String getFullHost(){
        return QNAPCommonResource.getFullHostName(this);
    }

	public void setHost(String host) {
		this.host = host;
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

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String,String> getLocalIP() {
        return local_ips;
    }

    /**
     * Joins the local addresses, each followed by ";", in HashMap order.
     */
    public String getLocalIPstring() {
        return ConverIPListToString(getLocalIP());
    }

    public String getFirstLocalIP(){
        String firstLocalIp = "";
        for(Map.Entry<String, String> entry : local_ips.entrySet())
        {
            String localip = entry.getValue();
            if (!localip.isEmpty()){
                firstLocalIp = localip;
                break;
            }
        }

        return firstLocalIp;
    }

    /**
     * A fixed path; getQsyncDefaultCameraUploadPath uses the same root.
     */
    public String getQsyncPath(){
        return "/home/.Qsync/";
    }

    public String getPhotoAutoUploadPath() { return this.photoAutoUploadPath; }
    public String getNASUid() { return this.nasUid;}
    public String getFWversion(){ return this.firmwareVersion;}

    public String getLastConnectAddr(){return this.lastConnectAddr;}
    public int getLastConnectType(){return this.lastConnectType;}
    public String getLastConnectPort(){return this.lastConnectPort;}
    public String getMAC0(){ return this.mac0;}
    public int  getInternalHttpPort(){ return this.internalHttpPort; }
    public int  getInternalHttpsPort(){ return this.internalHttpsPort; }
    public int  getExternalHttpPort(){ return this.externalHttpPort; }
    public int  getExternalHttpsPort(){return  this.externalHttpsPort;}
    /**
     * Replaces every "/home/.Qsync" with "/Qsync", so "/home/.Qsync/Camera Uploads" becomes
     * "/Qsync/Camera Uploads". Other paths are returned unchanged.
     */
    public String getDisplayPhotoAutoUploadPath() {
        return this.photoAutoUploadPath.replace("/home/.Qsync", "/Qsync");
    }

    public void setPhotoAutoUploadPath(String path) { this.photoAutoUploadPath = path; }
    public void setNASUid(String Uid){ this.nasUid = Uid;}
    public void setFWversoin(String version){ this.firmwareVersion = version;}

    public void setLastConnectAddr(String addr) { this.lastConnectAddr = addr;}
    public void setLastConnectType(int type){this.lastConnectType = type;}
    public void setLastConnectPort(String port){this.lastConnectPort = port;}
    public void setMAC0(String Mac0) {this.mac0 = Mac0;}
    public void setInternalHttpPort(int InternalHttpPort){ this.internalHttpPort = InternalHttpPort;}
    public void setInternalHttpsPort(int InternalHttpsPort){this.internalHttpsPort = InternalHttpsPort;}
    public void setExternalHttpPort(int ExternalHttpPort){this.externalHttpPort = ExternalHttpPort;}
    public void setExternalHttpsPort(int ExternalHttpsPort){this.externalHttpsPort = ExternalHttpsPort;}

    public String getQsyncDefaultCameraUploadPath() { return "/home/.Qsync/Camera Uploads"; }

    public boolean getEnableQsync() { return this.enableQsync;}

    public String getVlinkId() { return vlinkId; }
    /**
     * new String(id) stores a separate String object with the same text; a null id throws
     * NullPointerException.
     */
    public void setVlinkId(String id) { vlinkId = new String(id); }
    public int getMappedLocalPort() { return mappedLocalPort; }
    public void setMappedLocalPort(int port) { mappedLocalPort = port; }

    public void setEnableQsync(boolean enableQsync) {this.enableQsync = enableQsync;}
    /**
     * Null or empty maps are ignored, so this setter cannot clear the stored addresses. A
     * non-empty map is kept by reference.
     */
    public void setLocalIP(HashMap<String,String> local_ips) {
        if((local_ips != null) && (local_ips.size() > 0)) {
            this.local_ips = local_ips;
        }
    }

    public String getMycloudnas(){
        return mycloudnas;
    }
    /**
     * A null argument is ignored and the previous value kept; setDDNS and setExternalIP below
     * follow the same rule.
     */
    public void setMycloudnas(String mycloudnas){
        if(mycloudnas != null) {
            this.mycloudnas = mycloudnas;
        }
    }

    public String getDDNS(){
        return ddns;
    }
    public void setDDNS(String ddns){
        if(ddns != null) {
            this.ddns = ddns;
        }
    }

    public String getExternalIP(){
        return external_ip;
    }
    public void setExternalIP(String external_ip) {
        if(external_ip != null) {
            this.external_ip = external_ip;
        }
    }

    public String getLoginRefresh(){
        return loginRefresh;
    }
    public void setLoginRefresh(String loginRefresh) {this.loginRefresh = loginRefresh;}

    public void setSongCacheNumber(int songCacheNumber){
        this.songCacheNumber = songCacheNumber;
    }

    public int getSongCacheNumber(){
        return this.songCacheNumber;
    }

    public void setWebDavPort(String webDavPort){
        this.webDavPort = webDavPort;
    }
    public String getWebDavPort(){
        return webDavPort;
    }

    /**
     * Clears the record of the last connection. The four ports go back to -1, but lastConnectType
     * becomes 0 and lastConnectPort becomes the string "-1", which differ from the field defaults
     * of -1 and "". The tried-address map and the connect list are left as they are.
     */
    public void resetLastConnectionInfo(){
        internalHttpPort = -1;
        internalHttpsPort = -1;
        externalHttpPort = -1;
        externalHttpsPort = -1;
        lastConnectType = 0;
        lastConnectAddr = "";
        lastConnectPort = "-1";
    }

    /**
     * Stamps the current time, in the JVM's default time zone, as year/month/day with 24-hour
     * time. A new SimpleDateFormat is made on each call, so no formatter instance is shared
     * between threads.
     */
    public void updateModifiedTime(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        dateModified = sdf.format(date);
    }

    public String getModifiedTime(){
        return dateModified;
    }
    public void setIsConfigured(boolean isConfigured){
        this.isConfigured = isConfigured;
    }
    public boolean getIsConfigured(){
        return isConfigured;
    }
    public void setPreamble(String preamble) {
        this.preamble = preamble;
    }
    public String getPreamble() {
        return preamble;
    }
    
    /**
     * Keeps the caller's list by reference.
     */
    public void SetConnectList(ArrayList<String> list){
        this.connectAddressList = list;
    }

    /**
     * Returns the live list.
     */
    public ArrayList<String> GetConnectList(){
        return connectAddressList;
    }

    public String getConnectListString(){
        return ConverIPListToString(this.GetConnectList());
    }

    /**
     * Clears the list in place, so a copy made with the copy constructor, which shares this list,
     * is cleared too.
     */
    public void CleanConnectList(){
        connectAddressList.clear();
    }

    public void SetAlreadyTryAddress(HashMap<String,String> list){
        this.alreadyTryAddressList = list;
    }

    /**
     * The address is both key and value, so adding the same address twice leaves one entry.
     */
    public void AddAlreadyTryAddress(String addr){
        this.alreadyTryAddressList.put(addr, addr);
    }

    /**
     * Empties the tried-address map in place; connectAddressList is left as it is.
     */
    public void CleanAlreadyConnectList(){
        alreadyTryAddressList.clear();
    }

    public HashMap<String,String> GetAlreadytryList(){
        return alreadyTryAddressList;
    }

    /**
     * Writes the tried addresses out as values joined with ";", in HashMap order. Reading the
     * string back with ConverStringToIPList gives a map keyed by those values.
     */
    public String getAlreadyTryListString(){
        return ConverIPListToString(this.GetAlreadytryList());
    }

    /**
     * Scans the values for an exact, case-sensitive match, one entry at a time. This differs from
     * isAlreadyTry(addr, port) further down, which matches "addr:port" keys.
     */
    public boolean IsAlreadyTry(String addr){
        boolean isexist = false;
        for(Map.Entry<String, String> entry : alreadyTryAddressList.entrySet())
        {
            String ip = entry.getValue();
            if(ip.equals(addr)){
                isexist = true;
                break;
            }
        }
        return isexist;
    }

    /**
     * Appends each value followed by ";", including the last, in HashMap order. A map holding "a"
     * and "b" yields "a;b;" or "b;a;", and an empty map yields "". ConverStringToIPList reads this
     * format back.
     */
    public String ConverIPListToString(HashMap<String,String> list){
        String convertString = "";
        for(Map.Entry<String, String> entry : list.entrySet())
        {
            String ip = entry.getValue();
            convertString = convertString + ip + ";";
        }
        return convertString;
    }

    /**
     * Same format, but keeps list order and duplicates: ["x", "y", "x"] gives "x;y;x;".
     */
    public String ConverIPListToString(ArrayList<String> list){
        String convertString = "";
        for(String ip : list){
            convertString = convertString + ip + ";";
        }
        return convertString;
    }

    /**
     * Splits on ";" and stores each piece as both key and value. String.split drops trailing empty
     * pieces, so "a;b;" gives {a, b}, but leading or inner empty pieces stay, so ";a" gives {"",
     * a}. Repeats collapse, so "a;a" gives {a}. Null or "" gives an empty map, and so does a
     * string made only of separators, such as ";;".
     */
    public HashMap<String,String> ConverStringToIPList(String ipString){
        HashMap<String,String>  listNew = new HashMap<String,String> ();
        if(ipString != null && !ipString.isEmpty()) {

            String[] iplist = ipString.split(";");
            for (int i = 0; i < iplist.length; i++) {
                listNew.put(iplist[i], iplist[i]);
            }

            if(listNew.size() == 0){
                String withoutSeparators = ipString.replaceAll(";","");
                if (!withoutSeparators.equals("")) {
                    listNew.put(withoutSeparators, withoutSeparators);
                }
            }
        }
        return listNew;
    }

    /**
     * Same split, but into an ordered list that keeps repeats: "a;b;a;" gives [a, b, a]. Null or
     * "" gives an empty list.
     */
    public ArrayList<String> ConverStringToIPArrayList(String ipString){
        ArrayList<String> listNew = new ArrayList<String>();
        if(ipString != null && !ipString.isEmpty()) {
            String[] iplist = ipString.split(";");
            for (int i = 0; i < iplist.length; i++) {
                listNew.add(iplist[i]);
            }

            if(listNew.size() == 0){
                listNew.add(ipString);
            }
        }
        return listNew;
    }

    public boolean isRememberLoginFirstPriority() {
        return rememberLoginFirstPriority;
    }

    public void setRememberLoginFirstPriority(boolean remember) {
        this.rememberLoginFirstPriority = remember;
    }

    public int getLoginFirstPriority() {
        return loginFirstPriority;
    }

    public void setLoginFirstPriority(int method) {
        loginFirstPriority = method;
    }

    /**
     * Reports whether the host repeats one of the other stored addresses, returning true on the
     * first match. A host with no dot is expanded first, so "mynas" becomes
     * "mynas.myqnapcloud.com".
     */
    public boolean hasDuplicateHostInfo() {
        boolean hasDuplicate = false;
        String hostFullName = this.host;

        if(!hostFullName.isEmpty())
            if(hostFullName.indexOf(".") == -1)
                hostFullName = this.host + ".myqnapcloud.com";

        // Local addresses are compared with case-sensitive equals.
        for(Map.Entry<String, String> entry : this.getLocalIP().entrySet())
        {
            String localip = entry.getValue();
            if(localip.equals(hostFullName)){
                hasDuplicate = true;
                return hasDuplicate;
            }
        }

        // mycloudnas and ddns are compared ignoring case, while external_ip must match exactly.
        if(hostFullName.compareToIgnoreCase(mycloudnas) == 0)
            hasDuplicate = true;
        else if(hostFullName.compareToIgnoreCase(ddns) == 0)
            hasDuplicate = true;
        else if(hostFullName.compareTo(external_ip) == 0 )
            hasDuplicate = true;

        return hasDuplicate;
    }

    /**
     * Returns a code for which stored address the host repeats, expanding a dot-less host as
     * above. The checks run in order: an exact local IP match returns 1. Next, a host equal to
     * mycloudnas (ignoring case) or containing ".myqnapcloud.com" gives 3. Next, a match with ddns
     * (ignoring case) or a true QNAPCommonResource.checkIsDDNS gives 7. Only if the code is still
     * 0, an exact external_ip match gives 2. Example: "mynas" expands to "mynas.myqnapcloud.com"
     * and yields 3.
     */
    public int getDuplicateHostInfoType(){
        String hostFullName = this.host;
        int hostType = 0;

        if(!hostFullName.isEmpty())
            if(hostFullName.indexOf(".") == -1)
                hostFullName = this.host + ".myqnapcloud.com";

        for(Map.Entry<String, String> entry : this.getLocalIP().entrySet())
        {
            String localip = entry.getValue();
            if(localip.compareTo(hostFullName) == 0){
                hostType = 1;
                return hostType;
            }
        }

        // The suffix is searched for in the lower-cased host, so "NAS.MyQnapCloud.com" falls
        // through to the else branch and gets 3.
        if(hostFullName.compareToIgnoreCase(mycloudnas) != 0 && hostFullName.toLowerCase().contains(".myqnapcloud.com") == false) {
            if (hostFullName.compareToIgnoreCase(ddns) == 0 || QNAPCommonResource.checkIsDDNS(hostFullName) == true)
                hostType = 7;
        }
        else
            hostType = 3;

        // A cloud or DDNS result takes precedence over an external IP match, because this check
        // runs only while hostType is still 0.
        if(hostType == 0){
            if(hostFullName.compareTo(external_ip) == 0 )
                hostType = 2;
        }

        return hostType;
    }

    public void setTutkTunnelIP(String ip){tutkTunnelIP=ip;}
    public String getTutkTunnelIP(){return tutkTunnelIP;}

    public void setSystemPort(String port){systemPort=port;}
    public String getSystemPort(){return systemPort;}

    public void setSystemSSLPort(String port){systemSSLPort=port;}
    public String getSystemSSLPort(){return systemSSLPort;}

    public void setWebPort(String port){webPort=port;}
    public String getWebPort(){return webPort;}

    public void setWebSSLPort(String port){webSSLPort=port;}
    public String getWebSSLPort(){return webSSLPort;}

    /**
     * An exact, case-sensitive comparison with "1".
     */
    public boolean isSSL(){
        if (this.useSSL.equals("1"))
            return true;
        else
            return false;
    }

    /**
     * Decides whether both entries name the same cloud address, ignoring case. First case: this
     * host, expanded if it has no dot, contains "myqnapcloud" and equals either the other server's
     * full host name or its mycloudnas. Second case: the other server's mycloudnas contains
     * "myqnapcloud" and equals this mycloudnas. Example: host "mynas" with the other mycloudnas
     * "MyNas.myQNAPcloud.com" gives true through the first case. A null other gives false.
     */
    public boolean hasSameCloudLinkName(Server otherServer){
        boolean hasSame = false;
        if(otherServer != null) {
            String hostFullName = this.host;

            if (!hostFullName.isEmpty())
                if (hostFullName.indexOf(".") == -1)
                    hostFullName = this.host + ".myqnapcloud.com";

            // The other server's full name comes from QNAPCommonResource, not from the inline
            // expansion used for this server's host.
            String otherHostFullName = QNAPCommonResource.getFullHostName(otherServer);

            if(hostFullName.toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE)
                    && (hostFullName.toLowerCase().equals(otherHostFullName.toLowerCase()) ||
                        hostFullName.toLowerCase().equals(otherServer.getMycloudnas().toLowerCase()))){
                hasSame = true;
            }else if(otherServer.getMycloudnas().toLowerCase().contains(MYQNAPCLOUD_LOWER_CASE) == true){
                if(getMycloudnas().toLowerCase().equals(otherServer.getMycloudnas().toLowerCase()))
                    hasSame = true;
            }
        }

        return hasSame;
    }

    /**
     * True when either MAC is empty, or when both are non-empty and equal exactly, including case.
     * So an empty MAC against any MAC gives true, while upper- and lower-case forms of one MAC
     * compare as different. A null other gives false.
     */
    public boolean hasEmptyOrSameMacAddress(Server otherServer){
        boolean hasEmtpty = false;

        if(otherServer != null) {
            if(getMAC0().isEmpty())       hasEmtpty = true;
            else if(otherServer.getMAC0().isEmpty())         hasEmtpty = true;
            else if(otherServer.getMAC0().length() > 0 && getMAC0().length() > 0
                    && otherServer.getMAC0().equals(getMAC0()))
                hasEmtpty = true;
        }
        return hasEmtpty;
    }

    public String getFileStationAppVersion() {
        return fileStationAppVersion;
    }

    public void setFileStationAppVersion(String fileStationAppVersion) {
        this.fileStationAppVersion = fileStationAppVersion;
    }

    public String getMusicStationAppVersion() {
        return musicStationAppVersion;
    }

    public void setMusicStationAppVersion(String musicStationAppVersion) {
        this.musicStationAppVersion = musicStationAppVersion;
    }

    public String getPhotoStationAppVersion() {
        return photoStationAppVersion;
    }

    public void setPhotoStationAppVersion(String photoStationAppVersion) {
        this.photoStationAppVersion = photoStationAppVersion;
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

    public boolean isQGenie() {
        return isQGenie;
    }

    public void setIsQGenie(boolean isQGenie) {
        this.isQGenie = isQGenie;
    }

    public boolean isGuestLogin() {
        return isGuestLogin;
    }

    public void setIsGuestLogin(boolean isGuestLogin) {
        this.isGuestLogin = isGuestLogin;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean isUseAutoPort() {
        return useAutoPort;
    }

    public void setUseAutoPort(boolean useAutoPort) {
        this.useAutoPort = useAutoPort;
    }

    public String getUserInputInternalPort() {
        return userInputInternalPort;
    }

    public void setUserInputInternalPort(String userInputInternalPort) {
        this.userInputInternalPort = userInputInternalPort;
    }

    public String getUserInputExternalPort() {
        return userInputExternalPort;
    }

    public void setUserInputExternalPort(String userInputExternalPort) {
        this.userInputExternalPort = userInputExternalPort;
    }

    public int getHostUseInputPortMode() {
        return hostUseInputPortMode;
    }

    public void setHostUseInputPortMode(int hostUseInputPortMode) {
        this.hostUseInputPortMode = hostUseInputPortMode;
    }

    public boolean isUnknownDomainIP() {
        return unknownDomainIP;
    }

    public void setUnknownDomainIP(boolean unknownDomainIP) {
        this.unknownDomainIP = unknownDomainIP;
    }

    public boolean isSameNasConfirmSuccess() {
        return sameNasConfirmSuccess;
    }

    public void setSameNasConfirmSuccess(boolean sameNasConfirmSuccess) {
        this.sameNasConfirmSuccess = sameNasConfirmSuccess;
    }

    public boolean isSystemCmdProcessFailed() {
        return systemCmdProcessFailed;
    }

    public void setSystemCmdProcessFailed(boolean isFailed) {
        this.systemCmdProcessFailed = isFailed;
    }

    public boolean isUserHome() {
        return userHome;
    }

    public void setUserHome(boolean userHome) {
        this.userHome = userHome;
    }

    public boolean isAlreadyTry(String addr, String port){
        String addressPort = addr+":"+port;
        boolean isexist = false;
        for(Map.Entry<String, String> entry : alreadyTryAddressList.entrySet())
        {
            if(entry.getKey().equals(addressPort)){
                isexist = true;
                break;
            }
        }
        return isexist;
    }

    /**
     * Reached only through Builder.build(). It copies the builder's values as they stand, with
     * maps and lists passed by reference.
     */
    private Server(Builder builder) {
        this.ID = builder.ID;
        this.pairID = builder.pairID;
        this.pairStatus = builder.pairStatus;
        this.unpairStatus = builder.unpairStatus;
        this.name = builder.name;
        this.host = builder.host;
        this.username = builder.username;
        this.password = builder.password;
        this.port = builder.port;
        this.webDavPort = builder.webDavPort;
        this.doRememberPassword = builder.doRememberPassword;
        this.useSSL = builder.useSSL;
        this.local_ips = builder.local_ips;
        this.mycloudnas = builder.mycloudnas;
        this.ddns = builder.ddns;
        this.external_ip = builder.external_ip;
        this.loginRefresh = builder.loginRefresh;
        this.enableQsync = builder.enableQsync;
        this.songCacheNumber = builder.songCacheNumber;
        this.dateModified = builder.dateModified;
        this.photoAutoUploadPath = builder.photoAutoUploadPath;
        this.isConfigured = builder.isConfigured;
        this.vlinkId = builder.vlinkId;
        this.mappedLocalPort = builder.mappedLocalPort;
        this.preamble = builder.preamble;
        this.nasUid = builder.nasUid;
        this.firmwareVersion = builder.firmwareVersion;
        this.mac0 = builder.mac0;
        this.internalHttpPort = builder.internalHttpPort;
        this.internalHttpsPort = builder.internalHttpsPort;
        this.externalHttpPort = builder.externalHttpPort;
        this.externalHttpsPort = builder.externalHttpsPort;
        this.lastConnectAddr = builder.lastConnectAddr;
        this.lastConnectPort = builder.lastConnectPort;
        this.alreadyTryAddressList = builder.alreadyTryAddressList;
        this.connectAddressList = builder.connectAddressList;
        this.lastConnectType = builder.lastConnectType;
        this.rememberLoginFirstPriority = builder.rememberLoginFirstPriority;
        this.loginFirstPriority = builder.loginFirstPriority;
        this.tutkTunnelIP = builder.tutkTunnelIP;
        this.systemPort = builder.systemPort;
        this.systemSSLPort = builder.systemSSLPort;
        this.webPort = builder.webPort;
        this.webSSLPort = builder.webSSLPort;
        this.fileStationAppVersion = builder.fileStationAppVersion;
        this.musicStationAppVersion = builder.musicStationAppVersion;
        this.photoStationAppVersion = builder.photoStationAppVersion;
        this.isSecureWebEnable = builder.isSecureWebEnable;
        this.isSecureAdminEnable = builder.isSecureAdminEnable;
        this.modelName = builder.modelName;
        this.internalModelName = builder.internalModelName;
        this.displayModelName = builder.displayModelName;
        this.isQGenie = builder.isQGenie;
        this.isGuestLogin = builder.isGuestLogin;
        this.battery = builder.battery;
        this.charging = builder.charging;
        this.useAutoPort = builder.useAutoPort;
        this.userInputInternalPort = builder.userInputInternalPort;
        this.userInputExternalPort = builder.userInputExternalPort;
        this.hostUseInputPortMode = builder.hostUseInputPortMode;
        this.unknownDomainIP = builder.unknownDomainIP;
        this.sameNasConfirmSuccess = builder.sameNasConfirmSuccess;
        this.systemCmdProcessFailed = builder.systemCmdProcessFailed;
        this.userHome = builder.userHome;
        this.sslCertificatePass = builder.sslCertificatePass;
        this.isTVRemoteServer = builder.isTVRemoteServer;
    }
    
    /**
     * A fluent builder whose defaults mirror the Server field defaults. Most setters return this
     * for chaining; setNeedToUpdatePairAtNextLogin, setPairStatus and setUnpairStatus return void
     * and must be called as separate statements.
     */
    public static class Builder {
    	private String ID = "";
    	private String pairID = "";
        private int pairStatus=0;
        private int unpairStatus=0;
        private String name = "";
        private String host = "";
        private String username = "";
        private String password = "";
        private String port = "8080";
        private String webDavPort = "80";
        private String doRememberPassword = "";
        private String useSSL = "0";
        /**
         * Created once per builder. If build() is called more than once without replacing it, the
         * resulting servers share this map, and the two collections further down behave the same
         * way.
         */
        private HashMap<String,String> local_ips = new HashMap<String,String>();
        private String mycloudnas = "";
        private String ddns = "";
        private String external_ip = "";
        private String loginRefresh = "";
        private boolean enableQsync = false;
        private int songCacheNumber = 500;
        private String dateModified = "";
        private String photoAutoUploadPath = "";
        private boolean isConfigured = false;
        private String vlinkId = "";
        private int mappedLocalPort = -1;
        private String preamble = "";
        
        private String nasUid ="";
        private String firmwareVersion = "";
        private String mac0= "";
        private int    internalHttpPort = -1;
        private int    internalHttpsPort = -1;
        private int    externalHttpPort = -1;
        private int    externalHttpsPort = -1;
        private String lastConnectAddr = "";
        private String lastConnectPort = "";
        private HashMap<String,String> alreadyTryAddressList = new HashMap<String,String>();
        private ArrayList<String> connectAddressList = new ArrayList<String>();
        private int lastConnectType = -1;
        private boolean rememberLoginFirstPriority = false;
        /**
         * Refers to the outer class constant, which the nested Builder can use without
         * qualification.
         */
        private int loginFirstPriority = INTERNAL_PORT_FIRST;
        private String tutkTunnelIP="127.0.0.1";
        private String systemPort = "8080";
        private String systemSSLPort = "443";
        private String webPort = "80";
        private String webSSLPort = "8081";
        private String fileStationAppVersion = "";
        private String musicStationAppVersion = "";
        private String photoStationAppVersion = "";
        private boolean isSecureWebEnable = false;
        private boolean isSecureAdminEnable = false;
        private String modelName = "";
        private String internalModelName = "";
        private String displayModelName = "";
        private boolean isQGenie = false;
        private boolean isGuestLogin = false;
        private int battery = 100;
        private boolean charging = true;
        private boolean useAutoPort = true;
        private String userInputInternalPort = "8080";
        private String userInputExternalPort = "8080";
        /**
         * Java's default of 0, matching the Server field.
         */
        private int hostUseInputPortMode;
        private boolean unknownDomainIP = true;
        private boolean sameNasConfirmSuccess = false;
        private boolean systemCmdProcessFailed = false;

        private boolean userHome = true;
        private boolean sslCertificatePass = false;
        private boolean isTVRemoteServer=false;

        private boolean needToUpdatePairAtNextLogin=false;

        public void setNeedToUpdatePairAtNextLogin(boolean needToUpdatePairAtNextLogin) {
            this.needToUpdatePairAtNextLogin = needToUpdatePairAtNextLogin;
        }

        public void setPairStatus(int pairStatus){
            this.pairStatus = pairStatus;
        }

        public void setUnpairStatus(int unpairStatus){
            this.unpairStatus = unpairStatus;
        }


        public Builder setTVRemoteServer(boolean isTVRemoteServer) {
            this.isTVRemoteServer = isTVRemoteServer;
            return this;
        }

        public Builder setSslCertificatePass(boolean sslcertificatePass) {
            this.sslCertificatePass = sslcertificatePass;
            return this;
        }

        public Builder setID(String ID) {
            this.ID = ID;
            return this;
        }

        public Builder setPairID(String pairID) {
            this.pairID = pairID;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

         
        
        public Builder setHost(String host) {
			this.host = host;
			return  this;
		}

		public Builder setUsername(String username) {
			this.username = username;
			return  this;
		}

		public Builder setPassword(String password) {
			this.password = password;
			return  this;
		}

		public Builder setPort(String port) {
			this.port = port;
			return  this;
		}

		public Builder setWebDavPort(String webDavPort) {
			this.webDavPort = webDavPort;
			return  this;
		}

		public Builder setDoRememberPassword(String doRememberPassword) {
			this.doRememberPassword = doRememberPassword;
			return  this;
		}

		/**
		 * Takes the raw flag string; the built server's isSSL treats only "1" as on.
		 */
		public Builder setUseSSL(String useSSL) {
			this.useSSL = useSSL;
			return  this;
		}

		/**
		 * Stores the map as given, null included, unlike Server.setLocalIP, which ignores null or
		 * empty maps.
		 */
		public Builder setLocal_ips(HashMap<String, String> local_ips) {
			this.local_ips = local_ips;
			return  this;
		}

		public Builder setMycloudnas(String mycloudnas) {
			this.mycloudnas = mycloudnas;
			return  this;
		}

		public Builder setDdns(String ddns) {
			this.ddns = ddns;
			return  this;
		}

		public Builder setExternal_ip(String external_ip) {
			this.external_ip = external_ip;
			return  this;
		}

		public Builder setLoginRefresh(String loginRefresh) {
			this.loginRefresh = loginRefresh;
			return  this;
		}

		public Builder setEnableQsync(boolean enableQsync) {
			this.enableQsync = enableQsync;
			return  this;
		}

		public Builder setSongCacheNumber(int songCacheNumber) {
			this.songCacheNumber = songCacheNumber;
			return  this;
		}

		public Builder setDateModified(String dateModified) {
			this.dateModified = dateModified;
			return  this;
		}

		public Builder setPhotoAutoUploadPath(String photoAutoUploadPath) {
			this.photoAutoUploadPath = photoAutoUploadPath;
			return  this;
		}

		/**
		 * Sets the value the built server returns from getIsConfigured.
		 */
		public Builder setConfigured(boolean isConfigured) {
			this.isConfigured = isConfigured;
			return  this;
		}



		public Builder setVlinkId(String vlinkId) {
			this.vlinkId = vlinkId;
			return  this;
		}



		public Builder setMappedLocalPort(int mappedLocalPort) {
			this.mappedLocalPort = mappedLocalPort;
			return  this;
		}



		public Builder setPreamble(String preamble) {
			this.preamble = preamble;
			return  this;
		}



		public Builder setNasUid(String nasUid) {
			this.nasUid = nasUid;
			return  this;
		}

		public Builder setFirmwareVersion(String firmwareVersion) {
			this.firmwareVersion = firmwareVersion;
			return  this;
		}

		public Builder setMac0(String mac0) {
			this.mac0 = mac0;
			return  this;
		}

		public Builder setInternalHttpPort(int internalHttpPort) {
			this.internalHttpPort = internalHttpPort;
			return  this;

		}

		public Builder setInternalHttpsPort(int internalHttpsPort) {
			this.internalHttpsPort = internalHttpsPort;
			return  this;

		}

		public Builder setExternalHttpPort(int externalHttpPort) {
			this.externalHttpPort = externalHttpPort;
			return  this;
		}

		public Builder setExternalHttpsPort(int externalHttpsPort) {
			this.externalHttpsPort = externalHttpsPort;
			return  this;
		}

		public Builder setLastConnectAddr(String lastConnectAddr) {
			this.lastConnectAddr = lastConnectAddr;
			return  this;
		}

		public Builder setLastConnectPort(String lastConnectPort) {
			this.lastConnectPort = lastConnectPort;
			return  this;
		}

		/**
		 * Takes the map by reference; it is not parsed from a joined string as in the flat
		 * constructors.
		 */
		public Builder setAlreadyTryAddressList(HashMap<String, String> alreadyTryAddressList) {
			this.alreadyTryAddressList = alreadyTryAddressList;
			return  this;
		}

		public Builder setConnectAddressList(ArrayList<String> connectAddressList) {
			this.connectAddressList = connectAddressList;
			return  this;
		}

		public Builder setLastConnectType(int lastConnectType) {
			this.lastConnectType = lastConnectType;
			return  this;
		}

		public Builder setRememberLoginFirstPriority(boolean rememberLoginFirstPriority) {
			this.rememberLoginFirstPriority = rememberLoginFirstPriority;
			return  this;
		}

		/**
		 * Expects one of the INTERNAL_PORT_FIRST to EXTERNAL_PORT_ONLY constants; the value is not
		 * checked.
		 */
		public Builder setLoginFirstPriority(int loginFirstPriority) {
			this.loginFirstPriority = loginFirstPriority;
			return  this;
		}

		public Builder setTutkTunnelIP(String tutkTunnelIP) {
			this.tutkTunnelIP = tutkTunnelIP;
			return  this;
		}

		public Builder setSystemPort(String systemPort) {
			this.systemPort = systemPort;
			return  this;
		}

		public Builder setSystemSSLPort(String systemSSLPort) {
			this.systemSSLPort = systemSSLPort;
			return  this;
		}

		public Builder setWebPort(String webPort) {
			this.webPort = webPort;
			return  this;
		}

		public Builder setWebSSLPort(String webSSLPort) {
			this.webSSLPort = webSSLPort;
			return  this;
		}

		public Builder setFileStationAppVersion(String appVersionString) {
			this.fileStationAppVersion = appVersionString;
			return  this;
		}

		public Builder setMusicStationAppVersion(String appVersionString) {
            this.musicStationAppVersion = appVersionString;
			return  this;
		}

		public Builder setPhotoStationAppVersion(String appVersionString) {
            this.photoStationAppVersion = appVersionString;
			return  this;
		}

		public Builder setIsSecureWebEnable(boolean isSecureWebEnable) {
			this.isSecureWebEnable = isSecureWebEnable;
			return  this;
		}

		public Builder setIsSecureAdminEnable(boolean isSecureAdminEnable) {
			this.isSecureAdminEnable = isSecureAdminEnable;
			return  this;
		}

		public Builder setModelName(String modelName) {
            this.modelName = modelName;
			return  this;
		}

		public Builder setInternalModelName(String internalModelName) {
            this.internalModelName = internalModelName;
			return  this;
		}

		public Builder setDisplayModelName(String displayModelName) {
            this.displayModelName = displayModelName;
			return  this;
		}

		public Builder setIsQGenie(boolean isQGenie) {
			this.isQGenie = isQGenie;
			return  this;
		}

		public Builder setIsGuestLogin(boolean isGuestLogin) {
            this.isGuestLogin = isGuestLogin;
			return  this;
		}

		/**
		 * Stored without a range check; the default is 100.
		 */
		public Builder setBattery(int battery) {
			this.battery = battery;
			return  this;
		}

		public Builder setCharging(boolean charging) {
			this.charging = charging;
			return  this;
		}

		public Builder setUseAutoPort(boolean useAutoPort) {
			this.useAutoPort = useAutoPort;
			return  this;
		}

		public Builder setUserInputInternalPort(String userInputInternalPort) {
			this.userInputInternalPort = userInputInternalPort;
			return  this;
		}

		public Builder setUserInputExternalPort(String userInputExternalPort) {
			this.userInputExternalPort = userInputExternalPort;
			return  this;
		}

		public Builder setHostUseInputPortMode(int hostUseInputPortMode) {
			this.hostUseInputPortMode = hostUseInputPortMode;
			return  this;
		}

		public Builder setUnknownDomainIP(boolean unknownDomainIP) {
			this.unknownDomainIP = unknownDomainIP;
			return  this;
		}

		public Builder setSameNasConfirmSuccess(boolean sameNasConfirmSuccess) {
			this.sameNasConfirmSuccess = sameNasConfirmSuccess;
			return  this;
		}

		public Builder setSystemCmdProcessFailed(boolean isFailed) {
			this.systemCmdProcessFailed = isFailed;
			return  this;
		}

		public Builder setUserHome(boolean userHome) {
			this.userHome = userHome;
			return  this;
		}

		/**
		 * Each call creates a new Server from the current builder values, and the builder stays
		 * usable. Later setter calls do not change servers already built, except through the maps
		 * and lists they share.
		 */
		public Server build() {
			return new Server(this);
		}
		
        
    }
}
