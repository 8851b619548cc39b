/*
 * Builds photo-service request URLs from a Session, sends them through
 * HelperFunction.Command_Execution and reports each outcome to a ResultEventObjectListener as an
 * integer code plus an optional result object. searchFile lists photos, videos or albums and turns
 * the XML reply into an XMLGetListData of XMLFileItem entries. createAlbum returns the new album
 * id, while addPhotosToAlbum and addVideosToAlbum only report success or failure. All four methods
 * follow the same order: check cancellation, pick SSL and timeout, format the URL, check
 * cancellation, send, check cancellation, then validate the reply. A cancelled
 * CommandResultController ends a call silently, so the listener receives nothing in that case.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.errorhandling.ErrorCode;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.CommonFunctions;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {
	/**
	 * Passed unchanged as the context argument of each HelperFunction.Command_Execution call
	 * below.
	 */
	private Context context;
	

	/**
	 * Reports 1 with an XMLGetListData on success and 6 when the SAX parser gives no XMLReader. It
	 * reports 7 when the reply lacks "QDocRoot" and 9 when the parsed status is not "0". It
	 * reports 8 for a null reply, a controller error code other than 81, a parse or IO failure, or
	 * any other exception. The listener must be non-null, since every path except cancellation
	 * calls it.
	 */
	public void searchFile(Session session, ResultEventObjectListener listener,String sortType,
			String SortItem, String sortOrder,int currentPage,String keyword,String licenseType,CommandResultController commandResultController){
		// Checking before any work lets a call that was cancelled in advance return without
		// touching the network or the listener.
		if(commandResultController != null){
			if(commandResultController.isCancelled()){
				return;
			}
		}

		try {
			String destUrl = "";
			// URLEncoder turns spaces into "+", so replaceBlank rewrites them: "sea view" becomes
			// "sea+view" and then "sea%20view". A null keyword makes encode throw, which the outer
			// catch reports as 8.
			String newkeyword = replaceBlank(URLEncoder.encode(keyword, "UTF-8"));
			// HTTPS sessions get the longer 60000 timeout instead of 30000. The scheme itself is
			// not put into destUrl, which starts at "://", and reaches Command_Execution only as
			// the useSSL flag.
			int timeout = 30000;
			boolean useSSL = false;
			if (session.getSSL().equals("https://")) {
				timeout = 60000;
				useSSL = true;
			}
			// The t parameter follows sortType: "photo" gives photos, "video" gives videos, and
			// any other value falls to albums. All three formats take host, port, sid, sort item,
			// sort order, page, keyword and license type in the same order.
			if(sortType.equals("photo")){
				destUrl = String
						.format("://%s:%s/photo/api/list.php?t=photos&sid=%s&s=%s&sd=%s&p=%d&c=99&mt=%s&from=gphone&h=%s",
								session.getServerHost(),
								session.getPortInt(), session.getSid(),SortItem,sortOrder,currentPage,newkeyword,licenseType);
			}else if(sortType.equals("video")){
				destUrl = String
						.format("://%s:%s/photo/api/list.php?t=videos&sid=%s&s=%s&sd=%s&p=%d&c=99&mt=%s&from=gphone&h=%s",
								session.getServerHost(),
								session.getPortInt(), session.getSid(),SortItem,sortOrder,currentPage,newkeyword,licenseType);
			}else{
				destUrl = String
						.format("://%s:%s/photo/api/list.php?t=albums&sid=%s&s=%s&sd=%s&p=%d&c=99&mt=%s&from=gphone&h=%s",
								session.getServerHost(),
								session.getPortInt(), session.getSid(),SortItem,sortOrder,currentPage,keyword,licenseType);
			}
			// Checked again after URL building and once more after the request returns, so a
			// cancellation during the network call also drops the reply without reporting it.
			if(commandResultController != null){
				if(commandResultController.isCancelled()){
					return;
				}
			}
			
			// The returned array may be null, and that case is reported as 8 below.
			String[] result = HelperFunction.Command_Execution(destUrl, useSSL, context, timeout,commandResultController);

			if(commandResultController != null){
				if(commandResultController.isCancelled()){
					return;
				}
			}

			// The reply is used only when there is no controller or the controller reports error
			// code 81; any other code leads to 8 even if text came back.
			if (result != null) {
				if (commandResultController == null || commandResultController.getErrorCode() == 81) {
					// Only the first array element is examined. A body without the "QDocRoot"
					// marker is reported as 7 without being parsed.
					if (result[0] != null
							&& result[0].contains("QDocRoot")) {
						InputStream result_stream = new ByteArrayInputStream(
								result[0].getBytes());
						XMLGetListData resultData = new XMLGetListData();
						try {
							SAXParserFactory spf = SAXParserFactory
									.newInstance();
							SAXParser sp;
							sp = spf.newSAXParser();

							XMLReader xmlR = sp.getXMLReader();
							if (xmlR != null) {
								// the response must not pull in external entities
								xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
								xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								// A fresh handler is installed on each call, but the result is
								// read afterwards through the static XMLHandlerListV2.getXMLData
								// rather than from this handler instance.
								xmlR.setContentHandler(new XMLHandlerListV2());
							} else {
								// A missing XMLReader is reported as 6, and the method returns
								// before the final success report.
								listener.executeFinished(6, null);
								return;
							}

							InputSource inputSource = new InputSource();
							inputSource.setByteStream(result_stream);
							// parse blocks until the whole reply has been read; a malformed
							// document throws SAXException, which is reported as 8.
							xmlR.parse(inputSource);

							XMLGettersSettersListV2 data = XMLHandlerListV2
									.getXMLData();
								// Status "0" is the only success path; getStatus must be non-null,
								// or the outer catch reports 8.
								if (data.getStatus().equals("0")) {
									// count comes from the parsed data and bounds the item loop,
									// so a count of zero leaves resultData holding only its three
									// totals.
									int count = data.getItemCount();
									// Each of the three totals comes from the first element of its
									// list and is parsed with Integer.valueOf. An empty list or
									// non-numeric text throws before any item is built and ends as
									// 8 through the outer catch.
									resultData.setFolderCount(Integer.valueOf((String) data.getFolderCount().get(0)));
									resultData.setPhotoCount(Integer.valueOf((String) data.getPhotoCount().get(0)));
									resultData.setVideoCount(Integer.valueOf((String) data.getVideoCount().get(0)));
									if (count > 0) {
										for (int i = 0; i < count; i++) {
											if(commandResultController != null){
												if(commandResultController.isCancelled()){
												}
											}
										
											// Every field below follows the same rule. An empty
											// list gives "" for every item. A non-empty list is
											// indexed by i and must hold at least count entries,
											// because a shorter one throws and the outer catch
											// reports 8. Fields are therefore matched to items by
											// their position across the parallel lists.
											String id;
											if (data.getId().size() > 0) {
												id = (String) data.getId().get(i);
											} else {
												id = "";
											}
											String fileName;
											if (data.getFileName().size() > 0) {
												fileName = (String) data.getFileName().get(i);
											} else {
												fileName = "";
											}
											String filePictureTitle;
											if (data.getPictureTitle().size() > 0) {
												filePictureTitle = (String) data.getPictureTitle().get(i);
											} else {
												filePictureTitle = "";
											}
											String fileSize;
											if (data.getFileSize().size() > 0) {
												fileSize = (String) data.getFileSize().get(i);
											} else {
												fileSize = "";
											}
											String fileWidth;
											if (data.getWidth().size() > 0) {
												fileWidth = (String) data.getWidth().get(i);
											} else {
												fileWidth = "";
											}
											String fileHeight;
											if (data.getHeight().size() > 0) {
												fileHeight = (String) data.getHeight().get(i);
											} else {
												fileHeight = "";
											}
											String fileYearMonth;
											if (data.getYearMonth().size() > 0) {
												fileYearMonth = (String) data.getYearMonth().get(i);
											} else {
												fileYearMonth = "";
											}
											String fileYearMonthDay;
											if (data.getYearMonthDay().size() > 0) {
												fileYearMonthDay = (String) data.getYearMonthDay().get(i);
											} else {
												fileYearMonthDay = "";
											}
											String fileDuration;
											if (data.getDuration().size() > 0) {
												fileDuration = (String) data.getDuration().get(i);
											} else {
												fileDuration = "";
											}
											String fileDateTime;
											if (data.getDateTime().size() > 0) {
												fileDateTime = (String) data.getDateTime().get(i);
											} else {
												fileDateTime = "";
											}
											String fileDateCreated;
											if (data.getDateCreated().size() > 0) {
												fileDateCreated = (String) data.getDateCreated().get(i);
											} else {
												fileDateCreated = "";
											}
											String fileDateModified;
											if (data.getDateModified().size() > 0) {
												fileDateModified = (String) data.getDateModified().get(i);
											} else {
												fileDateModified = "";
											}
											String fileAddToDbTime;
											if (data.getAddToDbTime().size() > 0) {
												fileAddToDbTime = (String) data.getAddToDbTime().get(i);
											} else {
												fileAddToDbTime = "";
											}
											String fileColorLevel;
											if (data.getColorLevel().size() > 0) {
												fileColorLevel = (String) data.getColorLevel().get(i);
											} else {
												fileColorLevel = "";
											}
											String fileOrientation;
											if (data.getOrientation().size() > 0) {
												fileOrientation = (String) data.getOrientation().get(i);
											} else {
												fileOrientation = "";
											}
											String fileProtectionStatus;
											if (data.getProtectionStatus().size() > 0) {
												fileProtectionStatus = (String) data.getProtectionStatus().get(i);
											} else {
												fileProtectionStatus = "";
											}
											String fileLongitude;
											if (data.getLongitude().size() > 0) {
												fileLongitude = (String) data.getLongitude().get(i);
											} else {
												fileLongitude = "";
											}
											String fileLatitude;
											if (data.getLatitude().size() > 0) {
												fileLatitude = (String) data.getLatitude().get(i);
											} else {
												fileLatitude = "";
											}
											String fileMaker;
											if (data.getMaker().size() > 0) {
												fileMaker = (String) data.getMaker().get(i);
											} else {
												fileMaker = "";
											}
											String fileModel;
											if (data.getModel().size() > 0) {
												fileModel = (String) data.getModel().get(i);
											} else {
												fileModel = "";
											}
											String fileFocalLength;
											if (data.getFocalLength().size() > 0) {
												fileFocalLength = (String) data.getFocalLength().get(i);
											} else {
												fileFocalLength = "";
											}
											String filePrefix;
											if (data.getPrefix().size() > 0) {
												filePrefix = (String) data.getPrefix().get(i);
											} else {
												filePrefix = "";
											}
											String fileMediaType;
											if (data.getMediaType().size() > 0) {
												fileMediaType = (String) data.getMediaType().get(i);
											} else {
												fileMediaType = "";
											}
											String fileUid;
											if (data.getUid().size() > 0) {
												fileUid = (String) data.getUid().get(i);
											} else {
												fileUid = "";
											}
											String fileImportYearMonthDay;
											if (data.getImportYearMonthDay().size() > 0) {
												fileImportYearMonthDay = (String) data.getImportYearMonthDay().get(i);
											} else {
												fileImportYearMonthDay = "";
											}
											String mime;
											if (data.getMime().size() > 0) {
												mime = (String) data.getMime().get(i);
											} else {
												mime = "";
											}
											String keywords;
											if (data.getKeywords().size() > 0) {
												keywords = (String) data.getKeywords().get(i);
											} else {
												keywords = "";
											}
											String colorLevel;
											if (data.getColorLevel().size() > 0) {
												colorLevel = (String) data.getColorLevel().get(i);
											} else {
												colorLevel = "";
											}
											String comment;
											if (data.getComment().size() > 0) {
												comment = (String) data.getComment().get(i);
											} else {
												comment = "";
											}
											String rating;
											if (data.getRating().size() > 0) {
												rating = (String) data.getRating().get(i);
											} else {
												rating = "";
											}
											// The five resolution values default to "0" instead of
											// "" when their list is empty, and each string passes
											// through hasVideoResolution before it is stored.
											String v1080p;
											if (data.getV1080P().size() > 0) {
												v1080p = (String) data.getV1080P().get(i);
											} else {
												v1080p = "0";
											}
											String v720p;
											if (data.getV720P().size() > 0) {
												v720p = (String) data.getV720P().get(i);
											} else {
												v720p = "0";
											}
											String v480p;
											if (data.getV480P().size() > 0) {
												v480p = (String) data.getV480P().get(i);
											} else {
												v480p = "0";
											}
											String v360p;
											if (data.getV360P().size() > 0) {
												v360p = (String) data.getV360P().get(i);
											} else {
												v360p = "0";
											}
											String v240p;
											if (data.getV240P().size() > 0) {
												v240p = (String) data.getV240P().get(i);
											} else {
												v240p = "0";
											}

											// One XMLFileItem per index gathers the values read
											// above, so item i combines the i-th entry of every
											// non-empty list.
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
											itemData.setColorLevel(colorLevel);
											itemData.setComment(comment);
											itemData.setRating(rating);
											itemData.setV1080P(hasVideoResolution(v1080p));
											itemData.setV720P(hasVideoResolution(v720p));
											itemData.setV480P(hasVideoResolution(v480p));
											itemData.setV360P(hasVideoResolution(v360p));
											itemData.setV240P(hasVideoResolution(v240p));

											// folders are shown by their title
											if(fileMediaType.equals("folder")){
												itemData.setFileName(filePictureTitle);
											}

											// Called once per index, so items reach resultData in
											// the order of the parsed lists.
											resultData.setList(itemData);
										}
									}
								} else {
									// A non-zero status returns 9 at once, so no partial list is
									// delivered.
									listener.executeFinished(9, null);
									return;
								}

						} catch (ParserConfigurationException e) {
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
						// Reached only after a complete parse with status "0", so code 1 always
						// carries a fully built resultData, possibly with an empty item list.
						listener.executeFinished(1, resultData);
					} else {
						listener.executeFinished(7, null);
					}

				} else {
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
	 * Swaps every "+" for "%20" and returns input without "+" unchanged. A literal plus in the
	 * original text is already "%2B" after URLEncoder, so only encoded spaces change. str must be
	 * non-null.
	 */
	public static String replaceBlank(String str) {
        return str.contains("+") ? str.replace("+", "%20") : str;
    }
	
	/**
	 * Reports 1 with an XMLGetAlbumData holding one XMLAlbumItem whose id is the reply's output
	 * tag. It reports 11 when the reply lacks "QDocRoot", and 8 for a null reply, an error code
	 * other than 81, or any exception.
	 */
	public void createAlbum(Session session, ResultEventObjectListener listener,AlbumConfig config,CommandResultController commandResultController) {
		if(commandResultController != null){
			if(commandResultController.isCancelled()){
				return;
			}
		}

		try {
			String destUrl = "";
			// The album name and the expire value are both URL-encoded with spaces as %20; a null
			// for either throws and is reported as 8.
			String newFoldername = replaceBlank(URLEncoder.encode(config.getAlbumName(), "UTF-8"));
			String newExpoire = replaceBlank(URLEncoder.encode(config.getExpire(), "UTF-8"));
			int timeout = 30000;
			boolean useSSL = false;
			if (session.getSSL().equals("https://")) {
				timeout = 60000;
				useSSL = true;
			}
			// When validNASFWversion accepts the session firmware against "4.1.0", the request
			// carries type=default plus shared, opened, qtsWall and expire from the config.
			// Otherwise the shorter type=public form sends only the name and h.
			if (ErrorCode.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
				destUrl = String
						.format("://%s:%s/photo/api/album.php?a=createAlbum&sid=%s&type=default&name=%s&shared=%s&opened=%s&qtsWall=%s&expire=%s&from=gphone&h=%s",
								session.getServerHost(),
								session.getPortInt(), session.getSid(),newFoldername,config.getShared(),config.getOpened(),config.getQtsWall(),newExpoire,config.getH());
			} else {
				destUrl = String
						.format("://%s:%s/photo/api/album.php?a=createAlbum&sid=%s&type=public&name=%s&h=%s&from=gphone",
								session.getServerHost(),
								session.getPortInt(), session.getSid(),newFoldername,config.getH());
			}
			// Same cancellation points as searchFile: after building the URL and after the
			// response, each returning without a listener call.
			if(commandResultController != null){
				if(commandResultController.isCancelled()){
					return;
				}
			}
			
			String[] result = HelperFunction.Command_Execution(destUrl, useSSL, context, timeout,commandResultController);

			if(commandResultController != null){
				if(commandResultController.isCancelled()){
					return;
				}
			}

			if (result != null) {
				if (commandResultController == null || commandResultController.getErrorCode() == 81) {
					if (result[0] != null
							&& result[0].contains("QDocRoot")) {

						XMLGetAlbumData resultData = new XMLGetAlbumData();

						// No SAX parse happens here. CommonFunctions reads the single output tag
						// straight from the reply text, and that value is stored as the new album
						// id.
						CommonFunctions reader = new CommonFunctions(result[0]);
						String output = reader.getTagValue("output");

						XMLAlbumItem albumItem = new XMLAlbumItem();
						albumItem.setiPhotoAlbumId(output);
						resultData.setAlbumList(albumItem);
						
						listener.executeFinished(1, resultData);
					} else {
						listener.executeFinished(11, null);
					}
				} else {
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.executeFinished(8, null);
		}
	}
	
	/**
	 * Adds the photos whose ids come from the config's photo list to the config's album. Success
	 * is reported as 1 with no data, a reply without "QDocRoot" as 11, and other failures as 8.
	 * List elements must be XMLFileItem, since each is cast before its id is read.
	 */
	public void addPhotosToAlbum(Session session, ResultEventObjectListener listener, AddMediaToAlbumConfig config, String licenseType, CommandResultController commandResultController) {
		if(commandResultController != null){
			if(commandResultController.isCancelled()){
				return;
			}
		}

		try {
			String destUrl = "";
			int timeout = 30000;
			boolean useSSL = false;
			if (session.getSSL().equals("https://")) {
				timeout = 60000;
				useSSL = true;
			}

			String fid = "";
			String all_fid = "";

			// One photo uses a plain f parameter, for example f=12. Several photos use the array
			// form appended after h: ids 12 and 34 build "&f[]=12&f[]=34", giving
			// "...&h=<licenseType>&f[]=12&f[]=34".
			if(config.getPhotoList().size() ==1){
				all_fid = ((XMLFileItem) config.getPhotoList().get(0)).getId();
				destUrl = String
						.format("://%s:%s/photo/api/photo.php?a=addToAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s",
								session.getServerHost(),
								session.getPortInt(), session.getSid(),config.getAlbumId(),all_fid,licenseType);
			}else if(config.getPhotoList().size() > 1){
				// Ids are joined in list order, so the request lists them in the same sequence as
				// the config.
				for(int i=0; i<config.getPhotoList().size(); i++){
					fid = String.format("&f[]=%s", ((XMLFileItem) config.getPhotoList().get(i)).getId());
					all_fid = all_fid + fid;
				}
				destUrl = String
						.format("://%s:%s/photo/api/photo.php?a=addToAlbum&sid=%s&album=%s&from=gphone&h=%s%s",
								session.getServerHost(),
								session.getPortInt(), session.getSid(),config.getAlbumId(),licenseType,all_fid);
			}
			
			if(commandResultController != null){
				if(commandResultController.isCancelled()){
					return;
				}
			}

			String[] result = HelperFunction.Command_Execution(destUrl, useSSL, context, timeout,commandResultController);

			if(commandResultController != null){
				if(commandResultController.isCancelled()){
					return;
				}
			}

			if (result != null) {
				if (commandResultController == null || commandResultController.getErrorCode() == 81) {
					// Only the marker is checked and the body is not parsed, so any reply
					// containing "QDocRoot" counts as success.
					if (result[0] != null
							&& result[0].contains("QDocRoot")) {
						
						listener.executeFinished(1, null);

					} else {
						listener.executeFinished(11, null);
					}
				} else {
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.executeFinished(8, null);
		}
	}
	
	/**
	 * Same flow as addPhotosToAlbum, but it sends to video.php and reads ids from the video list;
	 * the URL forms and result codes match.
	 */
	public void addVideosToAlbum(Session session, ResultEventObjectListener listener, AddMediaToAlbumConfig config, String licenseType, CommandResultController commandResultController) {
		if(commandResultController != null){
			if(commandResultController.isCancelled()){
				return;
			}
		}

		try {
			String destUrl = "";
			int timeout = 30000;
			boolean useSSL = false;
			if (session.getSSL().equals("https://")) {
				timeout = 60000;
				useSSL = true;
			}

			String fid = "";
			String all_fid = "";

			// As with photos, a single video uses f=<id>, and larger lists build repeated
			// "&f[]=<id>" pairs placed after h.
			if(config.getVideoList().size() ==1){
				all_fid = ((XMLFileItem) config.getVideoList().get(0)).getId();
				destUrl = String
						.format("://%s:%s/photo/api/video.php?a=addToAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s",
								session.getServerHost(),
								session.getPortInt(), session.getSid(),config.getAlbumId(),all_fid,licenseType);
			}else if(config.getVideoList().size() > 1){
				for(int i=0; i<config.getVideoList().size(); i++){
					fid = String.format("&f[]=%s", ((XMLFileItem) config.getVideoList().get(i)).getId());
					all_fid = all_fid + fid;
				}
				destUrl = String
						.format("://%s:%s/photo/api/video.php?a=addToAlbum&sid=%s&album=%s&from=gphone&h=%s%s",
								session.getServerHost(),
								session.getPortInt(), session.getSid(),config.getAlbumId(),licenseType,all_fid);
			}
			
			if(commandResultController != null){
				if(commandResultController.isCancelled()){
					return;
				}
			}

			String[] result = HelperFunction.Command_Execution(destUrl, useSSL, context, timeout,commandResultController);

			if(commandResultController != null){
				if(commandResultController.isCancelled()){
					return;
				}
			}

			if (result != null) {
				if (commandResultController == null || commandResultController.getErrorCode() == 81) {
					// As in the photo case, the reply body is not inspected beyond the "QDocRoot"
					// marker before success is reported.
					if (result[0] != null
							&& result[0].contains("QDocRoot")) {
						
						listener.executeFinished(1, null);

					} else {
						listener.executeFinished(11, null);
					}
				} else {
					listener.executeFinished(8, null);
				}
			} else {
				listener.executeFinished(8, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.executeFinished(8, null);
		}
	}

}
