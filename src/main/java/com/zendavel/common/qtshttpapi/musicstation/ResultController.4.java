package com.zendavel.common.qtshttpapi.musicstation;

import android.graphics.Bitmap;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

// Builds Music Station request URLs for cover images and playlist additions, runs them, and
// records error codes.
public class ResultController {

	private int timeout = -1;

	public Bitmap getAudioCover(Session session, CommandResultController commandResultController, String imagePath, boolean largeImage, String cacheName, int timeout) throws OutOfMemoryError, Exception {
		Bitmap bitmapResult = null;
		if(imagePath != null && !imagePath.equals("")) {
			try {		
				String msg = "";
				String cacheNameForSmall = "";
				if (imagePath.contains("http://") || imagePath.contains("https://")) {
					int idxOfColon = imagePath.indexOf(":");
					if(imagePath.contains(".png")) {
						msg = imagePath.substring(idxOfColon);
					}
					else if(imagePath.contains("imagepath")) {
						int idx = imagePath.indexOf("=");
						// The substring starts at the '=' itself, so imagePathID keeps the leading
						// '='. It can be empty only when there is no '=', because indexOf then
						// returns -1 and substring(-1) throws, which ends in error code 88.
						String imagePathID = imagePath.substring(idx);
						if(imagePathID.equals("")) {
							return bitmapResult;
						}
						// The URL has no scheme. It starts at "://" so the executor can prefix
						// http or https.
						msg = String.format("://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s", session.getServerHost(), session.getPortInt(), imagePathID, session.getSid());
						if (largeImage) {
							msg += "&size=l";
							// The small cache name is recorded only for large requests, so a
							// failed large fetch can fall back to a cached small image.
							cacheNameForSmall = cacheName +"size=s";
							cacheName = cacheName + "size=l";
						}
						else {
							msg += "&size=s";
							cacheName = cacheName + "size=s";
						}
					}
					else {
						return bitmapResult;
					}
				}
				else {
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
				

				boolean useSSL = false;
				if (session.getSSL().equals("https://")) {
					useSSL = true;
				}

				// Log only the path so the session id stays out of the log
				DebugLog.log("command msg -> " + msg.split("\\?")[0]);
				bitmapResult = getBitmap_Execution(msg, commandResultController, timeout, useSSL, cacheName);
				// Error code 81 is the success code that the execution helper leaves on the
				// controller, so the small-cache fallback runs only when the first fetch failed
				// for some other reason. For a small request cacheNameForSmall is still empty, so
				// the second call uses an empty cache name.
				if (bitmapResult == null && commandResultController.getErrorCode() != 81) {
					// Get Small from Cache
					bitmapResult = getBitmap_Execution(msg, commandResultController, timeout, useSSL, cacheNameForSmall);
				}
			} catch(Exception e) {
				// Any failure, including bad parsing of imagePath, returns null and sets error
				// code 88 when a controller is present.
				DebugLog.log(e);
				if(commandResultController != null) {
					commandResultController.setErrorCode(88);
				}
			}
		}
		else {
			if(commandResultController != null) {
				// A null or empty imagePath gives error code 90 and a null bitmap.
				commandResultController.setErrorCode(90);
			}
		}
		return bitmapResult;
	}

	/**
	 * Builds the same cover URL as getAudioCover but returns it as an absolute http or https
	 * string instead of fetching it. It returns "" when the input is empty or cannot be used.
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
				if (imagePath.contains("http://") || imagePath.contains("https://")) {
					int idxOfColon = imagePath.indexOf(":");
					if(imagePath.contains(".png")) {
						msg = imagePath.substring(idxOfColon);
					}
					else if(imagePath.contains("imagepath")) {
						int idx = imagePath.indexOf("=");
						String imagePathID = imagePath.substring(idx);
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
						return imagePathUri;
					}
				}
				else {
					if (largeImage) {
						msg = String.format("://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=l", session.getServerHost(), session.getPortInt(), imagePath, session.getSid());
					}
					else {
						msg = String.format("://%s:%d/musicstation/api/mediacover_api.php?imagepath=%s&sid=%s&size=s", session.getServerHost(), session.getPortInt(), imagePath, session.getSid());
					}
				}

				// A scheme is added here because every msg built above starts at "://".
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
		return imagePathUri;
	}

	public boolean addToPublicPlaylist(Session session, CommandResultController commandResultController, String playlistName, String playlistID, ArrayList<HashMap<String, Object>> itemList) {
		int timeout = -1;
		if(session != null) {
			boolean useSSL = false;
			if (session.getSSL().equals("https://")) {
				useSSL = true;
			}
			// Without a session the timeout stays -1. Plain HTTP waits 180 s and HTTPS waits 240
			// s.
			if(!useSSL) {
				timeout = 180 * 1000;
			}
			else {
				timeout = 240 * 1000;
			}
		}
		return addToPublicPlaylist(session, commandResultController, playlistName, playlistID, itemList, timeout);
	}

	public boolean addToPublicPlaylist(Session session, CommandResultController commandResultController, String playlistName, String playlistID, ArrayList<HashMap<String, Object>> itemList, int timeout) {
		if(playlistName == null || itemList == null) {
			if(commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return false;
		}

		ArrayList<ArrayList<HashMap<String, Object>>> arrayItemList = new ArrayList<>();
		// The chunking below happens only when playlistID is non-empty. Without an ID the whole
		// list goes in one request.
		int limiteSize = 600;// maximum items sent per request
		if(playlistID != null && !playlistID.equals("")) {
			if(itemList.size() > limiteSize) {// split into chunks of at most limiteSize items
				// The count is a ceiling division, e.g. 1300 items give 2 full chunks plus 1 more,
				// so 3 chunks of 600, 600 and 100.
				int count = itemList.size() / limiteSize;
				if(itemList.size() % limiteSize > 0) {
					count += 1;
				}
				ArrayList<HashMap<String, Object>> tmpItemList = new ArrayList<>();
				tmpItemList.addAll(itemList);
				for(int i = 0; i < count; i++) {
					ArrayList<HashMap<String, Object>> list = new ArrayList<>();
					if(i < count - 1) {
						list.addAll(tmpItemList.subList(i * limiteSize, i * limiteSize + limiteSize));
					}
					else {
						// The last chunk runs to the end of the list, so it may hold fewer than
						// limiteSize items.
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
			arrayItemList.add(itemList);
		}

		boolean commandSuccess = false;
		for(ArrayList<HashMap<String, Object>> item : arrayItemList) {
			try {
				// Each field is wrapped in CDATA, so XML markup in titles or paths stays as text.
				// A null field is appended as the text "null".
				StringBuilder itemPathBuilder = new StringBuilder();
				itemPathBuilder.append("<datas>");
				for (int i = 0; i < item.size(); i++) {
					String file_name = (String)item.get(i).get("FileName");
					String file_type = (String)item.get(i).get("FileType");
					String extension = (String)item.get(i).get("Extension");
					String link_id = (String)item.get(i).get("LinkID");
					String song_id = (String)item.get(i).get("SongID");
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
				itemPathBuilder.append("</datas>");

				// playlistID is inserted without URL encoding, while playlistName and the XML are
				// encoded.
				String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=add&type=public_playlist&sid=%s&userid=%s&playlistname=%s&postxml=%s&linkid=%s",
						session.getServerHost(),
						session.getPortInt(),
						session.getSid(),
						session.getServerUserID(),
						URLEncoder.encode(playlistName, "UTF-8"),
						URLEncoder.encode(itemPathBuilder.toString(), "UTF-8"),
						playlistID);
				if (msg != null && !msg.equals("")) {
					// After encoding, the XML and name contain no raw '?', so the only '?' is the
					// one before the query. Index 0 is the endpoint and index 1 is the POST body.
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
					DebugLog.log("Command msg -> " + requestURL);
					String[] result = Command_Execution(requestURL, postData, timeout, commandResultController, useSSL);
					if (result != null) {
						DebugLog.log("result[0]: " + result[0]);
						boolean errorOutofMaxNumber = false;
						// A reply counts as success only when the transport reported 81 and the
						// QDocRoot XML has status 1.
						if (commandResultController.getErrorCode() == 81) {
							if (result[0].contains("QDocRoot")) {
								DocXMLParser docXMLParser = new DocXMLParser(result[0].getBytes());
								String status = docXMLParser.getTagValue("status");
								if (status != null && status.equals("1")) {
									commandSuccess = true;
								} else {
									String error = docXMLParser.getTagValue("errorcode");
									// Server errorcode 8 maps to controller code 100 and is kept
									// instead of being overwritten with the generic 91.
									if (error != null && error.equals("8")) {
										if(commandResultController != null) {
											commandResultController.setErrorCode(100);
										}
										errorOutofMaxNumber = true;
									}
								}
							}
						}
						if (!commandSuccess) {
							if (!errorOutofMaxNumber) {
								if(commandResultController != null) {
									// Any other failure, including a reply without QDocRoot,
									// becomes error code 91.
									commandResultController.setErrorCode(91);
								}
							}
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(e);
				if (commandResultController != null) {
					commandResultController.setErrorCode(99);
				}
				// An encoding failure sets error code 99, and any other exception sets 88. Either
				// one stops the remaining chunks.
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

		// True only if every chunk sent succeeded. Chunks sent before a failure are not rolled
		// back. An empty itemList still sends one request with an empty <datas> element.
		return commandSuccess;
	}

	public boolean addToPublicPlaylist(Session session, CommandResultController commandResultController, String playlistName, int[] linkIdList) {
		// This overload uses the timeout field, which is -1 unless it is set elsewhere.
		return addToPublicPlaylistMethod2(session, commandResultController, playlistName, linkIdList, timeout);
	}

	public boolean addToPublicPlaylistMethod2(Session session, CommandResultController commandResultController, String playlistName, int[] linkIdList, int timeout) {
		boolean commandSuccess = false;
		if(playlistName == null || linkIdList == null) {
			if(commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
			return commandSuccess;
		}

		try {
			// The IDs are joined with commas, e.g. {3,7,9} becomes "3,7,9". An empty array sends
			// an empty linkidlist.
			String linklidListString = "";
			if(linkIdList != null && linkIdList.length > 0) {
				for(int i = 0; i < linkIdList.length; i++) {
					linklidListString += linkIdList[i];
					if(i < linkIdList.length - 1) {
						linklidListString += ",";
					}
				}
			}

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
				// Unlike the chunked overload, this request sends the whole URL, sid included, in
				// one call without a separate POST body.
				String[] result = Command_Execution(msg, timeout, commandResultController, useSSL);
				if (result != null) {
					DebugLog.log("result[0]: " + result[0]);
					if (commandResultController.getErrorCode() == 81) {
						if (result[0].contains("QDocRoot")) {
							DocXMLParser docXMLParser = new DocXMLParser(result[0].getBytes());
							String status = docXMLParser.getTagValue("status");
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

		return commandSuccess;
	}

	public boolean addToUserPlaylist(Session session, CommandResultController commandResultController, String playlistName, String playlistID, ArrayList<HashMap<String, Object>> itemList) {
		// Uses the same timeout rule as addToPublicPlaylist: -1 without a session, 180 s for HTTP
		// and 240 s for HTTPS.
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
		return addToUserPlaylist(session, commandResultController, playlistName, playlistID, itemList, timeout);
	}
}
