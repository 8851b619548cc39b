/*
 * Sends commands to a photo server's HTTP API and reports each outcome to a
 * ResultEventObjectListener through executeFinished with an integer code. Every method follows one
 * path: return silently if the CommandResultController is cancelled, pick the timeout and SSL flag
 * from the session's scheme, build a URL from host, port and session id, call
 * HelperFunction.Command_Execution, check for cancellation again, then judge the response. The
 * remove, recover and clean methods only look for "QDocRoot" in the body and report 1 or 8.
 * getAllVideoListXML parses the XML body with SAX and turns the parsed columns into XMLFileItem
 * rows inside an XMLGetListData.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {
	/**
	 * Passed unchanged to every Command_Execution call; no method in this class assigns it.
	 */
	private Context context;

	/**
	 * fileType 0 targets photo.php and any other value targets video.php; fileID is sent as the f
	 * parameter. A cancelled controller makes the method return without calling the listener, so
	 * callers get no callback after cancelling.
	 */
	public void recoverFile(Session session, ResultEventObjectListener listener, int fileType, String fileID, CommandResultController commandResultController) {
		// Defaults to 30000 for plain connections and rises to 60000 when the session uses https.
		int timeout = 30 * 1000;
		boolean useSSL = false;
		if (commandResultController != null && commandResultController.isCancelled())
			return;
		if (session.getSSL().equals("https://")) {
			timeout = 60 * 1000;
			useSSL = true;
		}

		String destUrl = "";

		try {

			// With host "nas", port 8080, sid "abc" and fileID "12", this gives
			// "://nas:8080/photo/api/photo.php?a=recover&sid=abc&f=12&from=gphone".
			if (fileType == 0)
				destUrl = String.format("://%s:%s/photo/api/photo.php?a=recover&sid=%s&f=%s&from=gphone", session.getServerHost(), session.getPortInt(), session.getSid(), fileID);
			else
				destUrl = String.format("://%s:%s/photo/api/video.php?a=recover&sid=%s&f=%s&from=gphone", session.getServerHost(), session.getPortInt(), session.getSid(), fileID);
			// A second check, so a cancel that arrives while the URL is being built still stops
			// the request from being sent.
			if (commandResultController != null && commandResultController.isCancelled())
				return;
			// Only element 0 of the returned array is read, as the response body.
			String[] result = HelperFunction.Command_Execution(destUrl, useSSL, context, timeout, commandResultController);

			// A cancel that arrives during the request suppresses the callback, even if the server
			// has already carried out the command.
			if (commandResultController != null && commandResultController.isCancelled())
				return;
			if (result != null) {
				// Without a controller there is no code to read; a non-null result then means the
				// request succeeded, since Command returns a body only with code 81.
				if (commandResultController == null || commandResultController.getErrorCode() == 81) {
					// Success is judged by a plain substring test for "QDocRoot" anywhere in the
					// body; the XML is not parsed.
					if (result[0] != null && result[0].contains("QDocRoot"))
						listener.executeFinished(1, null);
					else
						listener.executeFinished(8, null);

				} else
				{
					// A controller that reports any code other than 81 counts as a failure.
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}

		} catch (Exception e) {
			// Any exception thrown inside the try, whether from building the URL or from the
			// request, is logged and reported as 8.
			DebugLog.log(e);
			listener.executeFinished(8, null);

		}
	}
	
	/**
	 * Uses the same flow and result codes as recoverFile, but sends a=cleanAll with no file id;
	 * fileType 0 again selects photo.php and any other value selects video.php.
	 */
	public void cleanAllFile(Session session, ResultEventObjectListener listener, int fileType, CommandResultController commandResultController) {
		int timeout = 30 * 1000;
		boolean useSSL = false;
		if (commandResultController != null && commandResultController.isCancelled())
			return;
		if (session.getSSL().equals("https://")) {
			timeout = 60 * 1000;
			useSSL = true;
		}

		String destUrl = "";

		try {

			if (fileType == 0)
				destUrl = String.format("://%s:%s/photo/api/photo.php?a=cleanAll&sid=%s&from=gphone", session.getServerHost(), session.getPortInt(), session.getSid());
			else
				destUrl = String.format("://%s:%s/photo/api/video.php?a=cleanAll&sid=%s&from=gphone", session.getServerHost(), session.getPortInt(), session.getSid());
			if (commandResultController != null && commandResultController.isCancelled())
				return;
			String[] result = HelperFunction.Command_Execution(destUrl, useSSL, context, timeout, commandResultController);

			if (commandResultController != null && commandResultController.isCancelled())
				return;
			if (result != null) {
				if (commandResultController == null || commandResultController.getErrorCode() == 81) {
					if (result[0] != null && result[0].contains("QDocRoot"))
						listener.executeFinished(1, null);
					else
						listener.executeFinished(8, null);

				} else
				{
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}

		} catch (Exception e) {
			DebugLog.log(e);
			listener.executeFinished(8, null);

		}
	}

	/**
	 * Always targets photo.php. It sends fileID as f, albumID as album and licenseType as h, and
	 * reports 1 only when the body contains "QDocRoot".
	 */
	public void removeFileFromAlbum(Session session, ResultEventObjectListener listener, String fileID, String albumID, String licenseType, CommandResultController commandResultController) {
		int timeout = 30 * 1000;
		boolean useSSL = false;
		if (commandResultController != null && commandResultController.isCancelled())
			return;
		// Reading the scheme before the try means a null session or scheme throws to the caller,
		// while the timeout and flag are still set inside the try.
		boolean isSSL = session.getSSL().equals("https://");

		try {
			if (isSSL) {
				timeout = 60 * 1000;
				useSSL = true;
			}

			// h is license type
			String destUrl = String.format("://%s:%s/photo/api/photo.php?a=removeFromAlbum&sid=%s&f=%s&album=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), fileID, albumID, licenseType);
			if (commandResultController != null && commandResultController.isCancelled())
				return;
			String[] result = HelperFunction.Command_Execution(destUrl, useSSL, context, timeout, commandResultController);

			if (commandResultController != null && commandResultController.isCancelled())
				return;
			if (result != null) {
				if (commandResultController == null || commandResultController.getErrorCode() == 81) {
					if (result[0] != null && result[0].contains("QDocRoot")) {
						listener.executeFinished(1, null);
					} else {
						listener.executeFinished(8, null);
					}

				} else
				{
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}

		} catch (Exception e) {
			DebugLog.log(e);
			listener.executeFinished(8, null);
		}
	}

	/**
	 * Identical to removeFileFromAlbum except that the request goes to video.php.
	 */
	public void removeVideoFromAlbum(Session session, ResultEventObjectListener listener, String fileID, String albumID, String licenseType, CommandResultController commandResultController) {
		int timeout = 30 * 1000;
		boolean useSSL = false;
		if (commandResultController != null && commandResultController.isCancelled())
			return;
		boolean isSSL = session.getSSL().equals("https://");

		try {
			if (isSSL) {
				timeout = 60 * 1000;
				useSSL = true;
			}

			// h is license type
			String destUrl = String.format("://%s:%s/photo/api/video.php?a=removeFromAlbum&sid=%s&f=%s&album=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), fileID, albumID, licenseType);
			if (commandResultController != null && commandResultController.isCancelled())
				return;
			String[] result = HelperFunction.Command_Execution(destUrl, useSSL, context, timeout, commandResultController);

			if (commandResultController != null && commandResultController.isCancelled())
				return;
			if (result != null) {
				if (commandResultController == null || commandResultController.getErrorCode() == 81) {
					if (result[0] != null && result[0].contains("QDocRoot")) {
						listener.executeFinished(1, null);
					} else {
						listener.executeFinished(8, null);
					}

				} else
				{
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}

		} catch (Exception e) {
			DebugLog.log(e);
			listener.executeFinished(8, null);
		}
	}

	/**
	 * The album id travels in the f parameter of album.php; licenseType is again sent as h.
	 */
	public void removeAlbum(Session session, ResultEventObjectListener listener, String albumID, String licenseType, CommandResultController commandResultController) {
		int timeout = 30 * 1000;
		boolean useSSL = false;
		if (commandResultController != null && commandResultController.isCancelled())
			return;
		boolean isSSL = session.getSSL().equals("https://");

		try {
			if (isSSL) {
				timeout = 60 * 1000;
				useSSL = true;
			}

			// h is license type
			String destUrl = String.format("://%s:%s/photo/api/album.php?a=removeAlbum&sid=%s&f=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), albumID, licenseType);
			if (commandResultController != null && commandResultController.isCancelled())
				return;
			String[] result = HelperFunction.Command_Execution(destUrl, useSSL, context, timeout, commandResultController);

			if (commandResultController != null && commandResultController.isCancelled())
				return;
			if (result != null) {
				if (commandResultController == null || commandResultController.getErrorCode() == 81) {
					if (result[0] != null && result[0].contains("QDocRoot")) {
						listener.executeFinished(1, null);
					} else {
						listener.executeFinished(8, null);
					}

				} else
				{
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}

		} catch (Exception e) {
			DebugLog.log(e);
			listener.executeFinished(8, null);
		}
	}

	/**
	 * Requests one page (p=currentPage) of the video listing, sorted by sortItem (s) and sortOrder
	 * (sd), with c=99. Result codes: 1 with an XMLGetListData, 9 when the parsed status is not
	 * "0", 7 when the controller reports a code other than 81, 8 for a null result or a parse or
	 * IO failure, and 6 when no XMLReader is available. Exceptions outside the three caught types,
	 * such as a NumberFormatException from the count parsing, reach the caller.
	 */
	public void getAllVideoListXML(Session session, ResultEventObjectListener listener, String sortItem, String sortOrder, String searchAction, String licenseType, int currentPage,
	        CommandResultController commandResultController) {
		String destUrl = "";
		int timeout = 30000;
		boolean useSSL = false;
		if (commandResultController != null && commandResultController.isCancelled())
			return;
		if (session.getSSL().equals("https://")) {
			timeout = 60000;
			useSSL = true;
		}

		// h is license type
		destUrl = String.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s", session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), sortItem, sortOrder, searchAction, licenseType);
		DebugLog.log("getVideoListXML destUrl:" + destUrl);
		String[] result = HelperFunction.Command_Execution(destUrl, useSSL, context, timeout, commandResultController);
		if (commandResultController != null && commandResultController.isCancelled())
			return;
		if (result != null) {

			if (commandResultController == null || commandResultController.getErrorCode() == 81) {
				// getBytes uses the platform default charset, so the parser reads the body in that
				// encoding.
				ByteArrayInputStream result_stream = new ByteArrayInputStream(result[0].getBytes());
				XMLGetListData resultData = new XMLGetListData();
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xmlR = sp.getXMLReader();
					if (xmlR != null) {
						try {
							// Both features turn off the resolution of external entities in the
							// response. If the parser rejects them, the SAXException is ignored
							// and parsing continues with the parser's defaults.
							xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException e) {
							// the parser does not support turning these features off
						}
						xmlR.setContentHandler(new XMLHandlerListV2());
						InputSource inputSource = new InputSource();
						inputSource.setByteStream(result_stream);
						xmlR.parse(inputSource);
					} else {
						// Without a reader nothing can be parsed, so the method reports 6 and
						// ends.
						listener.executeFinished(6, null);
						return;
					}

					// The parsed data is read through the static XMLHandlerListV2.getXMLData()
					// rather than from the handler instance created above.
					XMLGettersSettersListV2 data = XMLHandlerListV2.getXMLData();

					// Only status "0" leads to building the list; any other status reports 9 with
					// no data.
					if (data.getStatus().equals("0")) {
						// getItemCount sets how many rows are built. The folder, photo and video
						// totals come from the first entry of each list and are parsed with
						// Integer.valueOf, so they must be numeric strings.
						int count = data.getItemCount();
						resultData.setFolderCount(Integer.valueOf(data.getFolderCount().get(0)));
						resultData.setPhotoCount(Integer.valueOf(data.getPhotoCount().get(0)));
						resultData.setVideoCount(Integer.valueOf(data.getVideoCount().get(0)));
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								if (commandResultController != null && commandResultController.isCancelled()) {
								}
								String id = "";
								String fileName = "";
								String filePictureTitle = "";
								String fileSize = "";
								String fileWidth = "";
								String fileHeight = "";
								String fileYearMonth = "";
								String fileYearMonthDay = "";
								String fileDuration = "";
								String fileDateTime = "";
								String fileDateCreated = "";
								String fileDateModified = "";
								String fileAddToDbTime = "";
								String fileColorLevel = "";
								String fileOrientation = "";
								String fileProtectionStatus = "";

								String fileLongitude = "";
								String fileLatitude = "";
								String fileMaker = "";
								String fileModel = "";
								String fileFocalLength = "";
								String filePrefix = "";
								String fileMediaType = "";
								String fileUid = "";
								String fileImportYearMonthDay = "";
								String mime = "";
								String keywords = "";
								String colorLevel = "";
								String comment = "";
								String rating = "";
								// The resolution flags default to "0" rather than "", and
								// hasVideoResolution turns each flag into the value stored on the
								// item.
								String v1080p = "0";
								String v720p = "0";
								String v480p = "0";
								String v360p = "0";
								String v240p = "0";

								// Each column is read at index i only when its list is non-empty.
								// A column missing for every item keeps its default, and a column
								// that is present needs at least count entries.
								if (data.getId().size() > 0)
									id = data.getId().get(i);
								if (data.getFileName().size() > 0)
									fileName = data.getFileName().get(i);
								if (data.getPictureTitle().size() > 0)
									filePictureTitle = data.getPictureTitle().get(i);
								if (data.getFileSize().size() > 0)
									fileSize = data.getFileSize().get(i);

								if (data.getWidth().size() > 0)
									fileWidth = data.getWidth().get(i);
								if (data.getHeight().size() > 0)
									fileHeight = data.getHeight().get(i);
								if (data.getYearMonth().size() > 0)
									fileYearMonth = data.getYearMonth().get(i);
								if (data.getYearMonthDay().size() > 0)
									fileYearMonthDay = data.getYearMonthDay().get(i);
								if (data.getDuration().size() > 0)
									fileDuration = data.getDuration().get(i);
								if (data.getDateTime().size() > 0)
									fileDateTime = data.getDateTime().get(i);
								if (data.getDateCreated().size() > 0)
									fileDateCreated = data.getDateCreated().get(i);
								if (data.getDateModified().size() > 0)
									fileDateModified = data.getDateModified().get(i);
								if (data.getAddToDbTime().size() > 0)
									fileAddToDbTime = data.getAddToDbTime().get(i);
								if (data.getColorLevel().size() > 0)
									fileColorLevel = data.getColorLevel().get(i);
								if (data.getOrientation().size() > 0)
									fileOrientation = data.getOrientation().get(i);
								if (data.getProtectionStatus().size() > 0)
									fileProtectionStatus = data.getProtectionStatus().get(i);
								if (data.getLongitude().size() > 0)
									fileLongitude = data.getLongitude().get(i);
								if (data.getLatitude().size() > 0)
									fileLatitude = data.getLatitude().get(i);
								if (data.getMaker().size() > 0)
									fileMaker = data.getMaker().get(i);
								if (data.getModel().size() > 0)
									fileModel = data.getModel().get(i);
								if (data.getFocalLength().size() > 0)
									fileFocalLength = data.getFocalLength().get(i);
								if (data.getPrefix().size() > 0)
									filePrefix = data.getPrefix().get(i);

								if (data.getMediaType().size() > 0)
									fileMediaType = data.getMediaType().get(i);
								if (data.getUid().size() > 0)
									fileUid = data.getUid().get(i);
								if (data.getImportYearMonthDay().size() > 0)
									fileImportYearMonthDay = data.getImportYearMonthDay().get(i);
								if (data.getMime().size() > 0)
									mime = data.getMime().get(i);
								if (data.getKeywords().size() > 0)
									keywords = data.getKeywords().get(i);
								if (data.getColorLevel().size() > 0)
									colorLevel = data.getColorLevel().get(i);
								if (data.getComment().size() > 0)
									comment = data.getComment().get(i);
								if (data.getRating().size() > 0)
									rating = data.getRating().get(i);
								if (data.getV1080P().size() > 0)
									v1080p = data.getV1080P().get(i);
								if (data.getV720P().size() > 0)
									v720p = data.getV720P().get(i);
								if (data.getV480P().size() > 0)
									v480p = data.getV480P().get(i);
								if (data.getV360P().size() > 0)
									v360p = data.getV360P().get(i);
								if (data.getV240P().size() > 0)
									v240p = data.getV240P().get(i);

								// Each row gets a new XMLFileItem, so the items do not share
								// state.
								XMLFileItem itemData = new XMLFileItem();
								itemData.setId(id);
								itemData.setFileName(fileName);
								itemData.setPictureTitle(filePictureTitle);
								itemData.setFileSize(fileSize);
								itemData.setWidth(fileWidth);
								itemData.setHeight(fileHeight);
								itemData.setYearMonth(fileYearMonth);
								itemData.setYearMonthDay(fileYearMonthDay);
								itemData.setDuration(fileDuration);
								itemData.setDateTime(fileDateTime);
								itemData.setDateCreated(fileDateCreated);
								itemData.setDateModified(fileDateModified);
								itemData.setAddToDbTime(fileAddToDbTime);
								itemData.setColorLevel(fileColorLevel);
								itemData.setOrientation(fileOrientation);
								itemData.setProtectionStatus(fileProtectionStatus);

								itemData.setLongitude(fileLongitude);
								itemData.setLatitude(fileLatitude);
								itemData.setMaker(fileMaker);
								itemData.setModel(fileModel);
								itemData.setFocalLength(fileFocalLength);
								itemData.setPrefix(filePrefix);

								itemData.setMediaType(fileMediaType);
								itemData.setUid(fileUid);
								itemData.setImportYearMonthDay(fileImportYearMonthDay);
								itemData.setMime(mime);
								itemData.setKeywords(keywords);
								// colorLevel is read from the same getColorLevel list as
								// fileColorLevel, so this call stores the same value that was set
								// a few lines earlier.
								itemData.setColorLevel(colorLevel);
								itemData.setComment(comment);
								itemData.setRating(rating);
								itemData.setV1080P(hasVideoResolution(v1080p));
								itemData.setV720P(hasVideoResolution(v720p));
								itemData.setV480P(hasVideoResolution(v480p));
								itemData.setV360P(hasVideoResolution(v360p));
								itemData.setV240P(hasVideoResolution(v240p));
								// folders show their title as the file name
								if (fileMediaType.equals("folder"))
									itemData.setFileName(filePictureTitle);
								// Called once per row, in server order.
								resultData.setList(itemData);
							}
						}
					} else {
						listener.executeFinished(9, null);
						return;
					}

				} catch (ParserConfigurationException e) {
					// Parser setup, SAX and IO failures all print a stack trace and report 8, with
					// no partial list.
					e.printStackTrace();
					listener.executeFinished(8, null);
					return;
				} catch (SAXException e) {
					e.printStackTrace();
					listener.executeFinished(8, null);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					listener.executeFinished(8, null);
					return;
				}

				// Reached only after every row has been built; the listener then receives the
				// filled XMLGetListData with code 1.
				listener.executeFinished(1, resultData);
				return;

			} else
			{
				// Unlike the other methods, which report 8 in this case, a controller error code
				// other than 81 is reported here as 7.
				listener.executeFinished(7, null);
				return;
			}
		} else {
			// A null result from Command_Execution reports 8.
			listener.executeFinished(8, null);
			return;
		}

	}
	
}
