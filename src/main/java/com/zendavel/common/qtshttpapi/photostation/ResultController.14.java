/*
 * Requests one page of an album's media listing from a photo server and turns the XML reply into
 * an XMLGetListData for a callback. getAlbumPhotoVideoListXML builds a request string from the
 * Session and the paging, sort, search and license arguments. It runs that string through
 * HelperFunction.Command_Execution, then parses the first returned string with a SAX reader driven
 * by XMLHandlerListV2. The parsed values arrive as parallel per-field lists, which are joined by
 * index into one XMLFileItem per entry. Outcomes are reported through listener.executeFinished
 * with a numeric result code, except that a cancelled CommandResultController makes the method
 * return without calling the listener at all.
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
 * Does all its work in the one method, which blocks on the network call and reports through the
 * listener instead of a return value; the listener is invoked on the calling thread.
 */
public class ResultController {

    /**
     * Handed to HelperFunction.Command_Execution with every request.
     */
    private Context context;

    /**
     * Gets the album photo video list XML.
     *
     * @param session       the session instance,
     * @param listener      callback that receives the result code and the list data,
     * @param currnetPage   the currnet page,
     * @param contentType   0 for photos, 1 for videos, anything else for all media,
     * @param albumId       the album ID,
     * @param sortItem      the sort item,
     * @param sortOrder     the sort order,
     * @param searchAction  the search action,
     * @param licenseType   the license type,
     * @param commandResultController the command result controller that controls command flow,
     */
    public void getAlbumPhotoVideoListXML(Session session,
            ResultEventObjectListener listener,
            int currnetPage,
            int contentType,
            String albumId,
            String sortItem,
            String sortOrder,
            String searchAction,
            String licenseType,
            CommandResultController commandResultController){
        // Logs the album ID first, so the log records the call even when it is cancelled
        // immediately afterwards.
        DebugLog.log("getAlbumPhotoVideoListXML:"+albumId);
        // A null controller means the call cannot be cancelled. A cancelled one makes the method
        // return here without notifying the listener, and the same silent return is repeated just
        // before and just after the network call.
        if (commandResultController!=null && commandResultController.isCancelled()){
            return;
        }
        try {
            // Defaults for a plain connection: a timeout of 30000 and no SSL.
            int timeout = 30000;
            boolean ssl = false;

            if (session.getSSL().equals("https://")) {
                ssl = true;
                timeout = 60000;
            }
            // The command starts at "://" with no scheme; whether the connection is secure travels
            // separately in the ssl flag. Host and port fill the first two %s slots, so
            // getPortInt() is written as its decimal text.
            String cmd = "";
            if( contentType == 0 ){
                // contentType 0 asks for t=albumPhotos. searchAction is appended directly after
                // "from=gphone" without a key of its own, so any separator or key it needs has to
                // be part of that string itself.
                cmd = String.format("://%s:%s/photo/api/list.php?t=albumPhotos&a=%s&p=%d&c=99&sid=%s&s=%s&sd=%s&from=gphone%s&h=%s",
                        session.getServerHost(), session.getPortInt(), albumId, currnetPage, session.getSid(),
                        sortItem, sortOrder,searchAction,licenseType );
            }else if(contentType == 1){
                // contentType 1 differs from the photo request only in t=albumVideos.
                cmd = String.format("://%s:%s/photo/api/list.php?t=albumVideos&a=%s&p=%d&c=99&sid=%s&s=%s&sd=%s&from=gphone%s&h=%s",
                        session.getServerHost(), session.getPortInt(), albumId, currnetPage, session.getSid(),
                        sortItem, sortOrder,searchAction,licenseType );
            }else{
                // Any other contentType, for example 2 or -1, asks for t=allMedia with the same
                // values; here c=99 comes after sd instead of after p.
                cmd = String.format("://%s:%s/photo/api/list.php?t=allMedia&a=%s&p=%d&sid=%s&s=%s&sd=%s&c=99&from=gphone%s&h=%s",
                        session.getServerHost(), session.getPortInt(), albumId, currnetPage, session.getSid(),
                        sortItem, sortOrder,searchAction,licenseType );
            }
            
            String[] infoArray = null;
            // Checking again here avoids starting the network call for a request that has already
            // been cancelled.
            if (commandResultController!=null && commandResultController.isCancelled()){
                return;
            }
            // The response comes back as a string array and only element 0 is used below. A null
            // array yields code 8.
            infoArray = HelperFunction.Command_Execution(cmd, ssl, 
                    context, timeout, commandResultController);
            // A cancel that arrives during the network call also drops the result silently, even
            // when a response came back.
            if (commandResultController!=null && commandResultController.isCancelled()){
                return;
            }else{
                //get album items data
                if (infoArray != null) {
                    // Without a controller, the response is parsed as is. With a controller,
                    // parsing goes ahead only when getErrorCode() equals 81; any other error code
                    // yields code 8.
                    if(commandResultController == null || commandResultController.getErrorCode() == 81){
                        // The reply is accepted only if it contains the text "QDocRoot" somewhere.
                        // A null first element or a reply without that text reports code 7.
                        if((infoArray[0] != null) && (infoArray[0].contains("QDocRoot"))){
                            // getBytes() encodes the reply with the platform default charset
                            // before the parser reads the bytes back.
                            ByteArrayInputStream result_stream = new ByteArrayInputStream(infoArray[0].getBytes());
                            
                            // Filled only on the success path and passed to the listener with code
                            // 1; every failure passes null instead.
                            XMLGetListData resultData = new XMLGetListData();
                            SAXParserFactory factory;
                            try {
                                // A new factory and parser are created on every call, so no parser
                                // object is reused from one request to the next.
                                factory = SAXParserFactory.newInstance();

                                SAXParser parser = factory.newSAXParser();
                                XMLReader xmlR = null;

                                xmlR = parser.getXMLReader();

                                // A null reader is reported as code 6 and nothing is parsed.
                                if(xmlR == null){
                                    listener.executeFinished(6, null);
                                    return;
                                }else{
                                    // do not resolve external entities from the server response
                                    try {
                                        // A SAXException from setFeature is swallowed, so a reader
                                        // that rejects one of these features still parses the
                                        // reply with its default setting.
                                        xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                        xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                    } catch (SAXException ignored) {
                                    }
                                    // The handler instance is not kept. After parse returns, the
                                    // results are read through the static
                                    // XMLHandlerListV2.getXMLData(), so parsing has to come before
                                    // that read.
                                    xmlR.setContentHandler(new XMLHandlerListV2());
                                    InputSource inputSource = new InputSource();
                                    inputSource.setByteStream(result_stream);
                                    // A malformed reply makes parse throw a SAXException, which is
                                    // reported below as code 8.
                                    xmlR.parse(inputSource);
                                    // Holds the reply's status, totals and one list per item
                                    // field.
                                    XMLGettersSettersListV2 data = XMLHandlerListV2.getXMLData();

                                    // Only a status of "0" counts as success; any other status
                                    // gives code 9 and no items. A null status throws and ends in
                                    // code 8 through the outer catch.
                                    if(data.getStatus().equals("0")){
                                        // Sets the loop bound; each non-empty field list is
                                        // indexed up to count - 1.
                                        int count = data.getItemCount();
                                        // Each total is read from element 0 of its list. An empty
                                        // list or non-numeric text throws, and the outer catch
                                        // reports code 8, so the totals are required even when
                                        // count is 0.
                                        resultData.setFolderCount(Integer.valueOf(data.getFolderCount().get(0)));
                                        resultData.setPhotoCount(Integer.valueOf(data.getPhotoCount().get(0)));
                                        resultData.setVideoCount(Integer.valueOf(data.getVideoCount().get(0)));
                                        
                                        // With count 0, the result still carries the three totals
                                        // but no items.
                                        if(count > 0){
                                            for (int i = 0; i < count; i++) {
                                                if(commandResultController!=null && commandResultController.isCancelled()){
                                                }

                                                // Every field starts as an empty string, so an item
                                                // stays complete even when the server sends no
                                                // values for that field.
                                                String id = "";
                                                String fileName = "";
                                                String filePictureTitle = "";
                                                String fileSize = "";
                                                String fileWidth ="";
                                                String fileHeight ="";
                                                String fileYearMonth ="";
                                                String fileYearMonthDay ="";
                                                String fileDuration ="";
                                                String fileDateTime="";
                                                String fileDateCreated="";
                                                String fileDateModified ="";
                                                String fileAddToDbTime ="";
                                                String fileColorLevel ="";
                                                String fileOrientation ="";
                                                String fileProtectionStatus ="";
                                                String fileLongitude ="";
                                                String fileLatitude ="";
                                                String fileMaker ="";
                                                String fileModel ="";
                                                String fileFocalLength ="";
                                                String filePrefix ="";
                                                String fileMediaType ="";
                                                String fileUid ="";
                                                String fileImportYearMonthDay ="";
                                                String mime ="";
                                                String keywords ="";
                                                String colorLevel ="";
                                                String comment ="";
                                                String rating ="";
                                                // The resolution flags default to "0" rather than an
                                                // empty string, and each flag is passed through
                                                // hasVideoResolution before it is stored.
                                                String v1080P = "0";
                                                String v720P = "0";
                                                String v480P = "0";
                                                String v360P = "0";
                                                String v240P = "0";

                                                // The lists run in parallel by item position: a list
                                                // with any entries is read at index i, and an empty
                                                // list leaves the default. A non-empty list with
                                                // fewer than count entries throws
                                                // IndexOutOfBoundsException, which the outer catch
                                                // turns into code 8. For example, with count 3,
                                                // three IDs and an empty duration list, each item
                                                // gets its ID and an empty duration.
                                                if(data.getId().size() > 0){
                                                    id = data.getId().get(i);
                                                }
                                                if(data.getFileName().size() > 0){
                                                    fileName = data.getFileName().get(i);
                                                }
                                                if(data.getPictureTitle().size() > 0){
                                                    filePictureTitle = data.getPictureTitle().get(i);
                                                }
                                                if(data.getFileSize().size() > 0){
                                                    fileSize = data.getFileSize().get(i);
                                                }
                                                if(data.getWidth().size() > 0){
                                                    fileWidth = data.getWidth().get(i);
                                                }
                                                if(data.getHeight().size() > 0){
                                                    fileHeight = data.getHeight().get(i);
                                                }
                                                if(data.getYearMonth().size() > 0){
                                                    fileYearMonth = data.getYearMonth().get(i);
                                                }
                                                if(data.getYearMonthDay().size() > 0){
                                                    fileYearMonthDay = data.getYearMonthDay().get(i);
                                                }
                                                if(data.getDuration().size() > 0){
                                                    fileDuration = data.getDuration().get(i);
                                                }
                                                if(data.getDateTime().size() > 0){
                                                    fileDateTime = data.getDateTime().get(i);
                                                }
                                                if(data.getDateCreated().size() > 0){
                                                    fileDateCreated = data.getDateCreated().get(i);
                                                }
                                                if(data.getDateModified().size() > 0){
                                                    fileDateModified = data.getDateModified().get(i);
                                                }
                                                if(data.getAddToDbTime().size() > 0){
                                                    fileAddToDbTime = data.getAddToDbTime().get(i);
                                                }
                                                if(data.getColorLevel().size() > 0){
                                                    fileColorLevel = data.getColorLevel().get(i);
                                                }
                                                if(data.getOrientation().size() > 0){
                                                    fileOrientation = data.getOrientation().get(i);
                                                }
                                                if(data.getProtectionStatus().size() > 0){
                                                    fileProtectionStatus = data.getProtectionStatus().get(i);
                                                }

                                                if(data.getLongitude().size() > 0){
                                                    fileLongitude = data.getLongitude().get(i);
                                                }
                                                if(data.getLatitude().size() > 0){
                                                    fileLatitude = data.getLatitude().get(i);
                                                }
                                                if(data.getMaker().size() > 0){
                                                    fileMaker = data.getMaker().get(i);
                                                }
                                                if(data.getModel().size() > 0){
                                                    fileModel = data.getModel().get(i);
                                                }
                                                if(data.getFocalLength().size() > 0){
                                                    fileFocalLength = data.getFocalLength().get(i);
                                                }
                                                if(data.getPrefix().size() > 0){
                                                    filePrefix = data.getPrefix().get(i);
                                                }
                                                if(data.getMediaType().size() > 0){
                                                    fileMediaType = data.getMediaType().get(i);
                                                }
                                                if(data.getUid().size() > 0){
                                                    fileUid = data.getUid().get(i);
                                                }
                                                if(data.getImportYearMonthDay().size() > 0){
                                                    fileImportYearMonthDay = data.getImportYearMonthDay().get(i);
                                                }
                                                if(data.getMime().size() > 0){
                                                    mime = data.getMime().get(i);
                                                }
                                                if(data.getKeywords().size() > 0){
                                                    keywords = data.getKeywords().get(i);
                                                }
                                                if(data.getColorLevel().size() > 0){
                                                    colorLevel = data.getColorLevel().get(i);
                                                }
                                                if(data.getComment().size() > 0){
                                                    comment = data.getComment().get(i);
                                                }
                                                if(data.getRating().size() > 0){
                                                    rating = data.getRating().get(i);
                                                }
                                                
                                                if( data.getV1080P().size() > 0 ){
                                                    v1080P = data.getV1080P().get(i);
                                                }
                                                if( data.getV720P().size() > 0 ){
                                                    v720P = data.getV720P().get(i);
                                                }
                                                if( data.getV480P().size() > 0 ){
                                                    v480P = data.getV480P().get(i);
                                                }
                                                if( data.getV360P().size() > 0 ){
                                                    v360P = data.getV360P().get(i);
                                                }
                                                if( data.getV240P().size() > 0 ){
                                                    v240P = data.getV240P().get(i);
                                                }

                                                // One XMLFileItem is built per index from the values
                                                // gathered above.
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
                                                itemData.setV1080P(hasVideoResolution(v1080P));
                                                itemData.setV720P(hasVideoResolution(v720P));
                                                itemData.setV480P(hasVideoResolution(v480P));
                                                itemData.setV360P(hasVideoResolution(v360P));
                                                itemData.setV240P(hasVideoResolution(v240P));

                                                // For folders, the name comes from the title. An
                                                // entry with media type "folder", an empty file name
                                                // and the title "Trips" ends up with the file name
                                                // "Trips".
                                                if(fileMediaType.equals("folder")){
                                                    itemData.setFileName(filePictureTitle);
                                                }

                                                // Items are handed to resultData one call per index,
                                                // in the order the server listed them.
                                                resultData.setList(itemData);
                                            }
                                        }
                                    }else{
                                        // Code 9 reports a reply that parsed but whose status was
                                        // not "0".
                                        listener.executeFinished(9, null);
                                        return;
                                    }
                                }
                            } catch (ParserConfigurationException e) {
                                // Returning here keeps the success call below from also running
                                // after a failure.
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
                            
                            // Parser configuration, SAX and IO failures are printed and reported
                            // as code 8, so only a completed parse reaches here with code 1.
                            listener.executeFinished(1, resultData);
                            
                        }else{
                            // Code 7 is used only for a null first element or a reply without the
                            // "QDocRoot" text.
                            listener.executeFinished(7, null);
                        }
                    }else{
                        // Reached when a controller is present and its error code is anything
                        // other than 81.
                        listener.executeFinished(8, null);
                    }
                }else{
                    // A null response array from Command_Execution also maps to code 8.
                    listener.executeFinished(8, null);
                }
            }
        } catch (Exception e) {
            // Any other exception in this method is logged and reported as code 8 with no data.
            // This includes NumberFormatException, IndexOutOfBoundsException and a null value from
            // the session.
            DebugLog.log(e);
            listener.executeFinished(8, null);
        }

    }
}
