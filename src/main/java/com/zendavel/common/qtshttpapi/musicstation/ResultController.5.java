package com.zendavel.common.qtshttpapi.musicstation;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds Music Station mediatool API requests for playlist changes and interprets the XML replies.
 * Results are reported through return values and the error code held by CommandResultController.
 */
public class ResultController
{
	private int								timeout								= -1;
	/**
	 * Adds song entries to a user playlist, posting their metadata as XML. It returns true when
	 * the server reports status 1, and leaves an error code in crc on failure: 90 for bad input,
	 * 100 when the playlist limit is hit, 91 for other failures, 99 for encoding and 88 for any
	 * other exception.
	 */
	public boolean addToUserPlaylist(Session session,
			CommandResultController crc, String playlistName,
			String playlistID, ArrayList<HashMap<String, Object>> item, int timeout)
	{

		boolean result = false;
		if (playlistName == null || item == null)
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

		// Splitting is done only when a non-empty playlist ID is given and there are more than 600
		// items. Otherwise the whole list goes out in a single request.
		if(playlistID != null && !playlistID.equals("") && item.size() > limiteSize)
		{
			// The count is rounded up. For example, 1450 items give 1450 / 600 = 2, and the
			// remainder of 250 adds one more, so there are 3 chunks of 600, 600 and 250 items.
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
					// The last chunk runs to the end of the list, so it holds the remainder, or a
					// full 600 items when the size is an exact multiple.
					sublist.addAll(tempItem.subList(i*limiteSize, item.size()));
				}

				// The cast holds because the sublist was created as an ArrayList, not taken as a
				// view.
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
			// The item parameter is reused to hold the current chunk, so the caller's original
			// list is no longer referenced here.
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
					String url = (String) item.get(i).get("url");
					String formatid = (String) item.get(i).get("Formatid");
					String mediaType = (String) item.get(i).get("MediaType");
					String albumArtist = (String) item.get(i).get("Albumartist");
					String filePath = (String) item.get(i).get("FilePath");

					// Every field is wrapped in CDATA so markup characters in titles or paths do
					// not break the XML. A missing key appends the literal text "null".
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


				String msg = String
				.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=user_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s",
						session.getServerHost(),
						session.getPortInt(), session.getSid(),
						session.getServerUserID(), URLEncoder.encode(playlistName,"UTF-8"),
						URLEncoder.encode(sb.toString(),"UTF-8"), playlistID);

				if (msg == null || (msg != null && msg.equals("")))
				{
					continue;
				}

				// The first part, before '?', is the command path and the second part is the query
				// string, which Command_Execution sends as posted data.
				String[] msg_array = msg.split("\\?");
				String command_msg = (msg_array[0] != null) ? msg_array[0]
				                                            : "";
				String command_data = (msg_array[1] != null) ? msg_array[1]
				                                            : "";
				boolean isSSLConnect = (session.getSSL().equals("https://")) ? true
						: false;
						DebugLog.log("Command msg -> " + command_msg);

						String[] resultData = Command_Execution(command_msg,
								command_data, timeout, crc, isSSLConnect);
						if (resultData != null)
						{
							DebugLog.log("result[0]: " + resultData[0]);
							boolean errorOutofMaxNumber = false;
							// The reply is inspected only when the controller holds 81 after the
							// call. Any other code left by Command_Execution is kept as is.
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
										// When status is not "1", errorcode "8" is reported as 100
										// and marked so that the generic 91 below does not
										// overwrite it.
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
							// Every other non-success outcome, including a reply without QDocRoot,
							// ends as error 91.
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
				// An exception stops the remaining chunks and returns false, whatever earlier
				// chunks achieved.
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
		return result;
	}
	public boolean addToUserPlaylist(Session session,
			CommandResultController crc, String playlistName, int[] linkIDList)
	{
		// This overload uses the instance timeout, which is always -1 here.
		return addToUserPlaylistMethod2(session, crc, playlistName, linkIDList, this.timeout);
	}
	/**
	 * Adds songs by link ID to a user playlist in a single request, without chunking.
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
			// The IDs are joined with commas, so {3, 7, 9} becomes "3,7,9". An empty array sends
			// an empty linkidlist.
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
			// Only the part before '?' is logged, so the sid and query values stay out of the log.
			DebugLog.log("Command msg -> " + msg.split("\\?")[0]);

			// Unlike the other methods, this one passes the whole URL to the single-string
			// overload.
			String[] resultData = Command_Execution(msg, timeout, crc,
					isSSLConnect);
			if (resultData != null)
			{
				DebugLog.log("result[0]: " + resultData[0]);
				// Here 91 is set only when the reply lacks QDocRoot. A QDocRoot reply whose status
				// is not "1" leaves code 81 and returns false.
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

		return result;
	}
	public QTSHttpMusicAPIResult newPlaylist(Session session,
			CommandResultController crc, PlaylistConfig playlistConfig,
			ArrayList<HashMap<String, Object>> itemList)
	{
		// The default timeout is 180000 ms (3 minutes) for plain HTTP and 240000 ms (4 minutes)
		// for HTTPS. With a null session it stays -1, and the inner call then fails on the session
		// and reports 88.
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
		return newPlaylist(session, crc, playlistConfig, itemList,
				commandTimeout);
	}
	public QTSHttpMusicAPIResult newPlaylist(Session session,
			CommandResultController crc, PlaylistConfig playlistConfig,
			ArrayList<HashMap<String, Object>> itemList, int commandTimeout)
	{
		// This stays null unless the server answers with status 1, so callers must check for null.
		QTSHttpMusicAPIResult result = null;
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

			// The posted XML for a new playlist is always the empty "<datas></datas>".
			StringBuilder sb = new StringBuilder();
			sb.append("<datas>");
			sb.append("</datas>");

			String config = "";
			String editByO = playlistConfig.getEditBy();
			String playlist_type = playlistConfig.getPlayListType();
			String share = playlistConfig.getShare();
			String open_secret = playlistConfig.getOpened();
			String expire = playlistConfig.getExpire();
			String playlistName = playlistConfig.getPlaylistName();
			String qtswall = playlistConfig.getQtswall();

			// Only expire, the trimmed name and the XML are URL-encoded. The other values are
			// inserted as given. A null expire or name throws inside the try block and ends as
			// error 88.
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
			String[] msg_array = msg.split("\\?");
			String command_msg = (msg_array[0] != null) ? msg_array[0]
			                                            : "";
			String command_data = (msg_array[1] != null) ? msg_array[1]
			                                            : "";
			boolean isSSLConnect = (session.getSSL().equals("https://")) ? true
					: false;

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
						if (status != null && status.equals("1"))
						{
							result = new QTSHttpMusicAPIResult();
							// The new playlist's ID comes from the reply and is handed back inside
							// the result data.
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

		return result;
	}

	public boolean addToPlaylist(Session session,
			CommandResultController crc, String playlistID,
			ArrayList<HashMap<String, Object>> item)
	{
		// These are the same timeouts as for newPlaylist: 3 minutes over HTTP and 4 minutes over
		// HTTPS.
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
		return addToPlaylist(session, crc, playlistID, item, commandTimeout);
	}
	/**
	 * Adds songs to a playlist by ID, in chunks of at most 600 items. Only the first chunk is sent
	 * unconditionally; each later one goes out only after a success.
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

		// Unlike addToUserPlaylist, chunking here depends only on the list size.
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
					// This payload also carries Disc and UseCount, and has no url element, unlike
					// the user playlist payload.
					String disc = (String) item.get(i).get("Disc");
					String useCount = (String) item.get(i).get("UseCount");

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
					// Any chunk that does not end in status "1" sets 91. There is no special case
					// for errorcode 8 here.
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
				// An exception aborts the remaining chunks and returns false.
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
		return result;
	}
}
