package com.zendavel.common.qtshttpapi.musicstation;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.JsonParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayersList;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersSysInfoReq;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ResultController {
    private int timeout = -1;
    
    /**
     * Sends the "next" command to the named player. Returns true only when the server reports
     * status 0. The final code (80, 81, 88, 90 or 91) is left on the controller when one is given.
     */
    public boolean setDmcNext(Session session, CommandResultController cmdResultController, String player, int timeout)
    {
    	int errorCode = 80;
		boolean isSuccess = false;
		// An empty or missing player, or a missing session, is rejected with 90 before any request
		// is built.
		if (session == null || player == null || player.equals("")){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			// The random count value is added to every request, which gives each URL a different
			// query string. The player name is URL-encoded because it goes into the query.
			String msg =String.format("://%s:%d/musicstation/api/dmc.php?a=next&count=%s&sid=%s&d=%s",
					session.getServerHost(), session.getPortInt(), getMathRandom(), session.getSid(), URLEncoder.encode(player,"UTF-8"));
            // The session id is masked before logging so it never reaches the log in clear text.
            DebugLog.log("Command msg -> " + msg.replace("sid=" + session.getSid(), "sid=***"));
			
			boolean isSSL = false;
			if (session.getSSL().equals("https://"))
				isSSL = true;
			
			// Command_Execution records its own error code on cmdResultController. The value 81
			// read back below is the only state this class goes on to parse.
			String result[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
			if(result != null)
			{
    	    	DebugLog.log("result[0]: " + result[0]);
				// The controller is dereferenced without a null check here, so a null controller
				// with a non-null result ends in the catch with code 88.
				if(cmdResultController.getErrorCode() == 81)
				{
					if (result[0].contains("QDocRoot"))
					{
						DocXMLParser root = new DocXMLParser(result[0].getBytes());
						String temp = root.getTagValue("status");
						// Success needs three things: transport code 81, a QDocRoot document, and
						// a status tag equal to "0". Any other non-null result falls through to
						// 91.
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
			// Any exception, from encoding, transport or parsing, overrides earlier codes with 88
			// and forces a false return.
			errorCode = 88;
			isSuccess = false;
		}
        // The code is written once at the end, so it replaces whatever Command_Execution left on
        // the controller.
        if(cmdResultController != null)
            cmdResultController.setErrorCode(errorCode);
		return isSuccess;
    }
    
    /**
     * Uses the instance timeout, which stays -1 because nothing in this class assigns it.
     */
    public boolean setDmcPrevious(Session session, CommandResultController cmdResultController, String player)
    {
    	return setDmcPrevious(session, cmdResultController, player, timeout);
    }
    
    /**
     * Same request and result rules as setDmcNext, with the "prev" action.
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
     * Same result rules as setDmcNext. The position is sent as parameter s.
     */
    public boolean setDmcSeek(Session session, CommandResultController cmdResultController, String player, int seek, int timeout)
    {
    	int errorCode = 80;
		boolean isSuccess = false;
		int second = 0;
		if (session == null || player == null || player.equals("")){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			// Zero or negative seek values are sent as 0.
			if (seek > 0)
				second = seek;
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
     * Same result rules as setDmcNext. The jump value is sent as parameter o.
     */
    public boolean setDmcJump(Session session, CommandResultController cmdResultController, String player, int jump, int timeout)
    {
    	int errorCode = 80;
		boolean isSuccess = false;
		int second = 1;
		if (session == null || player == null || player.equals("")){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			// Values of zero or less fall back to 1.
			if (jump > 0)
				second = jump;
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
    
    public boolean setDmcRepeatMode(Session session, CommandResultController cmdResultController, String player, int mode, int timeout)
    {
    	int errorCode = 80;
		boolean isSuccess = false;
		int repeat = 1;
		// Only modes 1 to 3 pass, so the mode > 0 check below always holds and repeat always
		// equals mode.
		if (session == null || player == null || player.equals("") || (mode < 1 || mode > 3)){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			if (mode > 0)
				repeat = mode;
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
     * Same result rules as setDmcNext, with the volume sent as parameter v.
     */
    public boolean setDmcVolume(Session session, CommandResultController cmdResultController, String player, int volume, int timeout)
    {
  	int errorCode = 80;
		boolean isSuccess = false;
		int newVolume = 0;
		// Volumes outside 0 to 100 are rejected here, so the clamping below only ever copies
		// volume unchanged.
		if (session == null || player == null || player.equals("") || (volume < 0 || volume > 100)){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return isSuccess;
		}
		try{
			if (volume < 0)
				newVolume = 0;
			else if (volume > 100)
				newVolume = 100;
			else
				newVolume = volume;
			String msg =String.format("://%s:%d/musicstation/api/dmc.php?a=setRepeatMode&count=%s&sid=%s&d=%s&v=%s",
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
     * Returns null on any failure, or when the status is not "0". On status "0" it returns a
     * result holding the player count and list with code 81. A non-"0" status gives 89, and an
     * unusable response gives 91.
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
			        	// The result object is created before the status check, so a non-"0"
			        	// status still returns an empty, non-null result with code 89.
			        	result = new QTSHttpMusicAPIResult();
			        	BaseSaxXMLParser baseXMLGetterSetter = new XMLGettersSettersDmcPlayersList();
			        	SaxXMLParser xmlParser = new SaxXMLParser(data[0].getBytes(), baseXMLGetterSetter);
			         	XMLGettersSettersDmcPlayersList entryList = (XMLGettersSettersDmcPlayersList)xmlParser.getParseData();
			         	// getStatus() is dereferenced directly, so a document without a status
			         	// ends in the catch with code 88.
			         	if (entryList.getStatus().equals("0")){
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
		return result;
    }
    
	public String getMac0FromQsyncPrepare(String host, String port, String userName, boolean isSSL, CommandResultController cmdResultController)
	{
		return getMac0FromQsyncPrepare(host, port, userName, isSSL, cmdResultController, timeout);
	}
	
	/**
	 * Returns "" on any failure. The port must be numeric text, otherwise parseInt throws and the
	 * code becomes 88.
	 */
	public String getMac0FromQsyncPrepare(String host, String port, String userName, boolean isSSL, CommandResultController cmdResultController, int timeout)
	{
		int errorCode = 80;
		String mac0 = "";
		boolean isSuccess = false;
		if (host == null || host.equals("") || port == null || port.equals("")){
	        if(cmdResultController != null)
	            cmdResultController.setErrorCode(90);
			return mac0;
		}
		try{
			// userName goes into the query without encoding, and the session id is not part of
			// this URL, so the whole message is logged.
			String msg =String.format("://%s:%d/cgi-bin/filemanager/qsyncPrepare.cgi?user=%s", host, Integer.parseInt(port), userName);
            DebugLog.log("Command msg -> " + msg);
			
			String result[] = this.Command_Execution(msg, timeout, cmdResultController, isSSL);
			if(result != null)
			{
    	    	DebugLog.log("result[0]: " + result[0]);
				if(cmdResultController.getErrorCode() == 81 && !result[0].equals(""))
				{
					JsonParser root = new JsonParser(result[0]);
					// The substring test on the raw body decides whether MAC0 is read, so the
					// parsed tag can still be null and end in the catch.
					if (result[0].contains("MAC0"))
					{
						// format the plain hex MAC as XX:XX:XX:XX:XX:XX
						mac0 = root.getTagValue("MAC0");
						// This expects a plain hex string of at least 10 characters;
						// "001122aabbcc" becomes "00:11:22:AA:BB:CC". A shorter value makes
						// substring throw, which the catch below turns into error code 88.
						String tempMSC0 = mac0.substring( 0, 2 ) + ":" + mac0.substring( 2, 4 ) + ":" + mac0.substring( 4, 6 ) + ":" + mac0.substring( 6, 8 ) + ":" + mac0.substring( 8, 10 ) + ":" + mac0.substring( 10 );
						mac0 = tempMSC0.toUpperCase();
						isSuccess = true;
						errorCode = 81;
					}
				}
				if (isSuccess == false)
					errorCode = 91;
			}
		}catch(Exception e){
	        DebugLog.log(e);
			errorCode = 88;
		}
        if(cmdResultController != null)
            cmdResultController.setErrorCode(errorCode);
		return mac0;
	}
	
	public boolean isMusicStationInstall(String connectAddr, String connectPort, Server server, CommandResultController cmdResultController)
	{
		return isMusicStationInstall( connectAddr,  connectPort,  server,  cmdResultController, timeout);
	}
	
	/**
	 * Tries candidate ports in HashMap iteration order, which is unspecified. It returns at the
	 * first port that yields a non-empty service list. False means either not installed or no port
	 * answered. The controller keeps the code from the last attempt.
	 */
	public boolean isMusicStationInstall(String connectAddr, String connectPort, Server server, CommandResultController cmdResultController, int timeout)
	{
		int errorCode;
		boolean isInstall = false;
		try{
			// try each candidate port until one returns a usable service list
			HashMap<String,Integer> portCandidate = getPortCandidate(connectAddr, connectPort, server);
			for(Map.Entry<String,Integer> entry : portCandidate.entrySet())
			{
				int port = entry.getValue();
				String msg =String.format("://%s:%d/cgi-bin/sysinfoReq.cgi", connectAddr, port);
				boolean isSSL = false;
				// SSL here comes from the server record, where "1" means HTTPS. This differs from
				// the scheme-prefix check used with sessions.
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
				         	// An empty service list counts as a parse failure (89), and the loop
				         	// moves on to the next candidate.
				         	if (entryList == null || !(entryList.getServiceList().size() > 0)){
								errorCode = 89;
								if(cmdResultController != null)
					                cmdResultController.setErrorCode(errorCode);
							}else{
								for (StationServiceInfo service : entryList.getServiceList())
								{
									String stationID = service.getId();

									// Only the first service whose id matches musicStation,
									// ignoring case, is used. An installed value other than "1"
									// counts as not installed.
									if (stationID.equalsIgnoreCase("musicStation")){
										if (service.getInstalled().equals("1"))
											isInstall = true;
										else
											isInstall = false;
										
							            DebugLog.log("ResultController - stationID = " + stationID + " isInstall = " + isInstall);
										
										break;
									}
								}
								// The first usable list ends the search even when no musicStation
								// entry is found, and then false is returned.
								return isInstall;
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
		return isInstall;
	}
	
	public SystemInfoReq getSystemInfo(String connectAddr, String connectPort, Server server, CommandResultController cmdResultController)
	{
		return getSystemInfo( connectAddr,  connectPort,  server,  cmdResultController, timeout);
	}
	
	/**
	 * Same port walk as isMusicStationInstall. It returns the first parsed system info, or null
	 * when every candidate fails or an exception occurs.
	 */
	public SystemInfoReq getSystemInfo(String connectAddr, String connectPort, Server server, CommandResultController cmdResultController, int timeout)
	{
		int errorCode;
		SystemInfoReq sysInfoReq = null;
		try{
			// try each candidate port until one returns the system info
			HashMap<String,Integer> portCandidate = getPortCandidate(connectAddr, connectPort, server);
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
				         	if (entryList == null){
								errorCode = 89;
								if(cmdResultController != null)
					                cmdResultController.setErrorCode(errorCode);
							}else{
								// All fields are copied from the parsed document. The service list
								// is handed over as returned by the getter.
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
								// Returning here skips the final setErrorCode, so the controller
								// keeps the 81 set by the request.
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
		return sysInfoReq;
	}
}
