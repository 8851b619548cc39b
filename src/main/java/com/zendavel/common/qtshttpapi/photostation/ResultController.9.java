/*
 * Fetches one page of a photo, video or mixed timeline listing from the photo API and delivers it
 * as an XMLGetListData through a ResultEventObjectListener. The method picks a list.php query from
 * the media filter, album id, month and firmware, then runs it through
 * HelperFunction.Command_Execution with a timeout and SSL flag taken from the session. It
 * SAX-parses the XML reply into per-field lists and combines them by index into XMLFileItem
 * objects. Outcomes reach the caller as numeric codes through listener.executeFinished, and only
 * code 1 carries data. A CommandResultController, when given, is polled for cancellation between
 * stages, and its error code decides whether the reply is parsed.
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
import java.net.URLEncoder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stateless apart from context: each call builds, sends and parses its own request, and results
 * reach the caller only through the listener, never as a return value.
 */
public class ResultController {
    /**
     * Only used as an argument to HelperFunction.Command_Execution.
     */
    private Context context;

    /**
     * session, albumId and month are dereferenced inside the try, so a null there ends in code 8.
     * cmdCtrl may be null, which turns off both the cancellation checks and the error-code gate.
     * page is inserted as p and licenseType as h without encoding.
     */
    public void getTimelineItemListXML(Session session, final ResultEventObjectListener listener,
                                     int page, int filterType, String albumId, String month, String licenseType, final CommandResultController cmdCtrl) {
        int time_out = 30000;
        boolean ssl = false;
        String url;

        // A cancelled controller makes the call return before any work, without notifying the
        // listener. The later cancellation checks behave the same way.
        if (cmdCtrl !=null && cmdCtrl.isCancelled()) {
            return;
        }

        try{
            if (session.getSSL().equals("https://")) {
                time_out = 60000;
                ssl = true;
            }

            // new_month stays empty when month is empty, and every branch that would use it tests
            // month.isEmpty() first, so the d parameter is sent only for a non-empty month. The
            // month is URL-encoded as UTF-8 (for example "ab cd" becomes "ab+cd") before
            // replaceBlank runs on it.
            String new_month = "";
            if (!month.isEmpty()) {
                new_month = replaceBlank(URLEncoder.encode(month, "UTF-8"));
            }

            // 0 -> photo, 1 -> video, other -> photo & video
            if (filterType == 0) {
                // An empty albumId lists the whole library for the chosen media type. Example:
                // host "nas", port 8080, page 2, sid "abc", licenseType "x" and an empty month
                // give
                // "://nas:8080/photo/api/list.php?t=photos&p=2&sid=abc&s=timeline&sd=DESC&c=99&from=gphone&h=x".
                if (albumId.isEmpty()){
                    if (month.isEmpty()){
                        url = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), licenseType);
                    } else {
                        url = String.format("://%s:%s/photo/api/list.php?t=photos&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), new_month, licenseType);
                    }
                }else {
                    // Album ids "-2" and "-3" get fixed queries that ignore month: "-2" sorts by
                    // dbtime and "-3" by timeline. The trailing %s is filled with an empty string,
                    // so it adds nothing to the URL.
                    if (albumId.equals("-2")) {
                        url = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), licenseType, "");
                    } else if (albumId.equals("-3")) {
                        url = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), licenseType, "");
                    }else {
                        // For any other album under the photo filter, the query type depends on
                        // firmware. If ErrorCode.validNASFWversion accepts the session firmware
                        // against "4.1.0", the request uses t=albumPhotos; otherwise it uses
                        // t=allMedia with the same album, sort and month parameters.
                        if (ErrorCode.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                            if (month.isEmpty()){
                                url = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), albumId,licenseType);
                            } else {
                                url = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), albumId, new_month, licenseType);
                            }
                        } else {
                            if (month.isEmpty()){
                                url = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), albumId,licenseType);
                            } else {
                                url = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), albumId, new_month, licenseType);
                            }
                        }
                    }
                }
            } else if (filterType == 1) {
                if (albumId.isEmpty()){
                    if (month.isEmpty()){
                        url = String.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), licenseType);
                    } else {
                        url = String.format("://%s:%s/photo/api/list.php?t=videos&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), new_month, licenseType);
                    }
                } else if (albumId.equals("-2")) {
                    url = String.format("://%s:%s/photo/api/list.php?t=albumVideos&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), licenseType, "");
                } else if (albumId.equals("-3")) {
                    url = String.format("://%s:%s/photo/api/list.php?t=albumVideos&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), licenseType, "");
                } else {
                    if (month.isEmpty()){
                        url = String.format("://%s:%s/photo/api/list.php?t=albumVideos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), albumId, licenseType);
                    } else {
                        url = String.format("://%s:%s/photo/api/list.php?t=albumVideos&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), albumId, new_month, licenseType);
                    }
                }
            } else {
                // Any filterType other than 0 or 1, negatives included, lands here and requests
                // t=allMedia for every album and month combination.
                if (albumId.isEmpty()){
                    if (month.isEmpty()){
                        url = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), licenseType);
                    }else {
                        url = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), new_month, licenseType);
                    }
                } else {
                    if (albumId.equals("-2")) {
                        url = String.format("://%s:%s/photo/api/list.php?t=allMedia&a=-2&p=%d&sid=%s&s=dbtime&sd=DESC&c=99&from=gphone&h=%s%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), licenseType, "");
                    } else if (albumId.equals("-3")) {
                        url = String.format("://%s:%s/photo/api/list.php?t=allMedia&a=-3&p=%d&sid=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), licenseType, "");
                    }  else {
                        if (month.isEmpty()){
                            url = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), albumId, licenseType);
                        } else {
                            url = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&a=%s&s=timeline&sd=DESC&d=%s&c=99&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), page, session.getSid(), albumId, new_month, licenseType);
                        }
                    }
                }
            }
            // Checked again after URL building and right before the network call, so a
            // cancellation during setup sends no request.
            if (cmdCtrl !=null && cmdCtrl.isCancelled()) {
                return;
            }

            // url has no scheme; whether to use SSL travels separately in ssl, alongside time_out
            // and cmdCtrl. Of the returned array, only ret[0] is read, and it is treated as the
            // response body.
            String[] ret = HelperFunction.Command_Execution(url,ssl,context, time_out,cmdCtrl);
            // Checked after the call as well, so a request cancelled while in flight is dropped
            // silently instead of being parsed or reported.
            if (cmdCtrl!=null && cmdCtrl.isCancelled()) {
                return;
            }

            // A null result from Command_Execution is reported as code 8, the same code used for
            // parse failures and unexpected exceptions.
            if(ret == null){
                listener.executeFinished(8, null);
                return;
            }

            // With a controller present, parsing goes ahead only when its error code is 81; any
            // other value reports 8. Without a controller this gate is skipped entirely.
            if (cmdCtrl != null && cmdCtrl.getErrorCode() != 81){
                listener.executeFinished(8, null);
                return;
            }

            // A null body, or one lacking the "QDocRoot" marker, is reported as code 7 without
            // being parsed.
            if (ret[0] != null && ret[0].contains("QDocRoot"))
            {
                // String.getBytes() with no argument encodes with the platform default charset, so
                // the parser reads the body in that encoding.
                ByteArrayInputStream result = new ByteArrayInputStream(ret[0].getBytes());

                XMLGetListData resultData = new XMLGetListData();

                SAXParserFactory spf;
                try {
                    spf = SAXParserFactory.newInstance();
                    SAXParser sp;
                    sp = spf.newSAXParser();
                    XMLReader xmlR;
                    xmlR = sp.getXMLReader();

                    // A null reader ends the call with code 6 before any parsing.
                    if (xmlR==null) {
                        listener.executeFinished(6, null);
                        return;
                    }

                    // the response comes from the network; do not resolve external entities
                    xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    // This handler receives the parse events. The results are then read back
                    // through the static XMLHandlerListV2.getXMLData(), not from this instance.
                    XMLHandlerListV2 listXMLHandler = new XMLHandlerListV2();
                    xmlR.setContentHandler(listXMLHandler);

                    InputSource mInputSource = new InputSource();
                    mInputSource.setByteStream(result);
                    xmlR.parse(mInputSource);

                    // A status other than "0" reports code 9 and discards everything. If
                    // getStatus() returns null, the equals call throws and the outer catch reports
                    // code 8.
                    XMLGettersSettersListV2 data = XMLHandlerListV2.getXMLData();
                    if (!data.getStatus().equals("0")) {
                        listener.executeFinished(9, null);
                        return;
                    }
                    else{
                        // Each of the three counts is read from index 0, so every count list needs
                        // at least one numeric entry. An empty list or non-numeric text throws and
                        // falls to the outer catch as code 8, since the inline catches cover only
                        // parser, SAX and IO exceptions.
                        int parseItemCount = data.getItemCount();
                        resultData.setFolderCount(Integer.valueOf((String) data.getFolderCount().get(0)));
                        resultData.setPhotoCount(Integer.valueOf((String) data.getPhotoCount().get(0)));
                        resultData.setVideoCount(Integer.valueOf((String) data.getVideoCount().get(0)));
                        // Item fields arrive as parallel lists, one per field, and index i in each
                        // list belongs to the same item.
                        if(parseItemCount > 0) {
                            for(int i=0;i<parseItemCount;i++) {
                                if (cmdCtrl!=null && cmdCtrl.isCancelled()) {

                                }
                                // These are the values kept when the server sent nothing at all
                                // for a field: empty strings for text fields and "0" for the five
                                // resolution flags.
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
                                String v1080p = "0";
                                String v720p = "0";
                                String v480p = "0";
                                String v360p = "0";
                                String v240p = "0";

                                // A field list is read only when it is non-empty, so a field
                                // missing from every item keeps its default. A list that is
                                // non-empty but shorter than parseItemCount makes get(i) throw and
                                // ends the whole call as code 8: for example, two items with one
                                // id entry fail at i = 1.
                                if(data.getId().size() > 0)
                                    id = (String) data.getId().get(i);
                                if(data.getFileName().size() > 0)
                                    fileName = (String) data.getFileName().get(i);
                                if(data.getPictureTitle().size() > 0)
                                    filePictureTitle = (String) data.getPictureTitle().get(i);
                                if(data.getFileSize().size() > 0)
                                    fileSize = (String) data.getFileSize().get(i);
                                if(data.getWidth().size() > 0)
                                    fileWidth = (String) data.getWidth().get(i);
                                if(data.getHeight().size() > 0)
                                    fileHeight = (String) data.getHeight().get(i);
                                if(data.getYearMonth().size() > 0)
                                    fileYearMonth = (String) data.getYearMonth().get(i);
                                if(data.getYearMonthDay().size() > 0)
                                    fileYearMonthDay = (String) data.getYearMonthDay().get(i);
                                if(data.getDuration().size() > 0)
                                    fileDuration = (String) data.getDuration().get(i);
                                if(data.getDateTime().size() > 0)
                                    fileDateTime = (String) data.getDateTime().get(i);
                                if(data.getDateCreated().size() > 0)
                                    fileDateCreated = (String) data.getDateCreated().get(i);
                                if(data.getDateModified().size() > 0)
                                    fileDateModified = (String) data.getDateModified().get(i);
                                if(data.getAddToDbTime().size() > 0)
                                    fileAddToDbTime = (String) data.getAddToDbTime().get(i);
                                if(data.getColorLevel().size() > 0)
                                    fileColorLevel = (String) data.getColorLevel().get(i);
                                if(data.getOrientation().size() > 0)
                                    fileOrientation = (String) data.getOrientation().get(i);
                                if(data.getProtectionStatus().size() > 0)
                                    fileProtectionStatus = (String) data.getProtectionStatus().get(i);
                                if(data.getLongitude().size() > 0)
                                    fileLongitude = (String) data.getLongitude().get(i);
                                if(data.getLatitude().size() > 0)
                                    fileLatitude = (String) data.getLatitude().get(i);
                                if(data.getMaker().size() > 0)
                                    fileMaker = (String) data.getMaker().get(i);
                                if(data.getModel().size() > 0)
                                    fileModel = (String) data.getModel().get(i);
                                if(data.getFocalLength().size() > 0)
                                    fileFocalLength = (String) data.getFocalLength().get(i);
                                if(data.getPrefix().size() > 0)
                                    filePrefix = (String) data.getPrefix().get(i);
                                if(data.getMediaType().size() > 0)
                                    fileMediaType = (String) data.getMediaType().get(i);
                                if(data.getUid().size() > 0)
                                    fileUid = (String) data.getUid().get(i);
                                if(data.getImportYearMonthDay().size() > 0)
                                    fileImportYearMonthDay = (String) data.getImportYearMonthDay().get(i);
                                if(data.getMime().size() > 0)
                                    mime = (String) data.getMime().get(i);
                                if(data.getKeywords().size() > 0)
                                    keywords = (String) data.getKeywords().get(i);
                                if(data.getColorLevel().size() > 0)
                                    colorLevel = (String) data.getColorLevel().get(i);
                                if(data.getComment().size() > 0)
                                    comment = (String) data.getComment().get(i);
                                if(data.getRating().size() > 0)
                                    rating = (String) data.getRating().get(i);
                                if(data.getV1080P().size() > 0)
                                    v1080p = (String) data.getV1080P().get(i);
                                if(data.getV720P().size() > 0)
                                    v720p = (String) data.getV720P().get(i);
                                if(data.getV480P().size() > 0)
                                    v480p = (String) data.getV480P().get(i);
                                if(data.getV360P().size() > 0)
                                    v360p = (String) data.getV360P().get(i);
                                if(data.getV240P().size() > 0)
                                    v240p = (String) data.getV240P().get(i);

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
                                // Each resolution string goes through hasVideoResolution before it
                                // is stored, so a resolution missing from the reply passes its
                                // default "0" to it.
                                itemData.setV1080P(hasVideoResolution(v1080p));
                                itemData.setV720P(hasVideoResolution(v720p));
                                itemData.setV480P(hasVideoResolution(v480p));
                                itemData.setV360P(hasVideoResolution(v360p));
                                itemData.setV240P(hasVideoResolution(v240p));

                                // For media type "folder", the file name set above is overwritten
                                // with the picture title.
                                if(fileMediaType.equals("folder")){
                                    itemData.setFileName(filePictureTitle);
                                }

                                // Called once per parsed item, in the order of the parsed lists.
                                resultData.setList(itemData);
                            }
                        }
                    }
                } catch (ParserConfigurationException e) {
                    // Parser setup, SAX and IO failures print the stack trace and report code 8.
                    // Items already placed in resultData are discarded.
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
                // Reached only after the whole page parsed without error. Code 1 is the only
                // outcome that passes resultData, which holds no items when parseItemCount is 0.
                listener.executeFinished(1, resultData);
            }else{
                listener.executeFinished(7, null);
            }
        }catch (Exception e) {
            // Any other exception is logged through DebugLog and reported as code 8. That covers
            // failures in URL encoding, the command call, count conversion and item mapping.
            DebugLog.log(e);
            listener.executeFinished(8, null);
        }
    }
}
