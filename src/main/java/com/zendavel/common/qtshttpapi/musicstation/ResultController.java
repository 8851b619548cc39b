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

public class ResultController {
	
	private static final String TAG = "ResultController - ";
	
	private static ResultController resultControllerThis = new ResultController();

	public static final int TIMEOUT = 30000;
	private int timeout = -1;

	public static final int USER_ACCOUNT_SYSTEM=1;
	public static final int USER_ACCOUNT_STATION=2;
	private static final String MUSIC_STATION_ID="musicStation";	
	private static final String ENC="UTF-8";
    private static final String TUTK_TUNNEL_HOST = "127.0.0.1";
	private static final int VERIFY_INTERVAL_IN_SECONDS = 600;
	
	private boolean canMusicRemote = false;
	private boolean canPublicPlaylistManager = false;
	
	private ConcurrentHashMap<String, ResultControllerInfo> serverUidToResultControllerInfoMap = new ConcurrentHashMap<>();
	
	private Context context;
	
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
		this.context = context;		
	}
	
	public void init(Context context){
		this.context = context;		
	}
	private String passwordEnc(String userName, String userPWD, String hostIP,String port,
														CommandResultController commandResultController, boolean ssl)
	{
		String password = "";
		try{
			int loginAccountType = checkLoginAccountSetting(userName, hostIP,port, commandResultController, ssl);
			if (loginAccountType == USER_ACCOUNT_STATION)
			{
				String passwordMD5 = "qmsv2" + userPWD + "f1231";
				passwordMD5 = MD5.getMD5(passwordMD5.getBytes());
				password = "qmsv2.@" + passwordMD5;
			}
			else
			{
				Base64 base64 = new Base64();
				String passwordBase64 = new String(base64.encode(userPWD.getBytes(ENC)));
				password = passwordBase64;
			}
		}catch(UnsupportedEncodingException e){
			DebugLog.log(e);
			if( commandResultController != null ){
				commandResultController.setErrorCode(99);
			}
		}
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
		try {			
	    	String msg = String.format("://%s:%d/musicstation/api/as_login_api.php?",
	    			connectAdrr,
	    				Integer.parseInt(port));
	    	DebugLog.log("Command msg -> " + msg);
	    	String[] result = Command_Execution(msg,timeout, commandResultController, ssl);
	    	if(result == null){
	    		return -1;
	    	}
			DebugLog.log("result[0]: "+result[0]);
	        if(commandResultController.getErrorCode() == 81){
	        	if(!result[0].contains("QDocRoot")){
	        		if( commandResultController != null ){
	        			commandResultController.setErrorCode(91);
	        		}
	        		return -1;
	        	}
	        } else {
				return -1;
			}
			
			BaseSaxXMLParser parserData = new XMLGettersSettersAsLogin();
			SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(),parserData);
			XMLGettersSettersAsLogin data = (XMLGettersSettersAsLogin)parser.getParseData();
			
			String account = data.getAuth();
			String builtinFwVersion = data.getBuiltinFirmwareVersion();
			DebugLog.log("FW version: " + builtinFwVersion);
			if(account != null && !account.equals("") &&
					(userName.equals("admin") || Integer.parseInt(account) == 1))
				return USER_ACCOUNT_SYSTEM;
			else
				return USER_ACCOUNT_STATION;//station account
						        
		} catch (Exception e) {
			DebugLog.log(e);
			if( commandResultController != null ){
				commandResultController.setErrorCode(88);
			}
			return -1;
		} 
	}
	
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
		return Authentication(hostIP,port,server,timeout,commandResultController);
	}
    public QTSHttpMusicAPIResult Authentication(String hostIP,String port,Server server, int timeout, CommandResultController commandResultController)
    {
    	QTSHttpMusicAPIResult qtsHttpMusicAPIResult = new QTSHttpMusicAPIResult();
		if(!(hostIP == null || hostIP.equals("") || port == null || port.equals("")||
				server == null || server.getUsername() == null || server.getUsername().equals("") || server.getPassword() == null)) {
			try{

				boolean useSSL = server.getSSL().equals("1");
				String userName = server.getUsername();
				String password = server.getPassword();
				password = passwordEnc(userName, password, hostIP, port, commandResultController, useSSL);
		    	String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&from=gphone&service=1",
		    			hostIP,
		    				Integer.parseInt(port),
		    				URLEncoder.encode(userName, "UTF-8"),
		    				URLEncoder.encode(password, "UTF-8"));
		    	// keep the password out of the log
		    	DebugLog.log("Command msg -> " + msg.replaceAll("pwd=[^&]*", "pwd=****"));
				String[] result = Command_Execution(msg,timeout, commandResultController, useSSL);
				if(result == null){
					return qtsHttpMusicAPIResult;
				}
				DebugLog.log("result[0]: "+result[0]);
				//获取结果
		        if(commandResultController.getErrorCode() == 81)
		        {
		        	//check root element to know AS is enable or not
		        	if(result[0].contains("QDocRoot"))
		        	{
						//解析处理结果
			        	BaseSaxXMLParser parserData = new XMLGettersSettersAsLogin();
						SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(),parserData);
						XMLGettersSettersAsLogin data = (XMLGettersSettersAsLogin)parser.getParseData();
						
						AuthLoginResultInfo authLoginResultInfo = new AuthLoginResultInfo();
						
						String isAdmin = data.getIsAdmin();
						if (isAdmin.equals("") && userName.equalsIgnoreCase("admin"))
							isAdmin = "1";
						String usr_id = data.getUserId();
						String sid = data.getSID();
						String upnp = data.getUPNP();
						String localplayback = data.getLocalPlayback();
						String playlistManager = data.getPlaylistManager();
						String internetRadio = data.getInternetRadio();
						String id3TagEditor = data.getID3TagEditor();
						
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
						authLoginResultInfo.setPairID(data.getPairID());
						qtsHttpMusicAPIResult.setResultData(authLoginResultInfo);
		        	}
		        	else
		        	{
		        		qtsHttpMusicAPIResult.setResultData(result[0]);
		        		if( commandResultController != null )
	        			{
	        				commandResultController.setErrorCode(91);
	        			}
		        		return qtsHttpMusicAPIResult;
		        	}
		        }
			} catch (Exception e) {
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
		return qtsHttpMusicAPIResult;
    }
    public QTSHttpMusicAPIResult getLoginInfo(String hostIP,String port,Server server,CommandResultController commandResultController){
		return getLoginInfo(hostIP,port,server,timeout,commandResultController);
	}
    public QTSHttpMusicAPIResult getLoginInfo(String hostIP,String port,Server server, int timeout, CommandResultController commandResultController)
    {
    	QTSHttpMusicAPIResult qtsHttpMusicAPIResult = new QTSHttpMusicAPIResult();

		if(!(hostIP == null || hostIP.equals("") || port == null || port.equals(""))) {
			try{
				boolean useSSL = server.getSSL().equals("1");
		    	String msg = String.format("://%s:%d/musicstation/api/as_login_api.php?act=login",
		    			hostIP,
		    				Integer.parseInt(port));
		    	DebugLog.log("Command msg -> " + msg);

				String[] result = Command_Execution(msg,timeout, commandResultController, useSSL);
				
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
						
						String status = data.getStatus();
						String isAdmin = data.getIsAdmin();
						String usr_id = data.getUserId();
						String sid = data.getSID();
						String upnp = data.getUPNP();
						String localplayback = data.getLocalPlayback();
						String playlistManager = data.getPlaylistManager();
						String internetRadio = data.getInternetRadio();
						String id3TagEditor = data.getID3TagEditor();
						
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
		        		qtsHttpMusicAPIResult.setResultData(result[0]);
		        		if( commandResultController != null )
	        			{
	        				commandResultController.setErrorCode(91);
	        			}
		        		return qtsHttpMusicAPIResult;
		        	}
		        }
			} catch (Exception e) {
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
		return qtsHttpMusicAPIResult;
    }

	public String[] Command_Execution(String msg, CommandResultController commandResultController, boolean useSSL)
	{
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
			
			return commandssl.execute("GET",commandResultController);
		}else{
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

	public String[] Command_Execution(String msg,int timeout,CommandResultController commandResultController, boolean useSSL)
	{	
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
			return commandssl.execute("GET",commandResultController);
		}else{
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
	
	public String[] Command_Execution(String requestURL, String postData, CommandResultController commandResultController, boolean useSSL)
	{
		if(useSSL){
			Command_SSL commandssl = new Command_SSL(context,requestURL,postData,timeout);
			return commandssl.execute("POST",commandResultController);
		}else{
			Command command = new Command(context,requestURL,postData,timeout);
			return command.execute("POST",commandResultController);
		}
	}
	public String[] Command_Execution(String requestURL, String postData, int timeout,CommandResultController commandResultController, boolean useSSL)
	{
    	if(useSSL){
    		Command_SSL commandssl = new Command_SSL(context,requestURL,postData,timeout);
			return commandssl.execute("POST",commandResultController);
    	}else{
			Command command = new Command(context,requestURL,postData,timeout);
			return command.execute("POST",commandResultController);
    	} 
	}

	public Bitmap getBitmap_Execution(String msg, CommandResultController commandResultController, int timeout, boolean useSSL, String md5) throws OutOfMemoryError, Exception{
		if( md5 != null && !md5.equals("") ){
			md5 = HashUtil.computeSha256HexString(md5);
		}
		if(useSSL){
			Command_SSL commandssl = new Command_SSL(context,msg,timeout);
			DebugLog.log("command-ssl -> " + commandssl.getCommand());
			return commandssl.getBitmapExecute(md5,commandResultController);
		}else{
			Command command = new Command(context,msg,timeout);
			DebugLog.log("command -> " + command.getCommand());
			return command.getBitmapExecute(md5,commandResultController);
		}	
	}
  public int getFile_Execution(String msg, int timeout, File file,PercentageListener pl, boolean useSSL ){
	  	if(useSSL){
			Command_SSL commandssl = new Command_SSL(context,msg,timeout);
			DebugLog.log("command-ssl -> " + commandssl.getCommand());
	  		commandssl.setPercentageListener(pl);
			return commandssl.getFileExecute(file);
		}else{
			Command command = new Command(context,msg,timeout);
			DebugLog.log("command -> " + command.getCommand());	 
			command.setPercentageListener(pl);
			return command.getFileExecute(file);
		} 
  }
  public int getFile_Execution(String msg, File file,PercentageListener pl, CommandResultController commandResultController, boolean useSSL ){
    	return getFile_Execution(msg, timeout, file, pl,commandResultController, useSSL);
    }
  public int getFile_Execution(String msg, int timeout, File file,PercentageListener pl,CommandResultController commandResultController, boolean useSSL ){
	  	
	  	if(useSSL){
			Command_SSL commandssl = new Command_SSL(context,msg,timeout);
			DebugLog.log("command-ssl -> " + commandssl.getCommand());
	  		commandssl.setPercentageListener(pl);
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
		return getHostnameAndExternalIpAddress(session,commandResultController,timeout);
	}
	public QTSHttpMusicAPIResult getHostnameAndExternalIpAddress(Session session, CommandResultController commandResultController,int timeout){
    	QTSHttpMusicAPIResult qtsHttpMusicAPIResult = null;
		if(session == null) {
			if( commandResultController != null ){
				commandResultController.setErrorCode(90);
			}
		}else{
			try{
				boolean useSSL = session.getSSL().equals("https://");
		    	String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=get_ip_list&sid=%s&from=gphone",
		    			session.getServerHost(),
		    			session.getPortInt(),
		    			session.getSid());
		    	String[] result = Command_Execution(msg,timeout, commandResultController, useSSL);
		    	if(result == null){
		    		return qtsHttpMusicAPIResult;
		    	}
		    	DebugLog.log("result[0]: "+result[0]);
		        if(commandResultController.getErrorCode() == 81){
		        	if(!result[0].contains("QDocRoot")){
		        		if( commandResultController != null ){
		        			commandResultController.setErrorCode(91);
		        		}
		        		return qtsHttpMusicAPIResult;
		        	}
				
					qtsHttpMusicAPIResult = new QTSHttpMusicAPIResult();
					//解析处理结果
		        	BaseSaxXMLParser parserData = new XMLGettersSettersMediaTool();
					SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(),parserData);
					XMLGettersSettersMediaTool data = (XMLGettersSettersMediaTool)parser.getParseData();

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
		return qtsHttpMusicAPIResult;
    }
}
