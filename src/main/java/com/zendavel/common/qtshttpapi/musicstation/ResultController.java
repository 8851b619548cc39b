/*
 * Client for the NAS's music HTTP API and for several system CGI endpoints. Most public methods
 * build a URL that starts with "://" from a Session or Server and send it through one of the
 * Command_Execution overloads, as a GET or, after splitting at '?', as a POST. The XML or JSON
 * reply becomes a QTSHttpMusicAPIResult, a boolean, a Bitmap or a String. Outcome is reported
 * through the caller's CommandResultController: a reply is parsed only when the controller reads
 * 81 after the request, and the methods then overwrite that code. Login parsing stores capability
 * flags on the instance, and system calls try the ports from getPortCandidate and reuse a system
 * sid cached per server id.
 */
package com.zendavel.common.qtshttpapi.musicstation;

import android.content.Context;
import android.graphics.Bitmap;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.DomainIPList;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaTool;
import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.common.qtshttpapi.util.Command_SSL;
import com.zendavel.common.qtshttpapi.util.MD5;
import com.zendavel.common.qtshttpapi.util.PercentageListener;
import com.zendavel.common.util.HashUtil;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import java.util.HashMap;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList_Playlist;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAPPRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAuthLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersNetworkRequest;
import android.os.SystemClock;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAsLocalPlayback;
import java.util.Map;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayerStatus;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersListRenders;
import com.zendavel.common.parser.JsonParser;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayersList;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersSysInfoReq;
import com.zendavel.common.boxremotesercer.BoxServerHelper;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersPushNotification;
import com.zendavel.common.qtshttpapi.photostation.HelperFunction;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;
import java.io.ByteArrayInputStream;

public class ResultController {
	
	private static final String TAG = "ResultController - ";
	
	/**
	 * Eagerly created shared instance returned by getInstance. It is built with the no-argument
	 * constructor, so its context stays null until init is called, and capability flags written by
	 * one caller's login are seen by every other caller of getInstance.
	 */
	private static ResultController resultControllerThis = new ResultController();

	/**
	 * Default timeout, in milliseconds, for the push-notification methods at the end of the class.
	 * Those methods raise it to 60000 when the session uses https; no other method reads it.
	 */
	public static final int TIMEOUT = 30000;
	/**
	 * The timeout of MusicStation command
	 * -1 is the default passed through by every overload that takes no timeout argument.
	 * Timeout passed by every overload that takes none. It is never changed in this class, so
	 * those calls always pass -1.
	 */
	private int timeout = -1;

	/**
	 * Return values of checkLoginAccountSetting. passwordEnc hashes the password only for
	 * USER_ACCOUNT_STATION; USER_ACCOUNT_SYSTEM and the -1 failure value both lead to Base64
	 * encoding.
	 */
	public static final int USER_ACCOUNT_SYSTEM=1;
	public static final int USER_ACCOUNT_STATION=2;
	private static final String MUSIC_STATION_ID="musicStation";	
	/**
	 * Charset name passed to getBytes in passwordEnc. Only the Base64 branch uses it; the salted
	 * hash branch calls getBytes with no argument.
	 */
	private static final String ENC="UTF-8";
    private static final String TUTK_TUNNEL_HOST = "127.0.0.1";
	private static final int VERIFY_INTERVAL_IN_SECONDS = 600;
	
	/**
	 * Set from the localplayback field of the last login reply parsed by Authentication or
	 * getLoginInfo on this instance ("1" gives true). It stays false until one of those parses
	 * succeeds and is read back through canMusicRemote().
	 */
	private boolean canMusicRemote = false;
	/**
	 * The flag indicate user can manager publish playlist. The user maybe
	 * administrator, administrator group or others...
	 */
	private boolean canPublicPlaylistManager = false;
	
	/**
	 * Cache of system-login state keyed by Server.getID(). getSystemAuthSID creates an entry the
	 * first time it sees an id and reuses it afterwards; nothing in this class removes entries, so
	 * each server id keeps one entry for the life of the instance.
	 */
	private ConcurrentHashMap<String, ResultControllerInfo> serverUidToResultControllerInfoMap = new ConcurrentHashMap<>();
	
	/**
	 * Handed to every Command, Command_SSL and HelperFunction.Command_Execution call. It is set
	 * only by the one-argument constructor or by init, so an instance from getInstance carries
	 * null here until init runs.
	 */
	private Context context;
	
	/**
	 * The instance is created in a static initializer, so every call returns the same object and
	 * shares its fields, including the flags and the sid cache.
	 */
	public static ResultController getInstance(){
		return resultControllerThis;
	}
	/**
	 * Constructor Function
	 */
	public ResultController(){
		
	}
	/**
	 * Constructor Function
	 * @param context
	 */
	public ResultController(Context context){
		// Same as calling the no-argument constructor and then init(context).
		this.context = context;		
	}
	
	/**
	 * Replaces the context used by all later requests on this instance. For the shared instance
	 * from getInstance this is the only place a context is supplied.
	 */
	public void init(Context context){
		this.context = context;		
	}
	/**
	 * Picks the password form for authLogin.cgi by first asking the server which account type the
	 * user has. That lookup is a separate network request, with the timeout field, made before the
	 * login request itself. Returns "" only when UTF-8 encoding fails, after setting 99.
	 */
	private String passwordEnc(String userName, String userPWD, String hostIP,String port,
														CommandResultController commandResultController, boolean ssl)
	{
		String password = "";
		try{
			// Result is USER_ACCOUNT_STATION, USER_ACCOUNT_SYSTEM or -1. Only the exact station
			// value selects the hash below, so a failed lookup falls through to Base64 instead of
			// aborting the login.
			int loginAccountType = checkLoginAccountSetting(userName, hostIP,port, commandResultController, ssl);
			if (loginAccountType == USER_ACCOUNT_STATION)
			{
				// The password is wrapped in a fixed prefix and suffix before hashing. The
				// resulting text is "qmsv2.@" followed by the MD5 hex of that wrapped string. Both
				// the wrapping and the marker must match what the server expects byte for byte.
				String passwordMD5 = "qmsv2" + userPWD + "f1231";
				passwordMD5 = MD5.getMD5(passwordMD5.getBytes());
				password = "qmsv2.@" + passwordMD5;
			}
			else
			{
				// Reached for system accounts and for a failed lookup (-1). The password's UTF-8
				// bytes are Base64-encoded; for example "abc" becomes "YWJj". Authentication later
				// URL-encodes this text, which turns any '+', '/' or '=' into percent escapes.
				Base64 base64 = new Base64();
				String passwordBase64 = new String(base64.encode(userPWD.getBytes(ENC)));
				password = passwordBase64;
			}
		}catch(UnsupportedEncodingException e){
			// Only the UTF-8 getBytes call can throw this exception here. The password then stays
			// "" and the controller is left at 99 until the next request overwrites it.
			DebugLog.log(e);
			if( commandResultController != null ){
				commandResultController.setErrorCode(99);
			}
		}
		// The value is not URL-encoded here; Authentication encodes it when it builds the query.
		return password;
	}

	/**
	 * Verify login on NAS info. checking login account type
	 * @param userName the account that I wanna login
	 * @return USER_ACCOUNT_SYSTEM(NAS_login) or USER_ACCOUNT_STATION(MS_login), -1 on failure
	 */																
	private int checkLoginAccountSetting( String userName, String connectAdrr, String port,
												CommandResultController commandResultController, boolean ssl)
	{
		// Queries the login API with no parameters and classifies the account from the auth field.
		// Every failure path returns -1; the exception path also sets 88 and the no-QDocRoot path
		// sets 91.
		try {			
	    	// The query string is empty after the '?'. The port text is parsed here, so a
	    	// non-numeric port throws and ends in the catch below as 88.
	    	String msg = String.format("://%s:%d/musicstation/api/as_login_api.php?",
	    			connectAdrr,
	    				Integer.parseInt(port));
	    	DebugLog.log("Command msg -> " + msg);
	    	// Uses the timeout field, not a caller-supplied value, because the callers pass none
	    	// down.
	    	String[] result = Command_Execution(msg,timeout, commandResultController, ssl);
	    	// A null array means the request layer produced no body. The controller keeps whatever
	    	// code that layer set.
	    	if(result == null){
	    		return -1;
	    	}
			DebugLog.log("result[0]: "+result[0]);
	        // 81 is the only code after which the body is read. Any other code returns -1 without
	        // changing the controller, so the caller sees the request's own code.
	        if(commandResultController.getErrorCode() == 81){
	        	// A body without the QDocRoot root element is treated as an unexpected reply: 91
	        	// and -1.
	        	if(!result[0].contains("QDocRoot")){
	        		if( commandResultController != null ){
	        			commandResultController.setErrorCode(91);
	        		}
	        		return -1;
	        	}
	        } else {
				return -1;
			}
			
			// The reply is parsed with the same handler type that Authentication uses. Only the
			// auth and firmware fields are read here.
			BaseSaxXMLParser parserData = new XMLGettersSettersAsLogin();
			SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(),parserData);
			XMLGettersSettersAsLogin data = (XMLGettersSettersAsLogin)parser.getParseData();
			
			// getAuth is read as a number only when the user is not literally "admin".
			String account = data.getAuth();
			String builtinFwVersion = data.getBuiltinFirmwareVersion();
			DebugLog.log("FW version: " + builtinFwVersion);
			// Short-circuit order matters. For user "admin" (case-sensitive here) any non-empty
			// auth gives SYSTEM and Integer.parseInt is never reached. For other users auth "1"
			// gives SYSTEM and "0" gives STATION. An empty or null auth also gives STATION, and
			// non-numeric text throws into the catch.
			if(account != null && !account.equals("") &&
					(userName.equals("admin") || Integer.parseInt(account) == 1))
				return USER_ACCOUNT_SYSTEM;
			else
				return USER_ACCOUNT_STATION;//station account
						        
		} catch (Exception e) {
			// Catches parse failures of the port or the auth field as well as parser errors. All
			// of them yield 88 and -1, which passwordEnc then treats as a system account.
			DebugLog.log(e);
			if( commandResultController != null ){
				commandResultController.setErrorCode(88);
			}
			// -1 matches neither account constant, so passwordEnc falls back to Base64 encoding.
			return -1;
		} 
	}
	
	/**
	 * Produces text such as "0.7310..." from Math.random(). Callers put it into the count query
	 * parameter, so two consecutive requests built by the same method never share a URL.
	 */
	private String getMathRandom()
	{
		return Double.toString(Math.random());
	}	
    /**
     * Authentication function request the NAS to check user name and password are correct or not.
     * @param hostIP: the NAS IP
     * @param port: the port used to connect to the NAS server
     * @param server: the server holding the login account
     * @return the login result; error codes set on the controller:
     * 					90 for missing parameters, 91 if the response has no QDocRoot, 88 on exception.
     */
	public QTSHttpMusicAPIResult Authentication(String hostIP,String port,Server server,CommandResultController commandResultController){
		// Delegates with the timeout field. passwordEnc's account lookup also uses that field
		// whatever timeout is passed.
		return Authentication(hostIP,port,server,timeout,commandResultController);
	}
    /**
     * Logs in with the Server's credentials and, on a QDocRoot reply, copies the login fields into
     * an AuthLoginResultInfo. It also updates the instance's canMusicRemote and
     * canPublicPlaylistManager flags. A non-null result object is returned on every path, so
     * callers must read the controller and check getResultData rather than test for null.
     */
    public QTSHttpMusicAPIResult Authentication(String hostIP,String port,Server server, int timeout, CommandResultController commandResultController)
    {
    	QTSHttpMusicAPIResult qtsHttpMusicAPIResult = new QTSHttpMusicAPIResult();
		// Host, port and username must be non-empty and the password non-null. An empty password
		// passes this guard and is encoded like any other.
		if(!(hostIP == null || hostIP.equals("") || port == null || port.equals("")||
				server == null || server.getUsername() == null || server.getUsername().equals("") || server.getPassword() == null)) {
			try{

				boolean useSSL = server.getSSL().equals("1");
				String userName = server.getUsername();
				String password = server.getPassword();
				// This makes a first request and may set 99, 91 or 88. The login request below
				// overwrites the controller again, so only codes from the final request reach the
				// caller.
				password = passwordEnc(userName, password, hostIP, port, commandResultController, useSSL);
		    	// Both the username and the encoded password are URL-encoded. from=gphone and
		    	// service=1 are fixed parameters of this login form.
		    	String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&from=gphone&service=1",
		    			hostIP,
		    				Integer.parseInt(port),
		    				URLEncoder.encode(userName, "UTF-8"),
		    				URLEncoder.encode(password, "UTF-8"));
		    	// keep the password out of the log
		    	DebugLog.log("Command msg -> " + msg.replaceAll("pwd=[^&]*", "pwd=****"));
				// The caller's timeout applies only to this request; the account lookup inside
				// passwordEnc used the field.
				String[] result = Command_Execution(msg,timeout, commandResultController, useSSL);
				// Returns the empty result object, not null, with whatever code the request layer
				// left.
				if(result == null){
					return qtsHttpMusicAPIResult;
				}
				// The whole reply body is written to the debug log.
				DebugLog.log("result[0]: "+result[0]);
				//获取结果
		        if(commandResultController.getErrorCode() == 81)
		        {
		        	//check root element to know AS is enable or not
		        	if(result[0].contains("QDocRoot"))
		        	{
						//解析处理结果
			        	BaseSaxXMLParser parserData = new XMLGettersSettersAsLogin();
						// The same parser handler as checkLoginAccountSetting is used; here it
						// fills many more fields.
						SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(),parserData);
						XMLGettersSettersAsLogin data = (XMLGettersSettersAsLogin)parser.getParseData();
						
						// Collects the parsed fields. Each string is copied unchanged from the
						// reply, except isAdmin, which may be filled in just below.
						AuthLoginResultInfo authLoginResultInfo = new AuthLoginResultInfo();
						
						// isAdmin must be non-null here because equals is called on it.
						String isAdmin = data.getIsAdmin();
						// An empty isAdmin for a user named admin (any case) is taken as "1". Any
						// other user keeps the empty value.
						if (isAdmin.equals("") && userName.equalsIgnoreCase("admin"))
							isAdmin = "1";
						String usr_id = data.getUserId();
						String sid = data.getSID();
						String upnp = data.getUPNP();
						String localplayback = data.getLocalPlayback();
						String playlistManager = data.getPlaylistManager();
						String internetRadio = data.getInternetRadio();
						String id3TagEditor = data.getID3TagEditor();
						
						// These two flags are instance state read later by canMusicRemote() and
						// canPublicPlaylistManager(). They are overwritten by every successful
						// login parse, so with the shared instance the last login wins.
						canMusicRemote = localplayback.equals("1");
						canPublicPlaylistManager = playlistManager.equals("1");
						
						String account = data.getAccount();
						String builtinFwVersion = data.getBuiltinFirmwareVersion();
						String msVersion = data.getMSVersion();
						String usedSystemAccount = data.getUsedSystemAccount();
						String appVersion = data.getAppVersion();
						String socialSharing = data.getSocialSharing();
						
						String email = data.getEmail();
						String homes = data.getHomes();

						String recycle = data.getRecycle();
						String qsync = data.getQsync();
						
						// The username comes from the reply, not from the Server object. Status
						// comes from getAuthPassed here, whereas getLoginInfo uses getStatus.
						authLoginResultInfo.setUsername(data.getUserName());
						authLoginResultInfo.setStatus(data.getAuthPassed());
						authLoginResultInfo.setIsAdmin(isAdmin);
						authLoginResultInfo.setUserId(usr_id);
						authLoginResultInfo.setSid(sid);
						authLoginResultInfo.setUpnp(upnp);
						authLoginResultInfo.setLocalPlayback(localplayback);
						authLoginResultInfo.setPlaylistManager(playlistManager);
						authLoginResultInfo.setInternetRadio(internetRadio);
						authLoginResultInfo.setId3TagEditor(id3TagEditor);
						authLoginResultInfo.setAccount(account);
						authLoginResultInfo.setBuiltinFirmwareVersion(builtinFwVersion);
						authLoginResultInfo.setMsVersion(msVersion);
						authLoginResultInfo.setUsedSystemAccount(usedSystemAccount);
						authLoginResultInfo.setAppVersion(appVersion);
						authLoginResultInfo.setSocialSharing(socialSharing);
						authLoginResultInfo.setEmail(email);
						authLoginResultInfo.setHomes(homes);
						authLoginResultInfo.setRecycle(recycle);
						authLoginResultInfo.setQsync(qsync);
						// Only this login path copies the pair ID into the result; getLoginInfo
						// leaves it unset.
						authLoginResultInfo.setPairID(data.getPairID());
						// Result data is an AuthLoginResultInfo only on this branch. On the
						// non-QDocRoot branch it is the raw reply String, so callers must check
						// the type or the controller code before casting.
						qtsHttpMusicAPIResult.setResultData(authLoginResultInfo);
		        	}
		        	else
		        	{
		        		// The raw body is kept so the caller can inspect it.
		        		qtsHttpMusicAPIResult.setResultData(result[0]);
		        		if( commandResultController != null )
	        			{
	        				commandResultController.setErrorCode(91);
	        			}
		        		return qtsHttpMusicAPIResult;
		        	}
		        }
			} catch (Exception e) {
				// Any runtime error from parsing, formatting or the missing-field cases ends here
				// as 88, with the result object still empty.
				DebugLog.log(e);
	        	if( commandResultController != null )
        		{
        			commandResultController.setErrorCode(88);
        		}
			}
		}
		else
		{
			if( commandResultController != null )
    		{
				// Reached when host, port or any credential field fails the guard. No request is
				// made.
				commandResultController.setErrorCode(90);
    		}
		}
		// After a non-81 request code this is still the empty object made at the start.
		return qtsHttpMusicAPIResult;
    }
    /**
     * Delegates with the timeout field.
     */
    public QTSHttpMusicAPIResult getLoginInfo(String hostIP,String port,Server server,CommandResultController commandResultController){
		return getLoginInfo(hostIP,port,server,timeout,commandResultController);
	}
    /**
     * Reads the current login state with act=login and no credentials. It fills the same
     * AuthLoginResultInfo fields as Authentication except username and pair ID, and it also
     * refreshes the two capability flags.
     */
    public QTSHttpMusicAPIResult getLoginInfo(String hostIP,String port,Server server, int timeout, CommandResultController commandResultController)
    {
    	QTSHttpMusicAPIResult qtsHttpMusicAPIResult = new QTSHttpMusicAPIResult();

		// Only host and port are checked. A null server is read inside the try below, so it
		// surfaces as 88 instead of 90.
		if(!(hostIP == null || hostIP.equals("") || port == null || port.equals(""))) {
			try{
				// The server is used only for its SSL flag; its username and password are not
				// sent.
				boolean useSSL = server.getSSL().equals("1");
		    	// Port text is parsed here; a non-numeric port ends as 88.
		    	String msg = String.format("://%s:%d/musicstation/api/as_login_api.php?act=login",
		    			hostIP,
		    				Integer.parseInt(port));
		    	DebugLog.log("Command msg -> " + msg);

				// Uses the caller's timeout.
				String[] result = Command_Execution(msg,timeout, commandResultController, useSSL);
				
				// Returns the empty result object when the request layer gave no body.
				if(result == null){
					return qtsHttpMusicAPIResult;
				}
				DebugLog.log("result[0]: "+result[0]);
				//获取结果
		        if(commandResultController.getErrorCode() == 81){
		        	//check root element to know AS is enable or not
		        	if(result[0].contains("QDocRoot"))
		        	{
						//解析处理结果
			        	BaseSaxXMLParser parserData = new XMLGettersSettersAsLogin();
						SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(),parserData);
						XMLGettersSettersAsLogin data = (XMLGettersSettersAsLogin)parser.getParseData();
						
						AuthLoginResultInfo authLoginResultInfo = new AuthLoginResultInfo();
						
						// Status is taken from getStatus, whereas Authentication uses
						// getAuthPassed for the same setter.
						String status = data.getStatus();
						String isAdmin = data.getIsAdmin();
						String usr_id = data.getUserId();
						String sid = data.getSID();
						String upnp = data.getUPNP();
						String localplayback = data.getLocalPlayback();
						String playlistManager = data.getPlaylistManager();
						String internetRadio = data.getInternetRadio();
						String id3TagEditor = data.getID3TagEditor();
						
						// Same instance-wide flag updates as in Authentication, so either login
						// call refreshes them.
						canMusicRemote = localplayback.equals("1");
						canPublicPlaylistManager = playlistManager.equals("1");
						
						String account = data.getAccount();
						String builtinFwVersion = data.getBuiltinFirmwareVersion();
						String msVersion = data.getMSVersion();
						String usedSystemAccount = data.getUsedSystemAccount();
						String appVersion = data.getAppVersion();
						String socialSharing = data.getSocialSharing();
						
						String email = data.getEmail();
						String homes = data.getHomes();

						String recycle = data.getRecycle();
						String qsync = data.getQsync();
						
						// Unlike Authentication, the username is never set and isAdmin gets no
						// "admin" fallback.
						authLoginResultInfo.setStatus(status);
						authLoginResultInfo.setIsAdmin(isAdmin);
						authLoginResultInfo.setUserId(usr_id);
						authLoginResultInfo.setSid(sid);
						authLoginResultInfo.setUpnp(upnp);
						authLoginResultInfo.setLocalPlayback(localplayback);
						authLoginResultInfo.setPlaylistManager(playlistManager);
						authLoginResultInfo.setInternetRadio(internetRadio);
						authLoginResultInfo.setId3TagEditor(id3TagEditor);
						authLoginResultInfo.setAccount(account);
						authLoginResultInfo.setBuiltinFirmwareVersion(builtinFwVersion);
						authLoginResultInfo.setMsVersion(msVersion);
						authLoginResultInfo.setUsedSystemAccount(usedSystemAccount);
						authLoginResultInfo.setAppVersion(appVersion);
						authLoginResultInfo.setSocialSharing(socialSharing);
						authLoginResultInfo.setEmail(email);
						authLoginResultInfo.setHomes(homes);
						authLoginResultInfo.setRecycle(recycle);
						authLoginResultInfo.setQsync(qsync);
						qtsHttpMusicAPIResult.setResultData(authLoginResultInfo);
		        	}
		        	else
		        	{
		        		// Non-QDocRoot reply: the raw body is returned as result data together
		        		// with 91.
		        		qtsHttpMusicAPIResult.setResultData(result[0]);
		        		if( commandResultController != null )
	        			{
	        				commandResultController.setErrorCode(91);
	        			}
		        		return qtsHttpMusicAPIResult;
		        	}
		        }
			} catch (Exception e) {
				// Exceptions, including a null server or SSL value, end here as 88.
				DebugLog.log(e);
	        	if( commandResultController != null )
        		{
        			commandResultController.setErrorCode(88);
        		}
			}
		}
		else
		{
			if( commandResultController != null )
    		{
				commandResultController.setErrorCode(90);
    		}
		}
		// Non-81 request codes fall through to here with the empty object.
		return qtsHttpMusicAPIResult;
    }

	/**
	 * GET request using the timeout field. A Command_SSL or Command is chosen by useSSL, its
	 * command text is logged in a reduced form, and the String array from execute is returned.
	 * Callers read element 0 as the body and must handle a null array.
	 */
	public String[] Command_Execution(String msg, CommandResultController commandResultController, boolean useSSL)
	{
		if(useSSL){
			Command_SSL commandssl = new Command_SSL(context,msg,timeout);
			// getCommand() is read only for the log line. The request itself is built from msg
			// inside the command object.
			String tmpstr = commandssl.getCommand();
			// Everything from the first "&id=" on is dropped from the logged text. For example,
			// text ending "...&from=x&id=7&k=1" is logged up to "from=x".
			if(tmpstr.contains("&id="))
			{	
				int position = tmpstr.indexOf("&id=");
				tmpstr = tmpstr.substring(0, position);
			}
			// keep the password out of the log
			tmpstr = tmpstr.replaceAll("pwd=[^&]*", "pwd=****");
			// The logged copy has any pwd= value replaced by four asterisks. Other parameters such
			// as sid stay visible.
			DebugLog.log("command-ssl result:" + tmpstr);
			
			// The controller is passed in, so execute writes the request's result code into it.
			// Callers read that code straight afterwards.
			return commandssl.execute("GET",commandResultController);
		}else{
			// Plain-HTTP variant with the same logging rules as the SSL branch.
			Command command = new Command(context,msg,timeout);
			String tmpstr = command.getCommand();
			if(tmpstr.contains("&id="))
			{	
				int position = tmpstr.indexOf("&id=");
				tmpstr = tmpstr.substring(0, position);
			}
			tmpstr = tmpstr.replaceAll("pwd=[^&]*", "pwd=****");
			// The log label says result, but the text logged is the reduced command.
			DebugLog.log("command result:" + tmpstr);
			return command.execute("GET",commandResultController);
		}
	}

	/**
	 * Same as the overload above, but with a per-call timeout. Most methods in this class call
	 * this form, passing either their own timeout argument or the field.
	 */
	public String[] Command_Execution(String msg,int timeout,CommandResultController commandResultController, boolean useSSL)
	{	
		// Branches exactly like the field-timeout overload; only the timeout passed to the command
		// object differs.
		if(useSSL){
			Command_SSL commandssl = new Command_SSL(context,msg,timeout);
			String tmpstr = commandssl.getCommand();
			if(tmpstr.contains("&id="))
			{	
				int position = tmpstr.indexOf("&id=");
				tmpstr = tmpstr.substring(0, position);
			}
			// keep the password out of the log
			tmpstr = tmpstr.replaceAll("pwd=[^&]*", "pwd=****");
			DebugLog.log("command-ssl result:" + tmpstr);
			// Returns whatever execute produced, possibly null. Nothing here reads the controller.
			return commandssl.execute("GET",commandResultController);
		}else{
			// Plain-HTTP variant, again with only the reduced command logged.
			Command command = new Command(context,msg,timeout);
			String tmpstr = command.getCommand(); 
			if(tmpstr.contains("&id="))
			{	
				int position = tmpstr.indexOf("&id=");
				tmpstr = tmpstr.substring(0, position);
			}
			tmpstr = tmpstr.replaceAll("pwd=[^&]*", "pwd=****");
			DebugLog.log("command result:" + tmpstr);
			return command.execute("GET",commandResultController);
		}
	}
	
	/**
	 * POST request using the timeout field. The caller has already split the URL at '?':
	 * requestURL is the part before it and postData the query string after it. No log line is
	 * written here, so callers log only the path part.
	 */
	public String[] Command_Execution(String requestURL, String postData, CommandResultController commandResultController, boolean useSSL)
	{
		// The same SSL/plain choice as the GET overloads, using the four-argument command
		// constructors that take a body.
		if(useSSL){
			// The body is passed as given; any URL encoding inside it was done by the caller.
			Command_SSL commandssl = new Command_SSL(context,requestURL,postData,timeout);
			return commandssl.execute("POST",commandResultController);
		}else{
			Command command = new Command(context,requestURL,postData,timeout);
			return command.execute("POST",commandResultController);
		}
	}
	/**
	 * POST with an explicit timeout. The playlist, favorite and DMC save methods use it so that
	 * long postxml bodies travel in the request body instead of the URL.
	 */
	public String[] Command_Execution(String requestURL, String postData, int timeout,CommandResultController commandResultController, boolean useSSL)
	{
    	// Branches exactly like the field-timeout POST overload.
    	if(useSSL){
    		Command_SSL commandssl = new Command_SSL(context,requestURL,postData,timeout);
			return commandssl.execute("POST",commandResultController);
    	}else{
			Command command = new Command(context,requestURL,postData,timeout);
			return command.execute("POST",commandResultController);
    	} 
	}

	/**
	 * Fetches an image through the command object's getBitmapExecute. It may throw
	 * OutOfMemoryError or other exceptions to the caller, since nothing is caught here.
	 */
	public Bitmap getBitmap_Execution(String msg, CommandResultController commandResultController, int timeout, boolean useSSL, String md5) throws OutOfMemoryError, Exception{
		// The key passed as md5 is replaced by its SHA-256 hex string before use. A null or empty
		// key is passed on unchanged; for example getAudioCover's fallback may pass "".
		if( md5 != null && !md5.equals("") ){
			// The same input always yields the same 64-character hex string, so a given cacheName
			// maps to one fixed key.
			md5 = HashUtil.computeSha256HexString(md5);
		}
		if(useSSL){
			Command_SSL commandssl = new Command_SSL(context,msg,timeout);
			DebugLog.log("command-ssl -> " + commandssl.getCommand());
			// The hashed key and the controller go to getBitmapExecute. The SSL and plain branches
			// differ only in the command class.
			return commandssl.getBitmapExecute(md5,commandResultController);
		}else{
			Command command = new Command(context,msg,timeout);
			DebugLog.log("command -> " + command.getCommand());
			return command.getBitmapExecute(md5,commandResultController);
		}	
	}
  /**
   * Downloads to a file without a controller. The int comes straight from getFileExecute(file),
   * and progress is reported through the listener set just before.
   */
  public int getFile_Execution(String msg, int timeout, File file,PercentageListener pl, boolean useSSL ){
	  	if(useSSL){
			Command_SSL commandssl = new Command_SSL(context,msg,timeout);
			DebugLog.log("command-ssl -> " + commandssl.getCommand());
	  		// The listener must be attached before execution starts so that it sees progress from
	  		// the first byte.
	  		commandssl.setPercentageListener(pl);
			// Nothing is logged after the download; the result is passed back unchanged.
			return commandssl.getFileExecute(file);
		}else{
			Command command = new Command(context,msg,timeout);
			DebugLog.log("command -> " + command.getCommand());	 
			command.setPercentageListener(pl);
			return command.getFileExecute(file);
		} 
  }
  /**
   * Delegates with the timeout field. getFileFromServer also passes the field rather than calling
   * this overload.
   */
  public int getFile_Execution(String msg, File file,PercentageListener pl, CommandResultController commandResultController, boolean useSSL ){
    	return getFile_Execution(msg, timeout, file, pl,commandResultController, useSSL);
    }
  /**
   * Same as the listener-only overload, but the controller also receives the outcome through
   * getFileExecute(file, controller).
   */
  public int getFile_Execution(String msg, int timeout, File file,PercentageListener pl,CommandResultController commandResultController, boolean useSSL ){
	  	
	  	if(useSSL){
			Command_SSL commandssl = new Command_SSL(context,msg,timeout);
			DebugLog.log("command-ssl -> " + commandssl.getCommand());
	  		commandssl.setPercentageListener(pl);
			// The command is logged in full before this call, sid included.
			return commandssl.getFileExecute(file, commandResultController);
		}else{
			Command command = new Command(context,msg,timeout);
			DebugLog.log("command -> " + command.getCommand());	 
			command.setPercentageListener(pl);
			return command.getFileExecute(file,commandResultController);
		} 
	  }

	/**
     * Requests the NAS IP list (LAN IPs, myQNAPcloud, DDNS and external IP).
     * @param session: Session Object which contains user login info and session info 
     * @return the DomainIPList result, or null; error codes set on the controller:
     * 					90 for a missing session, 91 if the response has no QDocRoot, 88 on exception.
     */
	public QTSHttpMusicAPIResult getHostnameAndExternalIpAddress(Session session, CommandResultController commandResultController){
		// Delegates with the timeout field.
		return getHostnameAndExternalIpAddress(session,commandResultController,timeout);
	}
	/**
	 * Asks the media tool API for the NAS address list and maps it into a DomainIPList. The result
	 * stays null on every path except a 81 QDocRoot reply, so null alone tells the caller that no
	 * list arrived.
	 */
	public QTSHttpMusicAPIResult getHostnameAndExternalIpAddress(Session session, CommandResultController commandResultController,int timeout){
    	// The result starts as null, unlike the login methods, which start with an empty object.
    	QTSHttpMusicAPIResult qtsHttpMusicAPIResult = null;
		if(session == null) {
			if( commandResultController != null ){
				commandResultController.setErrorCode(90);
			}
		}else{
			try{
				boolean useSSL = session.getSSL().equals("https://");
		    	// sid and from=gphone are sent in the query string. This URL is not written to the
		    	// log before the request.
		    	String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=get_ip_list&sid=%s&from=gphone",
		    			session.getServerHost(),
		    			session.getPortInt(),
		    			session.getSid());
		    	// Uses the caller's timeout.
		    	String[] result = Command_Execution(msg,timeout, commandResultController, useSSL);
		    	if(result == null){
		    		return qtsHttpMusicAPIResult;
		    	}
		    	DebugLog.log("result[0]: "+result[0]);
		        // On any code other than 81 the method returns null and leaves the request's code
		        // in place.
		        if(commandResultController.getErrorCode() == 81){
		        	// A reply without QDocRoot returns null with 91.
		        	if(!result[0].contains("QDocRoot")){
		        		if( commandResultController != null ){
		        			commandResultController.setErrorCode(91);
		        		}
		        		return qtsHttpMusicAPIResult;
		        	}
				
					// Created only after both checks pass, so a non-null return always carries a
					// DomainIPList.
					qtsHttpMusicAPIResult = new QTSHttpMusicAPIResult();
					//解析处理结果
		        	BaseSaxXMLParser parserData = new XMLGettersSettersMediaTool();
					// The body is converted with the platform default charset before parsing.
					SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(),parserData);
					XMLGettersSettersMediaTool data = (XMLGettersSettersMediaTool)parser.getParseData();

					// Status and the four address lists are copied one to one. No filtering or
					// ordering is applied here.
					DomainIPList domainIPList = new DomainIPList();
					domainIPList.setStatus(data.getStatus());
					domainIPList.setLanIPs(data.getLanIPs());
					domainIPList.setMyCloudNas(data.getMyCloudNas());
					domainIPList.setDDNS(data.getDDNS());
					domainIPList.setExtIP(data.getExtIP());
					qtsHttpMusicAPIResult.setResultData(domainIPList);
		           	
		        }
			} catch (Exception e) {
				DebugLog.log(e);
	        	if( commandResultController != null )
        		{
        			commandResultController.setErrorCode(88);
        		}

			}
    	}
		// Null unless the parse above completed.
		return qtsHttpMusicAPIResult;
    }


	// Sends the media list request and parses the XML response into one map per item under "GetFileList"
	private QTSHttpMusicAPIResult getMediaList(final String msg,
			final Session session,
			CommandResultController commandResultController, final int timeout) {
		// Shared by every list method built on medialist_api or similar list URLs. The result is
		// null on validation, request and parse failures, and an empty-data object when the reply
		// status is not "1".
		QTSHttpMusicAPIResult apiResult = null;
		// The caller-built URL must be non-empty; a search whose encoding failed passes "" and
		// ends here as 90. session is checked too, but most callers have already dereferenced it
		// while building msg.
		if (session != null && msg != null && !msg.equals("")) {
			try {
				// Decides both the transport and the scheme of the ImagePath and Path URLs built
				// below.
				final boolean useSSL = session.getSSL().equals("https://");
				DebugLog.log("Command msg -> " + msg);
				// The msg above is logged in full, sid included, before the request.
				final String result[] = this.Command_Execution(msg, timeout,
						commandResultController, useSSL);

				if (result != null) {
					DebugLog.log("result[0]: " + result[0]);
					// Only a 81 reply is parsed. Other codes return null with the request's code
					// untouched.
					if (commandResultController.getErrorCode() == 81) {
						// A 81 reply without QDocRoot sets 91 and still returns null.
						if (result[0].contains("QDocRoot")) {
							final HashMap<String, Object> hash = new HashMap<String, Object>();
							// Created before the status check, so a reply whose status is not "1"
							// returns this object with no result data alongside code 89.
							apiResult = new QTSHttpMusicAPIResult();
							final BaseSaxXMLParser parserData = new XMLGettersSettersMediaList();

							final XMLGettersSettersMediaList data = (XMLGettersSettersMediaList) new SaxXMLParser(
									result[0].getBytes(), parserData)
									.getParseData();
							// "1" is the success status for these list replies. The DMC methods
							// further down treat "0" as success instead.
							if (data.getStatus().equals("1")) {
								// Item count from the parser. It sizes the array, and every
								// per-field list below is indexed up to it.
								final int count = data.getDataCount();
								// With a count of 0 the array is empty but is still stored under
								// GetFileList, so callers get an empty array rather than a missing
								// key.
								final HashMap<String, Object> dataHashList[] = new HashMap[count];
								// Page data is read only when at least one item exists; an empty
								// page leaves these locals unused.
								if (count > 0) {
									String totalCounts, curPage, sizePage;
									// temporary values
									String file_name, file_type, extension, link_id, song_id;
									String image_path, image_path_org, audio_playtime, title, artist, album;
									String track_number, genre, year, favorite, path;
									String album_artist, url, formatID;
									String mediaType, filePath, did, rating, iOrderNr;
									String useCount, publicValue, disc, order;
									// Total, current page and page size apply to the whole reply.
									// They are copied into every item map below so each map stands
									// alone.
									totalCounts = data.getTotalCounts();
									curPage = data.getCurrentPage();
									sizePage = data.getPageSize();
									
									// One map per item, in reply order. Index i into each parsed
									// list is the item's position in the reply.
									for (int i = 0; i < count; i++) {
										// This guard and most below fall back to "" only when a
										// list is entirely empty. A non-empty list is assumed to
										// hold one entry per item, since get(i) is still called
										// for every i.
										file_name = data.getFileName().size() > 0 ? data
												.getFileName().get(i) : "";
										file_type = data.getFileType().size() > 0 ? data
												.getFileType().get(i) : "";
										extension = data.getExtension().size() > 0 ? data
												.getExtension().get(i) : "";
										link_id = data.getLinkID().size() > 0 ? data
												.getLinkID().get(i) : "";
										song_id = data.getSongID().size() > 0 ? data
												.getSongID().get(i) : "";
										// Absolute cover URL built from the session's scheme, host
										// and port, then "/musicstation/", then the entry's
										// relative image path. With no image paths at all, the
										// value ends at "/musicstation/".
										image_path = String
												.format((useSSL ? "https"
														: "http")
														+ "://%s:%d/musicstation/%s",
														session.getServerHost(),
														Integer.valueOf(session
																.getPortInt()),
														(data.getImagePath()
																.size() > 0 ? data
																.getImagePath()
																.get(i) : ""));
										// The relative path is kept separately under ImagePathOrg.
										// The playlist and playback methods send that relative
										// form back to the server.
										image_path_org = data.getImagePath()
												.size() > 0 ? data
												.getImagePath().get(i) : "";
										audio_playtime = data
												.getAudioPlayTime().size() > 0 ? data
												.getAudioPlayTime().get(i)
												: "";
										title = data.getTitle().size() > 0 ? data
												.getTitle().get(i) : "";
										artist = data.getArtist().size() > 0 ? data
												.getArtist().get(i) : "";
										album = data.getAlbum().size() > 0 ? data
												.getAlbum().get(i) : "";
										track_number = data
												.getTrackNumber().size() > 0 ? data
												.getTrackNumber().get(i) : "";
										genre = data.getGenre().size() > 0 ? data
												.getGenre().get(i) : "";
										year = data.getYear().size() > 0 ? data
												.getYear().get(i) : "";
										favorite = data.getFavorite().size() > 0 ? data
												.getFavorite().get(i) : "";
										// Download URL for the item, built from the current
										// session id, the item's LinkID and its Extension. It
										// embeds that sid, so a stored Path stops matching once
										// the session changes.
										path = String
												.format((useSSL ? "https"
														: "http")
														+ "://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
														session.getServerHost(),
														Integer.valueOf(session
																.getPortInt()),
														session.getSid(),
														link_id, extension);

										album_artist = data
												.getAlbumArtist().size() > 0 ? data
												.getAlbumArtist().get(i) : "";
										url = data.getURL().size() > 0 ? data
												.getURL().get(i) : "";
										formatID = data.getFormatId().size() > 0 ? data
												.getFormatId().get(i) : "";
										mediaType = data.getMediaType().size() > 0 ? data
												.getMediaType().get(i) : "";
										filePath = data.getFilePath().size() > 0 ? data
												.getFilePath().get(i) : "";
										// These fields are guarded with size() > i rather than
										// size() > 0. A list shorter than count gives "" for the
										// trailing items instead of reading past its end.
										did = data.getDid().size() > i ? data
												.getDid().get(i) : "";
										rating = data.getRating().size() > i ? data
												.getRating().get(i) : "";
										iOrderNr = data.getIOrderNr().size() > i ? data
												.getIOrderNr().get(i) : "";
										useCount = data.getUseCount().size() > i ? data
												.getUseCount().get(i) : "";
										publicValue = data.getPublicValue().size() > 0 ? data
												.getPublicValue().get(i) : "";
										disc = data.getDisc().size() > i ? data
												.getDisc().get(i) : "";

										order = data.getOrder().size() > i ? data
								                .getOrder().get(i) : "";
										
										// The key names here are the contract with the rest of
										// this class. addToPublicPlaylist, addToPlaylist,
										// setDmcPlaybackList and others read FileName, LinkID,
										// SongID, ImagePathOrg and FilePath back out of these
										// maps.
										dataHashList[i] = new HashMap<String, Object>();
										dataHashList[i].put("TotalCounts",
												totalCounts);
										dataHashList[i].put("CurrPage",
												curPage);
										dataHashList[i].put("PageSize",
												sizePage);
										dataHashList[i].put("FileName",
												file_name);
										dataHashList[i].put("FileType",
												file_type);
										dataHashList[i].put("Extension",
												extension);
										dataHashList[i].put("LinkID",
												link_id);
										dataHashList[i].put("SongID",
												song_id);
										dataHashList[i].put("ImagePath",
												image_path);
										dataHashList[i].put(
												"audio_playtime",
												audio_playtime);
										dataHashList[i].put("Title",
												title);
										dataHashList[i].put("Artist",
												artist);
										dataHashList[i].put("Album",
												album);
										dataHashList[i].put(
												"Tracknumber",
												track_number);
										dataHashList[i].put("Genre",
												genre);
										dataHashList[i].put("Year",
												year);
										dataHashList[i].put("favorite",
												favorite);
										// Path is the download URL built above, not the server
										// file path; the server path is under FilePath.
										dataHashList[i].put("Path", path);
										// ImagePathOrg holds the unmodified relative image path,
										// whereas ImagePath holds the absolute URL.
										dataHashList[i].put("ImagePathOrg",
												image_path_org);
										dataHashList[i].put("Albumartist",
												album_artist);
										dataHashList[i].put("url",
												url);
										dataHashList[i].put("Formatid",
												formatID);
										dataHashList[i].put("MediaType",
												mediaType);
										dataHashList[i].put("FilePath",
												filePath);
										dataHashList[i].put("did", did);
										dataHashList[i].put("Rating",
												rating);
										dataHashList[i].put("iOrderNr",
												iOrderNr);
										dataHashList[i].put("UseCount",
												useCount);
										dataHashList[i].put("Public",
												publicValue);
										dataHashList[i].put("Disc",
												disc);
										dataHashList[i].put("Order",
												order);
									}
								}
								// Result data is a HashMap with the single key GetFileList holding
								// a HashMap array. getMusicRemotePlaybackList and the DLNA and
								// airplay methods cast it back in exactly this shape.
								hash.put("GetFileList", dataHashList);

								// Set only when status is "1"; otherwise the object stays without
								// data.
								apiResult.setResultData(hash);
							} else {
								// Non-"1" status: 89, and the data-less object made above is
								// returned.
								if (commandResultController != null) {
									commandResultController
											.setErrorCode(89);
								}
							}
						} else {
							// 81 but no QDocRoot: 91 and null.
							if (commandResultController != null) {
								commandResultController
										.setErrorCode(91);
							}
						}
					}
				}
			} catch (final Exception e) {
				// Runtime errors such as an index past a short list or a parse failure end here as
				// 88. apiResult may already be non-null at that point.
				DebugLog.log(e);
				if (commandResultController != null) {
					commandResultController
							.setErrorCode(88);
				}
			}
		} else {
			// Reached when session is null or msg is null or empty.
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}
		// Null, a data-less object, or an object holding the GetFileList map, as described above.
		return apiResult;
	}

	/** 
	 * Retrieve a random list of songs from the media library
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param counts Specifies how many items from the media library to fill the response object
	 */	
	public QTSHttpMusicAPIResult getRandomSongList(final Session session,
			CommandResultController commandResultController, final int counts) {
		// All the wrapper overloads in this group pass the timeout field on to their
		// explicit-timeout form.
		return this.getRandomSongList(session, commandResultController, counts,
				this.timeout);
	}

	/** 
	 * Retrieve a random list of songs from the media library with a specified timeout for the HTTP request
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param counts Specifies how many items from the media library to fill the response object
	 * @param timeout The specified timeout for this HTTP request
	 */		
	public QTSHttpMusicAPIResult getRandomSongList(final Session session,
			CommandResultController commandResultController, final int counts,
			final int timeout) {
		// counts is written with %d, so a negative or zero count goes to the server unchanged.
		// session must be non-null because it is read before getMediaList's own check.
		final String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=songs&sid=%s&counts=%d",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid(), Integer.valueOf(counts));
		// Parsed by getMediaList, so the reply items use the song map keys.
		return this.getMediaList(msg, session, commandResultController, timeout);
	}

	/** 
	 * Retrieve a list containing a random song from a random artist from the media library
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 */			
	public QTSHttpMusicAPIResult getRandomOneArtistSongList(
			final Session session,
			CommandResultController commandResultController) {
		return this.getRandomOneArtistSongList(session, commandResultController,
				this.timeout);
	}

	/** 
	 * Retrieve a list containing a random song from a random artist from the media library, using a specified HTTP request timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param timeout The specified timeout for this HTTP request
	 */	
	public QTSHttpMusicAPIResult getRandomOneArtistSongList(
			final Session session,
			CommandResultController commandResultController, final int timeout) {
		// This random request has no counts parameter; the server chooses how many items come
		// back.
		final String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist_songs&sid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid());
		return this.getMediaList(msg, session, commandResultController, timeout);
	}

	/** 
	 * Retrieve a list containing a random song from a random album from the media library
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 */			
	public QTSHttpMusicAPIResult getRandomOneAlbumSongList(
			final Session session,
			CommandResultController commandResultController) {
		return this.getRandomOneAlbumSongList(session, commandResultController,
				this.timeout);
	}

	/** 
	 * Retrieve a list containing a random song from a random album from the media library, using a specified HTTP timeout for the request
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param timeout The specified timeout for this HTTP request
	 */		
	public QTSHttpMusicAPIResult getRandomOneAlbumSongList(
			final Session session,
			CommandResultController commandResultController, final int timeout) {
		// Same shape as the artist variant with type=album_songs.
		final String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=album_songs&sid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid());
		return this.getMediaList(msg, session, commandResultController, timeout);
	}

	/** 
	 * Retrieve a list containing a random list of artists from the media library (each item containing a single artist)
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param counts Specifies how many items from the media library to fill the response object
	 */		
	public QTSHttpMusicAPIResult getRandomArtists(final Session session,
			CommandResultController commandResultController, final int counts) {
		return this.getRandomArtists(session, commandResultController, counts,
				this.timeout);
	}

	/** 
	 * Retrieve a list containing a random list of artists from the media library (each item containing a single artist) with a specified HTTP timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param counts Specifies how many items from the media library to fill the response object
	 * @param timeout The specified timeout for this HTTP request
	 */		
	public QTSHttpMusicAPIResult getRandomArtists(final Session session,
			CommandResultController commandResultController, final int counts,
			final int timeout) {
		// type=artist with counts; each returned item still goes through the song-oriented map
		// builder, so fields absent from the reply come back as "".
		final String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=artist&sid=%s&counts=%d",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid(), Integer.valueOf(counts));
		return this.getMediaList(msg, session, commandResultController, timeout);
	}

	/** 
	 * Retrieve a list containing a random list of albums from the media library (each item containing a single album)
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param counts Specifies how many items from the media library to fill the response object
	 */		
	public QTSHttpMusicAPIResult getRandomAlbums(final Session session,
			CommandResultController commandResultController, final int counts) {
		return this.getRandomAlbums(session, commandResultController, counts,
				this.timeout);
	}

	/** 
	 * Retrieve a list containing a random list of albums from the media library (each item containing a single album) with a specified HTTP timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param counts Specifies how many items from the media library to fill the response object
	 * @param timeout The specified timeout for this HTTP request
	 */		
	public QTSHttpMusicAPIResult getRandomAlbums(final Session session,
			CommandResultController commandResultController, final int counts,
			final int timeout) {
		// Album variant of the random list.
		final String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=album&sid=%s&counts=%d",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid(), Integer.valueOf(counts));
		return this.getMediaList(msg, session, commandResultController, timeout);
	}

	/** 
	 * Retrieve a list containing a random list of genres from the media library (each item containing a single genre)
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param counts Specifies how many items from the media library to fill the response object
	 */		
	public QTSHttpMusicAPIResult getRandomGenre(final Session session,
			CommandResultController commandResultController, final int counts) {
		return this.getRandomGenre(session, commandResultController, counts, this.timeout);
	}

	/** 
	 * Retrieve a list containing a random list of genres from the media library (each item containing a single genre) with a specified HTTP timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param counts Specifies how many items from the media library to fill the response object
	 * @param timeout The specified timeout for this HTTP request
	 */		
	public QTSHttpMusicAPIResult getRandomGenre(final Session session,
			CommandResultController commandResultController, final int counts, final int timeout) {
		// Genre variant of the random list.
		final String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=genre&sid=%s&counts=%d",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid(), Integer.valueOf(counts));
		return this.getMediaList(msg, session, commandResultController, timeout);
	}
	
	/** 
	 * Searches the media library for items matching a certain query for the QTS Music Station cloud
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param queryKeyword The search term to pass to the QNAP Music Station, e.g. "Greatest Hits"
	 * @param queryType The field in the media library to search for the term, e.g. "album"
	 */		
	public QTSHttpMusicAPIResult getSearchSongList(final Session session,
			CommandResultController commandResultController,
			final String queryKeyword, final String queryType) {
		// Delegates with the timeout field.
		return this.getSearchSongList(session, commandResultController, queryKeyword,
				queryType, this.timeout);
	}

	/** 
	 * Searches the media library for items matching a certain query for the QTS Music Station cloud with a specified HTTP timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param queryKeyword The search term to pass to the QNAP Music Station, e.g. "Greatest Hits"
	 * @param queryType The field in the media library to search for the term, e.g. "album"
	 * @param timeout The specified timeout for this HTTP request
	 */		
	public QTSHttpMusicAPIResult getSearchSongList(final Session session,
			CommandResultController commandResultController,
			final String queryKeyword, final String queryType, final int timeout) {
		// Null when either argument is null (code 90), otherwise whatever getMediaList returns.
		QTSHttpMusicAPIResult apiResult = null;
		// An empty keyword or type is allowed and is sent as an empty parameter.
		if (queryKeyword != null && queryType != null) {
			String msg = "";
			try {
				// Only the keyword is URL-encoded. queryType goes in raw and must already be
				// URL-safe. session must be non-null here.
				msg = String
						.format("://%s:%d/musicstation/api/medialist_api.php?act=search&q=%s&qt=%s&sid=%s",
								session.getServerHost(), Integer
										.valueOf(session.getPortInt()),
								URLEncoder.encode(queryKeyword, "UTF-8"),
								queryType, session.getSid());
			} catch (final UnsupportedEncodingException e) {
				// msg then stays "", which getMediaList rejects with 90.
				DebugLog.log(e);
			}
			// Runs the search URL through the shared list parser.
			apiResult = this.getMediaList(msg, session,
					commandResultController, timeout);
		} else {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}
		return apiResult;
	}

	/** 
	 * Searches the list of internet radio stations from TuneIn, for a certain query with a specified HTTP timeout.
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param queryKeyword The search term to pass to the QNAP Music Station, e.g. "rock"
	 * @param timeout The specified timeout for this HTTP request
	 */		
	public QTSHttpMusicAPIResult getSearchTuneinRadio(final Session session,
			CommandResultController commandResultController,
			final String queryKeyword, final int timeout) {
		// Mirrors getSearchSongList but adds type=tunein and takes no query type.
		QTSHttpMusicAPIResult apiResult = null;
		// Only a null keyword is rejected; "" passes.
		if (queryKeyword == null) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		} else {
			// The keyword is URL-encoded as UTF-8, as in getSearchSongList.
			String msg = "";
			try {
				// q is encoded as UTF-8; sid is appended raw. session must be non-null.
				msg = String
						.format("://%s:%d/musicstation/api/medialist_api.php?act=search&type=tunein&q=%s&sid=%s",
								session.getServerHost(),
								Integer.valueOf(session.getPortInt()),
								URLEncoder.encode(queryKeyword, "UTF-8"), session.getSid());
			} catch (final UnsupportedEncodingException e) {
				DebugLog.log(e);
			}
			// An encoding failure leaves msg empty, which getMediaList turns into 90.
			apiResult = this.getMediaList(msg, session,
					commandResultController, timeout);
		}
		return apiResult;
	}

	/** 
	 * Retrieve a list containing a list of all folders in this cloud
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, e.g. "2" will show only page #2 in the result
	 */		
	public QTSHttpMusicAPIResult getFolderList(final Session session,
			CommandResultController commandResultController, final int pageSize,
			final int currentPage) {
		// Delegates with the timeout field.
		return this.getFolderList(session, commandResultController, pageSize,
				currentPage, this.timeout);
	}

	/** 
	 * Retrieve a list containing a list of all folders in this cloud with a specified HTTP timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, e.g. "2" will show only page #2 in the result
	 * @param timeout The specified timeout for this HTTP request
	 */	
	public QTSHttpMusicAPIResult getFolderList(final Session session,
			CommandResultController commandResultController, final int pageSize,
			final int currentPage, final int timeout) {
		// session must be non-null; it is read while building this URL, before getMediaList's
		// check.
		String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid());
		// Paging parameters are added only for a positive page size, and a negative page is sent
		// as 0. For example, pageSize 50 with currentPage -3 appends "&pagesize=50&currpage=0",
		// while pageSize 0 sends no paging at all.
		if (pageSize > 0) {
			msg += "&pagesize=" + pageSize + "&currpage="
					+ (currentPage < 0 ? 0 : currentPage);
		}
		return this.getMediaList(msg, session, commandResultController, timeout);
	}
	
	/** 
	 * Retrieve a list containing detail information about a folder in this cloud
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param folderID Identifier of this folder, obtained from getFolderList()
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, e.g. "2" will show only page #2 in the result
	 */	
	public QTSHttpMusicAPIResult getFolderDetailInfoList(
			final Session session,
			CommandResultController commandResultController,
			final String folderID, final int pageSize, final int currentPage) {
		return this.getFolderDetailInfoList(session, commandResultController,
				folderID, pageSize, currentPage, this.timeout);
	}

	/** 
	 * Retrieve a list containing detail information about a folder in this cloud with a specified HTTP timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param folderID Identifier of this folder, obtained from getFolderList()
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, e.g. "2" will show only page #2 in the result
	 * @param timeout The specified timeout for this HTTP request
	 */		
	public QTSHttpMusicAPIResult getFolderDetailInfoList(
			final Session session,
			CommandResultController commandResultController,
			final String folderID, final int pageSize, final int currentPage,
			final int timeout) {
		// Null on invalid input, otherwise getMediaList's result.
		QTSHttpMusicAPIResult apiResult = null;
		// The folder id from getFolderList must be non-empty; it is inserted as linkid without
		// encoding.
		if (folderID == null || folderID.equals("")) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		} else {
			// Same as getFolderList's URL plus linkid. Paging below follows the same rule.
			String msg = String
					.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&linkid=%s&sid=%s",
							session.getServerHost(),
							Integer.valueOf(session.getPortInt()), folderID,
							session.getSid());
			if (pageSize > 0) {
				msg = msg + "&pagesize=" + pageSize + "&currpage="
						+ (currentPage < 0 ? 0 : currentPage);
			}
			apiResult = this.getMediaList(msg, session,
					commandResultController, timeout);
		}
		return apiResult;
	}

	/** 
	 * Retrieve a list containing a list of all songs in the media library
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, for use with paging results. Ex. a value of "2" will show only page #2 in the result
	 */	
	public QTSHttpMusicAPIResult getSongList(final Session session,
			CommandResultController commandResultController, final int pageSize,
			final int currentPage) {
		return this.getSongList(session, commandResultController, pageSize,
				currentPage, this.timeout);
	}

	/** 
	 * Retrieve a list containing a list of all songs in the media library with a specified HTTP timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, for use with paging results. Ex. a value of "2" will show only page #2 in the result
	 * @param timeout The specified timeout for this HTTP request
	 */			
	public QTSHttpMusicAPIResult getSongList(final Session session,
			CommandResultController commandResultController, final int pageSize,
			final int currentPage, final int timeout) {
		// type=songs list; paging follows the rule in getFolderList.
		String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs&sid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid());
		// Same paging rule: nothing is sent for pageSize <= 0 and a negative page is clamped to 0.
		if (pageSize > 0) {
			msg = msg + "&pagesize=" + pageSize + "&currpage="
					+ (currentPage < 0 ? 0 : currentPage);
		}
		return this.getMediaList(msg, session, commandResultController, timeout);
	}

	/** 
	 * Retrieve a list containing a list of all artists in the media library. Contains a single artist in every item.
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, for use with paging results. Ex. a value of "2" will show only page #2 in the result
	 */	
	public QTSHttpMusicAPIResult getArtistList(final Session session,
			CommandResultController commandResultController, final int pageSize,
			final int currentPage) {
		return this.getArtistList(session, commandResultController, pageSize,
				currentPage, this.timeout);
	}

	/** 
	 * Retrieve a list containing a list of all artists in the media library with a specified HTTP timeout. Contains a single artist in every item.
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, for use with paging results. Ex. a value of "2" will show only page #2 in the result
	 * @param timeout The specified timeout for this HTTP request
	 */
	public QTSHttpMusicAPIResult getArtistList(final Session session,
			CommandResultController commandResultController, final int pageSize,
			final int currentPage, final int timeout) {
		// type=artist list; session must be non-null.
		String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid());
		if (pageSize > 0) {
			msg = msg + "&pagesize=" + pageSize + "&currpage="
					+ (currentPage < 0 ? 0 : currentPage);
		}
		return this.getMediaList(msg, session, commandResultController, timeout);
	}

	/** 
	 * Retrieve a list containing a list of all songs from a certain artist in the media library
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, for use with paging results. Ex. a value of "2" will show only page #2 in the result
	 */		
	public QTSHttpMusicAPIResult getArtistDetailInfoList(
			final Session session,
			CommandResultController commandResultController,
			final String artistID, final int pageSize, final int currentPage) {
		return this.getArtistDetailInfoList(session, commandResultController,
				artistID, pageSize, currentPage, this.timeout);
	}

	/** 
	 * Retrieve a list containing a list of all songs from a certain artist in the media library with a specified HTTP timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, for use with paging results. Ex. a value of "2" will show only page #2 in the result
	 * @param timeout The specified timeout for this HTTP request
	 */
	public QTSHttpMusicAPIResult getArtistDetailInfoList(
			final Session session,
			CommandResultController commandResultController,
			final String artistID, final int pageSize, final int currentPage,
			final int timeout) {
		// Unlike the album and folder detail methods, artistID is not validated. String.format
		// writes a null as the text "null".
		String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s&linkid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid(), artistID);
		if (pageSize > 0) {
			msg = msg + "&pagesize=" + pageSize + "&currpage="
					+ (currentPage < 0 ? 0 : currentPage);
		}
		return this.getMediaList(msg, session, commandResultController, timeout);
	}
	
	/** 
	 * Retrieve a list containing a list of all albums in the media library
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, for use with paging results. Ex. a value of "2" will show only page #2 in the result
	 */	
	public QTSHttpMusicAPIResult getAlbumList(final Session session,
			CommandResultController commandResultController, final int pageSize,
			final int currentPage) {
		return this.getAlbumList(session, commandResultController, pageSize,
				currentPage, this.timeout);
	}

	/** 
	 * Retrieve a list containing a list of all albums in the media library with a specified HTTP timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, for use with paging results. Ex. a value of "2" will show only page #2 in the result
	 * @param timeout The specified timeout for this HTTP request
	 */	
	public QTSHttpMusicAPIResult getAlbumList(final Session session,
			CommandResultController commandResultController, final int pageSize,
			final int currentPage, final int timeout) {
		// Album list, same paging rule.
		String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid());
		if (pageSize > 0) {
			msg = msg + "&pagesize=" + pageSize + "&currpage="
					+ (currentPage < 0 ? 0 : currentPage);
		}
		return this.getMediaList(msg, session, commandResultController, timeout);
	}

	/** 
	 * Retrieve a list containing a list of all songs from a certain album in the media library
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, for use with paging results. Ex. a value of "2" will show only page #2 in the result
	 */		
	public QTSHttpMusicAPIResult getAlbumDetailInfoList(
			final Session session,
			CommandResultController commandResultController,
			final String albumID, final int pageSize, final int currentPage) {
		return this.getAlbumDetailInfoList(session, commandResultController,
				albumID, pageSize, currentPage, this.timeout);
	}

	/** 
	 * Retrieve a list containing a list of all songs from a certain album in the media library with a specified HTTP timeout
	 *
	 * @param session The login session
	 * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
	 * @param pageSize Specifies how many items should be in the response
	 * @param currentPage Page number, for use with paging results. Ex. a value of "2" will show only page #2 in the result
	 * @param timeout The specified timeout for this HTTP request
	 */	
	public QTSHttpMusicAPIResult getAlbumDetailInfoList(
			final Session session,
			CommandResultController commandResultController,
			final String albumID, final int pageSize, final int currentPage,
			final int timeout) {
		// Null on invalid input, otherwise getMediaList's result.
		QTSHttpMusicAPIResult apiResult = null;
		if (albumID == null || albumID.equals("")) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		} else {
			// albumID is checked for null and "" above and then inserted raw as linkid.
			String msg = String
					.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s&linkid=%s",
							session.getServerHost(),
							Integer.valueOf(session.getPortInt()),
							session.getSid(), albumID);

			if (pageSize > 0) {
				msg = msg + "&pagesize=" + pageSize + "&currpage="
						+ (currentPage < 0 ? 0 : currentPage);
			}
			apiResult = this.getMediaList(msg, session,
					commandResultController, timeout);
		}
		return apiResult;
	}
	
    /**
     * Retrieve a list of all the genres in the media library.
     * 
     * @param session The login session
     * @param commandResultController Contains status codes regarding the status of this operation (error codes, etc)
     * @param pageSize The maximum number of items that should be filled in the response object.
     * @param currentPage The number of the page of items to retrieve. This is used for paging items in lists.
     */
	public QTSHttpMusicAPIResult getGenreList(final Session session,
			CommandResultController commandResultController, final int pageSize,
			final int currentPage) {
		// Delegates with the timeout field.
		return this.getGenreList(session, commandResultController, pageSize,
				currentPage, this.timeout);
	}



    /**
     * Genre list with the same paging rule. session must be non-null because it is read here,
     * before getMediaList's null check.
     */
    public QTSHttpMusicAPIResult getGenreList(Session session,
            CommandResultController commandResultController, int pagesize,
            int currpage, int timeout) {
        // The port is passed as the int from getPortInt, so %d formats it directly.
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid());
        if (pagesize > 0) {
            msg += "&pagesize=" + pagesize + "&currpage="
                    + (currpage < 0 ? 0 : currpage);
        }
        return getMediaList(msg, session, commandResultController, timeout);
    }

    /**
     * Delegates with the timeout field.
     */
    public QTSHttpMusicAPIResult getGenreDetailInfoList(Session session,
            CommandResultController commandResultController, String genreID,
            int pagesize, int currpage) {
        return getGenreDetailInfoList(session, commandResultController,
                genreID, pagesize, currpage, this.timeout);
    }

    /**
     * genreID is not validated and is inserted raw as linkid.
     */
    public QTSHttpMusicAPIResult getGenreDetailInfoList(Session session,
            CommandResultController commandResultController, String genreID,
            int pagesize, int currpage, int timeout) {
        // A null genreID appears as "null" in the URL.
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s&linkid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid(), genreID);
        if (pagesize > 0) {
            msg += "&pagesize=" + pagesize + "&currpage="
                    + (currpage < 0 ? 0 : currpage);
        }
        return getMediaList(msg, session, commandResultController, timeout);
    }

    /**
     * Delegates with the timeout field.
     */
    public QTSHttpMusicAPIResult getRecentNewList(Session session,
            CommandResultController commandResultController, int pagesize,
            int currpage) {
        return getRecentNewList(session, commandResultController, pagesize,
                currpage, this.timeout);
    }

    public QTSHttpMusicAPIResult getRecentNewList(Session session,
            CommandResultController commandResultController, int pagesize,
            int currpage, int timeout) {
        // type=recent list, same paging rule as the others.
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=recent&sid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid());
        if (pagesize > 0) {
            msg += "&pagesize=" + pagesize + "&currpage="
                    + (currpage < 0 ? 0 : currpage);
        }
        return getMediaList(msg, session, commandResultController, timeout);
    }

    /**
     * Delegates with the timeout field.
     */
    public QTSHttpMusicAPIResult getNowPlayingList(Session session,
            CommandResultController commandResultController) {
        return getNowPlayingList(session, commandResultController, this.timeout);
    }

    public QTSHttpMusicAPIResult getNowPlayingList(Session session,
            CommandResultController commandResultController, int timeout) {

        // type=nowplaying with no paging parameters.
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=nowplaying&sid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid());
        return getMediaList(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getRandomPlayListSongs(Session session,
            CommandResultController commandResultController) {
        return getRandomPlayListSongs(session, commandResultController,
                this.timeout);
    }

    /**
     * Random songs from playlists, with no count parameter.
     */
    public QTSHttpMusicAPIResult getRandomPlayListSongs(Session session,
            CommandResultController commandResultController, int timeout) {
        // session must be non-null.
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=playlist_songs&sid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid());
        return getMediaList(msg, session, commandResultController, timeout);
    }

    /**
     * Note the argument order currPage then pageSize, the reverse of the folder, song and album
     * list methods.
     */
    public QTSHttpMusicAPIResult getPublicPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize) {
        return getPublicPlaylist(session, commandResultController, currPage,
                pageSize, this.timeout);
    }

    /**
     * Both paging parameters are always present in this URL. A value <= 0 is sent as an empty
     * string instead of being dropped or clamped.
     */
    public QTSHttpMusicAPIResult getPublicPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize, int timeout) {

        // An empty string, not "0", is the placeholder for "not given".
        String strCurrPage = "";
        String strPageSize = "";
        if (currPage > 0) {
            strCurrPage = Integer.toString(currPage);
        }
        if (pageSize > 0) {
            strPageSize = Integer.toString(pageSize);
        }

        // For example, currPage 2 and pageSize 0 give "&currpage=2&pagesize=".
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid(), strCurrPage, strPageSize);
        return getMediaList(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage) {
        return getPublicPlaylistDetail(session, commandResultController,
                playlistID, pagesize, currpage, this.timeout);
    }

    /**
     * Public playlist detail. playlistID must be non-empty, otherwise 90 and null.
     */
    public QTSHttpMusicAPIResult getPublicPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        // Only playlistID is validated; the session is read below without a check.
        if (playlistID != null && playlistID.equals("") == false) {
            String msg = null;
            String strCurrPage = "";
            String strPageSize = "";
            if (currpage > 0) {
                strCurrPage = Integer.toString(currpage);
            }
            if (pagesize > 0) {
                strPageSize = Integer.toString(pagesize);
            }
            // The same empty-string paging placeholders as getPublicPlaylist, with playlistID
            // appended as linkid.
            msg = String
                    .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s",
                            session.getServerHost(), session.getPortInt(),
                            session.getSid(), strCurrPage, strPageSize,
                            playlistID);
            if (pagesize > 0) {
                msg += "&pagesize=" + pagesize + "&currpage="
                        + (currpage <= 0 ? 0 : currpage);
            }

            apiResult = getMediaList(msg, session, commandResultController,
                    timeout);
        } else {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
        }
        return apiResult;
    }

    public QTSHttpMusicAPIResult getUserPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize) {
        return getUserPlaylist(session, commandResultController, currPage, pageSize, this.timeout);
    }

    /**
     * User playlists, with the same empty-placeholder paging as getPublicPlaylist.
     */
    public QTSHttpMusicAPIResult getUserPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize, int timeout) {

        String strCurrPage = "";
        String strPageSize = "";
        if (currPage > 0) {
            strCurrPage = Integer.toString(currPage);
        }
        if (pageSize > 0) {
            strPageSize = Integer.toString(pageSize);
        }

        // Same URL shape as the public variant with type=user_playlist.
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid(), strCurrPage, strPageSize);
        return getMediaList(msg, session, commandResultController, timeout);

    }

    public QTSHttpMusicAPIResult getUserPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage) {
        return getUserPlaylistDetail(session, commandResultController,
                playlistID, pagesize, currpage, this.timeout);
    }

    /**
     * Returns null with 90 when playlistID is null or "".
     */
    public QTSHttpMusicAPIResult getUserPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        if (playlistID != null && playlistID.equals("") == false) {
            String msg = null;
            String strCurrPage = "";
            String strPageSize = "";
            if (currpage > 0) {
                strCurrPage = Integer.toString(currpage);
            }
            if (pagesize > 0) {
                strPageSize = Integer.toString(pagesize);
            }
            // Paging values are sent as "" when not positive; playlistID goes in raw as linkid.
            msg = String
                    .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s",
                            session.getServerHost(), session.getPortInt(),
                            session.getSid(), strCurrPage, strPageSize,
                            playlistID);

            apiResult = getMediaList(msg, session, commandResultController,
                    timeout);
        } else {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
        }
        return apiResult;
    }

    /**
     * Argument order is currPage then pageSize.
     */
    public QTSHttpMusicAPIResult getPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize) {
        return getPlaylist(session, commandResultController, currPage, pageSize, this.timeout);
    }

    /**
     * Lists all playlists with type=allplaylist and its own parser. Each item map carries playlist
     * fields (owner, shared, expiration and so on) rather than song fields, and the whole list
     * sits under GetFileList like getMediaList's output.
     */
    public QTSHttpMusicAPIResult getPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize, int timeout) {

        QTSHttpMusicAPIResult apiResult = null;
        // This method checks session itself because it does not go through getMediaList.
        if (session == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return apiResult;
        }
        String strCurrPage = "";
        String strPageSize = "";
        if (currPage > 0) {
            strCurrPage = Integer.toString(currPage);
        }
        if (pageSize > 0) {
            strPageSize = Integer.toString(pageSize);
        }


        // linkid is deliberately empty here, which is what makes this a list of playlists;
        // getPlaylistDetail fills it in. count carries a fresh random number on each call.
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=&pagesize=%s&sid=%s&type=allplaylist&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        getMathRandom(),
                        strCurrPage,
                        strPageSize,
                        session.getSid());

        String result[] = null;
        try {
            // SSL decides both the transport and the scheme of ImagePath below.
            boolean useSSL = false;
            if (session.getSSL().equals("https://")) {
                useSSL = true;
            }
            // the session id is masked so it does not end up in the log
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            // Uses the caller's timeout.
            result = Command_Execution(msg, timeout, commandResultController, useSSL);

            if (result != null) {
                DebugLog.log("result[0]: " + result[0]);
                // A non-81 code returns null with the request's code left in place.
                if (commandResultController.getErrorCode() == 81) {
                    if (result[0].contains("QDocRoot")) {
                        HashMap<String, Object> hash = new HashMap<String, Object>();
                        apiResult = new QTSHttpMusicAPIResult();

                        SaxXMLParser parser = null;
                        // This parser reads playlist fields, unlike the song parser used by
                        // getMediaList.
                        BaseSaxXMLParser parserData = new XMLGettersSettersMediaList_Playlist();

                        parser = new SaxXMLParser(result[0].getBytes(), parserData);
                        XMLGettersSettersMediaList_Playlist Audiogalley = (XMLGettersSettersMediaList_Playlist) parser.getParseData();

                        final String STATUS_SUCCESS = "1";
                        // A non-"1" status returns the data-less object made above with 89, the
                        // same outcome as in getMediaList.
                        if (!Audiogalley.getStatus().equals(STATUS_SUCCESS)) {
                            if (commandResultController != null)
                                commandResultController.setErrorCode(89);
                            return apiResult;
                        }

                        int dataCount = Audiogalley.getDataCount();
                        // Sized by the parser's count; a count of 0 still stores an empty array.
                        HashMap<String, Object> dataHashList[] = new HashMap[dataCount];

                        String totalCounts = "";
                        String curPage = "";
                        String sizePage = "";
                        String file_name = "";
                        String file_type = "";
                        String title = "";
                        String link_id = "";
                        String image_path = "";
                        String image_path_org = "";
                        String expiration = "";
                        String isExpired = "";
                        String owner = "";
                        String shared = "";
                        String publicValue = "";
                        String editbyo = "";
                        String plType = "";
                        String dateCreated = "";

                        // Page data is copied only when there are items, as in getMediaList.
                        if (dataCount > 0) {
                            totalCounts = Audiogalley.getTotalCounts();
                            curPage = Audiogalley.getCurrentPage();
                            sizePage = Audiogalley.getPageSize();
                        }

                        // Every per-item value is reset to "" first so that an empty list never
                        // carries over a value from the previous item.
                        for (int num = 0; num < dataCount; num++) {
                            file_name = "";
                            file_type = "";
                            title = "";
                            link_id = "";

                            image_path = "";
                            image_path_org = "";
                            expiration = "";
                            isExpired = "";

                            owner = "";
                            shared = "";
                            publicValue = "";
                            editbyo = "";

                            plType = "";
                            dateCreated = "";

                            // Same convention as getMediaList: "" only when a whole list is empty,
                            // get(num) otherwise.
                            if (Audiogalley.getFileName().size() > 0) {
                                file_name = Audiogalley.getFileName().get(num);
                            }
                            if (Audiogalley.getFileType().size() > 0) {
                                file_type = Audiogalley.getFileType().get(num);
                            }
                            if (Audiogalley.getTitle().size() > 0) {
                                title = Audiogalley.getTitle().get(num);
                            }

                            if (Audiogalley.getLinkID().size() > 0) {
                                link_id =  Audiogalley.getLinkID().get(num);
                            }

                            // The path from the response is passed as a format argument, so any
                            // percent sign in it is kept as is. With no image paths at all,
                            // the result is just the "/musicstation/" base.
                            image_path = String.format((useSSL ? "https" : "http") + "://%s:%d/musicstation/%s",
                                    session.getServerHost(), session.getPortInt(), ((Audiogalley.getImagePath().size() > 0) ? Audiogalley.getImagePath().get(num) : ""));
                            // The relative path is also kept under ImagePathOrg for sending back
                            // to the server.
                            if (Audiogalley.getImagePath().size() > 0) {
                                image_path_org = Audiogalley.getImagePath().get(num);
                            }

                            if (Audiogalley.getExpiration().size() > 0) {
                                expiration = Audiogalley.getExpiration().get(num);
                            }

                            if (Audiogalley.getIsExpired().size() > 0) {
                                isExpired = Audiogalley.getIsExpired().get(num);
                            }
                            if (Audiogalley.getOwner().size() > 0) {
                                owner = Audiogalley.getOwner().get(num);
                            }
                            if (Audiogalley.getShared().size() > 0) {
                                shared = Audiogalley.getShared().get(num);
                            }

                            if (Audiogalley.getPublicValue().size() > 0) {
                                publicValue = Audiogalley.getPublicValue().get(num);
                            }

                            if (Audiogalley.getEditbyo().size() > 0) {
                                editbyo = Audiogalley.getEditbyo().get(num);
                            }
                            if (Audiogalley.getPlType().size() > 0) {
                                plType = Audiogalley.getPlType().get(num);
                            }
                            if (Audiogalley.getDateCreated().size() > 0) {
                                dateCreated = Audiogalley.getDateCreated().get(num);
                            }



                            // Keys differ from getMediaList's song keys: expiration, isExpired,
                            // owner, shared, Public, editbyo, pl_type and DateCreated.
                            dataHashList[num] = new HashMap<String, Object>();
                            dataHashList[num].put("TotalCounts", totalCounts);
                            dataHashList[num].put("CurrPage", curPage);
                            dataHashList[num].put("PageSize", sizePage);
                            dataHashList[num].put("FileName", file_name);
                            dataHashList[num].put("FileType", file_type);
                            dataHashList[num].put("Title", title);
                            dataHashList[num].put("LinkID", link_id);
                            dataHashList[num].put("ImagePath", image_path);
                            dataHashList[num].put("ImagePathOrg", image_path_org);
                            dataHashList[num].put("expiration", expiration);
                            dataHashList[num].put("isExpired", isExpired);
                            dataHashList[num].put("owner", owner);
                            dataHashList[num].put("shared", shared);
                            dataHashList[num].put("Public", publicValue);
                            dataHashList[num].put("editbyo", editbyo);
                            // The map key is "pl_type" with an underscore, matching the query
                            // parameter rather than the camel-case local.
                            dataHashList[num].put("pl_type", plType);
                            dataHashList[num].put("DateCreated", dateCreated);

                        }
                        // Same outer shape as getMediaList: a map with GetFileList holding the
                        // array.
                        hash.put("GetFileList", dataHashList);
                        apiResult.setResultData(hash);

                    } else {
                        // 81 without QDocRoot: 91 and null.
                        if (commandResultController != null)
                            commandResultController.setErrorCode(91);
                    }
                }
            }
        } catch (Exception ex) {
            // Runtime errors end as 88. apiResult may already exist without data.
            DebugLog.log(ex);
            if (commandResultController != null)
                commandResultController.setErrorCode(88);
        }

        // Null, a data-less object, or the GetFileList map.
        return apiResult;
    }

    public QTSHttpMusicAPIResult getPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage) {
        return getPlaylistDetail(session, commandResultController, playlistID, pagesize, currpage, this.timeout);
    }

    /**
     * Songs of one playlist from the allplaylist endpoint, parsed with the song-oriented
     * getMediaList. The items therefore use the song keys rather than those of getPlaylist.
     */
    public QTSHttpMusicAPIResult getPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage, int timeout) {

        QTSHttpMusicAPIResult apiResult = null;
        if (playlistID != null && playlistID.equals("") == false) {
            String msg = null;
            // Unlike getPlaylist, currpage and pagesize are formatted as plain numbers even when 0
            // or negative, because they are ints passed to %s.
            msg = String
                    .format("://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=%s&pagesize=%s&sid=%s&type=allplaylist&from=gphone",
                            session.getServerHost(),
                            session.getPortInt(),
                            getMathRandom(),
                            currpage,
                            playlistID, pagesize,
                            session.getSid());

            // Uses getMediaList, so a null session is rejected there only after it has already
            // been read here.
            apiResult = getMediaList(msg, session, commandResultController, timeout);
        } else {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
        }
        return apiResult;
    }

    public boolean savePlaylist(Session session,
            CommandResultController commandResultController, String playlistID,
            PlaylistConfig playlistConfig) {
        return savePlaylist(session, commandResultController, playlistID,
                playlistConfig, this.timeout);
    }

    /**
     * Saves playlist settings with act=save. The request is split at '?' so that every parameter
     * travels as POST data. True only for a QDocRoot reply whose status tag is "1".
     */
    public boolean savePlaylist(Session session,
            CommandResultController commandResultController, String playlistID,
            PlaylistConfig playlistConfig, int timeout) {
        // session, playlistID and playlistConfig must all be non-null; the config's fields are
        // read below without checks.
        if (session == null || playlistID == null || playlistConfig == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return false;
        }

        String msg = null;
        boolean isSucceed = false;
        try {
            String config = "";
            // Only expire and the trimmed playlist name are URL-encoded below. editbyo, opened,
            // the type, qtswall, shared and the id go in raw and must already be URL-safe.
            String editbyo = playlistConfig.getEditBy();
            String playlistType = playlistConfig.getPlayListType();
            String share = playlistConfig.getShare();
            String opened = playlistConfig.getOpened();
            String expire = playlistConfig.getExpire();
            String playlistName = playlistConfig.getPlaylistName();
            // config is always "", so the request sends config= with no value.
            String qtswall = playlistConfig.getQtswall();

            //request post
            msg = String
                    .format("://%s:%d/musicstation/api/mediatool_api.php?act=save&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_id=%s&pl_type=%s&playlistname=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone",
                            session.getServerHost(),
                            session.getPortInt(),
                            config,
                            getMathRandom(),
                            editbyo,
                            URLEncoder.encode(expire, "UTF-8"),
                            opened,
                            playlistID,
                            playlistType,
                            URLEncoder.encode(playlistName.trim(), "UTF-8"),
                            qtswall,
                            share,
                            session.getSid());

            // Stays null when msg is empty, which cannot happen after a successful format.
            String result[] = null;
            // msg is already known to be non-empty at this point.
            if (msg != null && msg.equals("") == false) {
                // the session id is masked so it does not end up in the log
                DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
                // split into the request URL and the post data
                String [] stringArray = msg.split("\\?");
                // Text before the first '?' is the request URL, and the second piece is posted as
                // the body. URLEncoder turns any '?' inside the encoded values into %3F, so it
                // cannot break this split.
                String requestURL = "";
                String postData = "";
                if (stringArray[0] != null) {
                    requestURL = stringArray[0];
                }
                // Only the piece right after the first '?' is used as the body.
                if (stringArray[1] != null) {
                    postData = stringArray[1];
                }

                boolean useSSL = false;
                if (session.getSSL().equals("https://")) {
                    useSSL = true;
                }
                // POST with the caller's timeout.
                result = Command_Execution(requestURL, postData, timeout, commandResultController, useSSL);

                if (result != null) {
                    DebugLog.log("result[0]: " + result[0]);
                    // A non-81 code returns false with the request's code left in place.
                    if (commandResultController.getErrorCode() == 81) {
                        if (result[0].contains("QDocRoot")) {
                            // Only the status tag is read from the reply.
                            DocXMLParser parser = new DocXMLParser(result[0].getBytes());
                            String status = parser.getTagValue("status");
                            final String STATUS_SUCCESS = "1";
                            // A QDocRoot reply with any other status returns false but leaves the
                            // controller at 81, so callers must rely on the boolean.
                            if (status != null && status.equals(STATUS_SUCCESS)) {
                                isSucceed = true;
                            }
                        } else {
                            if (commandResultController != null)
                                commandResultController.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            // An encoding failure of expire or the name gives 99 and false.
            DebugLog.log(ex);
            if (commandResultController != null)
                commandResultController.setErrorCode(99);
        } catch (Exception ex) {
            DebugLog.log(ex);
            if (commandResultController != null)
                commandResultController.setErrorCode(88);
        }

        // True only on the status "1" path.
        return isSucceed;
    }

    public QTSHttpMusicAPIResult getMyFavorite(Session session,
            CommandResultController commandResultController) {
        return getMyFavorite(session, commandResultController, this.timeout);
    }

    public QTSHttpMusicAPIResult getMyFavorite(Session session,
            CommandResultController commandResultController, int timeout) {
        // Favorites list through getMediaList, with no paging parameters. session must be
        // non-null.
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid());

        return getMediaList(msg, session, commandResultController, timeout);
    }

    /**
     * Wrapper with the timeout field; userName becomes the cache name that the 6-argument overload
     * extends with a size suffix.
     */
    public Bitmap getAudioCover(Session session,
            CommandResultController commandResultController, String cover,
            boolean large_cover, String userName) throws OutOfMemoryError, Exception {
        // OutOfMemoryError and other exceptions are declared but the overload catches Exception,
        // so in practice only Errors reach the caller.
        return getAudioCover(session, commandResultController, cover, large_cover, userName, this.timeout);
    }


	// Builds Music Station request URLs for cover images and playlist additions, runs them, and
	// records error codes.

	public Bitmap getAudioCover(Session session, CommandResultController commandResultController, String imagePath, boolean largeImage, String cacheName, int timeout) throws OutOfMemoryError, Exception {
		// Stays null on invalid input, on an unrecognised absolute URL, or when both fetches below
		// return nothing.
		Bitmap bitmapResult = null;
		// A null or empty path sets 90 without any request.
		if(imagePath != null && !imagePath.equals("")) {
			try {		
				String msg = "";
				// Filled only when a large image is requested. It holds the cache name of the
				// small version, which is used as a fallback key.
				String cacheNameForSmall = "";
				// An absolute URL is handled in one of two ways depending on its content; anything
				// else is treated as a bare image path ID.
				if (imagePath.contains("http://") || imagePath.contains("https://")) {
					// Index of the first ':', which for an http or https URL is the one right
					// after the scheme.
					int idxOfColon = imagePath.indexOf(":");
					// A .png URL is fetched as given, minus its scheme. The size suffix is not
					// added to cacheName, and cacheNameForSmall stays "".
					if(imagePath.contains(".png")) {
						msg = imagePath.substring(idxOfColon);
					}
					else if(imagePath.contains("imagepath")) {
						// Looks for the first '=' anywhere in the string, so the imagepath
						// parameter must come before any other parameter with a value.
						int idx = imagePath.indexOf("=");
						// The ID is the text after the first '=' up to the next '&', if any.
						String imagePathID = imagePath.substring(idx + 1);
						// For example, "...?imagepath=ab12&sid=s&size=s" yields "ab12".
						if(imagePathID.contains("&")) {
							imagePathID = imagePathID.substring(0, imagePathID.indexOf("&"));
						}
						// An empty ID means nothing to request, so null is returned without
						// touching the controller.
						if(imagePathID.equals("")) {
							return bitmapResult;
						}
						// The cover is requested again from the current session, using the
						// extracted ID and that session's sid.
						msg = String.format("://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s", session.getServerHost(), session.getPortInt(), imagePathID, session.getSid());
						// Large requests remember the small cache name too, so that the fallback
						// below can find a small image already stored under that key.
						if (largeImage) {
							msg += "&size=l";
							cacheNameForSmall = cacheName +"size=s";
							cacheName = cacheName + "size=l";
						}
						else {
							msg += "&size=s";
							cacheName = cacheName + "size=s";
						}
					}
					else {
						// An absolute URL that is neither .png nor an imagepath URL yields null
						// with no request and no code change.
						return bitmapResult;
					}
				}
				else {
					// A bare path is inserted raw as imagepath with the chosen size. The cache
					// names get the same "size=l" or "size=s" suffix as above.
					if (largeImage) {
						msg = String.format("://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=l", session.getServerHost(), session.getPortInt(), imagePath, session.getSid());
						cacheNameForSmall = cacheName + "size=s";
						cacheName = cacheName + "size=l";
					}
					else {
						msg = String.format("://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=s", session.getServerHost(), session.getPortInt(), imagePath, session.getSid());
						cacheName = cacheName + "size=s";
					}
				}
				

				// session's SSL value decides the transport; session must be non-null.
				boolean useSSL = false;
				if (session.getSSL().equals("https://")) {
					useSSL = true;
				}

				// Log only the path so the session id stays out of the log
				DebugLog.log("command msg -> " + msg.split("\\?")[0]);
				// cacheName is hashed inside getBitmap_Execution. For example userName "u" with a
				// large request gives the key text "usize=l".
				bitmapResult = getBitmap_Execution(msg, commandResultController, timeout, useSSL, cacheName);
				// The second call runs only when the first returned null and the code is not 81.
				// It uses the small-image key, which is "" whenever a small image was asked for or
				// a .png URL was used.
				if (bitmapResult == null && commandResultController.getErrorCode() != 81) {
					// Get Small from Cache
					bitmapResult = getBitmap_Execution(msg, commandResultController, timeout, useSSL, cacheNameForSmall);
				}
			} catch(Exception e) {
				// OutOfMemoryError is not an Exception, so it is not caught here.
				DebugLog.log(e);
				if(commandResultController != null) {
					commandResultController.setErrorCode(88);
				}
			}
		}
		else {
			// Only for a null or empty imagePath.
			if(commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}
		// The image, or null in any of the cases above.
		return bitmapResult;
	}

	/**
	 * Builds the same cover URL as getAudioCover but returns it as text with the scheme in front
	 * instead of fetching it. "" means no URL could be built.
	 */
	public String getImagePathUri(Session session, CommandResultController commandResultController, String imagePath, boolean largeImage) {
		String imagePathUri = "";
		if(imagePath != null && !imagePath.equals("")) {
			try {
				boolean useSSL = false;
				if (session.getSSL().equals("https://")) {
					useSSL = true;
				}

				String msg = "";
				// The same three-way split as getAudioCover: .png URL, imagepath URL, or bare
				// path.
				if (imagePath.contains("http://") || imagePath.contains("https://")) {
					int idxOfColon = imagePath.indexOf(":");
					if(imagePath.contains(".png")) {
						msg = imagePath.substring(idxOfColon);
					}
					else if(imagePath.contains("imagepath")) {
						int idx = imagePath.indexOf("=");
						// The ID is the text after the first '=' up to the next '&', if any.
						String imagePathID = imagePath.substring(idx + 1);
						if(imagePathID.contains("&")) {
							imagePathID = imagePathID.substring(0, imagePathID.indexOf("&"));
						}
						if(imagePathID.equals("")) {
							return imagePathUri;
						}
						msg = String.format("://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s", session.getServerHost(), session.getPortInt(), imagePathID, session.getSid());
						if (largeImage) {
							msg += "&size=l";
						}
						else {
							msg += "&size=s";
						}
					}
					else {
						// An unrecognised absolute URL returns "" with no code change.
						return imagePathUri;
					}
				}
				else {
					// The bare path is inserted without encoding.
					if (largeImage) {
						msg = String.format("://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=l", session.getServerHost(), session.getPortInt(), imagePath, session.getSid());
					}
					else {
						msg = String.format("://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=s", session.getServerHost(), session.getPortInt(), imagePath, session.getSid());
					}
				}

				// The scheme is rebuilt from the session. A .png input given as https on a plain
				// session therefore comes back as http.
				if(useSSL) {
					msg = "https" + msg;
				}
				else {
					msg = "http" + msg;
				}

				imagePathUri = msg;
			} catch(Exception e) {
				DebugLog.log(e);
				if(commandResultController != null) {
					commandResultController.setErrorCode(88);
				}
			}
		}
		else {
			if(commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}
		// "" on invalid input, on an empty ID, on an unrecognised URL or after an exception.
		return imagePathUri;
	}

	/**
	 * Picks a longer timeout for the add request: 180000 ms (3 minutes) on plain HTTP and 240000
	 * ms (4 minutes) on https. A null session keeps -1.
	 */
	public boolean addToPublicPlaylist(Session session, CommandResultController commandResultController, String playlistName, String playlistID, ArrayList<HashMap<String, Object>> itemList) {
		// This local shadows the field of the same name.
		int timeout = -1;
		if(session != null) {
			boolean useSSL = false;
			if (session.getSSL().equals("https://")) {
				useSSL = true;
			}
			if(!useSSL) {
				timeout = 180 * 1000;
			}
			else {
				timeout = 240 * 1000;
			}
		}
		// The 6-argument form does the chunking and the requests.
		return addToPublicPlaylist(session, commandResultController, playlistName, playlistID, itemList, timeout);
	}

	/**
	 * Adds song maps to a public playlist with act=add and a postxml body. Items are sent in
	 * chunks of at most 600 when a playlist id is given, and the method stops at the first failing
	 * chunk.
	 */
	public boolean addToPublicPlaylist(Session session, CommandResultController commandResultController, String playlistName, String playlistID, ArrayList<HashMap<String, Object>> itemList, int timeout) {
		// Only the name and the list are checked. session is dereferenced inside the loop's try,
		// so a null session ends as 88.
		if(playlistName == null || itemList == null) {
			if(commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return false;
		}

		// Each element is one chunk sent as a separate request.
		ArrayList<ArrayList<HashMap<String, Object>>> arrayItemList = new ArrayList<>();
		// Chunk size limit per request.
		int limiteSize = 600;// maximum items sent per request
		// Without a playlist id the whole list goes in one request, however long it is.
		if(playlistID != null && !playlistID.equals("")) {
			if(itemList.size() > limiteSize) {// split into chunks of at most limiteSize items
				// Ceiling division. For example, 1300 items give 1300/600 = 2 plus 1 for the
				// remainder 100, so three chunks.
				int count = itemList.size() / limiteSize;
				if(itemList.size() % limiteSize > 0) {
					count += 1;
				}
				// Chunks are copied out of this snapshot, so later changes to the caller's list do
				// not affect what is sent.
				ArrayList<HashMap<String, Object>> tmpItemList = new ArrayList<>();
				tmpItemList.addAll(itemList);
				// With 1300 items the ranges are [0,600), [600,1200) and [1200,1300).
				for(int i = 0; i < count; i++) {
					ArrayList<HashMap<String, Object>> list = new ArrayList<>();
					// Every chunk but the last is a full 600 items.
					if(i < count - 1) {
						list.addAll(tmpItemList.subList(i * limiteSize, i * limiteSize + limiteSize));
					}
					else {
						// The last chunk runs to the end of the list, covering the remainder or a
						// full 600 when the size divides evenly.
						list.addAll(tmpItemList.subList(i * limiteSize, itemList.size()));
					}
					arrayItemList.add(list);
				}
			}
			else {
				arrayItemList.add(itemList);
			}
		}
		else {
			// Same single-chunk path for a missing or empty playlist id.
			arrayItemList.add(itemList);
		}

		// After the loop this holds the outcome of the last chunk sent.
		boolean commandSuccess = false;
		// Chunks are sent in order, one request each.
		for(ArrayList<HashMap<String, Object>> item : arrayItemList) {
			// Reset so that a chunk that gets no response counts as a failure and stops the loop.
			commandSuccess = false;
			try {
				StringBuilder itemPathBuilder = new StringBuilder();
				itemPathBuilder.append("<datas>");
				for (int i = 0; i < item.size(); i++) {
					// Keys are those written by getMediaList. A missing key gives null, which
					// StringBuilder appends as the text "null" inside the CDATA section.
					String file_name = (String)item.get(i).get("FileName");
					String file_type = (String)item.get(i).get("FileType");
					String extension = (String)item.get(i).get("Extension");
					String link_id = (String)item.get(i).get("LinkID");
					String song_id = (String)item.get(i).get("SongID");
					// The relative image path (ImagePathOrg), not the absolute ImagePath URL, is
					// sent back.
					String image_path = (String)item.get(i).get("ImagePathOrg");
					String audio_playtime = (String)item.get(i).get("audio_playtime");
					String title = (String)item.get(i).get("Title");
					String artist = (String)item.get(i).get("Artist");
					String album = (String)item.get(i).get("Album");
					String track_number = (String)item.get(i).get("Tracknumber");
					String genre = (String)item.get(i).get("Genre");
					String year = (String)item.get(i).get("Year");
					String favorite = (String)item.get(i).get("favorite");
					String url = (String)item.get(i).get("url");
					String formatID = (String)item.get(i).get("Formatid");
					String mediaType = (String)item.get(i).get("MediaType");
					String albumArtist = (String)item.get(i).get("Albumartist");
					String filePath = (String)item.get(i).get("FilePath");

					// Each field is wrapped in CDATA so names with '<' or '&' need no escaping. A
					// value that itself contains "]]>" would end the section early.
					itemPathBuilder.append("<data>")
							.append("<FileName>")
							.append("<![CDATA[")
							.append(file_name)
							.append("]]>")
							.append("</FileName>")
							.append("<FileType>")
							.append("<![CDATA[")
							.append(file_type)
							.append("]]>")
							.append("</FileType>")
							.append("<Extension>")
							.append("<![CDATA[")
							.append(extension)
							.append("]]>")
							.append("</Extension>")
							.append("<SongID>")
							.append("<![CDATA[")
							.append(song_id)
							.append("]]>")
							.append("</SongID>")
							.append("<LinkID>")
							.append("<![CDATA[")
							.append(link_id)
							.append("]]>")
							.append("</LinkID>")
							.append("<ImagePath>")
							.append("<![CDATA[")
							.append(image_path)
							.append("]]>")
							.append("</ImagePath>")
							.append("<audio_playtime>")
							.append("<![CDATA[")
							.append(audio_playtime)
							.append("]]>")
							.append("</audio_playtime>")
							.append("<Title>")
							.append("<![CDATA[")
							.append(title)
							.append("]]>")
							.append("</Title>")
							.append("<Artist>")
							.append("<![CDATA[")
							.append(artist)
							.append("]]>")
							.append("</Artist>")
							.append("<Album>")
							.append("<![CDATA[")
							.append(album)
							.append("]]>")
							.append("</Album>")
							.append("<Albumartist>")
							.append("<![CDATA[")
							.append(albumArtist)
							.append("]]>")
							.append("</Albumartist>")
							.append("<Tracknumber>")
							.append("<![CDATA[")
							.append(track_number)
							.append("]]>")
							.append("</Tracknumber>")
							.append("<Genre>")
							.append("<![CDATA[")
							.append(genre)
							.append("]]>")
							.append("</Genre>")
							.append("<Year>")
							.append("<![CDATA[")
							.append(year)
							.append("]]>")
							.append("</Year>")
							.append("<favorite>")
							.append("<![CDATA[")
							.append(favorite)
							.append("]]>")
							.append("</favorite>")
							.append("<Formatid>")
							.append("<![CDATA[")
							.append(formatID)
							.append("]]>")
							.append("</Formatid>")
							.append("<FilePath>")
							.append("<![CDATA[")
							.append(filePath)
							.append("]]>")
							.append("</FilePath>")
							.append("<url>")
							.append("<![CDATA[")
							.append(url)
							.append("]]>")
							.append("</url>")
							.append("<MediaType>")
							.append("<![CDATA[")
							.append(mediaType)
							.append("]]>")
							.append("</MediaType>")
							.append("</data>");
				}
				// The finished document is one <datas> element holding one <data> per item of this
				// chunk.
				itemPathBuilder.append("</datas>");

				// The name and the XML are URL-encoded; playlistID and the user id go in raw. The
				// split below then turns everything after '?' into the POST body.
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s",
						session.getServerHost(),
						session.getPortInt(),
						session.getSid(),
						session.getServerUserID(),
						URLEncoder.encode(playlistName, "UTF-8"),
						URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"),
						playlistID);
				if (msg != null && !msg.equals("")) {
					// The encoded values contain no literal '?', so the first '?' is the one
					// between path and query.
					String[] stringArray = msg.split("\\?");
					String requestURL = "";
					String postData = "";
					if (stringArray[0] != null) {
						requestURL = stringArray[0];
					}
					if (stringArray[1] != null) {
						postData = stringArray[1];
					}
					boolean useSSL = false;
					if (session.getSSL().equals("https://")) {
						useSSL = true;
					}
					// Only the path is logged, leaving sid and the XML out.
					DebugLog.log("Command msg -> " + requestURL);
					// POST with the timeout chosen by the wrapper or the caller.
					String[] result = Command_Execution(requestURL, postData, timeout, commandResultController, useSSL);
					if (result != null) {
						DebugLog.log("result[0]: " + result[0]);
						// Marks the server's errorcode 8 reply so the generic 91 below does not
						// overwrite code 100.
						boolean errorOutofMaxNumber = false;
						if (commandResultController.getErrorCode() == 81) {
							if (result[0].contains("QDocRoot")) {
								DocXMLParser docXMLParser = new DocXMLParser(result[0].getBytes());
								String status = docXMLParser.getTagValue("status");
								// Status "1" is success for this chunk.
								if (status != null && status.equals("1")) {
									commandSuccess = true;
								} else {
									// Read only when status is not "1".
									String error = docXMLParser.getTagValue("errorcode");
									// errorcode "8" maps to controller code 100; any other error
									// code falls through to 91.
									if (error != null && error.equals("8")) {
										if(commandResultController != null) {
											commandResultController.setErrorCode(100);
										}
										errorOutofMaxNumber = true;
									}
								}
							}
						}
						// A response that arrived but did not succeed sets 91, unless 100 was
						// already set. A null response sets nothing here.
						if (!commandSuccess) {
							if (!errorOutofMaxNumber) {
								if(commandResultController != null) {
									commandResultController.setErrorCode(91);
								}
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				// An encoding failure gives 99 and stops the loop through the check below.
				DebugLog.log(e);
				if (commandResultController != null) {
					commandResultController.setErrorCode(99);
				}
				commandSuccess = false;
			} catch (Exception e) {
				DebugLog.log(e);
				if (commandResultController != null) {
					commandResultController.setErrorCode(88);
				}
				commandSuccess = false;
			}
			// Stop sending the remaining chunks once one fails
			if(!commandSuccess) {
				break;
			}
		}

		// True only if every chunk sent reported status "1".
		return commandSuccess;
	}

	/**
	 * Variant that takes numeric link ids instead of song maps and uses the timeout field.
	 */
	public boolean addToPublicPlaylist(Session session, CommandResultController commandResultController, String playlistName, int[] linkIdList) {
		return addToPublicPlaylistMethod2(session, commandResultController, playlistName, linkIdList, timeout);
	}

	/**
	 * Adds songs by link id with a single GET request. The ids are joined into a comma list. True
	 * only for a QDocRoot reply with status "1".
	 */
	public boolean addToPublicPlaylistMethod2(Session session, CommandResultController commandResultController, String playlistName, int[] linkIdList, int timeout) {
		boolean commandSuccess = false;
		if(playlistName == null || linkIdList == null) {
			if(commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return commandSuccess;
		}

		try {
			String linklidListString = "";
			// For example, {12, 40, 7} becomes "12,40,7"; an empty array sends linkidlist with no
			// value.
			if(linkIdList != null && linkIdList.length > 0) {
				for(int i = 0; i < linkIdList.length; i++) {
					linklidListString += linkIdList[i];
					if(i < linkIdList.length - 1) {
						linklidListString += ",";
					}
				}
			}

			// Only the playlist name is encoded; the joined ids are digits, commas and minus
			// signs.
			String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s",
					session.getServerHost(),
					session.getPortInt(),
					session.getSid(),
					session.getServerUserID(),
					URLEncoder.encode(playlistName, "UTF-8"),
					linklidListString);
			if (msg != null && !msg.equals("")) {
				boolean useSSL = false;
				if (session.getSSL().equals("https://")) {
					useSSL = true;
				}
				// Log only the path so the session id stays out of the log
				DebugLog.log("Command msg -> " + msg.split("\\?")[0]);
				// Sent as GET, so the whole id list is part of the URL.
				String[] result = Command_Execution(msg, timeout, commandResultController, useSSL);
				if (result != null) {
					DebugLog.log("result[0]: " + result[0]);
					if (commandResultController.getErrorCode() == 81) {
						if (result[0].contains("QDocRoot")) {
							DocXMLParser docXMLParser = new DocXMLParser(result[0].getBytes());
							String status = docXMLParser.getTagValue("status");
							// Other statuses return false and leave the controller at 81.
							if (status != null && status.equals("1")) {
								commandSuccess = true;
							}
						} else {
							if(commandResultController != null) {
								commandResultController.setErrorCode(91);
							}
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			DebugLog.log(e);
			if(commandResultController != null) {
				commandResultController.setErrorCode(99);
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if(commandResultController != null) {
				commandResultController.setErrorCode(88);
			}
		}

		// True only on status "1".
		return commandSuccess;
	}

	/**
	 * Same timeout choice as addToPublicPlaylist: 3 minutes plain, 4 minutes https, -1 without a
	 * session.
	 */
	public boolean addToUserPlaylist(Session session, CommandResultController commandResultController, String playlistName, String playlistID, ArrayList<HashMap<String, Object>> itemList) {
		int timeout = -1;
		if(session != null) {
			boolean useSSL = false;
			if (session.getSSL().equals("https://")) {
				useSSL = true;
			}
			if(!useSSL) {
				timeout = 180 * 1000;
			}
			else {
				timeout = 240 * 1000;
			}
		}
		// Delegates to the chunking form below.
		return addToUserPlaylist(session, commandResultController, playlistName, playlistID, itemList, timeout);
	}

	/**
	 * User-playlist counterpart of addToPublicPlaylist. It uses the same 600-item chunks, XML
	 * layout and error mapping, including errorcode 8 to 100. Any exception returns false at once.
	 */
	public boolean addToUserPlaylist(Session session,
			CommandResultController crc, String playlistName,
			String playlistID, ArrayList<HashMap<String, Object>> item, int timeout)
	{

		boolean result = false;
		// Only name and list are checked; session is read inside the try.
		if (playlistName == null || item == null)
		{
			if (crc != null)
			{
				crc.setErrorCode(90);
			}
			return false;
		}

		// Stays 1 when no split is needed.
		int count = 1;
		ArrayList<ArrayList<HashMap<String, Object>>> arrayItem = new ArrayList<ArrayList<HashMap<String, Object>>>();
		int limiteSize = 600;

		// Chunking needs a non-empty playlist id and more than 600 items. Otherwise the list goes
		// in one request.
		if(playlistID != null && !playlistID.equals("") && item.size() > limiteSize)
		{
			// Ceiling division, as in addToPublicPlaylist: 1201 items give 3 chunks of 600, 600
			// and 1.
			count = item.size() / limiteSize;
			if(item.size() % limiteSize >0)
			{
				count ++;
			}

			ArrayList<HashMap<String, Object>> tempItem = new ArrayList<HashMap<String, Object>>();
			tempItem.addAll(item);
			for(int i = 0 ; i < count ; i++)
			{
				List<HashMap<String, Object>> sublist = new ArrayList<HashMap<String, Object>>();
				if(i < count -1)
				{
					sublist.addAll(tempItem.subList(i*limiteSize, (i*limiteSize) + limiteSize));
				}
				else
				{
					sublist.addAll(tempItem.subList(i*limiteSize, item.size()));
				}

				// The cast holds because sublist was created as an ArrayList.
				arrayItem.add((ArrayList<HashMap<String, Object>>)sublist);
			}
		}
		else
		{
			// The caller's own list object is sent as the single chunk.
			arrayItem.add(item);
		}
		// the first chunk is always sent, the following ones only while the previous succeeded
		for(int j = 0 ; j < arrayItem.size() && (j == 0 || result) ; j++)
		{
			// Each chunk starts as failed until its reply says otherwise.
			result = false;
			// Reuses the parameter variable for the current chunk.
			item = arrayItem.get(j);
			try
			{
				StringBuilder sb = new StringBuilder();
				sb.append("<datas>");
				for (int i = 0; i < item.size(); i++)
				{

					String file_name = (String) item.get(i).get("FileName");
					String file_type = (String) item.get(i).get("FileType");
					String extension = (String) item.get(i).get("Extension");
					String link_id = (String) item.get(i).get("LinkID");
					String song_id = (String) item.get(i).get("SongID");
					// As in the public variant, the relative image path is sent back.
					String image_path = (String) item.get(i).get("ImagePathOrg");
					String audio_playtime = (String) item.get(i).get("audio_playtime");
					String title = (String) item.get(i).get("Title");
					String artist = (String) item.get(i).get("Artist");
					String album = (String) item.get(i).get("Album");
					String tracknumber = (String) item.get(i).get("Tracknumber");
					String genre = (String) item.get(i).get("Genre");
					String year = (String) item.get(i).get("Year");
					String favorite = (String) item.get(i).get("favorite");
					String url = (String) item.get(i).get("url");
					String formatid = (String) item.get(i).get("Formatid");
					String mediaType = (String) item.get(i).get("MediaType");
					String albumArtist = (String) item.get(i).get("Albumartist");
					String filePath = (String) item.get(i).get("FilePath");

					// Same CDATA-wrapped field layout as addToPublicPlaylist, including url and
					// MediaType.
					sb.append("<data>").append("<FileName>").append("<![CDATA[")
					.append(file_name).append("]]>").append("</FileName>")
					.append("<FileType>").append("<![CDATA[").append(file_type)
					.append("]]>").append("</FileType>").append("<Extension>")
					.append("<![CDATA[").append(extension).append("]]>")
					.append("</Extension>").append("<SongID>")
					.append("<![CDATA[").append(song_id).append("]]>")
					.append("</SongID>").append("<LinkID>").append("<![CDATA[")
					.append(link_id).append("]]>").append("</LinkID>")
					.append("<ImagePath>").append("<![CDATA[").append(image_path)
					.append("]]>").append("</ImagePath>")
					.append("<audio_playtime>").append("<![CDATA[")
					.append(audio_playtime).append("]]>")
					.append("</audio_playtime>").append("<Title>")
					.append("<![CDATA[").append(title).append("]]>").append("</Title>")
					.append("<Artist>").append("<![CDATA[").append(artist).append("]]>")
					.append("</Artist>").append("<Album>").append("<![CDATA[")
					.append(album).append("]]>").append("</Album>")
					.append("<Albumartist>")
					.append("<![CDATA[").append(albumArtist)
					.append("]]>").append("</Albumartist>")
					.append("<Tracknumber>").append("<![CDATA[")
					.append(tracknumber).append("]]>").append("</Tracknumber>")
					.append("<Genre>").append("<![CDATA[").append(genre)
					.append("]]>").append("</Genre>").append("<Year>")
					.append("<![CDATA[").append(year).append("]]>").append("</Year>")
					.append("<favorite>").append("<![CDATA[").append(favorite)
					.append("]]>").append("</favorite>").append("<Formatid>")
					.append("<![CDATA[").append(formatid).append("]]>")
					.append("</Formatid>").append("<FilePath>").append("<![CDATA[")
					.append(filePath).append("]]>").append("</FilePath>")
					.append("<url>").append("<![CDATA[").append(url)
					.append("]]>").append("</url>").append("<MediaType>")
					.append("<![CDATA[").append(mediaType).append("]]>")
					.append("</MediaType>").append("</data>");
				}
				sb.append("</datas>");


				// playlistID is inserted raw as linkid; the name and the XML are encoded.
				String msg = String
				.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s",
						session.getServerHost(),
						session.getPortInt(), session.getSid(),
						session.getServerUserID(), URLEncoder.encode(playlistName,"UTF-8"),
						URLEncoder.encode(sb.toString(),"UTF-8"), playlistID);

				// String.format never returns null or "", so this skip is never taken after a
				// successful format.
				if (msg == null || (msg != null && msg.equals("")))
				{
					continue;
				}

				// Splits the URL from the POST body at the first '?', as in the public variant.
				String[] msg_array = msg.split("\\?");
				String command_msg = (msg_array[0] != null) ? msg_array[0]
				                                            : "";
				String command_data = (msg_array[1] != null) ? msg_array[1]
				                                            : "";
				boolean isSSLConnect = (session.getSSL().equals("https://")) ? true
						: false;
						DebugLog.log("Command msg -> " + command_msg);

						// POST with the chosen timeout.
						String[] resultData = Command_Execution(command_msg,
								command_data, timeout, crc, isSSLConnect);
						if (resultData != null)
						{
							DebugLog.log("result[0]: " + resultData[0]);
							// Set when the reply carries errorcode 8, so that 100 survives.
							boolean errorOutofMaxNumber = false;
							if (crc.getErrorCode() == 81)
							{
								if (resultData[0].contains("QDocRoot"))
								{
									DocXMLParser dxmlp = new DocXMLParser(
											resultData[0].getBytes());
									String addResult = dxmlp.getTagValue("status");
									if (addResult != null && addResult.equals("1"))
									{
										result = true;
									} else
									{
										// The same tag read as the public variant: only errorcode
										// "8" maps to 100.
										addResult = dxmlp.getTagValue("errorcode");
										if (addResult != null && addResult.equals("8"))
										{
											if (crc != null)
											{
												crc.setErrorCode(100);
											}
											errorOutofMaxNumber = true;
										}
									}
								}
							}
							// A failed chunk sets 91 unless 100 was set. The loop condition then
							// stops further chunks.
							if (!result && !errorOutofMaxNumber)
							{
								if (crc != null)
								{
									crc.setErrorCode(91);
								}
							}

						}
			} catch (UnsupportedEncodingException e)
			{
				DebugLog.log(e);
				if (crc != null)
				{
					crc.setErrorCode(99);
				}
				// Unlike the public variant, an exception returns immediately rather than breaking
				// out of the loop.
				return false;
			} catch (Exception e)
			{
				DebugLog.log(e);
				if (crc != null)
				{
					crc.setErrorCode(88);
				}
				return false;
			}
		}
		// True only if the last chunk sent succeeded, which under the loop condition means every
		// chunk did.
		return result;
	}
	public boolean addToUserPlaylist(Session session,
			CommandResultController crc, String playlistName, int[] linkIDList)
	{
		// Link-id variant with the timeout field.
		return addToUserPlaylistMethod2(session, crc, playlistName, linkIDList, this.timeout);
	}
	/**
	 * Same single GET as addToPublicPlaylistMethod2 with type=user_playlist.
	 */
	public boolean addToUserPlaylistMethod2(Session session,
			CommandResultController crc, String playlistName, int[] linkIDList, int timeout)
	{

		boolean result = false;
		if (playlistName == null || linkIDList == null)
		{
			if (crc != null)
			{
				crc.setErrorCode(90);
			}
			return false;
		}

		try
		{
			// For example, {5, 9} becomes "5,9".
			String linkIDListStr = "";
			if (linkIDList != null && linkIDList.length > 0)
			{
				for (int i = 0; i < linkIDList.length; i++)
				{
					linkIDListStr += linkIDList[i];
					if (i < (linkIDList.length - 1))
					{
						linkIDListStr += ",";
					}

				}

			}
			// The name is encoded; the joined ids go in raw.
			String msg = String
					.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&linkidlist=%s",
							session.getServerHost(),
							session.getPortInt(), session.getSid(),
							session.getServerUserID(), URLEncoder.encode(playlistName,"UTF-8"), linkIDListStr);

			if (msg == null || (msg != null && msg.equals("")))
			{
				return false;
			}

			boolean isSSLConnect = (session.getSSL().equals("https://")) ? true
					: false;
			DebugLog.log("Command msg -> " + msg.split("\\?")[0]);

			// GET with the caller's timeout.
			String[] resultData = Command_Execution(msg, timeout, crc,
					isSSLConnect);
			if (resultData != null)
			{
				DebugLog.log("result[0]: " + resultData[0]);
				if (crc.getErrorCode() == 81)
				{
					if (resultData[0].contains("QDocRoot"))
					{
						DocXMLParser dxmlp = new DocXMLParser(
								resultData[0].getBytes());
						String addResult = dxmlp.getTagValue("status");
						if (addResult != null && addResult.equals("1"))
						{
							result = true;
						}
					} else
					{
						if (crc != null)
						{
							crc.setErrorCode(91);
						}
					}
				}

			}
		} catch (UnsupportedEncodingException e)
		{
			DebugLog.log(e);
			if (crc != null)
			{
				crc.setErrorCode(99);
			}
		} catch (Exception e)
		{
			DebugLog.log(e);
			if (crc != null)
			{
				crc.setErrorCode(88);
			}
		}

		// True only for a QDocRoot reply with status "1".
		return result;
	}
	/**
	 * Same timeout choice as the add methods: 180000 ms plain, 240000 ms https, -1 without a
	 * session.
	 */
	public QTSHttpMusicAPIResult newPlaylist(Session session,
			CommandResultController crc, PlaylistConfig playlistConfig,
			ArrayList<HashMap<String, Object>> itemList)
	{
		// -1 is passed through when session is null.
		int commandTimeout = -1;
		if (session != null)
		{
			boolean isSSLConnect = (session.getSSL().equals("https://")) ? true
					: false;
			if (!isSSLConnect)
			{
				commandTimeout = 180000;
			} else
			{
				commandTimeout = 240000;
			}
		}
		// The overload validates config and list before making the request.
		return newPlaylist(session, crc, playlistConfig, itemList,
				commandTimeout);
	}
	/**
	 * Creates a playlist from a PlaylistConfig and returns a PlaylistResultInfo with the new id.
	 * The request always posts an empty <datas></datas> document, whatever itemList holds.
	 */
	public QTSHttpMusicAPIResult newPlaylist(Session session,
			CommandResultController crc, PlaylistConfig playlistConfig,
			ArrayList<HashMap<String, Object>> itemList, int commandTimeout)
	{
		QTSHttpMusicAPIResult result = null;
		// Both config and list must be non-null, otherwise 90 and null.
		if (playlistConfig == null || itemList == null)
		{
			if (crc != null)
			{
				crc.setErrorCode(90);
			}
			return null;
		}

		try
		{

			// The posted XML is always exactly "<datas></datas>".
			StringBuilder sb = new StringBuilder();
			sb.append("<datas>");
			sb.append("</datas>");

			// config is always "", as in savePlaylist.
			String config = "";
			String editByO = playlistConfig.getEditBy();
			String playlist_type = playlistConfig.getPlayListType();
			String share = playlistConfig.getShare();
			String open_secret = playlistConfig.getOpened();
			String expire = playlistConfig.getExpire();
			String playlistName = playlistConfig.getPlaylistName();
			String qtswall = playlistConfig.getQtswall();

			// Same encoding rules as savePlaylist: expire, the trimmed name and the XML are
			// encoded, and the other config fields go in raw.
			String msg = String
					.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_type=%s&playlistname=%s&postxml=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone",
							session.getServerHost(),
							session.getPortInt(), config, getMathRandom(),
							editByO, URLEncoder.encode(expire,"UTF-8"), open_secret,
							playlist_type, URLEncoder.encode(playlistName.trim(),"UTF-8"),
							URLEncoder.encode(sb.toString(),"UTF-8"), qtswall, share,
							session.getSid());

			if (msg == null || (msg != null && msg.equals("")))
			{
				return null;
			}

			DebugLog.log("Command msg -> " + msg.split("\\?")[0]);
			// Everything after the first '?' becomes the POST body.
			String[] msg_array = msg.split("\\?");
			String command_msg = (msg_array[0] != null) ? msg_array[0]
			                                            : "";
			String command_data = (msg_array[1] != null) ? msg_array[1]
			                                            : "";
			boolean isSSLConnect = (session.getSSL().equals("https://")) ? true
					: false;

			// POST with the timeout chosen by the wrapper.
			String[] resultData = Command_Execution(command_msg, command_data,
					commandTimeout, crc, isSSLConnect);
			if (resultData != null)
			{
				DebugLog.log("result[0]: " + resultData[0]);
				if (crc.getErrorCode() == 81)
				{
					if (resultData[0].contains("QDocRoot"))
					{
						DocXMLParser dxmlp = new DocXMLParser(
								resultData[0].getBytes());
						String status = dxmlp.getTagValue("status");
						// Status "1" creates the result; any other status leaves null with the
						// controller at 81.
						if (status != null && status.equals("1"))
						{
							result = new QTSHttpMusicAPIResult();
							// The new id is read from the playlistid tag; it may be null if the
							// tag is missing.
							String playlistID = dxmlp.getTagValue("playlistid");

							PlaylistResultInfo playlist = new PlaylistResultInfo();
							playlist.setStatus(status);
							playlist.setPlaylistID(playlistID);
							result.setResultData(playlist);

						}
					} else
					{
						if (crc != null)
						{
							crc.setErrorCode(91);
						}
					}
				}

			}
		} catch (UnsupportedEncodingException e)
		{
			DebugLog.log(e);
			if (crc != null)
			{
				crc.setErrorCode(99);
			}
		} catch (Exception e)
		{
			DebugLog.log(e);
			if (crc != null)
			{
				crc.setErrorCode(88);
			}
		}

		// A PlaylistResultInfo wrapper on success, null otherwise.
		return result;
	}

	/**
	 * Same timeout choice as the other add methods.
	 */
	public boolean addToPlaylist(Session session,
			CommandResultController crc, String playlistID,
			ArrayList<HashMap<String, Object>> item)
	{
		int commandTimeout = -1;
		if (session != null)
		{
			boolean isSSLConnect = (session.getSSL().equals("https://")) ? true
					: false;
			if (!isSSLConnect)
			{
				commandTimeout = 180000;
			} else
			{
				commandTimeout = 240000;
			}
		}
		// Passes the playlist id and items on to the chunking form.
		return addToPlaylist(session, crc, playlistID, item, commandTimeout);
	}
	/**
	 * Adds song maps to an existing playlist by pl_id with type=playlist_songs. Unlike the public
	 * and user variants, it chunks any list over 600 items whether or not an id is given, and it
	 * sends Disc and UseCount but no url field.
	 */
	public boolean addToPlaylist(Session session,
			CommandResultController crc, String playlistID,
			ArrayList<HashMap<String, Object>> item, int commandTimeout)
	{

		boolean result = false;
		if (playlistID == null || item == null)
		{
			if (crc != null)
			{
				crc.setErrorCode(90);
			}
			return false;
		}

		int count = 1;
		ArrayList<ArrayList<HashMap<String, Object>>> arrayItem = new ArrayList<ArrayList<HashMap<String, Object>>>();
		int limiteSize = 600;

		// Chunking depends only on size here. For example, 601 items give two chunks of 600 and 1.
		if(item.size() > limiteSize)
		{
			count = item.size() / limiteSize;
			if(item.size() % limiteSize >0)
			{
				count ++;
			}

			ArrayList<HashMap<String, Object>> tempItem = new ArrayList<HashMap<String, Object>>();
			tempItem.addAll(item);
			for(int i = 0 ; i < count ; i++)
			{
				List<HashMap<String, Object>> sublist = new ArrayList<HashMap<String, Object>>();
				if(i < count -1)
				{
					sublist.addAll(tempItem.subList(i*limiteSize, (i*limiteSize) + limiteSize));
				}
				else
				{
					sublist.addAll(tempItem.subList(i*limiteSize, item.size()));
				}

				arrayItem.add((ArrayList<HashMap<String, Object>>)sublist);
			}
		}
		else
		{
			arrayItem.add(item);
		}
		// the first chunk is always sent, the following ones only while the previous succeeded
		for(int j = 0 ; j < arrayItem.size() && (j == 0 || result) ; j++)
		{
			// Reuses the parameter for the current chunk, as in addToUserPlaylist.
			item = arrayItem.get(j);
			try
			{
				StringBuilder sb = new StringBuilder();
				sb.append("<datas>");
				for (int i = 0; i < item.size(); i++)
				{

					String file_name = (String) item.get(i).get("FileName");
					String file_type = (String) item.get(i).get("FileType");
					String extension = (String) item.get(i).get("Extension");
					String link_id = (String) item.get(i).get("LinkID");
					String song_id = (String) item.get(i).get("SongID");
					String image_path = (String) item.get(i).get("ImagePathOrg");
					String audio_playtime = (String) item.get(i).get("audio_playtime");
					String title = (String) item.get(i).get("Title");
					String artist = (String) item.get(i).get("Artist");
					String album = (String) item.get(i).get("Album");
					String tracknumber = (String) item.get(i).get("Tracknumber");
					String genre = (String) item.get(i).get("Genre");
					String year = (String) item.get(i).get("Year");
					String favorite = (String) item.get(i).get("favorite");
					String formatid = (String) item.get(i).get("Formatid");
					String mediaType = (String) item.get(i).get("MediaType");
					String albumArtist = (String) item.get(i).get("Albumartist");
					String filePath = (String) item.get(i).get("FilePath");
					// Disc and UseCount come from getMediaList's keys of the same names.
					String disc = (String) item.get(i).get("Disc");
					String useCount = (String) item.get(i).get("UseCount");

					// The XML follows the other add methods except for the added Disc and UseCount
					// elements and the missing url element.
					sb.append("<data>").append("<FileName>").append("<![CDATA[")
					.append(file_name).append("]]>").append("</FileName>")
					.append("<FileType>").append("<![CDATA[").append(file_type)
					.append("]]>").append("</FileType>").append("<Extension>")
					.append("<![CDATA[").append(extension).append("]]>")
					.append("</Extension>").append("<SongID>")
					.append("<![CDATA[").append(song_id).append("]]>")
					.append("</SongID>").append("<LinkID>").append("<![CDATA[")
					.append(link_id).append("]]>").append("</LinkID>")
					.append("<ImagePath>").append("<![CDATA[").append(image_path)
					.append("]]>").append("</ImagePath>")
					.append("<audio_playtime>").append("<![CDATA[")
					.append(audio_playtime).append("]]>")
					.append("</audio_playtime>").append("<Title>")
					.append("<![CDATA[").append(title).append("]]>").append("</Title>")
					.append("<Artist>").append("<![CDATA[").append(artist).append("]]>")
					.append("</Artist>").append("<Album>").append("<![CDATA[")
					.append(album).append("]]>").append("</Album>")
					.append("<Albumartist>")
					.append("<![CDATA[").append(albumArtist)
					.append("]]>").append("</Albumartist>")
					.append("<Tracknumber>").append("<![CDATA[")
					.append(tracknumber).append("]]>").append("</Tracknumber>")
					.append("<Disc>").append("<![CDATA[")
					.append(disc).append("]]>").append("</Disc>")
					.append("<Genre>").append("<![CDATA[").append(genre)
					.append("]]>").append("</Genre>").append("<Year>")
					.append("<![CDATA[").append(year).append("]]>").append("</Year>")
					.append("<UseCount>").append("<![CDATA[").append(useCount)
					.append("]]>").append("</UseCount>").append("<favorite>")
					.append("<![CDATA[").append(favorite).append("]]>")
					.append("</favorite>").append("<Formatid>")
					.append("<![CDATA[").append(formatid).append("]]>")
					.append("</Formatid>").append("<FilePath>").append("<![CDATA[")
					.append(filePath).append("]]>").append("</FilePath>")
					.append("<MediaType>")
					.append("<![CDATA[").append(mediaType).append("]]>")
					.append("</MediaType>").append("</data>");
				}
				sb.append("</datas>");

				// count gets a fresh random number; playlistID goes in raw as pl_id.
				String msg = String
						.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&count=%s&pl_id=%s&postxml=%s&sid=%s&type=playlist_songs&from=gphone",
								session.getServerHost(),
								session.getPortInt(), getMathRandom(), playlistID,
								URLEncoder.encode(sb.toString(),"UTF-8"),
								session.getSid());

				if (msg == null || (msg != null && msg.equals("")))
				{
					continue;
				}

				String[] msg_array = msg.split("\\?");
				String command_msg = (msg_array[0] != null) ? msg_array[0]
				                                            : "";
				String command_data = (msg_array[1] != null) ? msg_array[1]
				                                            : "";
				boolean isSSLConnect = (session.getSSL().equals("https://")) ? true
						: false;
				DebugLog.log("Command msg -> " + command_msg);

				// POST with the chosen timeout.
				String[] resultData = Command_Execution(command_msg,
						command_data, commandTimeout, crc, isSSLConnect);
				if (resultData != null)
				{
					DebugLog.log("result[0]: " + resultData[0]);
					if (crc.getErrorCode() == 81)
					{
						if (resultData[0].contains("QDocRoot"))
						{
							DocXMLParser dxmlp = new DocXMLParser(
									resultData[0].getBytes());
							String addResult = dxmlp.getTagValue("status");
							if (addResult != null && addResult.equals("1"))
							{
								result = true;
							}
						}

					}
					// No errorcode 8 handling here: any unsuccessful reply simply sets 91.
					if (!result)
					{
						if (crc != null)
						{
							crc.setErrorCode(91);
						}
					}

				}
			} catch (UnsupportedEncodingException e)
			{
				DebugLog.log(e);
				if (crc != null)
				{
					crc.setErrorCode(99);
				}
				return false;
			} catch (Exception e)
			{
				DebugLog.log(e);
				if (crc != null)
				{
					crc.setErrorCode(88);
				}
				// Any exception returns false immediately.
				return false;
			}
		}
		// True if the loop ended with a success.
		return result;
	}



	public boolean removePublicPlaylist (Session session ,CommandResultController challengeResult, String linkID )
	{

		// Delegates with the timeout field.
		return removePublicPlaylist(session, challengeResult, linkID, timeout);
	}
	/**
	 * Deletes a public playlist by link id with one GET. True only for a QDocRoot reply with
	 * status "1".
	 */
	public boolean removePublicPlaylist (Session session, CommandResultController challengeResult, String linkID, int timeout)
	{
		String result[];
		boolean commandResult = false;

		// Only null is rejected; an empty id is sent as is.
		if( linkID == null )
		{
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		else
		{
			try{
				// linkID is inserted raw; session must be non-null, and a null session ends as 88.
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=public_playlist&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linkID);
				boolean https = session.getSSL().equals("https://");
				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));

				// GET with the caller's timeout; the sid is masked in the log line above.
				result = Command_Execution(msg, timeout, challengeResult, https);
				if( result != null )
				{
					DebugLog.log("result[0]: "+result[0]);

					if( challengeResult.getErrorCode() ==  81)
					{
						if (result[0].contains("QDocRoot")==true)
						{
							DocXMLParser docXMLParser;
							docXMLParser = new DocXMLParser(result[0].getBytes());
							String checkStatus;
							checkStatus = docXMLParser.getTagValue("status");
							// A missing status tag or any value other than "1" returns false with
							// the controller at 81.
							if (checkStatus!=null)
							{
								if (checkStatus.equals("1")==true) //- 1 is success
								{
									commandResult = true;
								}
							}
						}
						else
						{
							if(challengeResult != null)
								challengeResult.setErrorCode(91);
						}
					}
				}

			}catch (Exception e) {
				DebugLog.log(e);
				if(challengeResult != null)
					challengeResult.setErrorCode(88);
			}
		}
		// True only on status "1".
		return commandResult;
	}

	public boolean removeUserPlaylist (Session session, CommandResultController challengeResult, String linkID )
	{
		return removeUserPlaylist(session, challengeResult, linkID, timeout);
	}
	/**
	 * Same flow as removePublicPlaylist with type=user_playlist.
	 */
	public boolean removeUserPlaylist (Session session, CommandResultController challengeResult, String linkID, int timeout)
	{
		String result[];
		boolean commandResult = false;

		if( linkID == null )
		{
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		else
		{
			try{
				// linkID is inserted raw as linkid.
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=user_playlist&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linkID);
				boolean https = session.getSSL().equals("https://");
				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));

				result = Command_Execution(msg, timeout, challengeResult, https);
				if( result != null )
				{
					DebugLog.log("result[0]: "+result[0]);

					if( challengeResult.getErrorCode() ==  81)
					{
						if (result[0].contains("QDocRoot")==true)
						{
							DocXMLParser docXMLParser;
							docXMLParser = new DocXMLParser(result[0].getBytes());
							String checkStatus;
							checkStatus = docXMLParser.getTagValue("status");
							if (checkStatus!=null)
							{
								if (checkStatus.equals("1")==true) //- 1 is success
								{
									commandResult = true;
								}
							}
						}
						else
						{
							if(challengeResult != null)
								challengeResult.setErrorCode(91);
						}
					}
				}

			}catch (Exception e) {
				DebugLog.log(e);
				if(challengeResult != null)
					challengeResult.setErrorCode(88);
			}
		}
		return commandResult;
	}

	public boolean removePlaylistSongs (Session session, CommandResultController challengeResult, String linkID, String postXML)
	{
		return removePlaylistSongs(session, challengeResult, linkID, postXML, timeout);
	}
	/**
	 * Removes songs from a playlist with a caller-built postXML string sent in the GET query. The
	 * text goes into the URL as given, so the caller must URL-encode it.
	 */
	public boolean removePlaylistSongs (Session session, CommandResultController challengeResult, String linkID, String postXML, int timeout)
	{
		String result[];
		boolean commandResult = false;

		// Both the playlist link id and the XML must be non-null.
		if( linkID == null ||postXML == null )
		{
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		else
		{
			try{
				// No encoding is applied here, unlike the list-based overload below, which encodes
				// the XML it builds.
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linkID, postXML);
				boolean https = session.getSSL().equals("https://");
				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));

				result = Command_Execution(msg, timeout, challengeResult, https);
				if( result != null )
				{
					DebugLog.log("result[0]: "+result[0]);

					if( challengeResult.getErrorCode() ==  81)
					{
						if (result[0].contains("QDocRoot")==true)
						{
							DocXMLParser docXMLParser;
							docXMLParser = new DocXMLParser(result[0].getBytes());
							String checkStatus;
							checkStatus = docXMLParser.getTagValue("status");
							if (checkStatus!=null)
							{
								if (checkStatus.equals("1")==true) //- 1 is success
								{
									commandResult = true;
								}
							}
						}
						else
						{
							if(challengeResult != null)
								challengeResult.setErrorCode(91);
						}
					}
				}

			}catch (Exception e) {
				DebugLog.log(e);
				if(challengeResult != null)
					challengeResult.setErrorCode(88);
			}
		}
		return commandResult;
	}

	/**
	 * Timeouts here are 2 minutes (120000 ms) plain and 4 minutes (240000 ms) https, shorter on
	 * plain HTTP than the add methods use.
	 */
	public boolean removePlaylistSongs (Session session, CommandResultController challengeResult, String linkID, ArrayList<HashMap<String, Object>> musicList)
	{
		// Stays -1 for a null session.
		int timeout = -1;
		if (session != null) {
			boolean https = session.getSSL().equals("https://");
			if (https == false) {
				// 1000 * 60 * 2 = 120000 ms.
				timeout = 1000 * 60 * 2;
			} else {
				timeout = 1000 * 60 * 4;
			}
		}
		// Delegates to the overload that builds the XML.
		return removePlaylistSongs(session, challengeResult, linkID, musicList, timeout);
	}

	/**
	 * Builds a <datas> document of SongID/LinkID pairs from song maps, URL-encodes it and POSTs it
	 * with act=delete. True only for a QDocRoot reply with status "1".
	 */
	public boolean removePlaylistSongs(Session session, CommandResultController challengeResult, String linkID, ArrayList<HashMap<String, Object>> addItemArrayList, int timeout) {
		String result[];
		boolean commandResult = false;

		// Both the playlist link id and the list must be non-null.
		if (linkID != null && addItemArrayList != null) {
			String msg;

			// The whole list goes into one element, so exactly one request is made whatever the
			// list size.
			ArrayList<ArrayList<HashMap<String, Object>>> musicIDArrayList = new ArrayList<ArrayList<HashMap<String, Object>>>();
			// The caller's list is used directly; it is not copied.
			musicIDArrayList.add(addItemArrayList);

			StringBuilder itemPathBuilder;
			for( ArrayList<HashMap<String, Object>> item : musicIDArrayList)
			{
				try{
				    itemPathBuilder = new StringBuilder();
				    itemPathBuilder.append("<datas>");
				    String songID;
				    String songLinkID;
					// Only SongID and LinkID are read from each map, with getMediaList's key
					// names.
					for(int i = 0; i < item.size(); i++){
				    	 	songID = (String) item.get(i).get("SongID");
				    	 	songLinkID = (String) item.get(i).get("LinkID");

				    		itemPathBuilder.append("<data><SongID>").append("<![CDATA[").append(songID).append("]]>").append("</SongID>");
				    		itemPathBuilder.append("<LinkID>").append("<![CDATA[").append(songLinkID).append("]]>").append("</LinkID>");
				    		itemPathBuilder.append("</data>");
				    }
				    itemPathBuilder.append("</datas>");

				    // The XML is encoded before it is put into the URL, so the split below sees no
				    // '?' from it.
				    String encodePath = URLEncoder.encode(itemPathBuilder.toString(), "UTF-8");
					// linkID is inserted raw.
					msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linkID, encodePath);

					if ((msg != null) && (msg.equals("") == false)) {
						String[] stringArray;
						// The first piece is the request URL, the second the POST body.
						stringArray = msg.split("\\?");
						String requestURL = "";
						if (stringArray[0] != null) {
							requestURL = stringArray[0];
						}
						String postData = "";
						if (stringArray[1] != null) {
							postData = stringArray[1];
						}
						boolean https;
						https = (session.getSSL().equals("https://") ? true : false);
						DebugLog.log("Command msg -> " + requestURL);

						// POST with the caller's timeout.
						result = Command_Execution(requestURL,postData, timeout, challengeResult, https);
						if(result != null)
						{
							DebugLog.log("result[0]: "+result[0]);
							if(challengeResult.getErrorCode() == 81)
							{
								if (result[0].contains("QDocRoot")==true)
								{
									DocXMLParser docXMLParser;
									docXMLParser = new DocXMLParser(result[0].getBytes());
									String checkStatus;
									checkStatus = docXMLParser.getTagValue("status");
									if (checkStatus!=null)
									{
										if (checkStatus.equals("1")==true) //- 1 is success
										{
											commandResult = true;
										}

									}
								}
							}
							// Any non-success, including a non-81 code, sets 91 here, after the
							// request layer's own code.
							if (commandResult==false) {
								if( challengeResult != null)
									challengeResult.setErrorCode(91);
								// Leaves the single-pass loop early.
								break;
							}
						}
					}
				}catch (UnsupportedEncodingException e) {
					DebugLog.log(e);
					if(challengeResult != null)
						challengeResult.setErrorCode(99);
					commandResult = false;
					// An encoding failure gives 99, false and an early exit.
					break;
				}catch (Exception e) {
					DebugLog.log(e);
					if(challengeResult != null)
						challengeResult.setErrorCode(88);
					commandResult = false;
					break;
				}
			}
		}
		else
		{
			// Reached for a null link id or a null list.
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		// True only on status "1".
		return commandResult;
	}

	public boolean deletePlaylist (Session session, CommandResultController challengeResult, String linkID )
	{
		return deletePlaylist(session, challengeResult, linkID,timeout);
	}
	/**
	 * Deletes playlists with type=playlist. The id is sent as linkidlist with a fresh random
	 * count.
	 */
	public boolean deletePlaylist (Session session, CommandResultController challengeResult, String linkID, int timeout)
	{
		String result[];
		boolean commandResult = false;

		if( linkID == null )
		{
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		else
		{
			try{
				// linkID is inserted raw as linkidlist.
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&count=%s&linkidlist=%s&sid=%s&type=playlist&from=gphone", session.getServerHost(), session.getPortInt(), getMathRandom(), linkID, session.getSid());
				boolean https = session.getSSL().equals("https://");
				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));

				result = Command_Execution(msg, timeout, challengeResult, https);
				if( result != null )
				{
					DebugLog.log("result[0]: "+result[0]);

					if( challengeResult.getErrorCode() ==  81)
					{
						if (result[0].contains("QDocRoot")==true)
						{
							DocXMLParser docXMLParser;
							docXMLParser = new DocXMLParser(result[0].getBytes());
							String checkStatus;
							checkStatus = docXMLParser.getTagValue("status");
							if (checkStatus!=null)
							{
								if (checkStatus.equals("1")==true) //- 1 is success
								{
									commandResult = true;
								}
							}
						}
						else
						{
							if(challengeResult != null)
								challengeResult.setErrorCode(91);
						}
					}
				}

			}catch (Exception e) {
				DebugLog.log(e);
				if(challengeResult != null)
					challengeResult.setErrorCode(88);
			}
		}
		// True only on status "1".
		return commandResult;
	}

	public boolean addMyFavorite (Session session, CommandResultController challengeResult, String postXML )
	{
		return addMyFavorite(session, challengeResult, postXML, timeout);
	}
	/**
	 * Adds favorites from a caller-built postXML. Unlike removeMyFavorite, the request is sent as
	 * POST after splitting at '?'.
	 */
	public boolean addMyFavorite (Session session, CommandResultController challengeResult, String postXML, int timeout)
	{
		String result[];
		boolean commandResult = false;

		if( postXML == null )
		{
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		else
		{
			try{
				// postXML is inserted as given, so the caller must URL-encode it, or any '?'
				// inside it would move the split below.
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&postxml=%s", session.getServerHost(), session.getPortInt(), session.getSid(), postXML);
				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));

				// Always true after a successful format.
				if ((msg != null) && (msg.equals("") == false)) {
					String[] stringArray;
					stringArray = msg.split("\\?");
					String requestURL = "";
					if (stringArray[0] != null) {
						requestURL = stringArray[0];
					}
					String postData = "";
					if (stringArray[1] != null) {
						postData = stringArray[1];
					}
					boolean https = session.getSSL().equals("https://");

					// POST with the caller's timeout.
					result = Command_Execution(requestURL, postData, timeout, challengeResult, https);
					if( result != null )
					{
						DebugLog.log("result[0]: "+result[0]);

						if( challengeResult.getErrorCode() ==  81)
						{
							if (result[0].contains("QDocRoot")==true)
							{
								DocXMLParser docXMLParser;
								docXMLParser = new DocXMLParser(result[0].getBytes());
								String checkStatus;
								checkStatus = docXMLParser.getTagValue("status");
								if (checkStatus!=null)
								{
									if (checkStatus.equals("1")==true) //- 1 is success
									{
										commandResult = true;
									}

								}
							}
							else
							{
								if(challengeResult != null)
									challengeResult.setErrorCode(91);
							}
						}
					}
				}

			}catch (Exception e) {
				DebugLog.log(e);
				if(challengeResult != null)
					challengeResult.setErrorCode(88);
			}
		}
		return commandResult;
	}

	public boolean addMyFavorite(Session session, CommandResultController challengeResult, int [] linkidList)
	{
		return addMyFavoriteMethod2(session,challengeResult,linkidList,timeout);
	}

	/**
	 * Adds favorites by numeric link ids with a single GET; the ids are joined with commas.
	 */
	public boolean addMyFavoriteMethod2(Session session, CommandResultController challengeResult, int [] linkidList, int timeout)
	{
		String result[];
		boolean commandResult = false;
		if( linkidList == null )
		{
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		else
		{
			try{
				// For example, {3, 8, 21} becomes "3,8,21"; an empty array sends linkidlist with
				// no value.
				String linklidListString = "";
				for (int i = 0; i<linkidList.length;i++)
				{
					linklidListString = linklidListString+linkidList[i];
					if (i<linkidList.length-1)
					{
						linklidListString = linklidListString+",";
					}
				}

				// The joined ids go in raw; sid is masked in the log line below.
				String msg = String.format(
						"://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&linkidlist=%s",
						session.getServerHost(),
						session.getPortInt(),
						session.getSid(),
						linklidListString);
				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));

				boolean https = session.getSSL().equals("https://");

				// GET with the caller's timeout.
				result = Command_Execution(msg, timeout, challengeResult, https);
				if( result != null )
				{
					DebugLog.log("result[0]: "+result[0]);

					if( challengeResult.getErrorCode() ==  81)
					{
						if (result[0].contains("QDocRoot")==true)
						{
							DocXMLParser docXMLParser;
							docXMLParser = new DocXMLParser(result[0].getBytes());
							String checkStatus;
							checkStatus = docXMLParser.getTagValue("status");
							if (checkStatus!=null)
							{
								if (checkStatus.equals("1")==true) //- 1 is success
								{
									commandResult = true;
								}
							}
						}
						else
						{
							if(challengeResult != null)
								challengeResult.setErrorCode(91);
						}
					}
				}
			}catch (Exception e) {
				DebugLog.log(e);
				if(challengeResult != null)
					challengeResult.setErrorCode(88);
			}
		}
		return commandResult;
	}

	public boolean removeMyFavorite (Session session, CommandResultController challengeResult, String postXML )
	{
		return removeMyFavorite(session, challengeResult, postXML, timeout);
	}
	/**
	 * Removes favorites with a caller-supplied postXML sent in a GET query, unlike addMyFavorite,
	 * which posts it.
	 */
	public boolean removeMyFavorite (Session session, CommandResultController challengeResult, String postXML, int timeout)
	{
		String result[];
		boolean commandResult = false;

		if( postXML == null )
		{
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		else
		{
			try{
				// postXML goes in raw and must already be URL-encoded by the caller.
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&postxml=%s", session.getServerHost(), session.getPortInt(), session.getSid(), postXML);
				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
				boolean https = session.getSSL().equals("https://");

				result = Command_Execution(msg, timeout, challengeResult, https);
				if( result != null )
				{
					DebugLog.log("result[0]: "+result[0]);

					if( challengeResult.getErrorCode() ==  81)
					{
						if (result[0].contains("QDocRoot")==true)
						{
							DocXMLParser docXMLParser;
							docXMLParser = new DocXMLParser(result[0].getBytes());
							String checkStatus;
							checkStatus = docXMLParser.getTagValue("status");
							if (checkStatus!=null)
							{
								if (checkStatus.equals("1")==true) //- 1 is success
								{
									commandResult = true;
								}
							}
						}
						else
						{
							if(challengeResult != null)
								challengeResult.setErrorCode(91);
						}
					}
				}

			}catch (Exception e) {
				DebugLog.log(e);
				if(challengeResult != null)
					challengeResult.setErrorCode(88);
			}
		}
		return commandResult;
	}

	public boolean removeMyFavorite(Session session, CommandResultController challengeResult, int [] linkidList)
	{
		return removeMyFavoriteMethod2(session,challengeResult,linkidList,timeout);
	}

	/**
	 * Removes favorites by numeric link ids, mirroring addMyFavoriteMethod2 with act=delete.
	 */
	public boolean removeMyFavoriteMethod2(Session session, CommandResultController challengeResult, int [] linkidList, int timeout)
	{
		String result[];
		boolean commandResult = false;
		if( linkidList == null )
		{
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		else
		{
			try{
				String linklidListString = "";
				for (int i = 0; i<linkidList.length;i++)
				{
					linklidListString = linklidListString+linkidList[i];
					if (i<linkidList.length-1)
					{
						linklidListString = linklidListString+",";
					}
				}

				// The same comma-joined id list as the add variant.
				String msg = String.format(
						"://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=myfavorite&sid=%s&linkidlist=%s",
						session.getServerHost(),
						session.getPortInt(),
						session.getSid(),
						linklidListString);
				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));

				boolean https = session.getSSL().equals("https://");

				result = Command_Execution(msg, timeout, challengeResult, https);
				if( result != null )
				{
					DebugLog.log("result[0]: "+result[0]);

					if( challengeResult.getErrorCode() ==  81)
					{
						if (result[0].contains("QDocRoot")==true)
						{
							DocXMLParser docXMLParser;
							docXMLParser = new DocXMLParser(result[0].getBytes());
							String checkStatus;
							checkStatus = docXMLParser.getTagValue("status");
							if (checkStatus!=null)
							{
								if (checkStatus.equals("1")==true) //- 1 is success
								{
									commandResult = true;
								}
							}
						}
						else
						{
							if(challengeResult != null)
								challengeResult.setErrorCode(91);
						}
					}
				}
			}catch (Exception e) {
				DebugLog.log(e);
				if(challengeResult != null)
					challengeResult.setErrorCode(88);
			}
		}
		return commandResult;
	}

	/**
	 * Downloads one media file to destFile through as_get_file_api. The int from getFile_Execution
	 * is returned, or -1 when no download was attempted.
	 */
	public int getFileFromServer(Session session, CommandResultController challengeResult, File destFile, String extensionName , String path, PercentageListener percentageListener)
	{
		// -1 marks "not attempted" on invalid input or an exception before the download.
		int commandResult = -1;
		String msg;
		try {
			// All four object arguments are required.
			if(session == null || destFile == null || extensionName == null || path == null)
			{
				if(challengeResult != null)
					challengeResult.setErrorCode(90);
			}
			else
			{
				// path is sent raw as the f parameter and extensionName as ext, the same
				// parameters getMediaList uses for Path.
				msg = String.format("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
						session.getServerHost(),session.getPortInt(), session.getSid(), path, extensionName);

				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
				boolean https = (session.getSSL().equals("https://") ? true : false);
				// Uses the timeout field, and passes the controller so the download reports its
				// outcome there.
				commandResult =getFile_Execution(msg, timeout, destFile, percentageListener, challengeResult, https );

			}
		}catch(Exception e) {
			DebugLog.log(e);
			if(challengeResult != null)
				challengeResult.setErrorCode(88);
		}
		// -1, or the value from getFile_Execution.
		return commandResult;
	}



	public void cancelGetFileFromServer()
	{
	}


	/**
	 * Value set by the last successful login parse on this instance; false before any login.
	 */
	public boolean canMusicRemote()
	{
		return canMusicRemote;
	}

	public QTSHttpMusicAPIResult getMusicRemotePlaybackList(Session session, CommandResultController challengeResult)
	{
		return getMusicRemotePlaybackList(session,challengeResult, timeout);
	}

	/**
	 * Reads the now-playing list with source=usb through getMediaList, then drops it for older
	 * firmware when it points at the system data share.
	 */
	public QTSHttpMusicAPIResult getMusicRemotePlaybackList(Session session, CommandResultController challengeResult,int timeout)
	{
		// The "?&act" form leaves an empty first parameter, which the server receives as part of
		// the query.
		String msg = String.format("://%s:%d/musicstation/api/medialist_api.php?&act=list&source=usb&type=nowplaying&sid=%s",session.getServerHost(),session.getPortInt(),session.getSid());
		// The result may be null, data-less or carry GetFileList, as with any getMediaList call.
		QTSHttpMusicAPIResult result = getMediaList(msg,session,challengeResult,timeout);


		// Before firmware 4.0.0, a list whose first file is under /share/HDA_DATA is not treated as a remote playback list
		if(result != null && ( session.getFirmwareVersion().compareTo("4.0.0") < 0 ))
		{
			// Assumes getMediaList's map shape. A data-less result (status not "1") would have a
			// null data map at this point.
			HashMap<String,Object>[] filelist = (HashMap<String,Object>[])((HashMap<String,Object>)result.getResultData()).get("GetFileList");
			// Only the first item's FilePath is checked. For example,
			// "/share/HDA_DATA/music/a.mp3" causes null to be returned.
			if(filelist.length > 0 && ((String)filelist[0].get("FilePath")).contains("/share/HDA_DATA"))
				result = null;
		}

		// Null when getMediaList failed or the firmware rule above discarded the list.
		return result;
	}

	public boolean setMusicRemotePlaybackList(Session session, CommandResultController challengeResult,ArrayList<HashMap<String,Object>> musicList)
	{
		return setMusicRemotePlaybackList(session,challengeResult,musicList,timeout);
	}


	
	/**
	 * Replaces the current remote playback list with act=save and type=currplaylist. The list is
	 * sent in chunks of at most 600 SongID/LinkID pairs, stopping at the first chunk that fails.
	 */
	public boolean setMusicRemotePlaybackList(Session session,  CommandResultController commandResultController,ArrayList<HashMap<String, Object>> itemList, int timeout){

		// session and list must be non-null; an empty list still sends one request with an empty
		// <datas>.
		if (session == null || itemList == null)
		{
			if (commandResultController != null)
			{
				commandResultController.setErrorCode(90);
			}
			return false;
		}
		// One element per request, as in the playlist add methods.
		ArrayList<ArrayList<HashMap<String, Object>>> arrayItemList = new ArrayList<ArrayList<HashMap<String,Object>>>();
		// Chunk size limit per request.
		int limit_size = 600;

		if (itemList.size() > limit_size) {
			/**
			 * Limit song size which sends to MusicStation on one time is 600.
			 */
			int count = itemList.size() / limit_size;
			// Ceiling division: 1500 items give 3 chunks of 600, 600 and 300.
			if (itemList.size() % limit_size > 0) count++;
			ArrayList<HashMap<String, Object>> tmp_list = new ArrayList<HashMap<String, Object>>();
			tmp_list.addAll(itemList);

			// Each chunk is copied out of tmp_list.
			for (int i=0; i < count; i++) {		
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();

				if (i < (count-1)) {
					list.addAll(tmp_list.subList(i*limit_size, i*limit_size+limit_size));					
				} else {
					list.addAll(tmp_list.subList(i*limit_size, itemList.size()));
				}

				// The cast holds because list was created as an ArrayList.
				arrayItemList.add((ArrayList<HashMap<String, Object>>) list);
			}
		} else {
			arrayItemList.add(itemList);
		}

		// After the loop this holds the outcome of the last chunk attempted.
		boolean isSetSuccess = false; 
		// Chunks are sent in list order.
		for (ArrayList<HashMap<String, Object>> item : arrayItemList) {
			// every part has to be saved on its own
			isSetSuccess = false;
			try {
				// Only SongID and LinkID are sent for each item.
				StringBuilder itemPathBuilder=new StringBuilder();
				itemPathBuilder.append("<datas>");

				for(int i=0;i<item.size();i++)
				{
					String filename=(String)item.get(i).get("FileName");
					// Every file name is written to the debug log, one line per item.
					DebugLog.log("setMusicRemotePlaybackList: fileName = "+ filename);
					String songID = (String)item.get(i).get("SongID");
					String linkID = (String)item.get(i).get("LinkID");
					// The same CDATA layout as removePlaylistSongs.
					itemPathBuilder.append("<data><SongID>").append("<![CDATA[").append(songID).append("]]>").append("</SongID>").append("<LinkID>").append("<![CDATA[").append(linkID).append("]]>").append("</LinkID></data>");
				}
				itemPathBuilder.append("</datas>");

				// savetoserver is "2" by default and "1" when the firmware string compares below
				// "4.0.0"; the comparison is on text, not numbers.
				String savetoserver = "2";
				// For example, "3.8.1" compares below "4.0.0", so "1" is sent.
				if (session.getFirmwareVersion().compareTo("4.0.0") < 0) {
					savetoserver = "1";
				}

				// The XML is encoded; usr_id and savetoserver go in raw.
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=save&type=currplaylist&sid=%s&usr_id=%s&savetoserver=%s&postxml=%s",
						session.getServerHost(), session.getPortInt(), session.getSid(), session.getServerUserID(), savetoserver, URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"));
				if (msg == null || msg.equals("")) {
					break;
				}

				// The first piece is the URL, the second the POST body.
				String firstSplitItem[] = msg.split("\\?");
				String url = (firstSplitItem[0] != null) ?  firstSplitItem[0] : "";
				String param = (firstSplitItem[1] != null) ?  firstSplitItem[1] : "";
				boolean isSSL =(session.getSSL().equals("https://")) ? true : false;

				DebugLog.log("Command msg -> "+ url);						
				String[] result = Command_Execution(url,param,timeout, commandResultController,isSSL);					
				if (result != null) {
					DebugLog.log("result[0]: "+ result[0]);						    			
					// Success needs 81, QDocRoot and a status tag equal to "1".
					if (commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")) {					
						isSetSuccess = true;	    			
						DocXMLParser docXMLParser = new DocXMLParser(result[0].getBytes());				    			
						String status = docXMLParser.getTagValue("status");
						// A missing or different status turns the provisional success back to
						// failure.
						if (status == null || !status.equals("1")) {
							isSetSuccess = false;
						}
					}

					// A response that arrived without success sets 91 and stops. A null response
					// skips this block, and the check at the loop's end then stops the loop.
					if (!isSetSuccess) {
						if (commandResultController != null) {
							commandResultController.setErrorCode(91);
						}
						break;
					}
				}
			}catch (UnsupportedEncodingException e) {
				// Encoding failure gives 99; the loop then stops through the final check.
				DebugLog.log(e);
				if (commandResultController != null) {
					commandResultController.setErrorCode(99);
				}
				// Set explicitly so that the break check below applies.
				isSetSuccess = false;
			}

			catch (Exception e) {
				DebugLog.log(e);
				if (commandResultController != null) {
					commandResultController.setErrorCode(88);
				}
				isSetSuccess = false;
			}

			// Stops after any failed chunk, including a null response or an exception.
			if (!isSetSuccess) 
				break;
		}

		// True only if every chunk sent reported status "1".
		return isSetSuccess;
	}	

	/**
	 * Enable MusicStation in server.
	 * @param connectAddr 
	 * @param connectPort 
	 * @param server 
	 * @param commandResultController
	 * @return if return true, MusicStation is enabled. if return false, MusicStation is disabled.
	 */
	public boolean musicStationEnable(String connectAddr, String connectPort, Server server, CommandResultController commandResultController){
		// Delegates with the timeout field.
		return this.musicStationEnable(connectAddr, connectPort, server, commandResultController, this.timeout);
	}

	/**
	 * Enable MusicStation in server.
	 * @param connectAddr 
	 * @param connectPort 
	 * @param server 
	 * @param commandResultController
	 * @param timeout
	 * @return if return true, MusicStation is enabled. if return false, MusicStation is disabled.
	 */
	public boolean musicStationEnable(String connectAddr, String connectPort, Server server, CommandResultController commandResultController, int timeout){
		// server is required; connectAddr and connectPort are used without checks.
		if (server == null) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return false;
		}

		try {
			// Gets a system sid, cached for up to 600 seconds per server id; see getSystemAuthSID.
			// It may be null when no candidate port answered.
			String systemSID = getSystemAuthSID(connectAddr, connectPort, server, commandResultController);

			// Every candidate port is tried until one returns a usable answer.
			HashMap<String, Integer> portCandidate = getPortCandidate(connectAddr, connectPort, server);

			// Candidate order follows HashMap iteration, not insertion order.
			Iterator<String> iterator = portCandidate.keySet().iterator(); 
			while(iterator.hasNext()) { 
				String key = (String) iterator.next(); 
				int port = (Integer) portCandidate.get(key); 

				// Asks the application CGI to switch the music application on with system accounts
				// (apply=1, chk_Musics=1, MusicsUseSysAccount=1) on this port.
				String msg = String.format("://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=musics&apply=1&chk_Musics=1&MusicsUseSysAccount=1&sid=%s", connectAddr, port, systemSID);
				DebugLog.log("Command msg -> "+ msg);
				// Server's SSL flag is the string "1".
				boolean isSSL = (server.getSSL().equals("1")) ? true : false;
				String[] result = Command_Execution(msg, timeout, commandResultController, isSSL);
				if (result != null) {
					DebugLog.log("result[0]: "+ result[0]);	
					// The reply must be 81 and QDocRoot before it is parsed.
					if (commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")) {
						BaseSaxXMLParser getterssetters = new XMLGettersSettersAPPRequest();
						SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), getterssetters);
						XMLGettersSettersAPPRequest appRequest = (XMLGettersSettersAPPRequest) parser.getParseData();	        	
						// The reply's auth-passed field is read as the enable flag. An empty value
						// means the reply was not usable, and the next port is tried.
						if (!appRequest.getAuthPassed().equals("")) {
							String enable = appRequest.getAuthPassed();
							// Returns on the first port with a non-empty value: true for "1",
							// false for anything else.
							return enable.equals("1");
						} else {
							if (commandResultController != null) {
								// Sets 89 and moves to the next candidate port.
								commandResultController.setErrorCode(89);
							}
						}					
					}	
				}
			} 
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null) {
				commandResultController.setErrorCode(88);
			}
		}
		// Reached when no port produced a non-empty value, or after an exception.
		return false;
	}

	/**
	 * Log in to the system to get the login info of the server.
	 * @param server_host 
	 * @param server_port
	 * @param server
	 * @param commandResultController
	 * @return QTSHttpMusicAPIResult
	 */
	private QTSHttpMusicAPIResult getSystemAuthLoginInfo(String server_host, String server_port, Server server, CommandResultController commandResultController){
		// Logs in through authLogin.cgi on each candidate port until one returns QDocRoot, and
		// copies the reply into a SystemAuthLoginResultInfo. A reply without QDocRoot leaves its
		// raw text as result data and the next port is tried.
		if (server == null) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return null;
		}

		QTSHttpMusicAPIResult result = null;
		try {
			// URLEncoder writes spaces as '+'; replaceBlank below turns them into %20. For example
			// "my user" becomes "my+user" and then "my%20user".
			String username = URLEncoder.encode(server.getUsername(),"UTF-8");
			// A literal '+' in the name was already encoded to %2B, so only former spaces change.
			username = replaceBlank(username);
			Base64 b = new Base64();
			String encodePassword = "";
			try {
				// Base64 of the UTF-8 password, as in passwordEnc's system branch. The text is not
				// URL-encoded before it goes into the query.
				encodePassword = new String(b.encode(server.getPassword().getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
			}			
			
			// server_host, when non-empty, overrides the host stored on the Server.
			String connectAddr = server.getHost();
			if (server_host != null && !server_host.equals("")) {
				connectAddr = server_host;
			}
			
			// Candidates are computed from the server_host argument, not from connectAddr.
			HashMap<String, Integer> portCandidate = getPortCandidate(server_host, server_port, server);
			
			Iterator<String> iterator = portCandidate.keySet().iterator(); 
			while(iterator.hasNext()) { 
				String key = (String) iterator.next(); 
				int port = (Integer) portCandidate.get(key); 
			
				// One login URL per candidate port.
				String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", connectAddr, port, username, encodePassword);
				// the password is left out of the log
				DebugLog.log("Command msg -> "+ msg.substring(0, msg.indexOf("&pwd=")));
				boolean isSSL = (server.getSSL().equals("1")) ? true : false;
				// The timeout field is used; this method takes no timeout argument.
				String[] final_result = Command_Execution(msg,this.timeout, commandResultController, isSSL);
				if (final_result != null){
					DebugLog.log("result[0]: "+ final_result[0]);
					if (commandResultController.getErrorCode() == 81) {
						// Created for any 81 reply, so even a non-QDocRoot reply produces a
						// non-null result holding the raw text.
						result = new QTSHttpMusicAPIResult();
						// Only a QDocRoot reply is parsed into the info object.
						if(final_result[0].contains("QDocRoot")) {
							BaseSaxXMLParser getterssetters = new XMLGettersSettersAuthLogin();
							SaxXMLParser parser = new SaxXMLParser(final_result[0].getBytes(), getterssetters);
							XMLGettersSettersAuthLogin xmlLogin = (XMLGettersSettersAuthLogin) parser.getParseData();
							SystemAuthLoginResultInfo resultInfo = new SystemAuthLoginResultInfo();
							String Version=xmlLogin.getVersion();
							String Build=xmlLogin.getBuild();
							String WebPort =xmlLogin.getWebPort();
							String WebSSLPort =xmlLogin.getWebSSLPort();
							String SystemPort =xmlLogin.getSystemPort();
							String SystemSSLPort =xmlLogin.getSystemSSLPort();
							String MSV2WebEnabled = xmlLogin.getMsv2WebEnabled();
							String MSV2WebSSLEnabled = xmlLogin.getMsv2WebSSLEnabled();
							String MultimediaEnabled = xmlLogin.getMultimediaEnabled();
							String webEnable = xmlLogin.getWebEnable();
							String webSSLEnable = xmlLogin.getWebSSLEnable();
							String musicStationEnable = xmlLogin.getMusicStationEnable();
							String AuthPassed = xmlLogin.getAuthPassed();
							String AuthSid = xmlLogin.getAuthSid();
							String isAdmin = xmlLogin.getIsAdmin();
							String ErrorValue = xmlLogin.getErrorValue();
							String modelName = xmlLogin.getModelName();
							String internalModelName = xmlLogin.getInternalModelName();
							String displayModelName = xmlLogin.getDisplayModelName();
							String deviceModelName = xmlLogin.getDeviceModelName();

							resultInfo.setVersion(Version);
							resultInfo.setBuild(Build);
							resultInfo.setWebPort(WebPort);
							resultInfo.setWebSSLPort(WebSSLPort);
							resultInfo.setSystemPort(SystemPort);
							resultInfo.setSystemSSLPort(SystemSSLPort);
							resultInfo.setMsv2WebEnabled(MSV2WebEnabled);
							resultInfo.setMsv2WebSSLEnabled(MSV2WebSSLEnabled);
							resultInfo.setMultimediaEnabled(MultimediaEnabled);
							resultInfo.setWebEnable(webEnable);
							resultInfo.setWebSSLEnable(webSSLEnable);
							resultInfo.setMusicStationEnable(musicStationEnable);
							resultInfo.setAuthPassed(AuthPassed);
							resultInfo.setAuthSid(AuthSid);
							resultInfo.setIsAdmin(isAdmin);
							resultInfo.setErrorValue(ErrorValue);
							resultInfo.setModelName(modelName);
							resultInfo.setInternalModelName(internalModelName);
							resultInfo.setDisplayModelName(displayModelName);
							resultInfo.setDeviceModelName(deviceModelName);
							resultInfo.setPairID(xmlLogin.getPairID());

							result.setResultData(resultInfo);
							// Returns as soon as one port gives a parsed reply.
							return result;
						} else {
							if (commandResultController != null) {
								commandResultController.setErrorCode(91);
							}
							// The raw body is kept with 91 and the loop goes on to the next port.
							// If no later port succeeds, this object is returned.
							result.setResultData(final_result[0]);
						}

					}
				}
			} 
		} catch (Exception e) {			
			DebugLog.log(e);
			if (commandResultController != null) {
				commandResultController.setErrorCode(88);
			}
		}
		// Null, the raw-text result from the last 81 reply, or after an exception whatever was
		// last assigned.
		return result;
	}

	/**
	 * Check if user is system admin in server.
	 * @param server_host 
	 * @param server_port 
	 * @param server 
	 * @param commandResultController
	 * @return if return true, user is system administrator. if return false, user is general user.
	 */
	public boolean isSystemAdmin(String server_host, String server_port, Server server, CommandResultController commandResultController){
		// Stays "" unless some port's reply is parsed.
		String isAdmin = "";
		try{
			String username  = server.getUsername();
			// A user named admin (any case) is taken as administrator without any request.
			if(username.equalsIgnoreCase("admin")){
				return true;
			}
			Base64 b = new Base64();
			String encodePassword = "";
			try {
				// Base64 of the UTF-8 password; an encoding failure leaves "".
				encodePassword = new String(b.encode(server.getPassword().getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
			}			
			
			String connectAddr = server.getHost();
			if (server_host != null && !server_host.equals("")) {
				connectAddr = server_host;
			}
			// Candidates come from server_host and server_port.
			HashMap<String, Integer> portCandidate = getPortCandidate(server_host, server_port, server);
			
			Iterator<String> iterator = portCandidate.keySet().iterator(); 
			while(iterator.hasNext()) { 
				String key = (String) iterator.next(); 
				int port = (Integer) portCandidate.get(key); 
				
			    // Unlike getSystemAuthLoginInfo, the username goes in raw, without URL encoding or
			    // space replacement.
			    String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", connectAddr, port, server.getUsername(), encodePassword);
				// the password is left out of the log
				DebugLog.log("Command msg -> "+ msg.substring(0, msg.indexOf("&pwd=")));
				boolean isSSL = (server.getSSL().equals("1")) ? true : false;
				String[] final_result = Command_Execution(msg,this.timeout, commandResultController, isSSL);
				if (final_result != null){
					DebugLog.log("result[0]: "+ final_result[0]);
					if (commandResultController.getErrorCode() == 81) {
						if(final_result[0].contains("QDocRoot")) {
							BaseSaxXMLParser getterssetters = new XMLGettersSettersAuthLogin();
							SaxXMLParser parser = new SaxXMLParser(final_result[0].getBytes(), getterssetters);
							XMLGettersSettersAuthLogin xmlLogin = (XMLGettersSettersAuthLogin) parser.getParseData();
							// The loop does not stop after a parse, so each later parsed reply
							// overwrites this value and the last one wins.
							isAdmin = xmlLogin.getIsAdmin();
						}
					}
				}
			}
		}
		catch(Exception e){
			// Exceptions are only logged; the controller is not changed here.
			DebugLog.log(e);
		}
		// Only the exact text "1" counts as administrator.
		if(isAdmin!=null && isAdmin.equals("1")){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Check if Web-server (SSL Web-server when SSL is used) is enabled in server.
	 * @param server_host 
	 * @param server_port 
	 * @param server
	 * @param commandResultController
	 * @return if return true, Web-server is enabled. if return false, Web-server is disabled.
	 */
	public boolean isWebServiceEnable(String server_host, String server_port, Server server, CommandResultController commandResultController){
		// Starts as true, so an exception before any decision reports the web service as enabled.
		boolean isEnable = true;
		try {
			// On a 81 result the data is read as a SystemAuthLoginResultInfo.
			QTSHttpMusicAPIResult resultData = getSystemAuthLoginInfo(server_host, server_port, server, commandResultController);
			// The system login decides the outcome when it succeeded; otherwise the music login
			// page is probed directly.
			if (commandResultController.getErrorCode() == 81) {
				// Over SSL the WebSSLEnable field decides alone.
				if (server.isSSL()) {
					isEnable = ((SystemAuthLoginResultInfo) resultData.getResultData()).getWebSSLEnable().equals("1");
				}else {
					String enable = "";
					// Text comparison of the firmware version. For example "4.1.2" is at least
					// "4.1.0" and reads WebEnable, while "4.0.3" reads Msv2WebEnabled.
					if(((SystemAuthLoginResultInfo) resultData.getResultData()).getVersion().compareToIgnoreCase("4.1.0")>=0){
						enable = ((SystemAuthLoginResultInfo) resultData.getResultData()).getWebEnable();
					}
					else{
						enable = ((SystemAuthLoginResultInfo) resultData.getResultData()).getMsv2WebEnabled();
					}
					isEnable = enable.equals("1");
				}
			} else {				
				// Fallback probe of the music login API. server_port must be numeric here.
				String msg = String.format("://%s:%d/musicstation/api/as_login_api.php?", server_host, Integer.valueOf(server_port));
				DebugLog.log("Command msg -> "+ msg);
				boolean isSSL = (server.getSSL().equals("1")) ? true : false;
				String[] result = Command_Execution(msg, this.timeout, commandResultController, isSSL);
				if (result != null) {
					DebugLog.log("result[0]: "+ result[0]);
				}

				// Only the combination of code 97 and HTTP status 404 is taken as "disabled";
				// every other outcome counts as enabled.
				if (commandResultController.getErrorCode() == 97 
				&& commandResultController.getNetworkStatusCode() == 404) {
					isEnable = false;
				} else {
					isEnable = true;
				}
			}	
			
			// The network status code is rewritten to 404 or 200 to match the decision, whatever
			// the request left there.
			if (!isEnable) {
				commandResultController.setNetworkStatusCode(404);
			} else {
				commandResultController.setNetworkStatusCode(200);
			}
		} catch (Exception e) {
			// Exceptions are only logged, and the last value of isEnable is returned.
			DebugLog.log(e);
		}
		return isEnable;
	}

	/**
	 * Enable Web-server and SSL Web-server with the ports from the login info.
	 * On success the web port and web SSL port of the server are updated.
	 * @param server_host 
	 * @param server_port 
	 * @param server
	 * @param commandResultController
	 * @return if return true, Web-server is enabled. if return false, the request failed.
	 */
	public boolean webServerEnable(String server_host, String server_port, Server server, CommandResultController commandResultController){
		// Delegates with the timeout field.
		return this.webServerEnable(server_host, server_port, server, commandResultController, this.timeout);
	}


	/**
	 * Turns on the web server and its SSL variant through networkRequest.cgi using a system sid.
	 * On success the Server object's web and connection ports are updated.
	 */
	public boolean webServerEnable(String server_host, String server_port, Server server, CommandResultController commandResultController, int timeout){
		try {
			// Obtained first; reused from cache when the last verification is under 600 seconds
			// old.
			String systemSID = this.getSystemAuthSID(server_host, server_port, server, commandResultController);
			// Fallback ports 80 and 8081, used when the login info below is unavailable.
			String webPort = "80";
			String webSSLPort = "8081";

			// A second login to read the current web and SSL ports. This can add another request
			// round on top of getSystemAuthSID.
			QTSHttpMusicAPIResult resultData = this.getSystemAuthLoginInfo(server_host, server_port, server, commandResultController);
			if (resultData != null && resultData.getResultData() != null) {
				webPort = ((SystemAuthLoginResultInfo) resultData.getResultData()).getWebPort();
				webSSLPort = ((SystemAuthLoginResultInfo) resultData.getResultData()).getWebSSLPort();
			}

			// The same candidate ports as the other system calls.
			HashMap<String, Integer> portCandidate = getPortCandidate(server_host, server_port, server);
			
			Iterator<String> iterator = portCandidate.keySet().iterator(); 
			while(iterator.hasNext()) { 
				String key = (String) iterator.next(); 
				int port = (Integer) portCandidate.get(key); 
				
				// Sends the ports read above back with both enable flags set. The host is
				// server_host as given, with no fallback to the Server's host.
				String msg = String.format("://%s:%d/cgi-bin/net/networkRequest.cgi?subfunc=web_srv&apply=1&chk_webserver=1&txt_webserver=%s&chk_webserver_ssl=1&txt_sslport=%s&sid=%s", server_host, port, webPort, webSSLPort, systemSID);
				DebugLog.log("Command msg -> "+ msg);
				boolean isSSL = (server.getSSL().equals("1")) ? true : false;        					
				String[] result = Command_Execution(msg,timeout, commandResultController, isSSL);				
				if (result != null) {
					DebugLog.log("result[0]: "+ result[0]);					
					if (commandResultController.getErrorCode() == 81) {
						if (result[0].contains("QDocRoot")) {
							BaseSaxXMLParser getterssetters = new XMLGettersSettersNetworkRequest();
							SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), getterssetters);
							XMLGettersSettersNetworkRequest xmlLogin = (XMLGettersSettersNetworkRequest) parser.getParseData();
							// The reply's auth-passed value "1" is read as success.
							if (xmlLogin.getAuthPassed().equals("1")) {	        			
								// update web port and web ssl port of the server
								server.setWebPort(webPort);	        			
								// Both web ports are recorded on the Server before the connection
								// port is chosen.
								server.setWebSSLPort(webSSLPort);
								// The Server's connection port follows its SSL flag: the SSL web
								// port for SSL, the plain web port otherwise.
								if (isSSL) {
									server.setPort(webSSLPort);
								} else {
									server.setPort(webPort);
								}
								
								return true;
							}
						} else {
							if (commandResultController != null) {
								commandResultController.setErrorCode(91);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null) {
				commandResultController.setErrorCode(88);
			}
		}
		// False when no port reported success or an exception occurred.
		return false;
	}

	/**
	 * Get system port depends on user login type
	 * @param server_host 
	 * @param server_port 
	 * @param server
	 * @return port
	 */
	private int getSystemPort(String server_host, String server_port, Server server){
		// The stored system port (or the SSL one) is the base value. Non-numeric stored text
		// throws; every caller runs this inside a try.
		int port =Integer.parseInt(server.getSystemPort());
		// Picks the SSL system port for SSL servers.
		if(server.isSSL())
		{
			port =Integer.parseInt(server.getSystemSSLPort());		
		}
		// For the loopback host the caller's port is used as is, without looking at the stored
		// ports.
		if(server_host.equalsIgnoreCase("127.0.0.1")){
			port =Integer.parseInt(server_port);
		}
		else{
			// A host matching the stored cloud name, DDNS name or external IP counts as a remote
			// connection. A positive external port then replaces the base port.
			if(server_host.equalsIgnoreCase(server.getMycloudnas())|| 
					server_host.equalsIgnoreCase(server.getDDNS()) || 
					server_host.equalsIgnoreCase(server.getExternalIP())){					
				// For example, an SSL server reached through its DDNS name with external HTTPS
				// port 8443 yields 8443. A value of 0 keeps the system SSL port.
				if(server.isSSL()){
					if(server.getExternalHttpsPort()>0){
						port = server.getExternalHttpsPort();
					}
				}
				else {
					if(server.getExternalHttpPort()>0){
						port = server.getExternalHttpPort();
					}
				}
			}
			else {					
				// Any other host is taken as a local connection, and a positive internal port
				// replaces the base port.
				if(server.isSSL()){
					if(server.getInternalHttpsPort()>0){
						port = server.getInternalHttpsPort();
					}
				}
				else {
					if(server.getInternalHttpPort()>0){
						port = server.getInternalHttpPort();
					}
				}
			}				
		}
		// One port; getPortCandidate adds the connection port and a default port next to it.
		return port;
	}
	

	/**
	 * @brief The controller of MusicStation result
	 *
	 */

	private String getSystemAuthSID(String conAddr, String conPort, Server server, CommandResultController commandResultController) {
		// Null unless a login succeeds or the cached sid is reused.
		String sid = null;
		try {
			ResultControllerInfo info;
			// The map lookup and insert run under one lock, so two threads cannot create two
			// entries for the same server id.
			synchronized (serverUidToResultControllerInfoMap) {
				info = serverUidToResultControllerInfoMap.get(server.getID());

				// The first call for a server id stores that Server object; later calls compare
				// against it.
				if (info == null) {
					DebugLog.log("info is null");
					info = new ResultControllerInfo();
					info.setServer(server);
					serverUidToResultControllerInfoMap.put(server.getID(), info);
				}
			}
			// Server stored when the entry was created.
			Server orgServer = info.getServer();
			// go through sys auth re-verify process if needed
			// 1: server not same with previous logged in server
			boolean isSameServer = orgServer.equals(server);
			// 2: no SID stored yet
			boolean isSIDEmpty = info.getSystemSID().equals("");
			// 3: SID logged in, but did not verify long time (10 minutes)
			boolean isSystemAuthLoginRequiredBecauseOfExpired = false;

			// -1 is the initial value and means never verified, which forces a login.
			if (info.getVerfiedPeriod() < 0) {
				isSystemAuthLoginRequiredBecauseOfExpired = true;
			} else {
				// Seconds since the last verification, on the uptime clock. For example, verified
				// at 5,000,000 ms and now 5,700,000 ms gives 700 seconds. uptimeMillis does not
				// advance during deep sleep, so sleeping time is not counted.
				int verifyPeriodInSeconds = (int) ((SystemClock.uptimeMillis() - info.getVerfiedPeriod()) / 1000f);
				// More than 600 seconds forces a new login; 600 or less keeps the cached sid.
				if (verifyPeriodInSeconds > 600) {
					isSystemAuthLoginRequiredBecauseOfExpired = true;
				}
			}
			// we need to redo check logged in if one matched above 3 conditions

			if (isSameServer == false || isSIDEmpty == true || isSystemAuthLoginRequiredBecauseOfExpired == true) {

				// Convert password string into Base64
				Base64 base64 = new Base64();
				// Stays "" if UTF-8 encoding fails, and the login is then sent with an empty pwd.
				String base64Pwd = "";
				// Encode "password" to UTF-8
				try {
					// Base64 of the UTF-8 password, as in the other system logins.
					base64Pwd = new String(base64.encode((server.getPassword()).getBytes("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					DebugLog.log(e);
				}

				// Candidate ports in HashMap iteration order.
				HashMap<String, Integer> candidateInfoMap = getPortCandidate(conAddr, conPort, server);
				// Each port is tried until one gives a QDocRoot reply.
				for (Map.Entry<String, Integer> entry : candidateInfoMap.entrySet()) {
					int nCandPort = entry.getValue();

					// The username goes in raw here, without URL encoding.
					String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", conAddr, nCandPort, server.getUsername(), base64Pwd);

					// keep the password out of the log
					DebugLog.log("Command msg -> " + msg.replace("pwd=" + base64Pwd, "pwd=***"));

					// Server's SSL flag "1".
					boolean is_ssl = server.getSSL().equals("1") ? true : false;

					// The timeout field is used for each attempt.
					String[] results = Command_Execution(msg, timeout, commandResultController, is_ssl);
					if (results != null) {

						DebugLog.log("result[0]: " + results[0]);

						// Only a 81 QDocRoot reply ends the loop; anything else moves on to the
						// next port.
						if (commandResultController.getErrorCode() == 81 && results[0].contains("QDocRoot") != false) {

							BaseSaxXMLParser handler = new XMLGettersSettersAuthLogin();
							SaxXMLParser gsp = new SaxXMLParser(results[0].getBytes(), handler);
							XMLGettersSettersAuthLogin authLogin = (XMLGettersSettersAuthLogin) gsp.getParseData();

							// The reply's sid becomes both the return value and the cached value.
							sid = authLogin.getAuthSid();

							if (info != null) {

								// The cache is updated in place so the next call within 600
								// seconds can reuse it.
								info.setSystemSID(sid);

							}

							// Marks the time of this verification on the uptime clock for the
							// expiry check above.
							info.setVerfiedPeriod(SystemClock.uptimeMillis());

							// Returns the freshly obtained sid.
							return sid;
						}

					}

				}

			} else {
				// Already logged in and verified recently, reuse the stored SID
				if (commandResultController != null) {
					// The reuse path makes no request, so 81 is set explicitly for callers that
					// check for it.
					commandResultController.setErrorCode(81);
				}
				// The cached sid, reused without contacting the server.
				return info.getSystemSID();
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null) {
				// Exceptions give 88 and the null sid below.
				commandResultController.setErrorCode(88);
			}
		}
		DebugLog.log("getSystemAuthSID: " + sid);
		// Null when every candidate port failed or an exception occurred.
		return sid;
	}

	/**
	 * Shared by the remote playback commands. It sends the prepared URL as GET and turns a
	 * QDocRoot reply into a map with twelve fixed keys, which the HashMap overload of
	 * musicRemotePlay reads back.
	 */
	private QTSHttpMusicAPIResult getAsLocalPlaybackInfo(String url, Session session, CommandResultController commandResultController, int timeout) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		// The URL and session are checked here; callers have already dereferenced session to build
		// the URL.
		if ((session == null) || (url == null)) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
			return qtsHttpResult;
		}

		// The URL is logged in full, sid included.
		String msg = url;
		try {
			boolean is_ssl = false;

			DebugLog.log("Command msg -> " + msg);

			if (session.getSSL().equals("https://"))
				is_ssl = true;

			// GET with the caller's timeout.
			String[] results = Command_Execution(msg, timeout, commandResultController, is_ssl);
			if (results != null) {

				DebugLog.log("result[0]: " + results[0]);

				// A result object is created for any 81 reply, even one without QDocRoot.
				if (commandResultController.getErrorCode() == 81) {
					// Result data is either the map or the raw reply text, never both.
					qtsHttpResult = new QTSHttpMusicAPIResult();

					HashMap<String, Object> hash = new HashMap<String, Object>();
					// Only a QDocRoot reply is parsed into the map.
					if (results[0].contains("QDocRoot") != false) {

						// Sax parser
						BaseSaxXMLParser handler = new XMLGettersSettersAsLocalPlayback();
						SaxXMLParser gsp = new SaxXMLParser(results[0].getBytes(), handler);
						XMLGettersSettersAsLocalPlayback ap = (XMLGettersSettersAsLocalPlayback) gsp.getParseData();

						// These values are copied unchanged, so they may be "".
						String status = ap.getStatus();
						String action = ap.getAction();
						String volume = ap.getVolume();
						String sourcepath = ap.getSourcePath();
						String filepath = ap.getFilePath();

						// Empty times are reported as "0"
						String lastplayedtime = "0";
						// An empty time becomes "0", so the play request built from this map
						// always carries a number-like t value.
						if (!ap.getLastPlayedTime().equals("")) {
							lastplayedtime = ap.getLastPlayedTime();
						}
						String checksoundenable = ap.getCheckSoundEnable();
						String nextmusic = ap.getNextMusic();
						String repeatmode = ap.getRepeatMode();

						// The same "0" default for the pause time.
						String pausetime = "0";
						if (!ap.getPauseTime().equals("")) {
							pausetime = ap.getPauseTime();
						}
						String totaltime = "0";
						if (!ap.getTotalTime().equals("")) {
							totaltime = ap.getTotalTime();
						}
						// verifySIDValid reads this same field to detect "NOTLOGIN".
						String errorcode = ap.getErrorCode();

						// Key names are lower-case and match the ones musicRemotePlay's HashMap
						// overload reads.
						hash.put("status", status);
						hash.put("action", action);
						hash.put("volume", volume);
						hash.put("sourcepath", sourcepath);
						hash.put("filepath", filepath);
						hash.put("lastplayedtime", lastplayedtime);
						hash.put("checksoundenable", checksoundenable);
						hash.put("nextmusic", nextmusic);
						hash.put("repeatmode", repeatmode);
						hash.put("pausetime", pausetime);
						hash.put("totaltime", totaltime);
						hash.put("errorcode", errorcode);
						// Result data is this map on the parsed path.
						qtsHttpResult.setResultData(hash);

					} else {
						// The raw text is returned with 91.
						qtsHttpResult.setResultData(results[0]);
						if (commandResultController != null)
							commandResultController.setErrorCode(91); // Unknown response data
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null)
				commandResultController.setErrorCode(88);
		}

		// Null on invalid input, a non-81 code or an exception before the result was created.
		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Get the remote play status of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(Session session, CommandResultController commandResultController) {
		// Delegates with the timeout field.
		return getMusicRemotePlaybackStatus(session, commandResultController, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Get the remote play status of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult getMusicRemotePlaybackStatus(Session session, CommandResultController commandResultController, int timeout) {

		// The status query uses a=checkplaystatus; session must be non-null because it is read
		// here.
		String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=checkplaystatus&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());
		// The reply map's lastplayedtime, sourcepath, volume and repeatmode can be passed straight
		// to musicRemotePlay.
		return getAsLocalPlaybackInfo(url, session, commandResultController, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Play the music file(s) read from the playback status object which
	 * retrieved when call
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 * or
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param playbackStatus
	 *            The <code>MusicRemotePlaybackStatus</code> object which
	 *            retrieved when call
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *            or
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, MusicRemotePlaybackStatus playbackStatus) {
		// Delegates with the timeout field.
		return musicRemotePlay(session, commandResultController, playbackStatus, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Play the music file(s) read from the playback status object which
	 * retrieved when call
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 * or
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param playbackStatus
	 *            The <code>MusicRemotePlaybackStatus</code> object which
	 *            retrieved when call
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *            or
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, MusicRemotePlaybackStatus playbackStatus, int timeout) {
		// Null when the status object is missing, otherwise the parsed reply of the play request.
		QTSHttpMusicAPIResult qtsHttpResult = null;

		// Only the status object is checked; session is read below.
		if (playbackStatus == null) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
		} else {
			// Numbers from the status object are turned into text with String.valueOf.
			String lstPlayTime = String.valueOf(playbackStatus.getLastPlayedTime());
			String srcPath = playbackStatus.getSourcePath();
			// Volume is sent as given; no range check is made here.
			String volume = String.valueOf(playbackStatus.getVolume());
			String repeat = String.valueOf(playbackStatus.getRepeatMode());

			// f carries the source path without URL encoding. p is empty and ss is fixed at 0.
			String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=play&p=&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s", session.getServerHost(), session.getPortInt(), session.getSid(), lstPlayTime, volume,
					srcPath, session.getServerUserID(), repeat);
			// The play reply is parsed like a status reply, so the returned map describes playback
			// after the command.
			qtsHttpResult = getAsLocalPlaybackInfo(url, session, commandResultController, timeout);
		}

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Play the music file(s) read from the playback status object which
	 * retrieved when call
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 * or
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param playbackStatus
	 *            The playback status which retrieved when call
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *            or
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, HashMap<String, Object> playbackStatus) {
		// Delegates with the timeout field.
		return musicRemotePlay(session, commandResultController, playbackStatus, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Play the music file(s) read from the playback status object which
	 * retrieved when call
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 * or
	 * {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param playbackStatus
	 *            The playback status which retrieved when call
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *            or
	 *            {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemotePlay(Session session, CommandResultController commandResultController, HashMap<String, Object> playbackStatus, int timeout) {
		// Null when the map is missing.
		QTSHttpMusicAPIResult qtsHttpResult = null;

		if (playbackStatus == null) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
		} else {
			// Reads exactly the keys written by getAsLocalPlaybackInfo. A missing key gives null,
			// which String.format writes as "null".
			String lstPlayTime = (String) playbackStatus.get("lastplayedtime");
			String srcPath = (String) playbackStatus.get("sourcepath");
			String volume = (String) playbackStatus.get("volume");
			String repeat = (String) playbackStatus.get("repeatmode");
			// Same URL shape as the status-object overload.
			String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=play&p=&sid=%s&t=%s&v=%s&f=%s&ss=0&usr_id=%s&repeat=%s", session.getServerHost(), session.getPortInt(), session.getSid(), lstPlayTime, volume,
					srcPath, session.getServerUserID(), repeat);
			qtsHttpResult = getAsLocalPlaybackInfo(url, session, commandResultController, timeout);
		}

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Stop Music Station playback
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemoteStop(Session session, CommandResultController commandResultController) {
		// Delegates with the timeout field.
		return musicRemoteStop(session, commandResultController, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Stop Music Station playback
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult musicRemoteStop(Session session, CommandResultController commandResultController, int timeout) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		// a=stop with only the sid; session must be non-null.
		String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=stop&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());

		// The reply map describes the state after the stop.
		qtsHttpResult = getAsLocalPlaybackInfo(url, session, commandResultController, timeout);

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Set the volume of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param volume
	 *            The volume value of Music Station
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult setMusicRemoteVolume(Session session, CommandResultController commandResultController, int volume) {
		// Delegates with the timeout field.
		return setMusicRemoteVolume(session, commandResultController, volume, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Set the volume of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param volume
	 *            The volume value of Music Station
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult setMusicRemoteVolume(Session session, CommandResultController commandResultController, int volume, int timeout) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		// The volume int is turned into text and sent without range checks.
		String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=setvolume&sid=%s&v=%s", session.getServerHost(), session.getPortInt(), session.getSid(), String.valueOf(volume));
		qtsHttpResult = getAsLocalPlaybackInfo(url, session, commandResultController, timeout);

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Set the repeat mode of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param repeatMode
	 *            The repeat mode of Music Station
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(Session session, CommandResultController commandResultController, int repeatMode) {
		// Delegates with the timeout field.
		return setMusicRemoteRepeatMode(session, commandResultController, repeatMode, timeout);
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Set the repeat mode of Music Station
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @param repeatMode
	 *            The repeat mode of Music Station
	 * @param timeout
	 *            The connection timeout
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController, int)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController)}
	 * @see {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, MusicRemotePlaybackStatus)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap, int)}
	 *      or
	 *      {@link #musicRemotePlay(Session, CommandResultController, HashMap)}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 */
	public QTSHttpMusicAPIResult setMusicRemoteRepeatMode(Session session, CommandResultController commandResultController, int repeatMode, int timeout) {
		QTSHttpMusicAPIResult qtsHttpResult = null;

		// repeatMode is an int formatted with %s, so its decimal text is sent.
		String url = String.format("://%s:%d/musicstation/api/as_localplayback.php?a=setrepeatmode&sid=%s&repeat=%s", session.getServerHost(), session.getPortInt(), session.getSid(), repeatMode);
		qtsHttpResult = getAsLocalPlaybackInfo(url, session, commandResultController, timeout);

		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Check if can manager the public playlist file(s) or not
	 *
	 * @return {@code true} Can manager the public playlist file(s)
	 *         {@code false} Can not manager the public playlist file(s)
	 */
	public boolean canPublicPlaylistManager() {
		// Value set by the last successful login parse on this instance; false before any login.
		return canPublicPlaylistManager;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Get the MAC address (mac0) of QNAP NAS.
	 *
	 * @param conAddr
	 *            The address of QNAP NAS
	 * @param conPort
	 *            The port of QNAP NAS
	 * @param server
	 *            A <code>Server</code> object which is the current session
	 *            server
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@link QTSHttpMusicAPIResult}
	 */
	public QTSHttpMusicAPIResult getNASMac0Info(String conAddr, String conPort, Server server, CommandResultController commandResultController) {
		// Always returns this object. Its data is the MAC text, "" for an unparsed reply, or unset
		// when nothing answered.
		QTSHttpMusicAPIResult qtsHttpResult = new QTSHttpMusicAPIResult();

		// server, address and port must all be non-null.
		if ((server == null) || (conAddr == null) || (conPort == null)) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
			return qtsHttpResult;
		}

		// A system login is done first; its sid authorises the network settings request.
		try {
			// Get System Authentication Information first
			QTSHttpMusicAPIResult sysAuthResult = getSystemAuthLoginInfo(conAddr, conPort, server, commandResultController);

			// Get the MAC0 information if get System Authentication
			// information success
			if (commandResultController.getErrorCode() == 81) {
				// Holds on the 81 path because getSystemAuthLoginInfo returns a parsed info object
				// there.
				String sid = ((SystemAuthLoginResultInfo) sysAuthResult.getResultData()).getAuthSid();
				// An empty or missing sid skips the request entirely.
				if (sid != null && !sid.equals("")) {
					String msg;
					// The same candidate ports as the login.
					HashMap<String, Integer> candidateInfoMap = getPortCandidate(conAddr, conPort, server);
					for (Map.Entry<String, Integer> entry : candidateInfoMap.entrySet()) {
						int nCandPort = entry.getValue();
						// A fresh random count for each port; the timeout field is used below.
						msg = String.format("://%s:%d/cgi-bin/sys/sysRequest.cgi?subfunc=net_setting&count=%s&sid=%s", conAddr, nCandPort, getMathRandom(), sid);

						DebugLog.log("Command msg -> " + msg);

						// Server's SSL flag "1".
						boolean is_ssl = server.getSSL().equals("1") ? true : false;

						// GET with the timeout field.
						String[] results = Command_Execution(msg, timeout, commandResultController, is_ssl);
						if (results != null) {

							DebugLog.log("result[0]: " + results[0]);

							if (commandResultController.getErrorCode() == 81) {
								// Get data
								if (results[0].contains("QDocRoot") != false) {
									// Starts empty before the tag is read.
									String macAddress = "";
									DocXMLParser parse = new DocXMLParser(results[0].getBytes());
									// Reads the macAddress tag through DocXMLParser.parser, not
									// getTagValue.
									macAddress = parse.parser("macAddress");
									// The loop does not stop here, so a later port's reply
									// replaces this value.
									qtsHttpResult.setResultData(macAddress);
								} else {
									// A non-QDocRoot reply stores "" with 91.
									qtsHttpResult.setResultData("");
									if (commandResultController != null)
										commandResultController.setErrorCode(91); // Unknown response data
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null)
				commandResultController.setErrorCode(88);
		}
		// The same object created at the start.
		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Get the System Authentication log in info of QNAP NAS which contains
	 * DEVICE NAME / NAME / MODEL / VENDOR / VERSION / PLATFORM and so on.
	 *
	 * @param conAddr
	 *            The address of QNAP NAS
	 * @param conPort
	 *            The port of QNAP NAS
	 * @param server
	 *            A <code>Server</code> object which is the current session
	 *            server
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@link QTSHttpMusicAPIResult}, or {@code null} on failure
	 */
	public QTSHttpMusicAPIResult getSystemAuthInfo(String conAddr, String conPort, Server server, CommandResultController commandResultController) {
		// Returns the system login result only when the controller reads 81 afterwards; otherwise
		// null.
		QTSHttpMusicAPIResult qtsHttpResult = null;

		if ((server == null) || (conAddr == null) || (conPort == null)) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
			return qtsHttpResult;
		}

		try {
			// Get System Authentication Information first
			QTSHttpMusicAPIResult sysAuthResult = getSystemAuthLoginInfo(conAddr, conPort, server, commandResultController);
			// The controller code, not the returned object, decides.
			if (commandResultController.getErrorCode() == 81) {
				// The same object getSystemAuthLoginInfo returned, holding a
				// SystemAuthLoginResultInfo.
				qtsHttpResult = sysAuthResult;
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null)
				commandResultController.setErrorCode(88);
		}
		// Null on invalid input, a non-81 code or an exception.
		return qtsHttpResult;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Log out from QNAP NAS
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@code true} Log out successfully {@code false} Failed to log out
	 * @see {@link #getSystemAuthInfo(String, String, Server, CommandResultController)}
	 */
	public boolean logout(Session session, CommandResultController commandResultController) {
		// False unless the logout reply has status "1".
		boolean logout = false;
		if (session == null) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return logout;
		}
		try {
			// No sid is sent; the logout relies on whatever the request layer sends with it.
			String url = String.format("://%s:%d/musicstation/api/as_login_api.php?act=logout", session.getServerHost(), session.getPortInt());
			DebugLog.log("Command msg -> " + url);

			boolean is_ssl = session.getSSL().equals("https://") ? true : false;

			// Uses the timeout field.
			String[] results = Command_Execution(url, timeout, commandResultController, is_ssl);
			if (results != null) {
				DebugLog.log("result[0]: " + results[0]);
				if (commandResultController.getErrorCode() == 81) {
					// Get data
					if (results[0].contains("QDocRoot") != false) {
						// The logout reply is parsed with the login reply handler, and only its
						// status is read.
						BaseSaxXMLParser handler = new XMLGettersSettersAsLogin();
						SaxXMLParser gsp = new SaxXMLParser(results[0].getBytes(), handler);
						XMLGettersSettersAsLogin logoutInfo = (XMLGettersSettersAsLogin) gsp.getParseData();
						// Only "1" counts as logged out.
						if (logoutInfo.getStatus().equals("1"))
							logout = true;
					} else {
						if (commandResultController != null)
							commandResultController.setErrorCode(91); // Unknown response data
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null)
				commandResultController.setErrorCode(88);
		}
		// False on invalid input, a non-81 code, a missing QDocRoot or an exception.
		return logout;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Check the current SID paired with QNAP NAS is valid or not. It will
	 * return {@code true} if got valid feedback data from QNAP NAS, otherwise
	 * {@code false}.
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@code true} The SID is still valid {@code false} The SID is
	 *         invalid
	 * @see {@link #getSystemAuthInfo(String, String, Server, CommandResultController)}
	 * @see {@link #logout(Session, CommandResultController)}
	 */
	public boolean verifySIDValid(Session session, CommandResultController commandResultController) {
		// False unless a QDocRoot reply arrives whose error code is not NOTLOGIN.
		boolean valid = false;

		if (session == null) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return valid;
		}

		try {
			// act=checkstatus on the local playback API with the current sid.
			String msg = String.format("://%s:%d/musicstation/api/as_localplayback.php?act=checkstatus&sid=%s", session.getServerHost(), session.getPortInt(), session.getSid());

			DebugLog.log("Command msg -> " + msg);

			boolean is_ssl = session.getSSL().equals("https://") ? true : false;

			// Uses the timeout field.
			String[] results = Command_Execution(msg, timeout, commandResultController, is_ssl);
			if (results != null) {

				DebugLog.log("result[0]: " + results[0]);

				if (commandResultController.getErrorCode() == 81) {
					// Get data
					if (results[0].contains("QDocRoot") != false) {
						// Parsed with the local playback handler, and only the error code is read.
						BaseSaxXMLParser handler = new XMLGettersSettersAsLocalPlayback();
						SaxXMLParser gsp = new SaxXMLParser(results[0].getBytes(), handler);
						XMLGettersSettersAsLocalPlayback info = (XMLGettersSettersAsLocalPlayback) gsp.getParseData();

						// Case-insensitive comparison. An empty error code counts as valid.
						if (!info.getErrorCode().equalsIgnoreCase("NOTLOGIN"))
							valid = true;
					} else {
						if (commandResultController != null)
							commandResultController.setErrorCode(91); // Unknown response data
					}
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
			if (commandResultController != null)
				commandResultController.setErrorCode(88);
		}
		// False whenever no parsed reply arrived.
		return valid;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Update the server information: Port / System Port / System SSL Port /
	 * Web Port / Web SSL Port / FW version
	 *
	 * @param server
	 *            A <code>Server</code> object which is the current MusicStation
	 *            logged in server
	 * @param conAddr
	 *            The connection address
	 * @param conPort
	 *            The connection port
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@code true} The input data is valid {@code false} The input data
	 *         is invalid
	 * @see {@link #getSystemAuthInfo(String, String, Server, CommandResultController)}
	 */
	public boolean updateServerInfo(Server server, String conAddr, String conPort, CommandResultController commandResultController) {
		// Copies firmware version and port numbers from a system login onto the Server. It returns
		// true whenever the three arguments are non-null, whether or not the login succeeded.
		boolean update = false;

		// The only path that returns false.
		if ((server == null) || (conAddr == null) || (conPort == null)) { // Check valid data
			if (commandResultController != null)
				commandResultController.setErrorCode(90); // Invalid input data
			return update;
		}

		// Get System Authentication Information
		QTSHttpMusicAPIResult qtsHttpResult = getSystemAuthLoginInfo(conAddr, conPort, server, commandResultController);
		// The Server is changed only after a 81 login; otherwise it is left as it was.
		if (commandResultController.getErrorCode() == 81) {

			// Get FW version
			String version = ((SystemAuthLoginResultInfo) qtsHttpResult.getResultData()).getVersion();

			// Get system port
			String systemPort = ((SystemAuthLoginResultInfo) qtsHttpResult.getResultData()).getSystemPort();

			// Get system ssl port
			String systemSSLPort = ((SystemAuthLoginResultInfo) qtsHttpResult.getResultData()).getSystemSSLPort();

			// Get web port
			String webPort = ((SystemAuthLoginResultInfo) qtsHttpResult.getResultData()).getWebPort();

			// Get web ssl port
			String webSSLPort = ((SystemAuthLoginResultInfo) qtsHttpResult.getResultData()).getWebSSLPort();

			// Update FW version
			if ((version != null) && (!version.equals("")))
				server.setFWversoin(version);

			// Update system port
			if ((systemPort != null) && (!systemPort.equals("")))
				server.setSystemPort(systemPort);

			// Update system ssl port
			if ((systemSSLPort != null) && (!systemSSLPort.equals("")))
				server.setSystemSSLPort(systemSSLPort);

			// Update web port
			if ((webPort != null) && (!webPort.equals("")))
				server.setWebPort(webPort);

			// Update web ssl port
			if ((webSSLPort != null) && (!webSSLPort.equals("")))
				server.setWebSSLPort(webSSLPort);

			// Update server port
			if (version != null) {
				// Text comparison of the firmware version. At "4.0.0" or above the connection port
				// follows the system ports, below it the web ports. For example "4.2.1" uses the
				// system port.
				if (version.compareToIgnoreCase("4.0.0") >= 0) {
					// The SSL flag picks between the SSL and plain variant in both branches.
					if (server.isSSL()) {
						if ((systemSSLPort != null) && (!systemSSLPort.equals("")))
							server.setPort(systemSSLPort);
					} else {
						if ((systemPort != null) && (!systemPort.equals("")))
							server.setPort(systemPort);
					}
				} else {
					// Below "4.0.0", for example "3.8.3", the web ports are used.
					if (server.isSSL()) {
						if ((webSSLPort != null) && (!webSSLPort.equals("")))
							server.setPort(webSSLPort);
					} else {
						if ((webPort != null) && (!webPort.equals("")))
							server.setPort(webPort);
					}
				}
			}
		}

		// Set regardless of the login result.
		update = true;
		// True whenever validation passed.
		return update;
	}

	/**
	 * <b>description</b>
	 * <p>
	 * Get the list of DMC software renders that linked in DMC software
	 *
	 * @param session
	 *            A <code>Session</code> object associated with a session which
	 *            has logged in
	 * @param commandResultController
	 *            A <code>CommandResultController</code> object which contains
	 *            the command result value.
	 * @return {@link QTSHttpMusicAPIResult}
	 * @see {@link #getMusicRemotePlaybackStatus(Session, CommandResultController)}
	 *      or
	 *      {@link #getMusicRemotePlaybackStatus(Session, CommandResultController, int)}
	 * @see {@link #musicRemoteStop(Session, CommandResultController)} or
	 *      {@link #musicRemoteStop(Session, CommandResultController, int)}
	 * @see {@link #setMusicRemoteVolume(Session, CommandResultController, int)}
	 *      or {@link #setMusicRemoteVolume(Session, CommandResultController, int ,int)}
	 */
	public QTSHttpMusicAPIResult getDmcRenderList(Session session, CommandResultController commandResultController) {
		// Delegates with the timeout field.
		return getDmcRenderList(session, commandResultController, timeout);
	}



    /**
     * Lists the DMC renderers through dmc.php. Unlike the music list APIs, status "0" means
     * success here. The controller is written once at the end with a code chosen on every path.
     */
    public QTSHttpMusicAPIResult getDmcRenderList(Session session, CommandResultController ctrl, int timeout) {
        // 80 is the starting value and is replaced on every path below before it is written.
        int errorCode = 80;
        QTSHttpMusicAPIResult result = null;
        if(session == null) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return result;
        }
        try {
            // A fresh random count on each call; the full URL, sid included, is logged below.
            String msg = String.format("://%s:%d/musicstation/api/dmc.php?a=listRenderers&count=%s&sid=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid());
            DebugLog.log("Command msg -> "+msg);
            String[] response = null;
            // Only the transport flag differs between the two branches.
            if(session.getSSL().equals("https://")) {
                response = this.Command_Execution(msg,timeout,ctrl,true);
            }else {
                response = this.Command_Execution(msg,timeout,ctrl,false);
            }
            if(response != null) {
                DebugLog.log("result[0]: "+ response[0]);
                // A non-81 request code is replaced by 91 when the controller is written at the
                // end.
                if(ctrl.getErrorCode() == 81) {
                    if(response[0].contains("QDocRoot")) {
                        // The result is created only for a QDocRoot reply.
                        result = new QTSHttpMusicAPIResult();
                        BaseSaxXMLParser parserData = new XMLGettersSettersListRenders();
                        SaxXMLParser parser = new SaxXMLParser(response[0].getBytes(), parserData);
                        XMLGettersSettersListRenders data = (XMLGettersSettersListRenders)parser.getParseData();
                        // "0" is success for the dmc.php replies.
                        if(data.getStatus().equals("0")) {
                            // The device count and list are stored in public fields of the result,
                            // not in result data.
                            result.renderDeviceCount = data.getDeviceCount();
                            // Devices are appended to the result's renderDeviceList.
                            result.renderDeviceList.addAll(data.getDeviceList());
                            errorCode = 81;
                        }else {
                            // A non-"0" status returns the result object with 89 and no devices.
                            errorCode = 89;
                        }
                    }else {
                        // 81 without QDocRoot: null with 91.
                        errorCode = 91;
                    }
                }else {
                    errorCode = 91;
                }
            }else {
                // A null response array gives 87, a code no other method in this class uses.
                errorCode = 87;
            }
        }catch(Exception e) {
            DebugLog.log(e);
            // Exceptions give 88; the result may already exist at that point.
            errorCode = 88;
        }
        // The chosen code replaces whatever the request layer left.
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        return result;
    }

    public boolean setDmcPlaybackList(Session session, CommandResultController ctrl, ArrayList<HashMap<String, Object>> fileList, String renderID) {
        // Delegates with the timeout field.
        return setDmcPlaybackList(session, ctrl, fileList, renderID, timeout);
    }

    /**
     * Sends a playback list to a DMC renderer with act=save, savetoserver=4 and the renderer id as
     * did. The list goes in chunks of at most 600 items, stopping at the first chunk that fails.
     */
    public boolean setDmcPlaybackList(Session session, CommandResultController ctrl, ArrayList<HashMap<String, Object>> fileList, String renderID, int timeout) {
        // A null renderID is not rejected here, but URLEncoder.encode throws on it later and that
        // ends as 88.
        if(fileList == null || session == null) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return false;
        }
        // Rewritten for every chunk.
        int errorCode = 80;
        boolean result = false;
        // Long lists are sent in chunks of at most 600 items
        ArrayList<ArrayList<HashMap<String, Object>>> itemListArray = new ArrayList<ArrayList<HashMap<String,Object>>>();
        // Lists of 600 items or fewer go in one request.
        if(fileList.size() > 600) {
            // Ceiling division, as elsewhere.
            int chunkCount = fileList.size() / 600;
            // For example, 1200 items give 2 chunks and 1201 items give 3.
            chunkCount = (fileList.size() % 600 == 0)?(chunkCount):(chunkCount+1);
            ArrayList<HashMap<String, Object>> tmpItemList = new ArrayList<HashMap<String,Object>>();
            tmpItemList.addAll(fileList);
            for(int index = 0; index < chunkCount; index++) {
                List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String,Object>>();
                if(index < (chunkCount - 1)) {
                    // Each full chunk covers [index*600, (index+1)*600).
                    itemList.addAll(tmpItemList.subList((index*600), ((index+1)*600)));
                }else {
                    // The last chunk runs to the end of the list.
                    itemList.addAll(tmpItemList.subList((index*600), (fileList.size())));
                }
                itemListArray.add((ArrayList<HashMap<String, Object>>)itemList);
            }
        }else {
            itemListArray.add(fileList);
        }
        // Turns false at the first failing chunk; it is the method's return value.
        boolean allPlayListSave = true;
        // Chunks are sent in order.
        for(ArrayList<HashMap<String, Object>> itemList : itemListArray) {
            // Each chunk starts as failed and with the initial code.
            result = false;
            // Reset so each chunk's code is decided on its own.
            errorCode = 80;
            try {
                // These constants are getMediaList's key names, read from each item map.
                final String file_path_all = "FilePath";
                final String file_name = "FileName";
                final String file_type = "FileType";
                final String extension = "Extension";
                final String link_id = "LinkID";
                final String song_id = "SongID";
                final String image_path_org = "ImagePathOrg";
                final String audio_playtime = "audio_playtime";
                final String title = "Title";
                final String artist = "Artist";
                final String album = "Album";
                final String track_number = "Tracknumber";
                final String genre = "Genre";
                final String year = "Year";
                final String favorite = "favorite";
                final String url = "url";
                final String media_type = "MediaType";
                final String formatid = "Formatid";
                final String album_artist = "Albumartist";
                // Built fresh for each chunk.
                StringBuilder itemPath = new StringBuilder();
                itemPath.append("<datas>");
                // Each item becomes one <data> element.
                for (int i = 0; i < itemList.size(); i++) {
                    String file_path = (String) itemList.get(i).get(file_path_all);
                    String fileName = (String) itemList.get(i).get(file_name);
                    String fileType = (String) itemList.get(i).get(file_type);
                    String extname = (String) itemList.get(i).get(extension);
                    String linkID = (String) itemList.get(i).get(link_id);
                    String songID = (String) itemList.get(i).get(song_id);
                    // ImagePathOrg, the relative path, is sent as ImagePath.
                    String fileInfo = (String) itemList.get(i).get(image_path_org);
                    String ap = (String) itemList.get(i).get(audio_playtime);
                    String title_info = (String) itemList.get(i).get(title);
                    String artist_info = (String) itemList.get(i).get(artist);
                    String album_info = (String) itemList.get(i).get(album);
                    String album_artist_info = (String) itemList.get(i).get(album_artist);
                    String track_info = (String) itemList.get(i).get(track_number);
                    String genre_info = (String) itemList.get(i).get(genre);
                    String year_info = (String) itemList.get(i).get(year);
                    String favorite_info = (String) itemList.get(i).get(favorite);
                    String url_info = (String) itemList.get(i).get(url);
                    String formatid_info = (String) itemList.get(i).get(formatid);
                    String mediaType_info = (String) itemList.get(i).get(media_type);
                    // The same CDATA layout as addToPublicPlaylist.
                    itemPath
                            .append("<data>")
                            .append("<FileName>")
                            .append("<![CDATA[")
                            .append(fileName)
                            .append("]]>")
                            .append("</FileName>")
                            .append("<FileType>")
                            .append("<![CDATA[")
                            .append(fileType)
                            .append("]]>")
                            .append("</FileType>")
                            .append("<Extension>")
                            .append("<![CDATA[")
                            .append(extname)
                            .append("]]>")
                            .append("</Extension>")
                            .append("<SongID>")
                            .append("<![CDATA[")
                            .append(songID)
                            .append("]]>")
                            .append("</SongID>")
                            .append("<LinkID>")
                            .append("<![CDATA[")
                            .append(linkID)
                            .append("]]>")
                            .append("</LinkID>")
                            .append("<ImagePath>")
                            .append("<![CDATA[")
                            .append(fileInfo)
                            .append("]]>")
                            .append("</ImagePath>")
                            .append("<audio_playtime>")
                            .append("<![CDATA[")
                            .append(ap)
                            .append("]]>")
                            .append("</audio_playtime>")
                            .append("<Title>")
                            .append("<![CDATA[")
                            .append(title_info)
                            .append("]]>")
                            .append("</Title>")
                            .append("<Artist>")
                            .append("<![CDATA[")
                            .append(artist_info)
                            .append("]]>")
                            .append("</Artist>")
                            .append("<Album>")
                            .append("<![CDATA[")
                            .append(album_info)
                            .append("]]>")
                            .append("</Album>")
                            .append("<Albumartist>")
                            .append("<![CDATA[")
                            .append(album_artist_info)
                            .append("]]>")
                            .append("</Albumartist>")
                            .append("<Tracknumber>")
                            .append("<![CDATA[")
                            .append(track_info)
                            .append("]]>")
                            .append("</Tracknumber>")
                            .append("<Genre>")
                            .append("<![CDATA[")
                            .append(genre_info)
                            .append("]]>")
                            .append("</Genre>")
                            .append("<Year>")
                            .append("<![CDATA[")
                            .append(year_info)
                            .append("]]>")
                            .append("</Year>")
                            .append("<favorite>")
                            .append("<![CDATA[")
                            .append(favorite_info)
                            .append("]]>")
                            .append("</favorite>")
                            .append("<Formatid>")
                            .append("<![CDATA[")
                            .append(formatid_info)
                            .append("]]>")
                            .append("</Formatid>")
                            .append("<FilePath>")
                            .append("<![CDATA[")
                            .append(file_path)
                            .append("]]>")
                            .append("</FilePath>")
                            .append("<url>")
                            .append("<![CDATA[")
                            .append(url_info)
                            .append("]]>")
                            .append("</url>")
                            .append("<MediaType>")
                            .append("<![CDATA[")
                            .append(mediaType_info)
                            .append("]]>")
                            .append("</MediaType>")
                            .append("</data>");
                }
                // Closes the chunk's document.
                itemPath.append("</datas>");

                // The renderer id and the XML are URL-encoded; sid and count go in raw.
                String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=save&count=%s&sid=%s&did=%s&postxml=%s&savetoserver=4&type=currplaylist",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"),java.net.URLEncoder.encode(itemPath.toString(),"UTF-8"));
                // Filled from the split below.
                String msgParams = "";
                String msgPath = "";
                // Split into request URL and POST data
                String[] msgParts = msg.split("\\?");
                // String.split never returns null, so this branch is always taken.
                if(msgParts != null) {
                    if(msgParts[0] != null) {
                        msgPath = msgParts[0];
                    }
                    if(msgParts[1] != null) {
                        msgParams = msgParts[1];
                    }
                }else {
                    msgPath = "";
                    msgParams = "";
                }
                // Only the path part is logged.
                DebugLog.log("Command msg -> "+msgPath);
                String[] response = null;
                // POST with the chosen timeout.
                if(session.getSSL().equals("https://")) {
                    response = this.Command_Execution(msgPath,msgParams,timeout,ctrl,true);
                }else {
                    response = this.Command_Execution(msgPath,msgParams,timeout,ctrl,false);
                }
                if(response != null) {
                    // Element 0 is the reply body.
                    String xmlString = response[0];
                    DebugLog.log("result[0]: "+ xmlString);
                    // A non-81 code gives 91 for this chunk.
                    if(ctrl.getErrorCode() == 81) {
                        if(xmlString.contains("QDocRoot")) {
                            // Only the status tag is read.
                            String status = new DocXMLParser(xmlString.getBytes()).getTagValue("status");
                            // "0" is success for this endpoint, as for the other DMC calls.
                            if (status != null && status.equals("0")) {
                                result = true;
                                errorCode = 81;
                            }
                        }
                        // A QDocRoot reply without status "0", or no QDocRoot at all, gives 91.
                        if( result == false) {
                            errorCode = 91;
                        }
                    }else {
                        // Set for non-81 request codes.
                        errorCode = 91;
                    }
                }
            }catch (UnsupportedEncodingException e) {
                // An encoding failure of the renderer id or the XML gives 99.
                DebugLog.log(e);
                result = false;
                errorCode = 99;
            }catch (Exception e) {
                DebugLog.log(e);
                result = false;
                errorCode = 88;
            }
            // Written after each chunk, so the final code belongs to the last chunk attempted.
            if(ctrl != null) {
                ctrl.setErrorCode(errorCode);
            }
            // Stops the loop at the first failed chunk.
            if(!result) {
                allPlayListSave = false;
                break;
            }
        }
        // True only if every chunk succeeded.
        return allPlayListSave;
    }

    public QTSHttpMusicAPIResult getDlnaPlaybackList(Session session, CommandResultController ctrl, String renderID) {
        // Delegates with the timeout field.
        return getDlnaPlaybackList(session,ctrl,renderID,timeout);
    }

    /**
     * Reads the now-playing list of a renderer with source=dlna through getMediaList, applying the
     * same old-firmware rule as getMusicRemotePlaybackList.
     */
    public QTSHttpMusicAPIResult getDlnaPlaybackList(Session session, CommandResultController ctrl, String renderID, int timeout) {
        // session and a non-empty renderer id are required.
        if((session == null) || (renderID == null || renderID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return null;
        }
        // Starting code for this method.
        int errorCode = 80;
        QTSHttpMusicAPIResult result = null;
        try {
            // The renderer id is URL-encoded as did; source and type are fixed text.
            String msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"),"dlna","nowplaying");
            // Uses the shared list parser, so items carry the song keys.
            result = getMediaList(msg,session,ctrl,timeout);
            if(result != null) {
                // Text comparison of the firmware version; "3.8.1" counts as below "4.0.0".
                if(session.getFirmwareVersion().compareTo("4.0.0") < 0) {
                    // Assumes getMediaList's data map. A result made for a non-"1" status would
                    // have no data here.
                    HashMap<String,Object>[] fileList = (HashMap<String,Object>[])((HashMap)result.getResultData()).get("GetFileList");
                    if(fileList.length > 0) {
                        // Lists served from /share/HDA_DATA on firmware older than 4.0.0 are discarded
                        if(((String)fileList[0].get("FilePath")).contains("/share/HDA_DATA")) {
                            result = null;
                        }
                    }
                }
            }
        }catch(UnsupportedEncodingException e) {
            // Only an encoding failure is caught here.
            DebugLog.log(e);
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        // Null when getMediaList failed or the firmware rule discarded the list.
        return result;
    }

    public QTSHttpMusicAPIResult getAirplayPlaybackList(Session session,CommandResultController ctrl,String renderID) {
        return getAirplayPlaybackList(session,ctrl,renderID,timeout);
    }


    /**
     * Same flow as getDlnaPlaybackList with source=airplay.
     */
    public QTSHttpMusicAPIResult getAirplayPlaybackList(Session session,CommandResultController ctrl,String renderID,int timeout) {
        if((session == null) || (renderID == null || renderID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return null;
        }
        int errorCode = 80;
        QTSHttpMusicAPIResult result = null;
        try {
            // The renderer id is encoded; source and type are fixed text.
            String msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"),"airplay","nowplaying");
            // Parsed by getMediaList.
            result = getMediaList(msg,session,ctrl,timeout);
            if(result != null) {
                // The same old-firmware rule on the first item's FilePath.
                if(session.getFirmwareVersion().compareTo("4.0.0") < 0) {
                    HashMap<String,Object>[] fileList = (HashMap<String,Object>[])((HashMap)result.getResultData()).get("GetFileList");
                    if(fileList.length > 0) {
                        // Lists served from /share/HDA_DATA on firmware older than 4.0.0 are discarded
                        if(((String)fileList[0].get("FilePath")).contains("/share/HDA_DATA")) {
                            result = null;
                        }
                    }
                }
            }
        }catch(UnsupportedEncodingException e) {
            DebugLog.log(e);
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        // Null when no list was kept.
        return result;
    }

    public QTSHttpMusicAPIResult getDmcPlayerStatus(Session session,CommandResultController ctrl,String renderID) {
        return getDmcPlayerStatus(session,ctrl,renderID,timeout);
    }

    /**
     * Reads a renderer's player status through dmc.php. On status "0" the parsed status is stored
     * in the result's public field, and the controller is written once at the end.
     */
    public QTSHttpMusicAPIResult getDmcPlayerStatus(Session session,CommandResultController ctrl,String renderID,int timeout) {
        if((session == null) || (renderID == null || renderID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return null;
        }
        int errorCode = 80;
        QTSHttpMusicAPIResult result = null;
        try {
            // d carries the encoded renderer id; count is a fresh random number.
            String msg = String.format("://%s:%d/musicstation/api/dmc.php?a=getPlayerStatus&count=%s&sid=%s&d=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"));
            DebugLog.log("Command msg -> "+msg);
            String[] response = null;
            if(session.getSSL().equals("https://")) {
                response = this.Command_Execution(msg,timeout,ctrl,true);
            }else {
                response = this.Command_Execution(msg,timeout,ctrl,false);
            }
            if(response != null) {
                DebugLog.log("result[0]: "+ response[0]);
                if(ctrl.getErrorCode() == 81) {
                    // The result is created only for a QDocRoot reply.
                    if(response[0].contains("QDocRoot")) {
                        result = new QTSHttpMusicAPIResult();
                        BaseSaxXMLParser parserData = new XMLGettersSettersDmcPlayerStatus();
                        SaxXMLParser parser = new SaxXMLParser(response[0].getBytes(), parserData);
                        XMLGettersSettersDmcPlayerStatus data = (XMLGettersSettersDmcPlayerStatus)parser.getParseData();
                        // "0" is success.
                        if(data.getStatus().equals("0")) {
                            // Stored in a public field, not in result data.
                            result.dmcPlayerStatus = data.getDmcPlayerStatus();
                            errorCode = 81;
                        }else {
                            // A non-"0" status returns the empty result with 89.
                            errorCode = 89;
                        }
                    }else {
                        errorCode = 91;
                    }
                }else {
                    errorCode = 91;
                }
            }else {
                // Here a null response gives 91, whereas getDmcRenderList uses 87.
                errorCode = 91;
            }
        }catch(Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        // The result, or null when no QDocRoot reply arrived.
        return result;
    }

    public boolean setDmcPlay(Session session,CommandResultController ctrl,String renderID,String playerID,int repeatType,int offset,int volume) {
        return setDmcPlay(session,ctrl,renderID,playerID,repeatType,offset,volume,timeout);
    }

    /**
     * Starts playback of a renderer's now-playing list, with repeat type, start offset and volume.
     * True only for a QDocRoot reply with status "0".
     */
    public boolean setDmcPlay(Session session,CommandResultController ctrl,String renderID,String playerID,int repeatType,int offset,int volume,int timeout) {
        // session, renderer id and player id must be present. The numeric values are not
        // range-checked.
        if((session == null) || (renderID == null || renderID.equals("")) || (playerID == null || playerID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return false;
        }

        int errorCode = 80;
        boolean result = false;
        try {
            // The renderer id is encoded; playerID goes in raw as f. The ints are sent as r, s and
            // v.
            String msg = String.format("://%s:%d/musicstation/api/dmc.php?a=playNowplaying&count=%s&sid=%s&d=%s&f=%s&r=%s&s=%s&v=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"),playerID,repeatType,offset,volume);
            DebugLog.log("Command msg -> "+msg);
            String[] response = null;
            if(session.getSSL().equals("https://")) {
                response = this.Command_Execution(msg,timeout,ctrl,true);
            }else {
                response = this.Command_Execution(msg,timeout,ctrl,false);
            }
            if(response != null) {
                DebugLog.log("result[0]: "+ response[0]);
                if(ctrl.getErrorCode() == 81) {
                    if(response[0].contains("QDocRoot")) {
                        String status = new DocXMLParser(response[0].getBytes()).getTagValue("status");
                        // Only "0" is success.
                        if(status != null && status.equals("0")) {
                            result = true;
                            errorCode = 81;
                        }
                    }
                    // Any non-success reply gives 91.
                    if( result == false) {
                        errorCode = 91;
                    }
                }else {
                    // A non-81 request code gives 91.
                    errorCode = 91;
                }
            }
        }catch (Exception e) {
            DebugLog.log(e);
            result = false;
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        // True only on status "0".
        return result;
    }

    public boolean setDmcStop(Session session, CommandResultController ctrl, String renderID) {
        return setDmcStop(session,ctrl,renderID,timeout);
    }

    /**
     * Stops a renderer; same flow and status rule as setDmcPlay.
     */
    public boolean setDmcStop(Session session,CommandResultController ctrl,String renderID,int timeout) {
        if((session == null) || (renderID == null || renderID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return false;
        }
        int errorCode = 80;
        boolean result = false;
        try {

            // a=stop with the encoded renderer id.
            String msg = String.format("://%s:%d/musicstation/api/dmc.php?a=stop&count=%s&sid=%s&d=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"));
            DebugLog.log("Command msg -> "+msg);
            String[] response = null;
            if(session.getSSL().equals("https://")) {
                response = this.Command_Execution(msg,timeout,ctrl,true);
            }else {
                response = this.Command_Execution(msg,timeout,ctrl,false);
            }
            if(response != null) {
                DebugLog.log("result[0]: "+ response[0]);
                if(ctrl.getErrorCode() == 81) {
                    if(response[0].contains("QDocRoot")) {
                        String status = new DocXMLParser(response[0].getBytes()).getTagValue("status");
                        // "0" is success.
                        if(status != null && status.equals("0")) {
                            result = true;
                            errorCode = 81;
                        }
                    }
                    if( result == false) {
                        errorCode = 91;
                    }
                }else {
                    errorCode = 91;
                }
            }
        }catch (Exception e) {
            DebugLog.log(e);
            result = false;
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        // True only on status "0".
        return result;
    }

    public boolean setDmcPause(Session session, CommandResultController ctrl, String renderID) {
        return setDmcPause(session,ctrl,renderID,timeout);
    }

    /**
     * Pauses a renderer; same flow as setDmcStop with a=pause.
     */
    public boolean setDmcPause(Session session,CommandResultController ctrl,String renderID,int timeout) {
        if((session == null) || (renderID == null || renderID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return false;
        }
        int errorCode = 80;
        boolean result = false;
        try {

            // a=pause with the encoded renderer id.
            String msg = String.format("://%s:%d/musicstation/api/dmc.php?a=pause&count=%s&sid=%s&d=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"));
            DebugLog.log("Command msg -> "+msg);
            String[] response = null;
            if(session.getSSL().equals("https://")) {
                response = this.Command_Execution(msg,timeout,ctrl,true);
            }else {
                response = this.Command_Execution(msg,timeout,ctrl,false);
            }
            if(response != null) {
                DebugLog.log("result[0]: "+ response[0]);
                if(ctrl.getErrorCode() == 81) {
                    if(response[0].contains("QDocRoot")) {
                        String status = new DocXMLParser(response[0].getBytes()).getTagValue("status");
                        if(status != null && status.equals("0")) {
                            result = true;
                            errorCode = 81;
                        }
                    }
                    if( result == false) {
                        errorCode = 91;
                    }
                }else {
                    errorCode = 91;
                }
            }
        }catch (Exception e) {
            DebugLog.log(e);
            result = false;
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        // True only on status "0".
        return result;
    }


    /**
     * Delegates with the timeout field.
     */
    public boolean setDmcNext(Session session, CommandResultController ctrl, String renderID) {
        return setDmcNext(session,ctrl,renderID,timeout);
    }


    
    /**
     * Skips to the next track on a renderer. Same status rule as the other DMC calls; the
     * controller ends at 81, 90, 91 or 88.
     */
    public boolean setDmcNext(Session session, CommandResultController cmdResultController, String player, int timeout)
    {
    	// Starting code; replaced on every path that reaches the end.
    	int errorCode = 80;
		boolean isSuccess = false;
		// A null session or an empty player id gives 90.
		if (session == null || player == null || player.equals("")){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			// The player id is URL-encoded as d.
			String msg =String.format("://%s:%d/musicstation/api/dmc.php?a=next&count=%s&sid=%s&d=%s",
					session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(player,"UTF-8"));
            // Only the exact sid text is masked in the log line.
            DebugLog.log("Command msg -> " + msg.replace("sid=" + session.getSid(), "sid=***"));
			
			boolean isSSL = false;
			if (session.getSSL().equals("https://"))
				isSSL = true;
			
			String result[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
			if(result != null)
			{
    	    	DebugLog.log("result[0]: " + result[0]);
				// A non-81 code leaves isSuccess false, and the check below turns that into 91.
				if(cmdResultController.getErrorCode() == 81)
				{
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser root = new DocXMLParser(result[0].getBytes());
						String temp = root.getTagValue("status");
						if (temp != null && temp.equals("0"))
						{
							isSuccess = true;
							errorCode = 81;
						}
					}
				}
                
				// Any response without success gives 91. A null response keeps 80.
				if (isSuccess == false)
					errorCode = 91;
			}
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
			isSuccess = false;
		}
        // The chosen code replaces the request layer's code.
        if(cmdResultController != null)
            cmdResultController.setErrorCode(errorCode);
		// True only on status "0".
		return isSuccess;
    }
    
    public boolean setDmcPrevious(Session session, CommandResultController cmdResultController, String player)
    {
    	return setDmcPrevious(session, cmdResultController, player, timeout);
    }
    
    /**
     * Previous-track counterpart of setDmcNext with a=prev.
     */
    public boolean setDmcPrevious(Session session, CommandResultController cmdResultController, String player, int timeout)
    {
    	int errorCode = 80;
		boolean isSuccess = false;
		if (session == null || player == null || player.equals("")){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			// Same parameters as next: a random count, the sid and the encoded player id.
			String msg =String.format("://%s:%d/musicstation/api/dmc.php?a=prev&count=%s&sid=%s&d=%s",
					session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(player,"UTF-8"));
            DebugLog.log("Command msg -> " + msg.replace("sid=" + session.getSid(), "sid=***"));
			
			boolean isSSL = false;
			if (session.getSSL().equals("https://"))
				isSSL = true;
			
			String result[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
			if(result != null)
			{
    	    	DebugLog.log("result[0]: " + result[0]);
				if(cmdResultController.getErrorCode() == 81)
				{
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser root = new DocXMLParser(result[0].getBytes());
						String temp = root.getTagValue("status");
						if (temp != null && temp.equals("0"))
						{
							isSuccess = true;
							errorCode = 81;
						}
					}
				}
                
				if (isSuccess == false)
					errorCode = 91;
			}
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
			isSuccess = false;
		}
        if(cmdResultController != null)
            cmdResultController.setErrorCode(errorCode);
		return isSuccess;
    }
    
    public boolean setDmcSeek(Session session, CommandResultController cmdResultController, String player, int seek)
    {
    	return setDmcSeek(session, cmdResultController, player, seek, timeout);
    }
    
    /**
     * Seeks within the current track. The position is sent as s.
     */
    public boolean setDmcSeek(Session session, CommandResultController cmdResultController, String player, int seek, int timeout)
    {
    	int errorCode = 80;
		boolean isSuccess = false;
		// Default position 0, used when seek is not positive.
		int second = 0;
		if (session == null || player == null || player.equals("")){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			// For example, seek -5 or 0 sends s=0, and seek 90 sends s=90.
			if (seek > 0)
				second = seek;
			// The seek value is formatted with %s, giving plain decimal text.
			String msg =String.format("://%s:%d/musicstation/api/dmc.php?a=seek&count=%s&sid=%s&d=%s&s=%s",
					session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(player,"UTF-8"), second);
            DebugLog.log("Command msg -> " + msg.replace("sid=" + session.getSid(), "sid=***"));
			
			boolean isSSL = false;
			if (session.getSSL().equals("https://"))
				isSSL = true;
			
			String result[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
			if(result != null)
			{
    	    	DebugLog.log("result[0]: " + result[0]);
				if(cmdResultController.getErrorCode() == 81)
				{
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser root = new DocXMLParser(result[0].getBytes());
						String temp = root.getTagValue("status");
						if (temp != null && temp.equals("0"))
						{
							isSuccess = true;
							errorCode = 81;
						}
					}
				}
                
				if (isSuccess == false)
					errorCode = 91;
			}
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
			isSuccess = false;
		}
        if(cmdResultController != null)
            cmdResultController.setErrorCode(errorCode);
		return isSuccess;
    }
    
    public boolean setDmcJump(Session session, CommandResultController cmdResultController, String player, int jump)
    {
    	return setDmcJump(session, cmdResultController, player, jump, timeout);
    }
    
    /**
     * Jumps to an entry by number, sent as o.
     */
    public boolean setDmcJump(Session session, CommandResultController cmdResultController, String player, int jump, int timeout)
    {
    	int errorCode = 80;
		boolean isSuccess = false;
		// Default 1, used when jump is not positive.
		int second = 1;
		if (session == null || player == null || player.equals("")){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			// For example, jump 0 sends o=1 and jump 4 sends o=4.
			if (jump > 0)
				second = jump;
			// a=jump with the encoded player id.
			String msg =String.format("://%s:%d/musicstation/api/dmc.php?a=jump&count=%s&sid=%s&d=%s&o=%s",
					session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(player,"UTF-8"), second);
            DebugLog.log("Command msg -> " + msg.replace("sid=" + session.getSid(), "sid=***"));
			
			boolean isSSL = false;
			if (session.getSSL().equals("https://"))
				isSSL = true;
			
			String result[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
			if(result != null)
			{
    	    	DebugLog.log("result[0]: " + result[0]);
				if(cmdResultController.getErrorCode() == 81)
				{
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser root = new DocXMLParser(result[0].getBytes());
						String temp = root.getTagValue("status");
						if (temp != null && temp.equals("0"))
						{
							isSuccess = true;
							errorCode = 81;
						}
					}
				}
                
				if (isSuccess == false)
					errorCode = 91;
			}
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
			isSuccess = false;
		}
        if(cmdResultController != null)
            cmdResultController.setErrorCode(errorCode);
		return isSuccess;
    }
    
    public boolean setDmcRepeatMode(Session session, CommandResultController cmdResultController, String player, int mode)
    {
    	return setDmcRepeatMode(session, cmdResultController, player, mode, timeout);
    }
    
    /**
     * Sets a renderer's repeat mode. Only modes 1 to 3 are accepted; anything else is rejected
     * with 90 before any request.
     */
    public boolean setDmcRepeatMode(Session session, CommandResultController cmdResultController, String player, int mode, int timeout)
    {
    	int errorCode = 80;
		boolean isSuccess = false;
		// Default, replaced below by any valid mode.
		int repeat = 1;
		// Range check: mode 0 or 4 ends here with 90.
		if (session == null || player == null || player.equals("") || (mode < 1 || mode > 3)){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			if (mode > 0)
				repeat = mode;
			// The mode is sent as r.
			String msg =String.format("://%s:%d/musicstation/api/dmc.php?a=setRepeatMode&count=%s&sid=%s&d=%s&r=%s",
					session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(player,"UTF-8"), repeat);
            DebugLog.log("Command msg -> " + msg.replace("sid=" + session.getSid(), "sid=***"));
			
			boolean isSSL = false;
			if (session.getSSL().equals("https://"))
				isSSL = true;
			
			String result[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
			if(result != null)
			{
    	    	DebugLog.log("result[0]: " + result[0]);
				if(cmdResultController.getErrorCode() == 81)
				{
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser root = new DocXMLParser(result[0].getBytes());
						String temp = root.getTagValue("status");
						if (temp != null && temp.equals("0"))
						{
							isSuccess = true;
							errorCode = 81;
						}
					}
				}
                
				if (isSuccess == false)
					errorCode = 91;
			}
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
			isSuccess = false;
		}
        if(cmdResultController != null)
            cmdResultController.setErrorCode(errorCode);
		return isSuccess;
    }
    
    public boolean setDmcVolume(Session session, CommandResultController cmdResultController, String player, int volume)
    {
    	return setDmcVolume(session, cmdResultController, player, volume, timeout);
    }
    
    /**
     * Sets a renderer's volume. Only values 0 to 100 are accepted; anything else is rejected with
     * 90 before any request.
     */
    public boolean setDmcVolume(Session session, CommandResultController cmdResultController, String player, int volume, int timeout)
    {
  	int errorCode = 80;
		boolean isSuccess = false;
		int newVolume = 0;
		// For example, 101 or -1 ends here with 90.
		if (session == null || player == null || player.equals("") || (volume < 0 || volume > 100)){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			// Clamps into 0..100; after the check above the value passes through unchanged.
			if (volume < 0)
				newVolume = 0;
			else if (volume > 100)
				newVolume = 100;
			else
				newVolume = volume;
			// The volume is sent as v.
			String msg =String.format("://%s:%d/musicstation/api/dmc.php?a=setVolume&count=%s&sid=%s&d=%s&v=%s",
					session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(player,"UTF-8"), newVolume);
            DebugLog.log("Command msg -> " + msg.replace("sid=" + session.getSid(), "sid=***"));
			
			boolean isSSL = false;
			if (session.getSSL().equals("https://"))
				isSSL = true;
			
			String result[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
			if(result != null)
			{
    	    	DebugLog.log("result[0]: " + result[0]);
				if(cmdResultController.getErrorCode() == 81)
				{
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser root = new DocXMLParser(result[0].getBytes());
						String temp = root.getTagValue("status");
						if (temp != null && temp.equals("0"))
						{
							isSuccess = true;
							errorCode = 81;
						}
					}
				}
                
				if (isSuccess == false)
					errorCode = 91;
			}
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
			isSuccess = false;
		}
        if(cmdResultController != null)
            cmdResultController.setErrorCode(errorCode);
		return isSuccess;
    }
    
    public QTSHttpMusicAPIResult getDmcPlayersList(Session session, CommandResultController cmdResultController)
    {
    	return getDmcPlayersList(session, cmdResultController, timeout);
    }
    
    /**
     * Lists DMC players. On status "0" the count and the list are stored in the result's public
     * fields, with the controller written once at the end.
     */
    public QTSHttpMusicAPIResult getDmcPlayersList(Session session, CommandResultController cmdResultController, int timeout)
    {
    	int errorCode = 80;
		QTSHttpMusicAPIResult result = null;
		if (session == null){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return result;
		}
		try{
			// a=listPlayers with a random count and the sid.
			String msg =String.format("://%s:%d/musicstation/api/dmc.php?a=listPlayers&count=%s&sid=%s",
					session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid());
            DebugLog.log("Command msg -> " + msg.replace("sid=" + session.getSid(), "sid=***"));
			
			boolean isSSL = false;
			if (session.getSSL().equals("https://"))
				isSSL = true;
			
			String data[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
			if(data != null)
			{
    	    	DebugLog.log("result[0]: " + data[0]);
				if(cmdResultController.getErrorCode() == 81)
				{
					if (data[0].contains("QDocRoot"))
					{
			        	result = new QTSHttpMusicAPIResult();
			        	BaseSaxXMLParser baseXMLGetterSetter = new XMLGettersSettersDmcPlayersList();
			        	SaxXMLParser xmlParser = new SaxXMLParser(data[0].getBytes(), baseXMLGetterSetter);
			         	XMLGettersSettersDmcPlayersList entryList = (XMLGettersSettersDmcPlayersList)xmlParser.getParseData();
			         	// "0" is success; any other status returns the empty result with 89.
			         	if (entryList.getStatus().equals("0")){
			         		// Count and list go into public fields of the result.
			         		result.dmcPlayerCount = entryList.getPlayerCount();
			         		result.dmcPlayersList = entryList.getPlayersList();
							errorCode = 81;
			         	}else
			         		errorCode = 89;
					}else
						errorCode = 91;
					
				}else
					errorCode = 91;
			}else
				errorCode = 91;
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
		}
        if(cmdResultController != null)
            cmdResultController.setErrorCode(errorCode);
		// Null unless a QDocRoot reply arrived.
		return result;
    }
    
	public String getMac0FromQsyncPrepare(String host, String port, String userName, boolean isSSL, CommandResultController cmdResultController)
	{
		return getMac0FromQsyncPrepare(host, port, userName, isSSL, cmdResultController, timeout);
	}
	
	/**
	 * Reads a JSON reply from qsyncPrepare.cgi and formats its MAC0 value with colons. "" is
	 * returned when no MAC is found.
	 */
	public String getMac0FromQsyncPrepare(String host, String port, String userName, boolean isSSL, CommandResultController cmdResultController, int timeout)
	{
		// Starting code; replaced on every path that reaches the end.
		int errorCode = 80;
		String mac0 = "";
		boolean isSuccess = false;
		// Host and port must be non-empty. userName is not checked and goes into the URL raw.
		if (host == null || host.equals("") || port == null || port.equals("")){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return mac0;
		}
		try{
			// A non-numeric port throws and ends as 88.
			String msg =String.format("://%s:%d/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s", host, Integer.parseInt(port), userName);
            DebugLog.log("Command msg -> " + msg);
			
			// GET with the caller's timeout and the caller's SSL choice.
			String result[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
			if(result != null)
			{
    	    	DebugLog.log("result[0]: " + result[0]);
				// An empty body is skipped and ends as 91.
				if(cmdResultController.getErrorCode() == 81 && !result[0].equals(""))
				{
					// The reply is parsed as JSON, not XML.
					JsonParser root = new JsonParser(result[0]);
					// The raw text must mention "MAC0" before the value is read.
					if (result[0].contains("MAC0"))
					{
						// format the plain hex MAC as XX:XX:XX:XX:XX:XX
						mac0 = root.getTagValue("MAC0");
						// Splits the value into two-character groups. For example "0a1b2c3d4e5f"
						// becomes "0a:1b:2c:3d:4e:5f"; anything after the tenth character stays in
						// the last group. Fewer than ten characters throw and end as 88.
						String tempMSC0 = mac0.substring( 0, 2 ) + ":" + mac0.substring( 2, 4 ) + ":" + mac0.substring( 4, 6 ) + ":" + mac0.substring( 6, 8 ) + ":" + mac0.substring( 8, 10 ) + ":" + mac0.substring( 10 );
						// Upper-cased, so the example becomes "0A:1B:2C:3D:4E:5F".
						mac0 = tempMSC0.toUpperCase();
						isSuccess = true;
						errorCode = 81;
					}
				}
				// Any reply without a usable MAC gives 91.
				if (isSuccess == false)
					errorCode = 91;
			}
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
		}
        if(cmdResultController != null)
            cmdResultController.setErrorCode(errorCode);
		// Always non-null.
		return mac0;
	}
	
	public boolean isMusicStationInstall(String connectAddr, String connectPort, Server server, CommandResultController cmdResultController)
	{
		return isMusicStationInstall( connectAddr,  connectPort,  server,  cmdResultController, timeout);
	}
	
	/**
	 * Reads sysinfoReq.cgi on each candidate port. It returns as soon as one port yields a
	 * non-empty service list, true when that list has an entry with id musicStation (any case)
	 * marked installed "1".
	 */
	public boolean isMusicStationInstall(String connectAddr, String connectPort, Server server, CommandResultController cmdResultController, int timeout)
	{
		// Only assigned on failure paths and copied into the controller.
		int errorCode;
		// Stays false when the music entry is absent or no port answered.
		boolean isInstall = false;
		try{
			// try each candidate port until one returns a usable service list
			HashMap<String,Integer> portCandidate = getPortCandidate(connectAddr, connectPort, server);
			// Ports are tried in HashMap iteration order.
			for(Map.Entry<String,Integer> entry : portCandidate.entrySet())
			{
				int port = entry.getValue();
				// No sid or credentials are sent to this endpoint.
				String msg =String.format("://%s:%d/cgi-bin/sysinfoReq.cgi", connectAddr, port);
				boolean isSSL = false;
				// Server's SSL flag "1".
				if (server.getSSL().equals("1"))
					isSSL = true;
				DebugLog.log("Command msg -> " + msg);
				
				// GET with the caller's timeout.
				String data[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
				if(data != null)
				{
					DebugLog.log("result[0]: " + data[0]);
					// Non-81 replies move on to the next port.
					if(cmdResultController.getErrorCode() == 81)
					{
						if (data[0].contains("QDocRoot"))
						{

				        	BaseSaxXMLParser baseXMLGetterSetter = new XMLGettersSettersSysInfoReq();
				        	SaxXMLParser xmlParser = new SaxXMLParser(data[0].getBytes(), baseXMLGetterSetter);
				         	XMLGettersSettersSysInfoReq entryList = (XMLGettersSettersSysInfoReq)xmlParser.getParseData();
				         	// A missing or empty service list gives 89 and the next port is tried.
				         	if (entryList == null || !(entryList.getServiceList().size() > 0)){
								errorCode = 89;
								if(cmdResultController != null)
					                cmdResultController.setErrorCode(errorCode);
							}else{
								// The first entry whose id matches decides.
								for (StationServiceInfo service : entryList.getServiceList())
								{
									String stationID = service.getId();

									// Case-insensitive match on the service id.
									if (stationID.equalsIgnoreCase("musicStation")){
										// Only "1" counts as installed.
										if (service.getInstalled().equals("1"))
											isInstall = true;
										else
											isInstall = false;
										
							            DebugLog.log("ResultController - stationID = " + stationID + " isInstall = " + isInstall);
										
										break;
									}
								}
								// Returns after the first usable list, even when no entry matched,
								// which gives false.
								return isInstall;
							}
						}else{
							// A non-QDocRoot reply gives 91 and the next port is tried.
							errorCode = 91;
							if(cmdResultController != null)
				                cmdResultController.setErrorCode(errorCode);
						}
					}
				}
			}
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(errorCode);
		}
		// Reached when no port gave a usable list.
		return isInstall;
	}
	
	public SystemInfoReq getSystemInfo(String connectAddr, String connectPort, Server server, CommandResultController cmdResultController)
	{
		return getSystemInfo( connectAddr,  connectPort,  server,  cmdResultController, timeout);
	}
	
	/**
	 * Same port loop and endpoint as isMusicStationInstall, but returns the parsed system
	 * information, including the full service list.
	 */
	public SystemInfoReq getSystemInfo(String connectAddr, String connectPort, Server server, CommandResultController cmdResultController, int timeout)
	{
		int errorCode;
		// Null unless a port returns a parsed reply.
		SystemInfoReq sysInfoReq = null;
		try{
			// try each candidate port until one returns the system info
			HashMap<String,Integer> portCandidate = getPortCandidate(connectAddr, connectPort, server);
			// Ports are tried in HashMap iteration order.
			for(Map.Entry<String,Integer> entry : portCandidate.entrySet())
			{
				int port = entry.getValue();
				String msg =String.format("://%s:%d/cgi-bin/sysinfoReq.cgi", connectAddr, port);
				boolean isSSL = false;
				if (server.getSSL().equals("1"))
					isSSL = true;
				DebugLog.log("Command msg -> " + msg);
				
				String data[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
				if(data != null)
				{
					DebugLog.log("result[0]: " + data[0]);
					if(cmdResultController.getErrorCode() == 81)
					{
						if (data[0].contains("QDocRoot"))
						{
				        	BaseSaxXMLParser baseXMLGetterSetter = new XMLGettersSettersSysInfoReq();
				        	SaxXMLParser xmlParser = new SaxXMLParser(data[0].getBytes(), baseXMLGetterSetter);
				         	XMLGettersSettersSysInfoReq entryList = (XMLGettersSettersSysInfoReq)xmlParser.getParseData();
				         	// Unlike isMusicStationInstall, an empty service list is accepted
				         	// here.
				         	if (entryList == null){
								errorCode = 89;
								if(cmdResultController != null)
					                cmdResultController.setErrorCode(errorCode);
							}else{
								// Every field is copied from the parser as is.
								sysInfoReq = new SystemInfoReq();
								sysInfoReq.setModelName(entryList.getModelName());
								sysInfoReq.setInternalModelName(entryList.getInternalModelName());
								sysInfoReq.setPlatform(entryList.getPlatform());
								sysInfoReq.setCustomModelName(entryList.getCustomModelName());
								sysInfoReq.setDisplayModelName(entryList.getDisplayModelName());
								sysInfoReq.setFirmwareVersion(entryList.getFirmwareVersion());
								sysInfoReq.setFirmwareBuild(entryList.getFirmwareBuild());
								sysInfoReq.setFirmwareBuildTime(entryList.getFirmwareBuildTime());
								sysInfoReq.setSpecVersion(entryList.getSpecVersion());
								sysInfoReq.setHostName(entryList.getHostName());
								sysInfoReq.setDemoSiteSupport(entryList.getDemoSiteSupport());
								sysInfoReq.setProxy(entryList.getProxy());
								sysInfoReq.setServiceList(entryList.getServiceList());
								// Returns on the first parsed reply.
								return sysInfoReq;
							}
						}else{
							errorCode = 91;
							if(cmdResultController != null)
				                cmdResultController.setErrorCode(errorCode);
						}
					}
				}
			}
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(errorCode);
		}
		// Null when no port answered with QDocRoot.
		return sysInfoReq;
	}

	/**
	 * Per-server system-login state kept in serverUidToResultControllerInfoMap.
	 */
	private static class ResultControllerInfo {
		/**
		 * The Server seen when the entry was created; getSystemAuthSID compares each call's Server
		 * against it.
		 */
		private Server server = null;
		private int nasFirmwareVersion = 0;
		/**
		 * "" means no sid yet, which forces a login.
		 */
		private String systemSID = "";
		private boolean isSystemAdmin = false;
		/**
		 * Uptime in milliseconds of the last successful verification, or -1 if none.
		 */
		private long verfiedPeriod = -1;
		public Server getServer() {
			return server;
		}
		public void setServer(Server server) {
			this.server = server;
		}
		public int getNasFirmwareVersion() {
			return nasFirmwareVersion;
		}
		public void setNasFirmwareVersion(int nasFirmwareVersion) {
			this.nasFirmwareVersion = nasFirmwareVersion;
		}
		public String getSystemSID() {
			return systemSID;
		}
		public void setSystemSID(String systemSID) {
			this.systemSID = systemSID;
		}
		public boolean isSystemAdmin() {
			return isSystemAdmin;
		}
		public void setSystemAdmin(boolean isSystemAdmin) {
			this.isSystemAdmin = isSystemAdmin;
		}
		/**
		 * Only these two accessors are synchronized; the other fields are plain.
		 */
		public synchronized long getVerfiedPeriod() {
			return verfiedPeriod;
		}
		/**
		 * Written with SystemClock.uptimeMillis() after each successful login.
		 */
		public synchronized void setVerfiedPeriod(long verfiedPeriod) {
			this.verfiedPeriod = verfiedPeriod;
		}
	}
	/**
	 * Builds the set of ports to try for system calls, keyed by the port's text so duplicates
	 * collapse. It holds the port from getSystemPort, the caller's port if different, and 443 for
	 * SSL or 8080 otherwise.
	 */
	private HashMap<String, Integer> getPortCandidate(String connectAddr, String connectPort, Server server) {
		// May throw NumberFormatException for a non-numeric stored port; every caller runs this
		// inside a try.
		int systemPort = getSystemPort(connectAddr, connectPort, server);
		HashMap<String, Integer> portCandidate = new HashMap<String, Integer>();
		// Key and value are the same port, the key as text.
		portCandidate.put(Integer.toString(systemPort), systemPort);
		// For example, system port 8080 with connectPort "8080" on a plain server gives only
		// {8080}. An SSL server with system port 443 and connectPort "8443" gives {443, 8443}.
		if( !Integer.toString(systemPort).equals(connectPort) )
			portCandidate.put(connectPort, Integer.parseInt(connectPort));
		boolean useSSL;		
		if (server.getSSL().equals("1")) useSSL = true;
		else useSSL = false;
		// The default port is added only if it is not already present.
		if( useSSL ) {
			if( portCandidate.get("443") == null )
				portCandidate.put("443", 443);
		} else {
			if( portCandidate.get("8080") == null )
				portCandidate.put("8080", 8080);
		}
		// Callers iterate this map, so the order of attempts is HashMap order, not insertion
		// order.
		return portCandidate;
	}
	/**
	 * Turns the '+' that URLEncoder uses for spaces into %20. A literal '+' was already encoded as
	 * %2B, so it is not touched.
	 */
	private String replaceBlank(String str) { 
	    String dest = ""; 
	        // For example "a+b" (from "a b") becomes "a%20b". A string without '+' is returned
	        // unchanged.
	        if (str.contains("+")) { 
	            dest = str.replace("+", "%20"); 
	        } else { 
	        	dest = str;
	        } 
	        return dest; 
	}
	/* getServerCreatePairStatus - Get Server Create Pair Status */
	public void getServerCreatePairStatus(Session session, ResultEventObjectListener pListener, CommandResultController cmdResultController) {
		// A cancelled controller returns at once, with no request and no listener call.
		if(cmdResultController != null && cmdResultController.isCancelled()){
			return;
		}

		// Stays 80 unless an exception occurs. The listener's code, not the controller, carries
		// the success or failure of the request.
		int ecode = 80;
		// 30000 ms over HTTP and 60000 ms over https.
		int nTimeout = TIMEOUT;
		boolean useSSL = false;
		// session must be non-null; it is read before any try.
		if (session.getSSL().equals("https://")) {
			useSSL = true;
			nTimeout = 60000;
		}
		// The host resolution is called once more just for logging.
		DebugLog.log("BoxServerHelper.transferHostNameToIP(session.getServerHost()) = " + BoxServerHelper.transferHostNameToIP(session.getServerHost()));
		DebugLog.log("session.getPortInt() = " + session.getPortInt());
		String pnPairStatusUrl;
		
		try {
			// The host is resolved to an address before formatting. The query starts with "?&",
			// leaving an empty first parameter.
			pnPairStatusUrl = String.format("://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&sid=%s",
					BoxServerHelper.transferHostNameToIP(BoxServerHelper.transferHostNameToIP(session.getServerHost())),
					session.getPortInt(),
					session.getSid());
		
			// session id left out of the log
			DebugLog.log("destUrl = " + pnPairStatusUrl.substring(0, pnPairStatusUrl.lastIndexOf("&sid=")));
			
			// Cancellation is checked again right before the request.
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			// This request goes through HelperFunction.Command_Execution with the session's
			// Server, not through this class's Command_Execution.
			String[] result = HelperFunction.Command_Execution(pnPairStatusUrl, useSSL, context, nTimeout, cmdResultController, session.getServer());
	
			// Cancellation after the request skips the listener and leaves the controller
			// unchanged.
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			
			// A null body calls the listener with 8 and null.
			if (result[0] != null) {
				DebugLog.log("get system result[0] = " + result[0]);
				DebugLog.log("get system result[0] length = " + result[0].length());
				new ByteArrayInputStream(result[0].getBytes());
				try {
					XMLGettersSettersPushNotification response = new XMLGettersSettersPushNotification();
					// The body is parsed as a push-notification reply.
					SaxXMLParser xmlSaxParser = new SaxXMLParser(result[0].getBytes(), response);
					response = (XMLGettersSettersPushNotification) xmlSaxParser.getParseData();

					// 1 with the parsed response is the success callback.
					pListener.executeFinished(1, response);
				} catch (Exception e) {
					e.printStackTrace();			
					// A parse failure calls the listener with 8 and null.
					pListener.executeFinished(8, null);	
				}
			} else {
				pListener.executeFinished(8, null);	
			}
		} catch(Exception e) {
			DebugLog.log(e);
			// Exceptions outside the parse give 88.
			ecode = 88;
		}
		// Written on every path that is not cancelled: 80, or 88 after an exception.
		if (cmdResultController != null)
			cmdResultController.setErrorCode(ecode);
	}
	/* createPNPair - Create Pair ID of Push Notification */
	public void createPNPair(Session session, ResultEventObjectListener pListener, CommandResultController cmdResultController, 
			String device_type, String os_type, String os_version, String app_id, String app_version, String user_name, String device_and_app_id, String language, String enable, String device_name) {
		// Same flow as getServerCreatePairStatus with apply=pushNotificationCreate. The listener
		// receives 1 and the parsed reply, or 8 and null.
		int ecode = 80;
		int nTimeout = TIMEOUT;
		boolean useSSL = false;
		// A cancelled controller returns before any work.
		if(cmdResultController != null && cmdResultController.isCancelled()){
			return;
		}
		if (session.getSSL().equals("https://")) {
			useSSL = true;
			nTimeout = 60000;
		}
		DebugLog.log("BoxServerHelper.transferHostNameToIP(session.getServerHost()) = " + BoxServerHelper.transferHostNameToIP(session.getServerHost()));
		DebugLog.log("session.getPortInt() = " + session.getPortInt());
		String enablePNUrl;
		
		// These hold the encoded values and stay "" only if encoding throws
		// UnsupportedEncodingException.
		String device_typeTempTage = "";
		String os_typeTempTage = "";
		String os_versionTempTage = "";
		String app_idTempTage = "";
		String app_versionTempTage = "";
		String user_nameTempTage = "";
		String device_nameTempTage = "";
		try {
			// Each text field is URL-encoded, then has '+' replaced by %20. A null argument makes
			// URLEncoder.encode throw a NullPointerException, which these catch blocks do not
			// handle, so the seven encoded arguments must be non-null.
			device_typeTempTage = URLEncoder.encode(device_type, "UTF-8");
			device_typeTempTage = replaceBlank(device_typeTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			os_typeTempTage = URLEncoder.encode(os_type, "UTF-8");
			os_typeTempTage = replaceBlank(os_typeTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			os_versionTempTage = URLEncoder.encode(os_version, "UTF-8");
			os_versionTempTage = replaceBlank(os_versionTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			app_idTempTage = URLEncoder.encode(app_id, "UTF-8");
			app_idTempTage = replaceBlank(app_idTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			app_versionTempTage = URLEncoder.encode(app_version, "UTF-8");
			app_versionTempTage = replaceBlank(app_versionTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			user_nameTempTage = URLEncoder.encode(user_name, "UTF-8");
			user_nameTempTage = replaceBlank(user_nameTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			device_nameTempTage = URLEncoder.encode(device_name, "UTF-8");
			device_nameTempTage = replaceBlank(device_nameTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		try {
			// device_and_app_id, language and enable go in raw; the other fields were encoded
			// above.
			enablePNUrl = String.format("://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationCreate"
					+ "&device_type=%s&os_type=%s&os_version=%s&app_id=%s&app_version=%s&user_name=%s&device_and_app_id=%s&language=%s&enable=%s&device_name=%s&sid=%s",
					BoxServerHelper.transferHostNameToIP(BoxServerHelper.transferHostNameToIP(session.getServerHost())),
					session.getPortInt(),
					device_typeTempTage, os_typeTempTage, os_versionTempTage, app_idTempTage, app_versionTempTage, user_nameTempTage, device_and_app_id, language, enable, device_nameTempTage,
					session.getSid());
			// session id left out of the log
			DebugLog.log("get system destUrl = " + enablePNUrl.substring(0, enablePNUrl.lastIndexOf("&sid=")));
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			DebugLog.log("");
			// Sent through HelperFunction with the session's Server, like the other push methods.
			String[] result = HelperFunction.Command_Execution(enablePNUrl, useSSL, context, nTimeout, cmdResultController, session.getServer());
	
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			
			// A null body calls the listener with 8.
			if (result[0] != null) {
				DebugLog.log("create pair result[0] = " + result[0]);
				new ByteArrayInputStream(result[0].getBytes());
				try {
					XMLGettersSettersPushNotification response = new XMLGettersSettersPushNotification();
					SaxXMLParser xmlSaxParser = new SaxXMLParser(result[0].getBytes(), response);
					response = (XMLGettersSettersPushNotification) xmlSaxParser.getParseData();
					// Success callback with the parsed reply.
					pListener.executeFinished(1, response);
				} catch (Exception e) {
					e.printStackTrace();			
					pListener.executeFinished(8, null);	
				}
			} else {
				pListener.executeFinished(8, null);
			}
		} catch(Exception e) {
			DebugLog.log(e);
			ecode = 88;
		}
		// 80 unless an exception occurred.
		if (cmdResultController != null)
			cmdResultController.setErrorCode(ecode);
	}
	/* updatePNPair - update pair ID of Push Notification */
	public void updatePNPair(Session session, ResultEventObjectListener pListener, CommandResultController cmdResultController,
			String device_type, String os_type, String os_version, String app_id, String app_version, String user_name, String device_and_app_id, String language, String enable, String device_name, String pair_id) {
		// Same flow as createPNPair with apply=pushNotificationUpdate and a pair_id parameter.
		int ecode = 80;
		int nTimeout = TIMEOUT;
		boolean useSSL = false;
		if(cmdResultController != null && cmdResultController.isCancelled()){
			return;
		}
		if (session.getSSL().equals("https://")) {
			useSSL = true;
			nTimeout = 60000;
		}
		DebugLog.log("BoxServerHelper.transferHostNameToIP(session.getServerHost()) = " + BoxServerHelper.transferHostNameToIP(session.getServerHost()));
		DebugLog.log("session.getPortInt() = " + session.getPortInt());
		String updatePairUrl;
		
		// The same encode-then-replaceBlank handling as createPNPair.
		String device_typeTempTage = "";
		String os_typeTempTage = "";
		String os_versionTempTage = "";
		String app_idTempTage = "";
		String app_versionTempTage = "";
		String user_nameTempTage = "";
		String device_nameTempTage = "";
		try {
			device_typeTempTage = URLEncoder.encode(device_type, "UTF-8");
			device_typeTempTage = replaceBlank(device_typeTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			os_typeTempTage = URLEncoder.encode(os_type, "UTF-8");
			os_typeTempTage = replaceBlank(os_typeTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			os_versionTempTage = URLEncoder.encode(os_version, "UTF-8");
			os_versionTempTage = replaceBlank(os_versionTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			app_idTempTage = URLEncoder.encode(app_id, "UTF-8");
			app_idTempTage = replaceBlank(app_idTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			app_versionTempTage = URLEncoder.encode(app_version, "UTF-8");
			app_versionTempTage = replaceBlank(app_versionTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			user_nameTempTage = URLEncoder.encode(user_name, "UTF-8");
			user_nameTempTage = replaceBlank(user_nameTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			device_nameTempTage = URLEncoder.encode(device_name, "UTF-8");
			device_nameTempTage = replaceBlank(device_nameTempTage);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// pair_id, device_and_app_id, language and enable go in raw. The host is resolved
			// once.
			updatePairUrl = String.format("://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationUpdate"
					+ "&device_type=%s&os_type=%s&os_version=%s&app_id=%s&app_version=%s&user_name=%s&device_and_app_id=%s&language=%s&enable=%s&device_name=%s&pair_id=%s&sid=%s",
					BoxServerHelper.transferHostNameToIP(session.getServerHost()),
					session.getPortInt(),
					device_typeTempTage, os_typeTempTage, os_versionTempTage, app_idTempTage, app_versionTempTage, user_nameTempTage, device_and_app_id, language, enable, device_nameTempTage, pair_id,
					session.getSid());
			// session id left out of the log
			DebugLog.log("update pair destUrl = " + updatePairUrl.substring(0, updatePairUrl.lastIndexOf("&sid=")));
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			DebugLog.log("");
			// Sent through HelperFunction.
			String[] result = HelperFunction.Command_Execution(updatePairUrl, useSSL, context, nTimeout, cmdResultController, session.getServer());
	
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			
			// The body is logged before the null check below.
			DebugLog.log(" result[0] = " + result[0]);
			
			// A null body calls the listener with 8.
			if (result[0] != null) {
				new ByteArrayInputStream(result[0].getBytes());
				try {
					XMLGettersSettersPushNotification response = new XMLGettersSettersPushNotification();
					SaxXMLParser xmlSaxParser = new SaxXMLParser(result[0].getBytes(), response);
					response = (XMLGettersSettersPushNotification) xmlSaxParser.getParseData();
					
					// Logs the pair id from the parsed reply before the success callback.
					DebugLog.log("XMLGettersSettersPushNotification data pair id = " + response.getPairID());
					
					pListener.executeFinished(1, response);
				} catch (Exception e) {
					e.printStackTrace();			
					pListener.executeFinished(8, null);	
				}
			} else {
				pListener.executeFinished(8, null);	
			}
		} catch(Exception e) {
			DebugLog.log(e);
			ecode = 88;
		}
		// 80 unless an exception occurred.
		if (cmdResultController != null)
			cmdResultController.setErrorCode(ecode);
	}
	/* queryPNPair - get status of Push Notification */
	public void queryPNPair(Session session, ResultEventObjectListener pListener, CommandResultController cmdResultController, String pair_id) {
		// Queries one push-notification pair by id; same callback convention as the other push
		// methods.
		int ecode = 80;
		int nTimeout = TIMEOUT;
		boolean useSSL = false;
		if(cmdResultController != null && cmdResultController.isCancelled()){
			return;
		}
		if (session.getSSL().equals("https://")) {
			useSSL = true;
			nTimeout = 60000;
		}
		DebugLog.log("BoxServerHelper.transferHostNameToIP(session.getServerHost()) = " + BoxServerHelper.transferHostNameToIP(session.getServerHost()));
		DebugLog.log("session.getPortInt() = " + session.getPortInt());
		String queryPairUrl;
		try {
			// pair_id goes in raw as a query parameter.
			queryPairUrl = String.format("://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationQuery&pair_id=%s&sid=%s",
					BoxServerHelper.transferHostNameToIP(session.getServerHost()),
					session.getPortInt(),
					pair_id,
					session.getSid());
		
			// session id left out of the log
			DebugLog.log("destUrl = " + queryPairUrl.substring(0, queryPairUrl.lastIndexOf("&sid=")));
			
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			DebugLog.log("");
			// Sent through HelperFunction with the session's Server.
			String[] result = HelperFunction.Command_Execution(queryPairUrl, useSSL, context, nTimeout, cmdResultController, session.getServer());
	
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			
			DebugLog.log("query pair result[0] = " + result[0]);
			
			// A null body calls the listener with 8.
			if (result[0] != null) {
				new ByteArrayInputStream(result[0].getBytes());
				try {
					XMLGettersSettersPushNotification response = new XMLGettersSettersPushNotification();
					SaxXMLParser xmlSaxParser = new SaxXMLParser(result[0].getBytes(), response);
					response = (XMLGettersSettersPushNotification) xmlSaxParser.getParseData();
					
					DebugLog.log("XMLGettersSettersPushNotification data = " + response);
					
					pListener.executeFinished(1, response);
				} catch (Exception e) {
					e.printStackTrace();			
					pListener.executeFinished(8, null);	
				}
			} else {
				pListener.executeFinished(8, null);	
			}
		} catch(Exception e) {
			DebugLog.log(e);
			ecode = 88;
		}
		
		// 80 unless an exception occurred.
		if (cmdResultController != null)
			cmdResultController.setErrorCode(ecode);
	}
	/* deletePNPair - delete pair of Push Notification */
	public void deletePNPair(Session session, ResultEventObjectListener pListener, CommandResultController cmdResultController, String pair_id) {
		// Deletes one push-notification pair by id; same callback convention as the other push
		// methods.
		int ecode = 80;
		int nTimeout = TIMEOUT;
		boolean useSSL = false;
		if(cmdResultController != null && cmdResultController.isCancelled()){
			return;
		}
		// session must be non-null; it is read before the try.
		boolean isSSL = session.getSSL().equals("https://");
		try {
			// https selects SSL and the 60000 ms timeout.
			if (isSSL) {
				useSSL = true;
				nTimeout = 60000;
			}
			// pair_id goes in raw; the sid is left out of the log line below.
			String deletePairUrl = String.format("://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationDelete&pair_id=%s&sid=%s",
					BoxServerHelper.transferHostNameToIP(session.getServerHost()),
					session.getPortInt(),
					pair_id,
					session.getSid());

			// session id left out of the log
			DebugLog.log("destUrl = " + deletePairUrl.substring(0, deletePairUrl.lastIndexOf("&sid=")));
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			DebugLog.log("");
			// Sent through HelperFunction with the session's Server.
			String[] result = HelperFunction.Command_Execution(deletePairUrl, useSSL, context, nTimeout, cmdResultController, session.getServer());

			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}

			DebugLog.log("result[0] = " + result[0]);

			// A null body calls the listener with 8.
			if (result[0] != null) {
				new ByteArrayInputStream(result[0].getBytes());
				try {
					XMLGettersSettersPushNotification response = new XMLGettersSettersPushNotification();
					SaxXMLParser xmlSaxParser = new SaxXMLParser(result[0].getBytes(), response);
					response = (XMLGettersSettersPushNotification) xmlSaxParser.getParseData();

					DebugLog.log("XMLGettersSettersPushNotification data pair id = " + response.getPairID());
				
					pListener.executeFinished(1, response);
				} catch (Exception e) {
					e.printStackTrace();			
					pListener.executeFinished(8, null);	
				}
			} else {
				pListener.executeFinished(8, null);	
			}		
		} catch(Exception e) {
			DebugLog.log(e);
			ecode = 88;
		}		

		// 80 unless an exception occurred.
		if (cmdResultController != null)
			cmdResultController.setErrorCode(ecode);
	}
}
