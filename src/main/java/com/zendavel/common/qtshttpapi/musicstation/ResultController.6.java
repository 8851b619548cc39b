package com.zendavel.common.qtshttpapi.musicstation;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.PercentageListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ResultController {

	/**
	 * Timeout passed by every overload that takes none. It is never changed in this class, so
	 * those calls always pass -1.
	 */
	private int timeout = -1;

	public boolean removePublicPlaylist (Session session ,CommandResultController challengeResult, String linkID )
	{

		return removePublicPlaylist(session, challengeResult, linkID, timeout);
	}
	public boolean removePublicPlaylist (Session session, CommandResultController challengeResult, String linkID, int timeout)
	{
		String result[];
		boolean commandResult = false;

		// A null linkID is rejected with error code 90 before anything is sent.
		if( linkID == null )
		{
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		else
		{
			try{
				// The format has no scheme. Command_Execution receives the https flag separately
				// and is expected to prepend the scheme.
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=public_playlist&sid=%s&linkid=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linkID);
				boolean https = session.getSSL().equals("https://");
				// The sid value is masked before logging so the session ID does not appear in the
				// log.
				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));

				result = Command_Execution(msg, timeout, challengeResult, https);
				if( result != null )
				{
					DebugLog.log("result[0]: "+result[0]);

					// The response body is checked only when the controller reports error code 81
					// after execution. Any other code is left as Command_Execution set it, and the
					// method returns false.
					if( challengeResult.getErrorCode() ==  81)
					{
						// A body without "QDocRoot" is taken as an unexpected response and marked
						// with 91. A QDocRoot body without status "1" returns false without
						// changing the code.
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

	public boolean removeUserPlaylist (Session session, CommandResultController challengeResult, String linkID )
	{
		return removeUserPlaylist(session, challengeResult, linkID, timeout);
	}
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
	public boolean removePlaylistSongs (Session session, CommandResultController challengeResult, String linkID, String postXML, int timeout)
	{
		String result[];
		boolean commandResult = false;

		// Both linkID and postXML are required; either being null gives error code 90.
		if( linkID == null ||postXML == null )
		{
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		else
		{
			try{
				// postXML is inserted into the query unencoded, so callers must pass it already
				// URL-encoded.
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

	public boolean removePlaylistSongs (Session session, CommandResultController challengeResult, String linkID, ArrayList<HashMap<String, Object>> musicList)
	{
		// HTTPS requests get twice the timeout of plain HTTP: 1000*60*2 = 120000 ms versus 240000
		// ms. If the session is null, the value stays -1 and the same value as the field is passed
		// on.
		int timeout = -1;
		if (session != null) {
			boolean https = session.getSSL().equals("https://");
			if (https == false) {
				timeout = 1000 * 60 * 2;
			} else {
				timeout = 1000 * 60 * 4;
			}
		}
		return removePlaylistSongs(session, challengeResult, linkID, musicList, timeout);
	}

	/**
	 * The parameter name suggests adding, but the request sent is act=delete for playlist_songs.
	 * Returns true only if the server reports status "1".
	 */
	public boolean removePlaylistSongs(Session session, CommandResultController challengeResult, String linkID, ArrayList<HashMap<String, Object>> addItemArrayList, int timeout) {
		String result[];
		boolean commandResult = false;

		if (linkID != null && addItemArrayList != null) {
			String msg;

			// The input list is wrapped as the only element of an outer list, so the loop below
			// runs exactly once and sends every song in one request.
			ArrayList<ArrayList<HashMap<String, Object>>> musicIDArrayList = new ArrayList<ArrayList<HashMap<String, Object>>>();
			musicIDArrayList.add(addItemArrayList);

			StringBuilder itemPathBuilder;
			for( ArrayList<HashMap<String, Object>> item : musicIDArrayList)
			{
				try{
				    itemPathBuilder = new StringBuilder();
				    itemPathBuilder.append("<datas>");
				    String songID;
				    String songLinkID;
					for(int i = 0; i < item.size(); i++){
				    	 	songID = (String) item.get(i).get("SongID");
				    	 	songLinkID = (String) item.get(i).get("LinkID");

				    		// Each ID is wrapped in CDATA so characters such as "<" or "&" in an
				    		// ID do not break the XML. A missing map key appends the text "null"
				    		// rather than failing.
				    		itemPathBuilder.append("<data><SongID>").append("<![CDATA[").append(songID).append("]]>").append("</SongID>");
				    		itemPathBuilder.append("<LinkID>").append("<![CDATA[").append(songLinkID).append("]]>").append("</LinkID>");
				    		itemPathBuilder.append("</data>");
				    }
				    itemPathBuilder.append("</datas>");

				    // The XML is URL-encoded before it goes into the query string. Its "&", "="
				    // and "?" characters would otherwise break the split at "?" and the server's
				    // parameter parsing.
				    String encodePath = URLEncoder.encode(itemPathBuilder.toString(), "UTF-8");
					msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=delete&type=playlist_songs&sid=%s&linkid=%s&postxml=%s", session.getServerHost(), session.getPortInt(), session.getSid(), linkID, encodePath);

					if ((msg != null) && (msg.equals("") == false)) {
						String[] stringArray;
						// Splitting at "?" separates the endpoint from the query so the parameters
						// can go out as the request body instead of in the URL. Index 1 holds
						// everything after the first "?", up to any later "?" in the query.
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
						// Only the URL part is logged, so the sid in the POST data is never
						// written to the log.
						DebugLog.log("Command msg -> " + requestURL);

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
							// This differs from the other commands. Any response that was not
							// parsed as status "1" sets 91, including a response arriving with an
							// error code other than 81. The break then leaves the loop.
							if (commandResult==false) {
								if( challengeResult != null)
									challengeResult.setErrorCode(91);
								break;
							}
						}
					}
				}catch (UnsupportedEncodingException e) {
					DebugLog.log(e);
					if(challengeResult != null)
						challengeResult.setErrorCode(99);
					commandResult = false;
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
			if(challengeResult != null)
				challengeResult.setErrorCode(90);
		}
		return commandResult;
	}

	public boolean deletePlaylist (Session session, CommandResultController challengeResult, String linkID )
	{
		return deletePlaylist(session, challengeResult, linkID,timeout);
	}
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
				// "count" carries the getMathRandom value, so each delete URL differs. Here linkID
				// goes into "linkidlist" and sid follows it, unlike the other delete commands.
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
		return commandResult;
	}

	public boolean addMyFavorite (Session session, CommandResultController challengeResult, String postXML )
	{
		return addMyFavorite(session, challengeResult, postXML, timeout);
	}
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
				// postXML is placed in the query unencoded and then split at "?" to be sent as a
				// POST body, so it must not itself contain "?".
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&postxml=%s", session.getServerHost(), session.getPortInt(), session.getSid(), postXML);
				// This log masks only the sid. The postxml content is logged in full.
				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));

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

	/**
	 * This overload uses the linkidlist parameter instead of postxml and always uses the class
	 * timeout.
	 */
	public boolean addMyFavorite(Session session, CommandResultController challengeResult, int [] linkidList)
	{
		return addMyFavoriteMethod2(session,challengeResult,linkidList,timeout);
	}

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
				// The IDs are joined with commas and no trailing comma, for example {3, 7, 9}
				// becomes "3,7,9". An empty array gives an empty linkidlist but is still sent.
				String linklidListString = "";
				for (int i = 0; i<linkidList.length;i++)
				{
					linklidListString = linklidListString+linkidList[i];
					if (i<linkidList.length-1)
					{
						linklidListString = linklidListString+",";
					}
				}

				String msg = String.format(
						"://%s:%d/musicstation/api/mediatool_api.php?act=add&type=myfavorite&sid=%s&linkidlist=%s",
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

	public boolean removeMyFavorite (Session session, CommandResultController challengeResult, String postXML )
	{
		return removeMyFavorite(session, challengeResult, postXML, timeout);
	}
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

	/**
	 * This is the delete counterpart of addMyFavorite(int[]). It sends the same comma-joined
	 * linkidlist format.
	 */
	public boolean removeMyFavorite(Session session, CommandResultController challengeResult, int [] linkidList)
	{
		return removeMyFavoriteMethod2(session,challengeResult,linkidList,timeout);
	}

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
	 * Returns the value from getFile_Execution, or -1 when the inputs are invalid or an exception
	 * occurs. Session, destFile, extensionName and path must all be non-null, or error code 90 is
	 * set.
	 */
	public int getFileFromServer(Session session, CommandResultController challengeResult, File destFile, String extensionName , String path, PercentageListener percentageListener)
	{
		int commandResult = -1;
		String msg;
		try {
			if(session == null || destFile == null || extensionName == null || path == null)
			{
				if(challengeResult != null)
					challengeResult.setErrorCode(90);
			}
			else
			{
				// path and extensionName are inserted unencoded, so callers must encode any
				// reserved characters.
				msg = String.format("://%s:%d/musicstation/api/as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
						session.getServerHost(),session.getPortInt(), session.getSid(), path, extensionName);

				DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
				boolean https = (session.getSSL().equals("https://") ? true : false);
				commandResult =getFile_Execution(msg, timeout, destFile, percentageListener, challengeResult, https );

			}
		}catch(Exception e) {
			DebugLog.log(e);
			if(challengeResult != null)
				challengeResult.setErrorCode(88);
		}
		return commandResult;
	}



	/**
	 * Has no body and cancels nothing; calling it does not stop a running getFileFromServer.
	 */
	public void cancelGetFileFromServer()
	{
	}

	/**
	 * Starts false and is never set in this class, so canMusicRemote() always returns false here.
	 */
	private boolean canMusicRemote = false;

	public boolean canMusicRemote()
	{
		return canMusicRemote;
	}

	public QTSHttpMusicAPIResult getMusicRemotePlaybackList(Session session, CommandResultController challengeResult)
	{
		return getMusicRemotePlaybackList(session,challengeResult, timeout);
	}

	public QTSHttpMusicAPIResult getMusicRemotePlaybackList(Session session, CommandResultController challengeResult,int timeout)
	{
		// The "?&" leaves an empty first parameter ahead of act. The source is fixed to usb and
		// the type to nowplaying.
		String msg = String.format("://%s:%d/musicstation/api/medialist_api.php?&act=list&source=usb&type=nowplaying&sid=%s",session.getServerHost(),session.getPortInt(),session.getSid());
		QTSHttpMusicAPIResult result = getMediaList(msg,session,challengeResult,timeout);


		// Before firmware 4.0.0, a list whose first file is under /share/HDA_DATA is not treated as a remote playback list
		if(result != null && ( session.getFirmwareVersion().compareTo("4.0.0") < 0 ))
		{
			// The cast assumes getResultData returns a map whose "GetFileList" entry is an array
			// of maps; any other shape throws ClassCastException here, which this method does not
			// catch.
			HashMap<String,Object>[] filelist = (HashMap<String,Object>[])((HashMap<String,Object>)result.getResultData()).get("GetFileList");
			// Only the first entry's FilePath is inspected. An empty list is kept as a valid
			// result, and a matching path turns the whole result into null.
			if(filelist.length > 0 && ((String)filelist[0].get("FilePath")).contains("/share/HDA_DATA"))
				result = null;
		}

		return result;
	}

	/**
	 * Delegates with the class timeout of -1.
	 */
	public boolean setMusicRemotePlaybackList(Session session, CommandResultController challengeResult,ArrayList<HashMap<String,Object>> musicList)
	{
		return setMusicRemotePlaybackList(session,challengeResult,musicList,timeout);
	}

}
