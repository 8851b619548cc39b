package com.zendavel.common.qtshttpapi.musicstation;

import android.content.Context;

import com.zendavel.common.boxremotesercer.BoxServerHelper;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersPushNotification;
import com.zendavel.common.qtshttpapi.photostation.HelperFunction;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Issues push-notification pairing requests (status, create, update, query, delete) to the NAS
 * system CGI. Each method reports through the listener with 1 and a parsed response on success, or
 * 8 and null when there is no body or it fails to parse.
 */
public class ResultController{
	private Context context = null;
	/**
	 * Per-server login details. Only the verified period is read and written under the lock; the
	 * other fields have no synchronization, so share an instance across threads only with care.
	 */
	private static class ResultControllerInfo {
		private Server server = null;
		private int nasFirmwareVersion = 0;
		private String systemSID = "";
		private boolean isSystemAdmin = false;
		/**
		 * Starts at -1 until a period has been set.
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
		public synchronized long getVerfiedPeriod() {
			return verfiedPeriod;
		}
		public synchronized void setVerfiedPeriod(long verfiedPeriod) {
			this.verfiedPeriod = verfiedPeriod;
		}
	}
	/**
	 * Builds the ports to try, keyed by their decimal string, so a port already added is not added
	 * twice. For example, system port 8080, connectPort "443" and SSL "1" give {"8080"=8080,
	 * "443"=443}; with SSL "0" the same inputs give {"8080"=8080, "443"=443} as well, since 8080
	 * is already there. A non-numeric connectPort makes parseInt throw NumberFormatException.
	 */
	private HashMap<String, Integer> getPortCandidate(String connectAddr, String connectPort, Server server) {
		int systemPort = getSystemPort(connectAddr, connectPort, server);
		HashMap<String, Integer> portCandidate = new HashMap<String, Integer>();
		portCandidate.put(Integer.toString(systemPort), systemPort);
		if( !Integer.toString(systemPort).equals(connectPort) )
			portCandidate.put(connectPort, Integer.parseInt(connectPort));
		boolean useSSL;		
		// Only the exact string "1" selects the SSL fallback port 443; any other value falls back
		// to 8080.
		if (server.getSSL().equals("1")) useSSL = true;
		else useSSL = false;
		if( useSSL ) {
			if( portCandidate.get("443") == null )
				portCandidate.put("443", 443);
		} else {
			if( portCandidate.get("8080") == null )
				portCandidate.put("8080", 8080);
		}
		return portCandidate;
	}
	/**
	 * URLEncoder produces form encoding, where a space becomes '+'. This turns it into %20 for use
	 * in a query string, so "Pixel 7" becomes "Pixel+7" and then "Pixel%207". A literal '+' in the
	 * raw input was already encoded as %2B, so it is not affected.
	 */
	private String replaceBlank(String str) { 
	    String dest = ""; 
	        if (str.contains("+")) { 
	            dest = str.replace("+", "%20"); 
	        } else { 
	        	dest = str;
	        } 
	        return dest; 
	}
	/* getServerCreatePairStatus - Get Server Create Pair Status */
	public void getServerCreatePairStatus(Session session, ResultEventObjectListener pListener, CommandResultController cmdResultController) {
		// If cancelled, return without calling the listener or setting an error code. The same
		// holds for every cancellation check below.
		if(cmdResultController != null && cmdResultController.isCancelled()){
			return;
		}

		// The code stays 80 whenever the request completes, including when the listener gets 8. It
		// becomes 88 only when an exception escapes the request block, and in that case the
		// listener is never called.
		int ecode = 80;
		int nTimeout = 30000;
		boolean useSSL = false;
		if (session.getSSL().equals("https://")) {
			useSSL = true;
			nTimeout = 60000;
		}
		DebugLog.log("BoxServerHelper.transferHostNameToIP(session.getServerHost()) = " + BoxServerHelper.transferHostNameToIP(session.getServerHost()));
		DebugLog.log("session.getPortInt() = " + session.getPortInt());
		String pnPairStatusUrl;
		
		try {
			// The URL carries no scheme. Whether to use SSL is passed separately to
			// Command_Execution.
			pnPairStatusUrl = String.format("://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&sid=%s",
					BoxServerHelper.transferHostNameToIP(BoxServerHelper.transferHostNameToIP(session.getServerHost())),
					session.getPortInt(),
					session.getSid());
		
			// session id left out of the log
			DebugLog.log("destUrl = " + pnPairStatusUrl.substring(0, pnPairStatusUrl.lastIndexOf("&sid=")));
			
			// Checked again right before the network call, so a cancel during URL building skips
			// the request.
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			String[] result = HelperFunction.Command_Execution(pnPairStatusUrl, useSSL, context, nTimeout, cmdResultController, session.getServer());
	
			// A cancel during the request drops the result, so the listener is not told.
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			
			// A null result array, as opposed to a null first element, throws here and is reported
			// as 88 rather than 8.
			if (result[0] != null) {
				DebugLog.log("get system result[0] = " + result[0]);
				DebugLog.log("get system result[0] length = " + result[0].length());
				new ByteArrayInputStream(result[0].getBytes());
				try {
					XMLGettersSettersPushNotification response = new XMLGettersSettersPushNotification();
					SaxXMLParser xmlSaxParser = new SaxXMLParser(result[0].getBytes(), response);
					response = (XMLGettersSettersPushNotification) xmlSaxParser.getParseData();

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
		if (cmdResultController != null)
			cmdResultController.setErrorCode(ecode);
	}
	/* createPNPair - Create Pair ID of Push Notification */
	public void createPNPair(Session session, ResultEventObjectListener pListener, CommandResultController cmdResultController, 
			String device_type, String os_type, String os_version, String app_id, String app_version, String user_name, String device_and_app_id, String language, String enable, String device_name) {
		// Same error-code and cancellation rules as getServerCreatePairStatus.
		int ecode = 80;
		int nTimeout = 30000;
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
		String enablePNUrl;
		
		String device_typeTempTage = "";
		String os_typeTempTage = "";
		String os_versionTempTage = "";
		String app_idTempTage = "";
		String app_versionTempTage = "";
		String user_nameTempTage = "";
		String device_nameTempTage = "";
		// Each free-text field is encoded separately. UnsupportedEncodingException leaves that
		// field empty, but UTF-8 is always supported. A null argument throws NullPointerException,
		// which this catch does not handle. The exception leaves the method before the outer try,
		// so neither the listener nor the error code is set.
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
			// device_and_app_id, language and enable are inserted without encoding, so callers
			// must pass values that are already URL-safe.
			enablePNUrl = String.format("://%s:%d/cgi-bin/sys/sysRequest.cgi?&subfunc=notification&apply=pushNotificationCreate"
					+ "&device_type=%s&os_type=%s&os_version=%s&app_id=%s&app_version=%s&user_name=%s&device_and_app_id=%s&language=%s&enable=%s&device_name=%s&sid=%s",
					BoxServerHelper.transferHostNameToIP(BoxServerHelper.transferHostNameToIP(session.getServerHost())),
					session.getPortInt(),
					device_typeTempTage, os_typeTempTage, os_versionTempTage, app_idTempTage, app_versionTempTage, user_nameTempTage, device_and_app_id, language, enable, device_nameTempTage,
					session.getSid());
			// session id left out of the log
			DebugLog.log("get system destUrl = " + enablePNUrl.substring(0, enablePNUrl.lastIndexOf("&sid=")));
			// Cancellation after URL building skips the request entirely.
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			DebugLog.log("");
			String[] result = HelperFunction.Command_Execution(enablePNUrl, useSSL, context, nTimeout, cmdResultController, session.getServer());
	
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			
			if (result[0] != null) {
				DebugLog.log("create pair result[0] = " + result[0]);
				new ByteArrayInputStream(result[0].getBytes());
				try {
					XMLGettersSettersPushNotification response = new XMLGettersSettersPushNotification();
					SaxXMLParser xmlSaxParser = new SaxXMLParser(result[0].getBytes(), response);
					response = (XMLGettersSettersPushNotification) xmlSaxParser.getParseData();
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
		if (cmdResultController != null)
			cmdResultController.setErrorCode(ecode);
	}
	/* updatePNPair - update pair ID of Push Notification */
	public void updatePNPair(Session session, ResultEventObjectListener pListener, CommandResultController cmdResultController,
			String device_type, String os_type, String os_version, String app_id, String app_version, String user_name, String device_and_app_id, String language, String enable, String device_name, String pair_id) {
		// Same error-code and cancellation rules as createPNPair. pair_id is also inserted
		// unencoded.
		int ecode = 80;
		int nTimeout = 30000;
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
		
		String device_typeTempTage = "";
		String os_typeTempTage = "";
		String os_versionTempTage = "";
		String app_idTempTage = "";
		String app_versionTempTage = "";
		String user_nameTempTage = "";
		String device_nameTempTage = "";
		// Same per-field encoding as in createPNPair. A null field throws before the outer try.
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
			// The sid is always last, so the lastIndexOf("&sid=") used for logging always finds
			// it. Keep it last so the log cut still hides the session id.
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
			String[] result = HelperFunction.Command_Execution(updatePairUrl, useSSL, context, nTimeout, cmdResultController, session.getServer());
	
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			
			// Logged before the null check, so a null body prints as "null".
			DebugLog.log(" result[0] = " + result[0]);
			
			if (result[0] != null) {
				new ByteArrayInputStream(result[0].getBytes());
				try {
					XMLGettersSettersPushNotification response = new XMLGettersSettersPushNotification();
					SaxXMLParser xmlSaxParser = new SaxXMLParser(result[0].getBytes(), response);
					response = (XMLGettersSettersPushNotification) xmlSaxParser.getParseData();
					
					// The pair id is logged from the parsed response. It is not the pair_id
					// argument.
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
		if (cmdResultController != null)
			cmdResultController.setErrorCode(ecode);
	}
	/* queryPNPair - get status of Push Notification */
	public void queryPNPair(Session session, ResultEventObjectListener pListener, CommandResultController cmdResultController, String pair_id) {
		// Same error-code and cancellation rules as getServerCreatePairStatus. pair_id goes into
		// the URL unencoded.
		int ecode = 80;
		int nTimeout = 30000;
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
			String[] result = HelperFunction.Command_Execution(queryPairUrl, useSSL, context, nTimeout, cmdResultController, session.getServer());
	
			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}
			
			DebugLog.log("query pair result[0] = " + result[0]);
			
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
		
		if (cmdResultController != null)
			cmdResultController.setErrorCode(ecode);
	}
	/* deletePNPair - delete pair of Push Notification */
	public void deletePNPair(Session session, ResultEventObjectListener pListener, CommandResultController cmdResultController, String pair_id) {
		// Same error-code and cancellation rules as the other pair calls. Here the SSL choice is
		// made inside the try block, which does not change the result.
		int ecode = 80;
		int nTimeout = 30000;
		boolean useSSL = false;
		if(cmdResultController != null && cmdResultController.isCancelled()){
			return;
		}
		boolean isSSL = session.getSSL().equals("https://");
		try {
			if (isSSL) {
				useSSL = true;
				nTimeout = 60000;
			}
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
			String[] result = HelperFunction.Command_Execution(deletePairUrl, useSSL, context, nTimeout, cmdResultController, session.getServer());

			if(cmdResultController != null && cmdResultController.isCancelled()){
				return;
			}

			DebugLog.log("result[0] = " + result[0]);

			// A successful parse reports 1 even when the server's reply describes a failure.
			// Callers must inspect the response itself.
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

		if (cmdResultController != null)
			cmdResultController.setErrorCode(ecode);
	}
}
