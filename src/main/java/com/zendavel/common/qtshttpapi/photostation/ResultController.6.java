/*
 * Fetches one page of a photo server's media listing over HTTP or HTTPS, parses the XML reply and
 * reports the outcome to a listener instead of returning it. The URL is built from the session and
 * the filters, `HelperFunction.Command_Execution` sends it, and a SAX parse with
 * `XMLHandlerListV2` yields per-field lists. Those lists are then zipped by index into
 * `XMLFileItem` objects inside an `XMLGetListData`. Results go to `executeFinished` as numeric
 * codes: 1 with data, or 6, 7, 8 or 9 with null. Cancellation is checked before and after the
 * network call, and a cancelled call returns with no callback at all.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;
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
	 * Passed to `Command_Execution` on each request.
	 */
	private Context context;

	/**
	 * Chooses the list type by `fileType`: 0 lists album photos, 1 lists album videos, and any
	 * other value lists all media. The `page` value is sent as the p parameter, and the listener
	 * is the only way a caller gets data back.
	 */
	public void getAllRecentlyListXML(Session session, ResultEventObjectListener resultEventObjectListener, int fileType, String albumId, String sortItem, String sortDirection, String mediaFilter, String license, int page, CommandResultController cmdResultController){
		// Sent unchanged as the c query parameter on every request.
		final int    RETURN_LIMIT_SWITCHOFF = 99;
		// The template starts at "://" with no scheme. `mediaFilter` is appended directly after
		// "from=gphone", so an empty filter leaves "from=gphone", while `license` fills h. The
		// arguments must stay in the same order as the placeholders.
		final String EXEC_CMD_WITH_LIMIT = "://%s:%s/photo/api/list.php?t=%s&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=%d&from=gphone%s&h=%s";
		// Requests made over SSL use the larger timeout below instead.
		final int CONN_TIME_OUT = 30000;
		final int CONN_TIME_OUT_SSL = 60000;

		boolean isSSL = false;
		int connection_timeout = CONN_TIME_OUT;

		//If the task has been cancelled, we just return.
		if (cmdResultController != null && cmdResultController.isCancelled()){
			// Returns without calling the listener, so the caller sees no result for a cancelled
			// task.
			return;
		}

		String destUrl = "";

		if (session.getSSL().equals("https://")) {
			connection_timeout = CONN_TIME_OUT_SSL;
			isSSL = true;
		}

		// For example, `fileType` 1 with `albumId` "a1" and page 2 gives
		// "...t=albumVideos&a=a1&p=2&...".
		if (fileType == 0) {
			destUrl = String.format(EXEC_CMD_WITH_LIMIT, session.getServerHost(), session.getPortInt(), "albumPhotos", albumId, page, session.getSid(), sortItem, sortDirection, RETURN_LIMIT_SWITCHOFF, mediaFilter, license);
		} else if (fileType == 1) {
			destUrl = String.format(EXEC_CMD_WITH_LIMIT, session.getServerHost(), session.getPortInt(), "albumVideos", albumId, page, session.getSid(), sortItem, sortDirection, RETURN_LIMIT_SWITCHOFF, mediaFilter, license);
		} else {
			destUrl = String.format(EXEC_CMD_WITH_LIMIT, session.getServerHost(), session.getPortInt(), "allMedia", albumId, page, session.getSid(), sortItem, sortDirection, RETURN_LIMIT_SWITCHOFF, mediaFilter, license);
		}

		//Execute the command to get the xml data from server.
		String[] result = HelperFunction.Command_Execution(destUrl, isSSL, context,
                connection_timeout, cmdResultController);

        //If the task has been cancelled, we just return.
        if (cmdResultController != null && cmdResultController.isCancelled()){
            // A reply that arrives after cancellation is dropped, again with no callback.
            return;
        }

		//If the execution is successful, we will parse xml data into output which is a data object. Otherwise, we report the failure.
		if (result != null) {

			// Parsing goes ahead only when there is no controller or its error code is 81. Any
			// other code reports 7 even though a reply came back.
			if (cmdResultController == null || cmdResultController.getErrorCode() == 81) {

				// `result[0]` holds the response body, and `getBytes()` encodes it with the
				// platform default charset.
				ByteArrayInputStream inputStream = new ByteArrayInputStream(result[0].getBytes());
				XMLGetListData output = new XMLGetListData();

				try {
					SAXParserFactory saxPF = SAXParserFactory.newInstance();
					SAXParser saxParser = saxPF.newSAXParser();
					XMLReader xmlR = saxParser.getXMLReader();

					if(xmlR == null){
						// A parser with no XML reader reports 6 and parses nothing.
						resultEventObjectListener.executeFinished(6, null);
						return;
					}

					XMLHandlerListV2 listV2XMLHandler = new XMLHandlerListV2();
					xmlR.setContentHandler(listV2XMLHandler);
					InputSource input = new InputSource();
					input.setByteStream(inputStream);

					xmlR.parse(input);

					// Read through the class rather than from `listV2XMLHandler`, so the data
					// comes from class-level state filled during the parse above.
					XMLGettersSettersListV2 receivedData = XMLHandlerListV2.getXMLData();

					//If the status is not 0, we stop.
					if (!receivedData.getStatus().equals("0")){
						resultEventObjectListener.executeFinished(9, null);
						return;
					}

					//If the status is 0, we parse the list and report the data object.
					int len = receivedData.getItemCount();
					// Each count list must hold at least one entry, and its first entry must parse
					// as a decimal integer.
					output.setFolderCount(Integer.valueOf((String) receivedData.getFolderCount().get(0)));
					output.setPhotoCount(Integer.valueOf((String) receivedData.getPhotoCount().get(0)));
					output.setVideoCount(Integer.valueOf((String) receivedData.getVideoCount().get(0)));

					if(len > 0){
						//Create the list first
						for (int i = 0; i < len; i++) {
							if (cmdResultController != null && cmdResultController.isCancelled()){
							}
							// Each field list is either empty, which gives "" for every item, or
							// is indexed by `i`. A non-empty list therefore needs at least `len`
							// entries. For example, with `len` 3 and an empty rating list, all
							// three items get rating "".
							String id = receivedData.getId().size() > 0 ? (String) receivedData.getId().get(i) : "";
							String fileName = receivedData.getFileName().size() > 0 ? (String) receivedData.getFileName().get(i) : "";
							String pictureTitle = receivedData.getPictureTitle().size() > 0 ? (String) receivedData.getPictureTitle().get(i) : "";
							String fileSize = receivedData.getFileSize().size() > 0 ? (String) receivedData.getFileSize().get(i) : "";
							String width = receivedData.getWidth().size() > 0 ? (String) receivedData.getWidth().get(i) : "";
							String height = receivedData.getHeight().size() > 0 ? (String) receivedData.getHeight().get(i) : "";
							String yearMonth = receivedData.getYearMonth().size() > 0 ? (String) receivedData.getYearMonth().get(i) : "";
							String yearMonthDay = receivedData.getYearMonthDay().size() > 0 ? (String) receivedData.getYearMonthDay().get(i) : "";
							String duration = receivedData.getDuration().size() > 0 ? (String) receivedData.getDuration().get(i) : "";
							String dateTime = receivedData.getDateTime().size() > 0 ? (String) receivedData.getDateTime().get(i) : "";
							String dateCreated = receivedData.getDateCreated().size() > 0 ? (String) receivedData.getDateCreated().get(i) : "";
							String dateModified = receivedData.getDateModified().size() > 0 ? (String) receivedData.getDateModified().get(i) : "";
							String addToDbTime = receivedData.getAddToDbTime().size() > 0 ? (String) receivedData.getAddToDbTime().get(i) : "";
							String colorLevel = receivedData.getColorLevel().size() > 0 ? (String) receivedData.getColorLevel().get(i) : "";
							String orientation = receivedData.getOrientation().size() > 0 ? (String) receivedData.getOrientation().get(i) : "";
							String protectionStatus = receivedData.getProtectionStatus().size() > 0 ? (String) receivedData.getProtectionStatus().get(i) : "";
							String longitude = receivedData.getLongitude().size() > 0 ? (String) receivedData.getLongitude().get(i) : "";
							String latitude = receivedData.getLatitude().size() > 0 ? (String) receivedData.getLatitude().get(i) : "";
							String maker = receivedData.getMaker().size() > 0 ? (String) receivedData.getMaker().get(i) : "";
							String model = receivedData.getModel().size() > 0 ? (String) receivedData.getModel().get(i) : "";
							String focalLength = receivedData.getFocalLength().size() > 0 ? (String) receivedData.getFocalLength().get(i) : "";
							String prefix = receivedData.getPrefix().size() > 0 ? (String) receivedData.getPrefix().get(i) : "";
							String mediaType = receivedData.getMediaType().size() > 0 ? (String) receivedData.getMediaType().get(i) : "";
							String uid = receivedData.getUid().size() > 0 ? (String) receivedData.getUid().get(i) : "";
							String importYearMonthDay = receivedData.getImportYearMonthDay().size() > 0 ? (String) receivedData.getImportYearMonthDay().get(i) : "";
							String mime = receivedData.getMime().size() > 0 ? (String) receivedData.getMime().get(i) : "";

							String keywords = receivedData.getKeywords().size() > 0 ? (String) receivedData.getKeywords().get(i) : "";
							String photostationColorLevel = receivedData.getColorLevel().size() > 0 ? (String) receivedData.getColorLevel().get(i) : "";
							String pictureComment = receivedData.getComment().size() > 0 ? (String) receivedData.getComment().get(i) : "";
							String pictureRating = receivedData.getRating().size() > 0 ? (String) receivedData.getRating().get(i) : "";

							// Resolution lists default to "0" rather than "" before the value goes
							// to `hasVideoResolution`.
							String resolution1080p = receivedData.getV1080P().size() > 0 ? (String) receivedData.getV1080P().get(i) : "0";
							String resolution720p = receivedData.getV720P().size() > 0 ? (String) receivedData.getV720P().get(i) : "0";
							String resolution480p = receivedData.getV480P().size() > 0 ? (String) receivedData.getV480P().get(i) : "0";
							String resolution360p = receivedData.getV360P().size() > 0 ? (String) receivedData.getV360P().get(i) : "0";
							String resolution240p = receivedData.getV240P().size() > 0 ? (String) receivedData.getV240P().get(i) : "0";

							XMLFileItem xmlFileItem = new XMLFileItem();
							xmlFileItem.setId(id);
							xmlFileItem.setFileName(fileName);
							xmlFileItem.setPictureTitle(pictureTitle);
							xmlFileItem.setFileSize(fileSize);
							xmlFileItem.setWidth(width);
							xmlFileItem.setHeight(height);
							xmlFileItem.setYearMonth(yearMonth);
							xmlFileItem.setYearMonthDay(yearMonthDay);
							xmlFileItem.setDuration(duration);
							xmlFileItem.setDateTime(dateTime);
							xmlFileItem.setDateCreated(dateCreated);
							xmlFileItem.setDateModified(dateModified);
							xmlFileItem.setAddToDbTime(addToDbTime);
							xmlFileItem.setColorLevel(colorLevel);
							xmlFileItem.setOrientation(orientation);
							xmlFileItem.setProtectionStatus(protectionStatus);
							xmlFileItem.setLongitude(longitude);
							xmlFileItem.setLatitude(latitude);
							xmlFileItem.setMaker(maker);
							xmlFileItem.setModel(model);
							xmlFileItem.setFocalLength(focalLength);
							xmlFileItem.setPrefix(prefix);
							xmlFileItem.setMediaType(mediaType);
							xmlFileItem.setUid(uid);
							xmlFileItem.setImportYearMonthDay(importYearMonthDay);
							xmlFileItem.setMime(mime);
							xmlFileItem.setKeywords(keywords);
							xmlFileItem.setColorLevel(photostationColorLevel);
							xmlFileItem.setComment(pictureComment);
							xmlFileItem.setRating(pictureRating);

							xmlFileItem.setV1080P(hasVideoResolution(resolution1080p));
							xmlFileItem.setV720P(hasVideoResolution(resolution720p));
							xmlFileItem.setV480P(hasVideoResolution(resolution480p));
							xmlFileItem.setV360P(hasVideoResolution(resolution360p));
							xmlFileItem.setV240P(hasVideoResolution(resolution240p));

							//Folders are shown by their title
							if (mediaType.equals("folder")) {
								xmlFileItem.setFileName(pictureTitle);
							}
							// Called once per index, in list order, so items keep the server's
							// order.
							output.setList(xmlFileItem);
						}
					}
				} catch (ParserConfigurationException e) {
					// All three parse failures print the stack trace and report 8, the same code
					// as a missing reply.
					e.printStackTrace();
					resultEventObjectListener.executeFinished(8, null);
					return;
				} catch (SAXException e) {
					e.printStackTrace();
					resultEventObjectListener.executeFinished(8, null);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					resultEventObjectListener.executeFinished(8, null);
					return;
				}
				// Also reached when `len` is 0, in which case the output carries only the three
				// counts.
				resultEventObjectListener.executeFinished(1, output);
			}else {
				resultEventObjectListener.executeFinished(7, null);
			}
		}else {
			// A null reply from `Command_Execution` reports 8.
			resultEventObjectListener.executeFinished(8, null);
		}
	}

}
