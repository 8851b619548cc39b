package com.zendavel.common.qtshttpapi.musicstation;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Holds the timeout used by every overload that takes no timeout argument. It starts at -1 and
 * nothing shown here changes it, so those overloads always pass -1 down to getMediaList.
 */
public class ResultController {
	private int timeout = -1;

	// Sends the media list request and parses the XML response into one map per item under "GetFileList"
	private QTSHttpMusicAPIResult getMediaList(final String msg,
			final Session session,
			CommandResultController commandResultController, final int timeout) {
		QTSHttpMusicAPIResult apiResult = null;
		// An empty msg is treated the same as a missing one. This matters for getSearchSongList,
		// which passes "" when URL encoding fails, so that failure ends here with error code 90.
		if (session != null && msg != null && !msg.equals("")) {
			try {
				final boolean useSSL = session.getSSL().equals("https://");
				DebugLog.log("Command msg -> " + msg);
				final String result[] = this.Command_Execution(msg, timeout,
						commandResultController, useSSL);

				if (result != null) {
					DebugLog.log("result[0]: " + result[0]);
					// Parsing only happens when the controller reports 81 after the call. For any
					// other code the method returns null and leaves that code in place untouched.
					// Because commandResultController is dereferenced here without a null check,
					// any exception this raises is caught below and turned into code 88.
					if (commandResultController.getErrorCode() == 81) {
						// This is a cheap check that the body looks like the expected XML document
						// before it is handed to the SAX parser. A body without "QDocRoot" is
						// reported as error 91.
						if (result[0].contains("QDocRoot")) {
							final HashMap<String, Object> hash = new HashMap<String, Object>();
							apiResult = new QTSHttpMusicAPIResult();
							final BaseSaxXMLParser parserData = new XMLGettersSettersMediaList();

							// getBytes() with no argument encodes the body in the platform default
							// charset before parsing.
							final XMLGettersSettersMediaList data = (XMLGettersSettersMediaList) new SaxXMLParser(
									result[0].getBytes(), parserData)
									.getParseData();
							if (data.getStatus().equals("1")) {
								final int count = data.getDataCount();
								// The array is sized from the parsed item count. When count is 0
								// the array is empty, and it is still stored under "GetFileList"
								// so callers always find the key on success.
								final HashMap<String, Object> dataHashList[] = new HashMap[count];
								if (count > 0) {
									// The paging values apply to the whole response, and they are
									// copied unchanged into every item map.
									String totalCounts, curPage, sizePage;
									// temporary values
									String file_name, file_type, extension, link_id, song_id;
									String image_path, image_path_org, audio_playtime, title, artist, album;
									String track_number, genre, year, favorite, path;
									String album_artist, url, formatID;
									String mediaType, filePath, did, rating, iOrderNr;
									String useCount, publicValue, disc, order;
									totalCounts = data.getTotalCounts();
									curPage = data.getCurrentPage();
									sizePage = data.getPageSize();
									
									// Each per-field list is read at the same index i, so entry i
									// of every list has to describe the same item.
									for (int i = 0; i < count; i++) {
										// If a field list is empty, every item gets "" for that
										// field, so the key is still present with an empty value.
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
										image_path = String
												.format((useSSL ? "https"
														: "http")
														+ "://%s:%d/musicstation/"
														+ (data.getImagePath()
																.size() > 0 ? data
																.getImagePath()
																.get(i) : ""),
														session.getServerHost(),
														Integer.valueOf(session
																.getPortInt()));
										// The relative image path is kept separately under
										// "ImagePathOrg" for callers that need the server's value
										// as it came in.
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
										// The playback link is built from the link id and the
										// extension plus the current session id. It therefore only
										// works while that session is valid. Both values are
										// inserted without URL encoding.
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
										// This field and the others checked with "> i" fall back
										// to "" for any item past the end of their list. Shorter
										// lists are tolerated per item, not only when the list is
										// empty.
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
										
										// Map keys mix naming styles, for example "Tracknumber",
										// "audio_playtime", "favorite" and "Public". Callers look
										// them up by these exact strings, so renaming a key breaks
										// readers.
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
										dataHashList[i].put("Path", path);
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
								// On success the whole list is stored under the single key
								// "GetFileList".
								hash.put("GetFileList", dataHashList);

								apiResult.setResultData(hash);
							} else {
								// Error 89 is set for a parsed status other than "1". apiResult
								// has already been created at this point, so the caller gets a
								// non-null result with no data set.
								if (commandResultController != null) {
									commandResultController
											.setErrorCode(89);
								}
							}
						} else {
							if (commandResultController != null) {
								commandResultController
										.setErrorCode(91);
							}
						}
					}
				}
			} catch (final Exception e) {
				// Any failure in the request, the parse or the field extraction lands here. That
				// includes a missing SSL prefix on the session and index errors while reading
				// fields. All of them are reported only as error code 88.
				DebugLog.log(e);
				if (commandResultController != null) {
					commandResultController
							.setErrorCode(88);
				}
			}
		} else {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		}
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
		// This overload uses the instance timeout.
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
		// counts is sent as given, with no range check. session is dereferenced here, before
		// getMediaList's null check, so a null session throws from this method instead of yielding
		// error 90.
		final String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=songs&sid=%s&counts=%d",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid(), Integer.valueOf(counts));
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
		// There is no counts parameter, so the server decides how many items to return.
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
		// Same shape as the artist variant; only the type parameter differs.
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
		// The counts value is passed to the server unchanged.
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
		// The counts value is passed to the server unchanged.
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
		// The counts value is passed to the server unchanged.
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
		QTSHttpMusicAPIResult apiResult = null;
		// A null keyword or query type gives error 90 without any request being made. An empty
		// keyword is still sent.
		if (queryKeyword != null && queryType != null) {
			String msg = "";
			try {
				// Only the keyword is URL-encoded as UTF-8; queryType goes into the query string
				// as given. For example, the keyword "Greatest Hits" becomes "Greatest+Hits".
				msg = String
						.format("://%s:%d/musicstation/api/medialist_api.php?act=search&q=%s&qt=%s&sid=%s",
								session.getServerHost(), Integer
										.valueOf(session.getPortInt()),
								URLEncoder.encode(queryKeyword, "UTF-8"),
								queryType, session.getSid());
			} catch (final UnsupportedEncodingException e) {
				// If encoding fails, msg stays "", and getMediaList then reports error 90.
				DebugLog.log(e);
			}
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
		QTSHttpMusicAPIResult apiResult = null;
		// Only null is rejected here. An empty keyword is still sent.
		if (queryKeyword == null) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		} else {
			// The keyword is inserted without URL encoding, unlike getSearchSongList. Spaces or
			// '&' in it therefore end up raw in the query string.
			final String msg = String
					.format("://%s:%d/musicstation/api/medialist_api.php?act=search&type=tunein&q=%s&sid=%s",
							session.getServerHost(),
							Integer.valueOf(session.getPortInt()),
							queryKeyword, session.getSid());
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
		String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&sid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid());
		// Paging parameters are added only when pageSize is positive; otherwise the server's
		// default paging applies. A negative page is clamped to 0. For example, pageSize 20 with
		// currentPage -3 appends "&pagesize=20&currpage=0".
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
		QTSHttpMusicAPIResult apiResult = null;
		// A null or empty folder id gives error 90 without any request being made.
		if (folderID == null || folderID.equals("")) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		} else {
			// folderID is inserted into the query without URL encoding.
			String msg = String
					.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=folder&linkid=%s&sid=%s",
							session.getServerHost(),
							Integer.valueOf(session.getPortInt()), folderID,
							session.getSid());
			// Same paging rule as getFolderList: added only for pageSize > 0, with a negative page
			// clamped to 0.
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
		String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=songs&sid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid());
		// Same paging rule: added only for pageSize > 0, with a negative page clamped to 0.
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
		String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid());
		// Same paging rule: added only for pageSize > 0, with a negative page clamped to 0.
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
		// Unlike the folder and album detail methods, artistID is not checked here. A null id is
		// formatted into the query as the text "null".
		String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=artist&sid=%s&linkid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid(), artistID);
		// Same paging rule: added only for pageSize > 0, with a negative page clamped to 0.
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
		String msg = String
				.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s",
						session.getServerHost(),
						Integer.valueOf(session.getPortInt()),
						session.getSid());
		// Same paging rule: added only for pageSize > 0, with a negative page clamped to 0.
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
		QTSHttpMusicAPIResult apiResult = null;
		// A null or empty album id gives error 90 without any request being made.
		if (albumID == null || albumID.equals("")) {
			if (commandResultController != null) {
				commandResultController.setErrorCode(90);
			}
		} else {
			// albumID is inserted without URL encoding, after sid in the query.
			String msg = String
					.format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=album&sid=%s&linkid=%s",
							session.getServerHost(),
							Integer.valueOf(session.getPortInt()),
							session.getSid(), albumID);

			// Same paging rule: added only for pageSize > 0, with a negative page clamped to 0.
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
		// This overload forwards with the instance timeout.
		return this.getGenreList(session, commandResultController, pageSize,
				currentPage, this.timeout);
	}
}
