package com.zendavel.common.qtshttpapi.musicstation;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAPPRequest;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersAuthLogin;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersNetworkRequest;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ResultController {
	private int timeout=-1;
	
	public boolean setMusicRemotePlaybackList(Session session,  CommandResultController commandResultController,ArrayList<HashMap<String, Object>> itemList, int timeout){

		if (session == null || itemList == null)
		{
			if (commandResultController != null)
			{
				commandResultController.setErrorCode(90);
			}
			return false;
		}
		ArrayList<ArrayList<HashMap<String, Object>>> arrayItemList = new ArrayList<ArrayList<HashMap<String,Object>>>();
		int limit_size = 600;

		if (itemList.size() > limit_size) {
			/**
			 * Limit song size which sends to MusicStation on one time is 600.
			 */
			int count = itemList.size() / limit_size;
			if (itemList.size() % limit_size > 0) count++;
			ArrayList<HashMap<String, Object>> tmp_list = new ArrayList<HashMap<String, Object>>();
			tmp_list.addAll(itemList);

			for (int i=0; i < count; i++) {		
				List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();

				if (i < (count-1)) {
					list.addAll(tmp_list.subList(i*limit_size, i*limit_size+limit_size));					
				} else {
					list.addAll(tmp_list.subList(i*limit_size, itemList.size()));
				}

				arrayItemList.add((ArrayList<HashMap<String, Object>>) list);
			}
		} else {
			arrayItemList.add(itemList);
		}

		boolean isSetSuccess = false; 
		for (ArrayList<HashMap<String, Object>> item : arrayItemList) {
			// every part has to be saved on its own
			isSetSuccess = false;
			try {
				StringBuilder itemPathBuilder=new StringBuilder();
				itemPathBuilder.append("<datas>");

				for(int i=0;i<item.size();i++)
				{
					String filename=(String)item.get(i).get("FileName");
					DebugLog.log("setMusicRemotePlaybackList: fileName = "+ filename);
					String songID = (String)item.get(i).get("SongID");
					String linkID = (String)item.get(i).get("LinkID");
					itemPathBuilder.append("<data><SongID>").append("<![CDATA[").append(songID).append("]]>").append("</SongID>").append("<LinkID>").append("<![CDATA[").append(linkID).append("]]>").append("</LinkID></data>");
				}
				itemPathBuilder.append("</datas>");

				String savetoserver = "2";
				if (session.getFirmwareVersion().compareTo("4.0.0") < 0) {
					savetoserver = "1";
				}

				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=save&type=currplaylist&sid=%s&usr_id=%s&savetoserver=%s&postxml=%s",
						session.getServerHost(), session.getPortInt(), session.getSid(), session.getServerUserID(), savetoserver, URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"));
				if (msg == null || msg.equals("")) {
					break;
				}

				String firstSplitItem[] = msg.split("\\?");
				String url = (firstSplitItem[0] != null) ?  firstSplitItem[0] : "";
				String param = (firstSplitItem[1] != null) ?  firstSplitItem[1] : "";
				boolean isSSL =(session.getSSL().equals("https://")) ? true : false;

				DebugLog.log("Command msg -> "+ url);						
				String[] result = Command_Execution(url,param,timeout, commandResultController,isSSL);					
				if (result != null) {
					DebugLog.log("result[0]: "+ result[0]);						    			
					if (commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")) {					
						isSetSuccess = true;	    			
						DocXMLParser docXMLParser = new DocXMLParser(result[0].getBytes());				    			
						String status = docXMLParser.getTagValue("status");
						if (status == null || !status.equals("1")) {
							isSetSuccess = false;
						}
					}

					if (!isSetSuccess) {
						if (commandResultController != null) {
							commandResultController.setErrorCode(91);
						}
						break;
					}
				}
			}catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
				if (commandResultController != null) {
					commandResultController.setErrorCode(99);
				}
				isSetSuccess = false;
			}

			catch (Exception e) {
				DebugLog.log(e);
				if (commandResultController != null) {
					commandResultController.setErrorCode(88);
				}
				isSetSuccess = false;
			}

			if (!isSetSuccess) 
				break;
		}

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
		if (server == null) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return false;
		}

		try {
			String systemSID = getSystemAuthSID(connectAddr, connectPort, server, commandResultController);

			HashMap<String, Integer> portCandidate = getPortCandidate(connectAddr, connectPort, server);

			Iterator<String> iterator = portCandidate.keySet().iterator(); 
			while(iterator.hasNext()) { 
				String key = (String) iterator.next(); 
				int port = (Integer) portCandidate.get(key); 

				String msg = String.format("://%s:%d/cgi-bin/application/appRequest.cgi?subfunc=musics&apply=1&chk_Musics=1&MusicsUseSysAccount=1&sid=%s", connectAddr, port, systemSID);
				DebugLog.log("Command msg -> "+ msg);
				boolean isSSL = (server.getSSL().equals("1")) ? true : false;
				String[] result = Command_Execution(msg, timeout, commandResultController, isSSL);
				if (result != null) {
					DebugLog.log("result[0]: "+ result[0]);	
					if (commandResultController.getErrorCode() == 81 && result[0].contains("QDocRoot")) {
						BaseSaxXMLParser getterssetters = new XMLGettersSettersAPPRequest();
						SaxXMLParser parser = new SaxXMLParser(result[0].getBytes(), getterssetters);
						XMLGettersSettersAPPRequest appRequest = (XMLGettersSettersAPPRequest) parser.getParseData();	        	
						if (!appRequest.getAuthPassed().equals("")) {
							String enable = appRequest.getAuthPassed();
							return enable.equals("1");
						} else {
							if (commandResultController != null) {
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
		if (server == null) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return null;
		}

		QTSHttpMusicAPIResult result = null;
		try {
			String username = URLEncoder.encode(server.getUsername(),"UTF-8");
			username = replaceBlank(username);
			Base64 b = new Base64();
			String encodePassword = "";
			try {
				encodePassword = new String(b.encode(server.getPassword().getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
			}			
			
			String connectAddr = server.getHost();
			if (server_host != null && !server_host.equals("")) {
				connectAddr = server_host;
			}
			
			HashMap<String, Integer> portCandidate = getPortCandidate(server_host, server_port, server);
			
			Iterator<String> iterator = portCandidate.keySet().iterator(); 
			while(iterator.hasNext()) { 
				String key = (String) iterator.next(); 
				int port = (Integer) portCandidate.get(key); 
			
				String msg = String.format("://%s:%d/cgi-bin/authLogin.cgi?user=%s&pwd=%s&service=1", connectAddr, port, username, encodePassword);
				// the password is left out of the log
				DebugLog.log("Command msg -> "+ msg.substring(0, msg.indexOf("&pwd=")));
				boolean isSSL = (server.getSSL().equals("1")) ? true : false;
				String[] final_result = Command_Execution(msg,this.timeout, commandResultController, isSSL);
				if (final_result != null){
					DebugLog.log("result[0]: "+ final_result[0]);
					if (commandResultController.getErrorCode() == 81) {
						result = new QTSHttpMusicAPIResult();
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
							return result;
						} else {
							if (commandResultController != null) {
								commandResultController.setErrorCode(91);
							}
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
		String isAdmin = "";
		try{
			String username  = server.getUsername();
			if(username.equalsIgnoreCase("admin")){
				return true;
			}
			Base64 b = new Base64();
			String encodePassword = "";
			try {
				encodePassword = new String(b.encode(server.getPassword().getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
			}			
			
			String connectAddr = server.getHost();
			if (server_host != null && !server_host.equals("")) {
				connectAddr = server_host;
			}
			HashMap<String, Integer> portCandidate = getPortCandidate(server_host, server_port, server);
			
			Iterator<String> iterator = portCandidate.keySet().iterator(); 
			while(iterator.hasNext()) { 
				String key = (String) iterator.next(); 
				int port = (Integer) portCandidate.get(key); 
				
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
							isAdmin = xmlLogin.getIsAdmin();
						}
					}
				}
			}
		}
		catch(Exception e){
			DebugLog.log(e);
		}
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
		boolean isEnable = true;
		try {
			QTSHttpMusicAPIResult resultData = getSystemAuthLoginInfo(server_host, server_port, server, commandResultController);
			if (commandResultController.getErrorCode() == 81) {
				if (server.isSSL()) {
					isEnable = ((SystemAuthLoginResultInfo) resultData.getResultData()).getWebSSLEnable().equals("1");
				}else {
					String enable = "";
					if(((SystemAuthLoginResultInfo) resultData.getResultData()).getVersion().compareToIgnoreCase("4.1.0")>=0){
						enable = ((SystemAuthLoginResultInfo) resultData.getResultData()).getWebEnable();
					}
					else{
						enable = ((SystemAuthLoginResultInfo) resultData.getResultData()).getMsv2WebEnabled();
					}
					isEnable = enable.equals("1");
				}
			} else {				
				String msg = String.format("://%s:%d/musicstation/api/as_login_api.php?", server_host, Integer.valueOf(server_port));
				DebugLog.log("Command msg -> "+ msg);
				boolean isSSL = (server.getSSL().equals("1")) ? true : false;
				String[] result = Command_Execution(msg, this.timeout, commandResultController, isSSL);
				if (result != null) {
					DebugLog.log("result[0]: "+ result[0]);
				}

				if (commandResultController.getErrorCode() == 97 
				&& commandResultController.getNetworkStatusCode() == 404) {
					isEnable = false;
				} else {
					isEnable = true;
				}
			}	
			
			if (!isEnable) {
				commandResultController.setNetworkStatusCode(404);
			} else {
				commandResultController.setNetworkStatusCode(200);
			}
		} catch (Exception e) {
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
		return this.webServerEnable(server_host, server_port, server, commandResultController, this.timeout);
	}


	public boolean webServerEnable(String server_host, String server_port, Server server, CommandResultController commandResultController, int timeout){
		try {
			String systemSID = this.getSystemAuthSID(server_host, server_port, server, commandResultController);
			String webPort = "80";
			String webSSLPort = "8081";

			QTSHttpMusicAPIResult resultData = this.getSystemAuthLoginInfo(server_host, server_port, server, commandResultController);
			if (resultData != null && resultData.getResultData() != null) {
				webPort = ((SystemAuthLoginResultInfo) resultData.getResultData()).getWebPort();
				webSSLPort = ((SystemAuthLoginResultInfo) resultData.getResultData()).getWebSSLPort();
			}

			HashMap<String, Integer> portCandidate = getPortCandidate(server_host, server_port, server);
			
			Iterator<String> iterator = portCandidate.keySet().iterator(); 
			while(iterator.hasNext()) { 
				String key = (String) iterator.next(); 
				int port = (Integer) portCandidate.get(key); 
				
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
							if (xmlLogin.getAuthPassed().equals("1")) {	        			
								// update web port and web ssl port of the server
								server.setWebPort(webPort);	        			
								server.setWebSSLPort(webSSLPort);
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
		int port =Integer.parseInt(server.getSystemPort());
		if(server.isSSL())
		{
			port =Integer.parseInt(server.getSystemSSLPort());		
		}
		if(server_host.equalsIgnoreCase("127.0.0.1")){
			port =Integer.parseInt(server_port);
		}
		else{
			if(server_host.equalsIgnoreCase(server.getMycloudnas())|| 
					server_host.equalsIgnoreCase(server.getDDNS()) || 
					server_host.equalsIgnoreCase(server.getExternalIP())){					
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
		return port;
	}
	
}
