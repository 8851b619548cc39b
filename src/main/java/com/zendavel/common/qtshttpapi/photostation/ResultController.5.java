/*
 * Fetches one page of the photo server's all-media listing over HTTP(S) and turns the XML reply
 * into an XMLGetListData result delivered through a ResultEventObjectListener. The single method
 * builds the request URL from the Session and caller arguments and runs it through
 * HelperFunction.Command_Execution. It then parses the reply with a SAX reader and an
 * XMLHandlerListV2 handler, and copies each item's parallel field lists into XMLFileItem objects.
 * Every outcome other than cancellation ends in exactly one executeFinished call carrying a
 * numeric code. The optional CommandResultController is consulted before and after the request and
 * supplies the error code that gates parsing.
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

/**
 * Holds no per-request state besides the Context, so each call to getAllMediaListXML builds its
 * own URL, parser and result object.
 */
public class ResultController {

    private Context context;

    /**
     * Reports through eventListener: 1 with the filled result, 6 when no XML reader is available,
     * 9 when the reply's status is not "0", 8 on a null request result or a parse failure, and 7
     * when curcmd reports an error code other than 81; with a null curcmd the error-code check is
     * skipped and parsing proceeds.
     */
    public void getAllMediaListXML(Session session, ResultEventObjectListener eventListener, String orderItem, String sort, String keyword, String player, int currentPage, CommandResultController curcmd) {
        // A cancelled command returns before any network work and without calling the listener, so
        // callers must not wait for a callback after cancelling.
        if (curcmd != null && curcmd.isCancelled())
            return;

        String destUrl;
        boolean useHttps = false;
        int timeout = 30000; // 30 seconds

        // The comparison is on the session's string, so getSSL() must not return null here.
        if (session.getSSL().equals("https://")) {
            timeout = 60000; //60 seconds
            useHttps = true;
        }
        // The URL is built without a scheme; the protocol choice travels separately as useHttps.
        // Example: host "nas", port 8080, page 2, sid "abc", orderItem "name", sort "asc", empty
        // keyword and player give
        // "://nas:8080/photo/api/list.php?t=allMedia&p=2&sid=abc&s=name&sd=asc&c=99&from=gphone&h=".
        // The keyword is appended directly after "from=gphone" with no separator of its own.
        destUrl = String.format("://%s:%s/photo/api/list.php?t=allMedia&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s",
                session.getServerHost(), session.getPortInt(), currentPage, session.getSid(), orderItem, sort, keyword, player);
        DebugLog.log("getVideoListXML destUrl:" + destUrl);

        // Only element 0 of the returned array is used below, as the raw XML text of the reply.
        String[] result = HelperFunction.Command_Execution(destUrl, useHttps, context, timeout, curcmd);

        // Checked again because cancellation can happen while the request runs; a late cancel also
        // ends silently, with no listener call.
        if (curcmd != null && curcmd.isCancelled())
            return;

        if (result != null) {
            // Parsing happens only when there is no controller or its error code is exactly 81;
            // any other code goes to the code-7 branch.
            if (curcmd == null || curcmd.getErrorCode() == 81) {
                // getBytes() encodes with the platform default charset, and the parser reads these
                // bytes back as a byte stream.
                ByteArrayInputStream bais = new ByteArrayInputStream(result[0].getBytes());
                XMLReader xmlR;
                // Created before the try so items are appended to the same object that is finally
                // passed to the listener with code 1.
                XMLGetListData resultData = new XMLGetListData();
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    xmlR = sp.getXMLReader();
                    // Without a reader nothing can be parsed, so the call ends here with code 6.
                    if (xmlR == null) {
                        eventListener.executeFinished(6, null);
                        return;
                    }
                    // keep external entities in the server response from being resolved
                    try {
                        xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                    }
                    // The parsed values are not read from this instance; they are fetched
                    // afterwards through the static XMLHandlerListV2.getXMLData().
                    XMLHandlerListV2 xmlHandler = new XMLHandlerListV2();
                    xmlR.setContentHandler(xmlHandler);
                    InputSource is = new InputSource();
                    is.setByteStream(bais);
                    xmlR.parse(is);
                    XMLGettersSettersListV2 data = XMLHandlerListV2.getXMLData();
                    // Any status other than the string "0" ends the call with code 9 before the
                    // counts or items are read.
                    if (!data.getStatus().equals("0")) {
                        eventListener.executeFinished(9, null);
                        return;
                    }
                    // These are declared once outside the loop, but every one is reassigned on
                    // each iteration in both branches of its check, so no value carries over from
                    // one item to the next.
                    String name = "";
                    String uid = "";
                    String pictureTitle;
                    String size = "";
                    String width = "";
                    String height = "";
                    String year = "";
                    String date = "";
                    String importDate = "";
                    String dateModified = "";
                    String dateTime = "";
                    String dateTimeNA = "";
                    String addToDbTime = "";
                    String orientation = "";
                    String latitude = "";
                    String longitude = "";
                    String maker = "";
                    String model = "";
                    String focalLength = "";
                    String type = "";
                    String colorLevel = "";
                    String id;
                    String prefix;
                    String duration = "";
                    String mime = "";
                    String keywords = "";
                    String protectionStatus = "";
                    String critique = "";
                    String star = "";
                    // The playable flags default to "0" rather than the empty string; the same
                    // default is used below when a resolution list is empty.
                    String playable360p = "0";
                    String playable480p = "0";
                    String playable720p = "0";
                    String playable1080p = "0";
                    String playable240p = "0";
                    // The item count drives the loop, while the per-field lists below are indexed
                    // by the same position.
                    int eventCount = data.getItemCount();
                    // Each count list must hold at least one entry with a numeric string in
                    // element 0, since get(0) and Integer.valueOf are applied without checks.
                    resultData.setFolderCount(Integer.valueOf(data.getFolderCount().get(0)));
                    resultData.setPhotoCount(Integer.valueOf(data.getPhotoCount().get(0)));
                    resultData.setVideoCount(Integer.valueOf(data.getVideoCount().get(0)));

                    // build one XMLFileItem per entry
                    if (eventCount > 0) {
                        // Items are processed in server order, one XMLFileItem per index from 0 to
                        // eventCount - 1.
                        for (int i = 0; i < eventCount; i++) {
                            if (curcmd != null && curcmd.isCancelled()) {
                            }

                            // Each field follows one rule: an empty list means the reply had no
                            // such field and the item gets an empty value, while a non-empty list
                            // is indexed by i and so must hold an entry for every item.
                            if (data.getId().size() > 0) {
                                id = data.getId().get(i);
                            } else {
                                id = "";
                            }
                            if (data.getFileName().size() > 0) {
                                name = data.getFileName().get(i);
                            } else {
                                name = "";
                            }
                            if (data.getPictureTitle().size() > 0) {
                                pictureTitle = data.getPictureTitle().get(i);
                            } else {
                                pictureTitle = "";
                            }
                            if (data.getFileSize().size() > 0) {
                                size = data.getFileSize().get(i);
                            } else {
                                size = "";
                            }
                            if (data.getWidth().size() > 0) {
                                width = data.getWidth().get(i);
                            } else {
                                width = "";
                            }
                            if (data.getHeight().size() > 0) {
                                height = data.getHeight().get(i);
                            } else {
                                height = "";
                            }
                            if (data.getYearMonth().size() > 0) {
                                year = data.getYearMonth().get(i);
                            } else {
                                year = "";
                            }
                            if (data.getYearMonthDay().size() > 0) {
                                date = data.getYearMonthDay().get(i);
                            } else {
                                date = "";
                            }
                            if (data.getDuration().size() > 0) {
                                duration = data.getDuration().get(i);
                            } else {
                                duration = "";
                            }
                            if (data.getDateTime().size() > 0) {
                                dateTime = data.getDateTime().get(i);
                            } else {
                                dateTime = "";
                            }
                            if (data.getDateCreated().size() > 0) {
                                dateTimeNA = data.getDateCreated().get(i);
                            } else {
                                dateTimeNA = "";
                            }
                            if (data.getDateModified().size() > 0) {
                                dateModified = data.getDateModified().get(i);
                            } else {
                                dateModified = "";
                            }
                            if (data.getAddToDbTime().size() > 0) {
                                addToDbTime = data.getAddToDbTime().get(i);
                            } else {
                                addToDbTime = "";
                            }
                            if (data.getColorLevel().size() > 0) {
                                colorLevel = data.getColorLevel().get(i);
                            } else {
                                colorLevel = "";
                            }
                            if (data.getOrientation().size() > 0) {
                                orientation = data.getOrientation().get(i);
                            } else {
                                orientation = "";
                            }
                            if (data.getProtectionStatus().size() > 0) {
                                protectionStatus = data.getProtectionStatus().get(i);
                            } else {
                                protectionStatus = "";
                            }
                            if (data.getLongitude().size() > 0) {
                                longitude = data.getLongitude().get(i);
                            } else {
                                longitude = "";
                            }
                            if (data.getLatitude().size() > 0) {
                                latitude = data.getLatitude().get(i);
                            } else {
                                latitude = "";
                            }
                            if (data.getMaker().size() > 0) {
                                maker = data.getMaker().get(i);
                            } else {
                                maker = "";
                            }
                            if (data.getModel().size() > 0) {
                                model = data.getModel().get(i);
                            } else {
                                model = "";
                            }
                            if (data.getFocalLength().size() > 0) {
                                focalLength = data.getFocalLength().get(i);
                            } else {
                                focalLength = "";
                            }
                            if (data.getPrefix().size() > 0) {
                                prefix = data.getPrefix().get(i);
                            } else {
                                prefix = "";
                            }
                            if (data.getMediaType().size() > 0) {
                                type = data.getMediaType().get(i);
                            } else {
                                type = "";
                            }
                            if (data.getUid().size() > 0) {
                                uid = data.getUid().get(i);
                            } else {
                                uid = "";
                            }
                            if (data.getImportYearMonthDay().size() > 0) {
                                importDate = data.getImportYearMonthDay().get(i);
                            } else {
                                importDate = "";
                            }
                            if (data.getMime().size() > 0) {
                                mime = data.getMime().get(i);
                            } else {
                                mime = "";
                            }
                            if (data.getKeywords().size() > 0) {
                                keywords = data.getKeywords().get(i);
                            } else {
                                keywords = "";
                            }
                            if (data.getColorLevel().size() > 0) {
                                colorLevel = data.getColorLevel().get(i);
                            } else {
                                colorLevel = "";
                            }
                            if (data.getComment().size() > 0) {
                                critique = data.getComment().get(i);
                            } else {
                                critique = "";
                            }
                            if (data.getRating().size() > 0) {
                                star = data.getRating().get(i);
                            } else {
                                star = "";
                            }
                            // Same pattern as the text fields, except an empty list yields "0" for
                            // the resolution flag.
                            if (data.getV1080P().size() > 0) {
                                playable1080p = data.getV1080P().get(i);
                            } else {
                                playable1080p = "0";
                            }
                            if (data.getV720P().size() > 0) {
                                playable720p = data.getV720P().get(i);
                            } else {
                                playable720p = "0";
                            }
                            if (data.getV480P().size() > 0) {
                                playable480p = data.getV480P().get(i);
                            } else {
                                playable480p = "0";
                            }
                            if (data.getV360P().size() > 0) {
                                playable360p = data.getV360P().get(i);
                            } else {
                                playable360p = "0";
                            }
                            if (data.getV240P().size() > 0) {
                                playable240p = data.getV240P().get(i);
                            } else {
                                playable240p = "0";
                            }

                            // A fresh item per iteration, filled with every collected field before
                            // being appended.
                            XMLFileItem fileItem = new XMLFileItem();
                            fileItem.setId(id);
                            fileItem.setFileName(name);
                            fileItem.setPictureTitle(pictureTitle);
                            fileItem.setFileSize(size);
                            fileItem.setWidth(width);
                            fileItem.setHeight(height);
                            fileItem.setYearMonth(year);
                            fileItem.setYearMonthDay(date);
                            fileItem.setDuration(duration);
                            fileItem.setDateTime(dateTime);
                            fileItem.setDateCreated(dateTimeNA);
                            fileItem.setDateModified(dateModified);
                            fileItem.setAddToDbTime(addToDbTime);
                            fileItem.setColorLevel(colorLevel);
                            fileItem.setOrientation(orientation);
                            fileItem.setProtectionStatus(protectionStatus);
                            fileItem.setLongitude(longitude);
                            fileItem.setLatitude(latitude);
                            fileItem.setMaker(maker);
                            fileItem.setModel(model);
                            fileItem.setFocalLength(focalLength);
                            fileItem.setPrefix(prefix);
                            fileItem.setMediaType(type);
                            fileItem.setUid(uid);
                            fileItem.setImportYearMonthDay(importDate);
                            fileItem.setMime(mime);
                            fileItem.setKeywords(keywords);
                            fileItem.setColorLevel(colorLevel);
                            fileItem.setComment(critique);
                            fileItem.setRating(star);

                            // Each resolution string is turned into a boolean with
                            // hasVideoResolution before being stored on the item.
                            boolean has1080p = hasVideoResolution(playable1080p);
                            boolean has720p = hasVideoResolution(playable720p);
                            boolean has480p = hasVideoResolution(playable480p);
                            boolean has360p = hasVideoResolution(playable360p);
                            boolean has240p = hasVideoResolution(playable240p);
                            fileItem.setV1080P(has1080p);
                            fileItem.setV720P(has720p);
                            fileItem.setV480P(has480p);
                            fileItem.setV360P(has360p);
                            fileItem.setV240P(has240p);

                            // For folder entries the display name comes from the title field
                            // instead of the file name, overriding the setFileName call above.
                            if (type.equals("folder")) {
                                fileItem.setFileName(pictureTitle);
                            }

                            // Called once per loop iteration, so resultData receives the items in
                            // the same order as the server's lists.
                            resultData.setList(fileItem);
                        }
                    }

                } catch (ParserConfigurationException e) {
                    // Configuration, SAX and IO failures all end the same way, with the stack
                    // trace printed and code 8 reported, so the listener cannot tell them apart.
                    e.printStackTrace();
                    eventListener.executeFinished(8, null);
                    return;
                } catch (SAXException e) {
                    e.printStackTrace();
                    eventListener.executeFinished(8, null);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    eventListener.executeFinished(8, null);
                    return;
                }

                // Parser configuration, SAX and IO failures are printed and reported as code 8,
                // so only a completed parse reaches here with code 1.
                eventListener.executeFinished(1, resultData);

            } else {
                // Reached when curcmd is present and its error code is not 81; nothing from the
                // reply is parsed.
                eventListener.executeFinished(7, null);
            }
        } else {
            // A null request result is reported with code 8, the same code used for parse
            // failures.
            eventListener.executeFinished(8, null);
        }
    }
}
