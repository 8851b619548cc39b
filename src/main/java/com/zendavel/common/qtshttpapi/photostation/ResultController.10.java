/*
 * Requests a Photo Station timeline list from the server and hands the parsed result to a
 * listener. One call builds a list.php URL from the session, file type and album id, then sends it
 * through HelperFunction.Command_Execution. It parses the XML reply with SAX and filters and
 * orders the timeline entries. Every outcome is reported to listener.executeFinished as a numeric
 * code, with data only for code 1. If the controller reports cancellation at the first check, just
 * before the request or just after it, the method returns without calling the listener.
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
import java.util.Collections;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds no state except the Context handed to each request, so its only method can be called
 * repeatedly on one instance.
 */
public class ResultController {
    /**
     * Passed unchanged to HelperFunction.Command_Execution with each request.
     */
    private Context context;

    /**
     * fileType 0 selects photo lists, 1 selects video lists and any other value selects the list
     * of all types. The controller may be null. A null albumId or searchAction throws inside the
     * try block and is reported as code 8.
     */
    public void searchTimelineCountListXML(Session session, ResultEventObjectListener listener, int fileType, String searchAction, String albumId, String license, CommandResultController controller) {
        String[] outputString = null;
        int timeout_milliseconds = 30000;
        boolean isPhotoStation = false;
        if (controller == null || !controller.isCancelled()) {
            try {
                if(session.getSSL().equals("https://")) {
                    isPhotoStation = true;
                    timeout_milliseconds = 60000;
                }

                String urlString = "";
                // Each urlString begins with "://" and has no scheme; Command_Execution receives
                // the scheme choice only through isPhotoStation.
                if (fileType == 0) { //Photo file type
                    if (albumId.isEmpty()) {
                        // For example, host nas, port 8080, sid abc and license L give
                        // "://nas:8080/photo/api/list.php?t=timeline-p&sid=abc&from=gphone&h=L".
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline-p&sid=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), license);
                    } else if (albumId.equals("-2")) {
                        // The "-2" and "-3" album ids produce URLs without the h parameter, and
                        // the trailing %s receives "", which adds nothing.
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline-import-p&sid=%s&from=gphone%s", session.getServerHost(), session.getPortInt(), session.getSid(), "");
                    } else if (albumId.equals("-3")) {
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline-p&a=-3&sid=%s&from=gphone%s", session.getServerHost(), session.getPortInt(), session.getSid(), "");
                    } else { //From firmware 4.1.0 on, the photo-only timeline is listed per album
                        // If the firmware fails this check, a specific album is requested with
                        // t=timeline, the list of all types, even though photos were asked for.
                        if(ErrorCode.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                            urlString = String.format("://%s:%s/photo/api/list.php?t=timeline-p&sid=%s&a=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), albumId, license);
                        }
                        else {
                            urlString = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&a=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), albumId, license);
                        }
                    }
                } else if (fileType == 1) { //Video file type
                    if (albumId.isEmpty()) {
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline-v&sid=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), license);
                    } else if (albumId.equals("-2")) {
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline-import-v&sid=%s&from=gphone%s", session.getServerHost(), session.getPortInt(), session.getSid(), "");
                    } else if (albumId.equals("-3")) {
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline-v&a=-3&sid=%s&from=gphone%s", session.getServerHost(), session.getPortInt(), session.getSid(), "");
                    } else {
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline-v&sid=%s&a=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), albumId, license);
                    }
                } else { //All file type
                    if (albumId.isEmpty()) {
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), license);
                    } else if (albumId.equals("-2")) {
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline-import&sid=%s&from=gphone%s", session.getServerHost(), session.getPortInt(), session.getSid(), "");
                    } else if (albumId.equals("-3")) {
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline&a=-3&sid=%s&from=gphone%s", session.getServerHost(), session.getPortInt(), session.getSid(), "");
                    } else {
                        urlString = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&a=%s&from=gphone&h=%s", session.getServerHost(), session.getPortInt(), session.getSid(), albumId, license);
                    }
                }
                // searchAction is appended with no separator, so the caller must supply its
                // leading "&" and any encoding.
                if (!searchAction.isEmpty()) {
                    urlString = urlString + searchAction;
                }

                // Cancellation is checked again just before the network call, so a cancelled
                // request is never sent.
                if (controller == null || !controller.isCancelled()) {
                    outputString = HelperFunction.Command_Execution(urlString, isPhotoStation, context, timeout_milliseconds,controller);
                    // If cancellation arrives during the request, the result is dropped and no
                    // callback is made.
                    if(controller == null || !controller.isCancelled()) {
                        if (outputString != null) {
                            // A null controller is accepted above; a non-null output then means
                            // the request succeeded, so it is treated as error code 81.
                            int errorCode = (controller == null) ? 81 : controller.getErrorCode();
                            if (errorCode == 81) {
                                // A reply counts as usable only when it contains "QDocRoot"; any
                                // other reply is reported as code 7.
                                if (outputString[0] != null && outputString[0].contains("QDocRoot")) {
                                    // getBytes() encodes with the platform default charset before
                                    // the SAX parser reads the stream.
                                    ByteArrayInputStream result_stream = new ByteArrayInputStream(outputString[0].getBytes());
                                    XMLGetTimelineListData xmlFolderData = new XMLGetTimelineListData();
                                    try {
                                        SAXParserFactory factory = SAXParserFactory.newInstance();
                                        SAXParser saxParser = factory.newSAXParser();
                                        XMLReader xr = saxParser.getXMLReader();
                                        if (xr != null) {
                                            // Do not resolve external entities from the server response
                                            try {
                                                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                            } catch (SAXException ignored) {
                                                // Parser does not support these features
                                            }
                                            XMLHandlerTimelineList xmlHandler = new XMLHandlerTimelineList();
                                            xr.setContentHandler(xmlHandler);
                                            InputSource is = new InputSource();
                                            is.setByteStream(result_stream);
                                            xr.parse(is);
                                            // The parsed data is read through a static accessor on
                                            // XMLHandlerTimelineList rather than from xmlHandler,
                                            // so it comes from state held by the handler class.
                                            XMLGettersSettersTimelineList XMLData = XMLHandlerTimelineList.getXMLData();
                                            // Only status "0" leads to building the list; any
                                            // other status is reported as code 9.
                                            if (XMLData.getStatus().equals("0")) {
                                                int timeline_count = XMLData.getTimelinelist().size();
                                                if (timeline_count > 0) {
                                                    for (int i = 0; i < timeline_count; i++) {
                                                        if (controller != null && controller.isCancelled()) {}
                                                        XMLTimelineItem timelineItem = new XMLTimelineItem();
                                                        timelineItem.clean();
                                                        // The item fetched here replaces the one created and
                                                        // cleaned just above.
                                                        timelineItem = XMLData.getTimeline(i);
                                                        // Only fileType 2 reverses each item's list; other
                                                        // values that also reach the all-types branch, such
                                                        // as 5, leave it unchanged.
                                                        if (fileType == 2) {
                                                            timelineItem.reverseList();
                                                        }
                                                        // Entries with an empty year or month are skipped,
                                                        // so the result can hold fewer items than
                                                        // timeline_count.
                                                        if (!timelineItem.getYear().equals("") && !timelineItem.getMonth().equals(""))
                                                            xmlFolderData.setList(timelineItem);
                                                    }
                                                    // Sorting by the elements' natural ordering and then
                                                    // reversing leaves the list in the opposite of that
                                                    // order.
                                                    Collections.sort(xmlFolderData.getTimelineList());
                                                    Collections.reverse(xmlFolderData.getTimelineList());
                                                }
                                            } else {
                                                // A non-zero status from the server.
                                                listener.executeFinished(9, null);
                                                return;
                                            }
                                        } else {
                                            // No XMLReader could be obtained from the parser.
                                            listener.executeFinished(6, null);
                                            return;
                                        }
                                    } catch (ParserConfigurationException e) {
                                        // Parser setup, XML syntax and stream errors are all
                                        // reported as code 8.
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
                                    // Reached for status "0" even with zero entries, so code 1 can
                                    // come with an empty xmlFolderData.
                                    listener.executeFinished(1, xmlFolderData);
                                } else {
                                    listener.executeFinished(7, null);
                                }
                            } else {
                                // An error code other than 81 from the controller.
                                listener.executeFinished(8, null);
                            }
                        } else {
                            // Command_Execution returned no output.
                            listener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception ex) {
                // Any other exception, for example a NullPointerException from a null session or
                // albumId, is logged and reported as code 8.
                DebugLog.log(ex);
                listener.executeFinished(8, null);
            }
        }
    }
}
