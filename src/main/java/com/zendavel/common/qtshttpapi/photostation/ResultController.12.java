/*
 * Fetches one page of a photo station folder listing over HTTP and turns the XML reply into list
 * items for a listener. getFolderViewListXML builds a list.php URL from the Session (host, port,
 * sid, firmware version) and the caller's sort, filter, page and mode values. It sends the URL
 * through HelperFunction.Command_Execution and checks the reply for the QDocRoot marker. A SAX
 * reader driven by XMLHandlerListV2 parses the reply into parallel per-field lists, which are
 * copied index by index into XMLFileItem objects gathered in an XMLGetListData. The outcome is
 * reported only through executeFinished on the listener: code 1 with data on success, or 6, 7, 8
 * or 9 with null; a controller found cancelled before parsing ends the call silently.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.errorhandling.ErrorCode;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds the Context used for requests and runs the folder listing call, whose result reaches the
 * caller only through the listener's executeFinished(code, data).
 */
public class ResultController
{
    /**
     * Context passed to HelperFunction.Command_Execution with each request this class sends.
     */
    private Context context;

    // Builds the folder view list request for the photo station API, sends it, and parses the
    // returned XML into list items for the listener.
    public void getFolderViewListXML(Session session, ResultEventObjectListener pressResult, String strPath, String sortType, String sortOrder, String strFilter, int nPage, String mode, CommandResultController controller)
    {
        // The cancel check is made here, before sending and again before reading the reply; a
        // cancelled controller at any of these points makes the method return without calling the
        // listener at all, so callers must not wait for a callback after cancelling. A null
        // controller counts as never cancelled.
        if (controller == null || !controller.isCancelled()) {
            try {
                boolean isSSL = false;
                int t = 30000;
                if (session.getSSL().equals("https://")) {
                    isSSL = true;
                    t = 60000;
                }

                // The URL begins at "://" and has no scheme of its own; the isSSL flag travels
                // next to it into Command_Execution.
                String strUrl;
                String m = "";
                // The mode parameter is added last, as &mt=..., and only when non-empty. For
                // example, mode "x" turns "...&h=abc" into "...&h=abc&mt=x". A null mode or
                // strPath throws a NullPointerException here, which the outer catch reports as
                // code 8.
                if (!mode.isEmpty()) {
                    m = "&mt="+mode;
                }
                // An empty path asks for the top level, so no dir parameter is sent and the
                // listing type depends on the firmware check; a non-empty path always uses
                // t=folderItems with dir set.
                if (strPath.isEmpty()) {
                    // When ErrorCode.validNASFWversion accepts "4.1.0" against the session's
                    // firmware version, the top level is requested as t=folderItems; otherwise the
                    // request uses t=folders. Page size is fixed at c=99 in every branch, and the
                    // page number goes into p.
                    if (ErrorCode.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                        strUrl = String.format("://%s:%s/photo/api/list.php?t=folderItems&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), nPage, session.getSid(), sortType, sortOrder, strFilter);
                    } else {
                        strUrl = String.format("://%s:%s/photo/api/list.php?t=folders&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), nPage, session.getSid(), sortType, sortOrder, strFilter);
                    }
                } else {
                    // URLEncoder.encode form-encodes the path in UTF-8 (a space becomes "+", a
                    // slash becomes "%2F"), and the result then goes through replaceBlank before
                    // it is placed in dir=. sortType, sortOrder and strFilter are inserted into
                    // the URL exactly as given.
                    String dir = ResultController.replaceBlank(URLEncoder.encode(strPath, "UTF-8"));
                    strUrl = String.format("://%s:%s/photo/api/list.php?t=folderItems&dir=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), dir, nPage, session.getSid(), sortType, sortOrder, strFilter);
                }
                strUrl += m;
                if (controller == null || !controller.isCancelled()) {
                    // Only result[0] is read below, as the reply body; a null array is reported as
                    // code 8 further down.
                    String[] result = HelperFunction.Command_Execution(strUrl, isSSL, context, t, controller);
                    XMLGettersSettersListV2 xmlData = null;
                    // The reply must contain this root element name as a substring before any
                    // parsing starts; without it the listener gets code 7.
                    String strStationData = "QDocRoot";
                    if (controller == null || !controller.isCancelled()) {
                        if (result != null) {
                            // With a null controller the switch value is fixed at 81, so the reply
                            // is treated as successful; with a controller, only its error code 81
                            // leads to parsing and any other code falls to the default branch and
                            // reports 8.
                            switch (controller != null ? controller.getErrorCode() : 81) {
                                case 81:
                                    if ((result[0] == null) || (!result[0].contains(strStationData))) {
                                        pressResult.executeFinished(7, null);
                                    } else {
                                        // The reply string is turned back into bytes with the
                                        // platform default charset, and the byte stream is handed
                                        // to the SAX reader.
                                        ByteArrayInputStream result_stream = new ByteArrayInputStream(result[0].getBytes());
                                        XMLGetListData xmlListData = new XMLGetListData();

                                        try {

                                            SAXParserFactory spf = SAXParserFactory.newInstance();
                                            SAXParser sp = spf.newSAXParser();
                                            XMLReader xmlR = sp.getXMLReader();
                                            // A null reader cannot parse anything, so the call
                                            // ends here with code 6 and nothing is parsed.
                                            if (xmlR == null) {
                                                pressResult.executeFinished(6, null);
                                                return;
                                            }
                                            // External entities are never resolved
                                            xmlR.setEntityResolver(new EntityResolver() {
                                                @Override
                                                public InputSource resolveEntity(String publicId, String systemId) {
                                                    // Every external entity or DTD reference is answered
                                                    // with an empty reader, so the parser inserts
                                                    // nothing and does not open the publicId or
                                                    // systemId.
                                                    return new InputSource(new StringReader(""));
                                                }
                                            });
                                            // XMLHandlerListV2 collects each field into its own
                                            // list as the document is parsed; after parse returns,
                                            // getXMLData exposes those lists, and element i of
                                            // each list describes item i.
                                            XMLHandlerListV2 myXMLHandler = new XMLHandlerListV2();
                                            xmlR.setContentHandler(myXMLHandler);
                                            InputSource inStream = new InputSource();
                                            inStream.setByteStream(result_stream);
                                            xmlR.parse(inStream);

                                            xmlData = myXMLHandler.getXMLData();

                                            // A status other than "0" in the reply means the
                                            // server refused or failed the request, and the
                                            // listener gets code 9 with no data.
                                            if (!xmlData.getStatus().equals("0")) {
                                                pressResult.executeFinished(9, null);
                                                return;
                                            }
                                            // NumData drives the loop below. Any non-empty field
                                            // list must hold at least NumData entries; a shorter
                                            // one throws IndexOutOfBoundsException, which escapes
                                            // the inner catches and is reported as code 8 by the
                                            // outer catch.
                                            int NumData = xmlData.getItemCount();

                                            //set folder, photo and video count
                                            xmlListData.setFolderCount(Integer.valueOf((String) xmlData.getFolderCount().get(0)));
                                            // Each count is read from the first entry of its list
                                            // and parsed with Integer.valueOf. An empty list or a
                                            // non-numeric value throws, and the outer catch turns
                                            // that into code 8 with no partial data.
                                            xmlListData.setPhotoCount(Integer.valueOf((String) xmlData.getPhotoCount().get(0)));
                                            xmlListData.setVideoCount(Integer.valueOf((String) xmlData.getVideoCount().get(0)));
                                            // A data count of "0" is replaced by the sum of the
                                            // three counts. For example, 3 folders, 10 photos and
                                            // 2 videos give a data count of 15. Any other value is
                                            // used as sent.
                                            if ("0".equals(xmlData.getDataCount().get(0))) {
                                                int folderCount = Integer.valueOf((String) xmlData.getFolderCount().get(0)) + Integer.valueOf((String) xmlData.getPhotoCount().get(0)) + Integer.valueOf((String) xmlData.getVideoCount().get(0));
                                                xmlListData.setDataCount(folderCount);
                                            } else {
                                                xmlListData.setDataCount(Integer.valueOf((String) xmlData.getDataCount().get(0)));
                                            }
                                            //get list and parse
                                            if (NumData > 0) {
                                                // Each pass builds one XMLFileItem from index i of
                                                // every field list, so items keep the order in which
                                                // the server sent them.
                                                for (int i = 0; i < NumData; i++) {
                                                    if (controller != null && controller.isCancelled()) {
                                                    }

                                                    // Each text field follows one rule: a field whose
                                                    // list is empty for the whole reply becomes "" for
                                                    // every item; otherwise the value at index i is
                                                    // used. The check is per list, not per item, so a
                                                    // list shorter than NumData throws instead of
                                                    // defaulting.
                                                    String id;
                                                    if (xmlData.getId().size() > 0) {
                                                        id = (String) xmlData.getId().get(i);
                                                    } else {
                                                        id = "";
                                                    }
                                                    String fileName;
                                                    if (xmlData.getFileName().size() > 0) {
                                                        fileName = (String) xmlData.getFileName().get(i);
                                                    } else {
                                                        fileName = "";
                                                    }
                                                    String filePictureTitle;
                                                    if (xmlData.getPictureTitle().size() > 0) {
                                                        filePictureTitle = (String) xmlData.getPictureTitle().get(i);
                                                    } else {
                                                        filePictureTitle = "";
                                                    }
                                                    String size;
                                                    if (xmlData.getFileSize().size() > 0) {
                                                        size = (String) xmlData.getFileSize().get(i);
                                                    } else {
                                                        size = "";
                                                    }
                                                    String width;
                                                    if (xmlData.getWidth().size() > 0) {
                                                        width = (String) xmlData.getWidth().get(i);
                                                    } else {
                                                        width = "";
                                                    }
                                                    String height;
                                                    if (xmlData.getHeight().size() > 0) {
                                                        height = (String) xmlData.getHeight().get(i);
                                                    } else {
                                                        height = "";
                                                    }
                                                    String yearMonth;
                                                    if (xmlData.getYearMonth().size() > 0) {
                                                        yearMonth = (String) xmlData.getYearMonth().get(i);
                                                    } else {
                                                        yearMonth = "";
                                                    }
                                                    String yearMonthDay;
                                                    if (xmlData.getYearMonthDay().size() > 0) {
                                                        yearMonthDay = (String) xmlData.getYearMonthDay().get(i);
                                                    } else {
                                                        yearMonthDay = "";
                                                    }
                                                    String duration;
                                                    if (xmlData.getDuration().size() > 0) {
                                                        duration = (String) xmlData.getDuration().get(i);
                                                    } else {
                                                        duration = "";
                                                    }
                                                    String dateTime;
                                                    if (xmlData.getDateTime().size() > 0) {
                                                        dateTime = (String) xmlData.getDateTime().get(i);
                                                    } else {
                                                        dateTime = "";
                                                    }
                                                    String dateCreated;
                                                    if (xmlData.getDateCreated().size() > 0) {
                                                        dateCreated = (String) xmlData.getDateCreated().get(i);
                                                    } else {
                                                        dateCreated = "";
                                                    }
                                                    String dateModified;
                                                    if (xmlData.getDateModified().size() > 0) {
                                                        dateModified = (String) xmlData.getDateModified().get(i);
                                                    } else {
                                                        dateModified = "";
                                                    }
                                                    String addToDbTime;
                                                    if (xmlData.getAddToDbTime().size() > 0) {
                                                        addToDbTime = (String) xmlData.getAddToDbTime().get(i);
                                                    } else {
                                                        addToDbTime = "";
                                                    }
                                                    String colorLevel;
                                                    if (xmlData.getColorLevel().size() > 0) {
                                                        colorLevel = (String) xmlData.getColorLevel().get(i);
                                                    } else {
                                                        colorLevel = "";
                                                    }
                                                    String orientation;
                                                    if (xmlData.getOrientation().size() > 0) {
                                                        orientation = (String) xmlData.getOrientation().get(i);
                                                    } else {
                                                        orientation = "";
                                                    }
                                                    String protectionStatus;
                                                    if (xmlData.getProtectionStatus().size() > 0) {
                                                        protectionStatus = (String) xmlData.getProtectionStatus().get(i);
                                                    } else {
                                                        protectionStatus = "";
                                                    }
                                                    String longitude;
                                                    if (xmlData.getLongitude().size() > 0) {
                                                        longitude = (String) xmlData.getLongitude().get(i);
                                                    } else {
                                                        longitude = "";
                                                    }
                                                    String latitude;
                                                    if (xmlData.getLatitude().size() > 0) {
                                                        latitude = (String) xmlData.getLatitude().get(i);
                                                    } else {
                                                        latitude = "";
                                                    }
                                                    String maker;
                                                    if (xmlData.getMaker().size() > 0) {
                                                        maker = (String) xmlData.getMaker().get(i);
                                                    } else {
                                                        maker = "";
                                                    }
                                                    String model;
                                                    if (xmlData.getModel().size() > 0) {
                                                        model = (String) xmlData.getModel().get(i);
                                                    } else {
                                                        model = "";
                                                    }
                                                    String focalLength;
                                                    if (xmlData.getFocalLength().size() > 0) {
                                                        focalLength = (String) xmlData.getFocalLength().get(i);
                                                    } else {
                                                        focalLength = "";
                                                    }
                                                    String prefix;
                                                    if (xmlData.getPrefix().size() > 0) {
                                                        prefix = (String) xmlData.getPrefix().get(i);
                                                    } else {
                                                        prefix = "";
                                                    }
                                                    String mediatype;
                                                    if (xmlData.getMediaType().size() > 0) {
                                                        mediatype = (String) xmlData.getMediaType().get(i);
                                                    } else {
                                                        mediatype = "";
                                                    }
                                                    String Uid;
                                                    if (xmlData.getUid().size() > 0) {
                                                        Uid = (String) xmlData.getUid().get(i);
                                                    } else {
                                                        Uid = "";
                                                    }
                                                    String importYearMonthDay;
                                                    if (xmlData.getImportYearMonthDay().size() > 0) {
                                                        importYearMonthDay = (String) xmlData.getImportYearMonthDay().get(i);
                                                    } else {
                                                        importYearMonthDay = "";
                                                    }
                                                    String mime;
                                                    if (xmlData.getMime().size() > 0) {
                                                        mime = (String) xmlData.getMime().get(i);
                                                    } else {
                                                        mime = "";
                                                    }
                                                    String keywords;
                                                    if (xmlData.getKeywords().size() > 0) {
                                                        keywords = (String) xmlData.getKeywords().get(i);
                                                    } else {
                                                        keywords = "";
                                                    }

                                                    // colorLable is read from the same color-level list
                                                    // as colorLevel above, and both are passed to
                                                    // setColorLevel further down.
                                                    String colorLable;
                                                    if (xmlData.getColorLevel().size() > 0) {
                                                        colorLable = (String) xmlData.getColorLevel().get(i);
                                                    } else {
                                                        colorLable = "";
                                                    }

                                                    String comment;
                                                    if (xmlData.getComment().size() > 0) {
                                                        comment = (String) xmlData.getComment().get(i);
                                                    } else {
                                                        comment = "";
                                                    }

                                                    String rating;
                                                    if (xmlData.getRating().size() > 0) {
                                                        rating = (String) xmlData.getRating().get(i);
                                                    } else {
                                                        rating = "";
                                                    }

                                                    // The five resolution fields default to "0" rather
                                                    // than "" when their list is empty, and each is
                                                    // converted by hasVideoResolution before reaching
                                                    // its setter.
                                                    String v1080p;
                                                    if (xmlData.getV1080P().size() > 0)
                                                        v1080p = (String) xmlData.getV1080P().get(i);
                                                    else v1080p = "0";

                                                    String v720p;
                                                    if (xmlData.getV720P().size() > 0)
                                                        v720p = (String) xmlData.getV720P().get(i);
                                                    else v720p = "0";

                                                    String v480p;
                                                    if (xmlData.getV480P().size() > 0)
                                                        v480p = (String) xmlData.getV480P().get(i);
                                                    else v480p = "0";

                                                    String v360p;
                                                    if (xmlData.getV360P().size() > 0)
                                                        v360p = (String) xmlData.getV360P().get(i);
                                                    else v360p = "0";

                                                    String v240p;
                                                    if (xmlData.getV240P().size() > 0)
                                                        v240p = (String) xmlData.getV240P().get(i);
                                                    else v240p = "0";

                                                    // All the values gathered for index i are copied
                                                    // into a new item. Two setters are called twice for
                                                    // the same field, so the later call decides what is
                                                    // stored: setColorLevel with colorLable, and
                                                    // setFileName in the folder branch below.
                                                    XMLFileItem itemData = new XMLFileItem();
                                                    itemData.setId(id);
                                                    itemData.setFileName(fileName);
                                                    itemData.setPictureTitle(filePictureTitle);
                                                    itemData.setFileSize(size);
                                                    itemData.setWidth(width);
                                                    itemData.setHeight(height);
                                                    itemData.setYearMonth(yearMonth);
                                                    itemData.setYearMonthDay(yearMonthDay);
                                                    itemData.setDuration(duration);
                                                    itemData.setDateTime(dateTime);
                                                    itemData.setDateCreated(dateCreated);
                                                    itemData.setDateModified(dateModified);
                                                    itemData.setAddToDbTime(addToDbTime);
                                                    itemData.setColorLevel(colorLevel);
                                                    itemData.setOrientation(orientation);
                                                    itemData.setProtectionStatus(protectionStatus);
                                                    itemData.setLongitude(longitude);
                                                    itemData.setLatitude(latitude);
                                                    itemData.setMaker(maker);
                                                    itemData.setModel(model);
                                                    itemData.setFocalLength(focalLength);
                                                    itemData.setPrefix(prefix);
                                                    itemData.setMediaType(mediatype);
                                                    itemData.setUid(Uid);
                                                    itemData.setImportYearMonthDay(importYearMonthDay);
                                                    itemData.setMime(mime);
                                                    itemData.setKeywords(keywords);
                                                    itemData.setColorLevel(colorLable);
                                                    itemData.setComment(comment);
                                                    itemData.setRating(rating);
                                                    // hasVideoResolution turns each per-resolution
                                                    // string into the value its setter takes; an absent
                                                    // list reaches it as "0".
                                                    itemData.setV1080P(hasVideoResolution(v1080p));
                                                    itemData.setV720P(hasVideoResolution(v720p));
                                                    itemData.setV480P(hasVideoResolution(v480p));
                                                    itemData.setV360P(hasVideoResolution(v360p));
                                                    itemData.setV240P(hasVideoResolution(v240p));

                                                    // For folder entries the file name is replaced by
                                                    // the picture title, so a folder is shown under its
                                                    // title rather than its file name.
                                                    if (mediatype.equals("folder")) {
                                                        itemData.setFileName(filePictureTitle);
                                                    }
                                                    // Each finished item is passed to setList once, in
                                                    // index order; with NumData of 0 no item is added,
                                                    // but the counts set above are still delivered.
                                                    xmlListData.setList(itemData);
                                                }
                                            }

                                        } catch (ParserConfigurationException e) {
                                            // Parser setup, SAX and I/O failures all end the call
                                            // with code 8 and no partial list; the stack trace is
                                            // printed, not logged through DebugLog.
                                            e.printStackTrace();
                                            pressResult.executeFinished(8, null);
                                            return;
                                        } catch (SAXException e) {
                                            e.printStackTrace();
                                            pressResult.executeFinished(8, null);
                                            return;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            pressResult.executeFinished(8, null);
                                            return;
                                        }

                                        // Success is reported only after every item has been
                                        // built, so the listener never sees a half-filled list
                                        // from this path.
                                        pressResult.executeFinished(1, xmlListData);
                                    }
                                    break;
                                default:
                                    // Reached for any controller error code other than 81; the
                                    // reply body is ignored and code 8 is reported.
                                    pressResult.executeFinished(8, null);
                            }
                        } else {
                            // A null reply array from Command_Execution means the request produced
                            // nothing to parse, and the listener gets code 8.
                            pressResult.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Every other exception is caught here, including encoding errors, null
                // parameters, and bad indexes or numbers while building items. It is logged
                // through DebugLog and reported as code 8.
                DebugLog.log(e);
                pressResult.executeFinished(8, null);
            }
        }
    }
}
