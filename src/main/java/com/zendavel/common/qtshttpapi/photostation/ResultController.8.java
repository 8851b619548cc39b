/*
 * Fetches Photo Station listings from the server and hands them to a ResultEventObjectListener as
 * parsed objects: the items of one folder, and a timeline of year/month groups. Both methods
 * follow the same path. They check for cancellation, build a query string from the Session's host,
 * port and sid, and run it through HelperFunction.Command_Execution. They accept the reply only
 * when the controller's error code is 81 (or no controller is given) and the body contains
 * "QDocRoot", then SAX-parse it with a dedicated handler. Outcomes reach the listener as integer
 * codes through executeFinished; a cancelled controller ends the call with no callback.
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
import java.util.Collections;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds no listing state of its own; each call builds its own parser, handler and result object,
 * and reports through the listener it is given.
 */
public class ResultController {
    /**
     * Passed unchanged to HelperFunction.Command_Execution by both methods.
     */
    private Context context;

    /**
     * Lists one folder, sorted by SortItem in sortOrder, and reports code 1 with an XMLGetListData
     * holding the folder, photo and video counts plus one XMLFileItem per entry. Error codes are 8
     * (no reply, controller error, or parse/other failure), 9 (non-"0" status), 7 (reply without
     * the marker) and 6 (no XML reader).
     */
    public void getFileListXML(Session ms, ResultEventObjectListener listener,String SortItem,String sortOrder,
                               String folderName, String packageName, CommandResultController Cmd_Item)
    {
        // Cancellation is checked here, after building the query, and after the request. Each
        // check returns silently, so a caller that cancels must not wait for executeFinished.
        if(Cmd_Item!=null&&Cmd_Item.isCancelled())
            return;
        try
        {
            // The folder name is URL-encoded in UTF-8 before replaceBlank runs and before it goes
            // into the dir parameter, so reserved characters cannot split the query string.
            String fname = URLEncoder.encode(folderName,"UTF-8");
            fname = replaceBlank(fname);
            boolean sslCheck=false;
            int headerConnectionTimeOut=30000;
            if(ms.getSSL().equals("https://")){
                headerConnectionTimeOut=60000;
                sslCheck = true;
            }
            // The query starts at "://" with no scheme and always asks for page 1 (p=1). The
            // server port comes from getPortInt and the package name goes in the h parameter.
            String cmd = String.format("://%s:%s/photo/api/list.php?t=folderItems&sid=%s&s=%s&sd=%s&p=1&dir=%s&from=gphone&h=%s"
                    ,ms.getServerHost(), ms.getPortInt(), ms.getSid(), SortItem,sortOrder,fname,packageName);
            if(Cmd_Item!=null&&Cmd_Item.isCancelled())
                return;

            // Element 0 of the returned array is treated as the response body; no other element is
            // read here.
            String[] outputStringAry = HelperFunction.Command_Execution(cmd,sslCheck,context,headerConnectionTimeOut,Cmd_Item);
            if(Cmd_Item!=null&&Cmd_Item.isCancelled())
                return;
            String isWorked = "0";

            // A null result array is reported as 8 before the error code is consulted.
            if(outputStringAry==null){
                listener.executeFinished(8,null);
                return;
            }

            // With a controller present, only error code 81 lets the reply be examined; any other
            // code ends the call with 8. Without a controller the body check alone decides.
            if(Cmd_Item==null||Cmd_Item.getErrorCode()==81){
                if(outputStringAry!=null&&outputStringAry[0]!=null&&outputStringAry[0].contains("QDocRoot"))isWorked="1";
            }
            else
            {
                listener.executeFinished(8,null);
                return;
            }
            if (isWorked.equals("1"))
            {
                // getBytes uses the platform default charset, and the parser reads these bytes
                // through a byte stream.
                ByteArrayInputStream result_stream = new ByteArrayInputStream(outputStringAry[0].getBytes());
                XMLGetListData resultData=new XMLGetListData();
                try
                {
                    SAXParserFactory saxPF = SAXParserFactory.newInstance();
                    SAXParser saxP = saxPF.newSAXParser();

                    XMLReader xmlR = saxP.getXMLReader();

                    if (xmlR==null)
                    {
                        listener.executeFinished(6,null);
                        return;

                    }

                    // The handler is set on the reader before parse, and the parse fills the data
                    // read back below.
                    XMLHandlerListV2 Xml_Handler_List = new XMLHandlerListV2();
                    xmlR.setContentHandler(Xml_Handler_List);

                    InputSource inputSource = new InputSource();
                    inputSource.setByteStream(result_stream);
                    xmlR.parse(inputSource);

                    // The parsed data is fetched through the handler class's static getXMLData, so
                    // it has to be read after parse returns.
                    XMLGettersSettersListV2 data = XMLHandlerListV2.getXMLData();
                    // Any status other than "0" is reported as 9, and no items are built.
                    if(!data.getStatus().equals("0"))
                    {
                        listener.executeFinished(9,null);
                        return;
                    }

                    // Index 0 of each count list is parsed as an integer. An empty list or a
                    // non-numeric value throws, and the outer catch reports 8.
                    int count = data.getItemCount();
                    resultData.setFolderCount(Integer.valueOf(data.getFolderCount().get(0)));
                    resultData.setPhotoCount(Integer.valueOf(data.getPhotoCount().get(0)));
                    resultData.setVideoCount(Integer.valueOf(data.getVideoCount().get(0)));
                    // For count 0 the result still carries the three totals but has an empty item
                    // list.
                    if (count > 0)
                    {
                        for (int i=0; i<count; ++i)
                        {
                            if(Cmd_Item!=null&&Cmd_Item.isCancelled()) {
                            }
                            // Each attribute list may be absent (size 0), and then the field keeps
                            // its default. A non-empty list is indexed by i, so it must hold at
                            // least count entries; a shorter one throws and ends as 8.
                            String id = "";
                            if (data.getId().size() > 0)
                                id = data.getId().get(i);
                            String fileName = "";
                            if (data.getFileName().size() > 0)
                                fileName = data.getFileName().get(i);
                            String filePictureTitle = "";
                            if (data.getPictureTitle().size() > 0)
                                filePictureTitle = data.getPictureTitle().get(i);
                            String fileSize = "";
                            if (data.getFileSize().size() > 0)
                                fileSize = data.getFileSize().get(i);
                            String fileWidth = "";
                            if (data.getWidth().size() > 0)
                                fileWidth = data.getWidth().get(i);
                            String fileHeight = "";
                            if (data.getHeight().size() > 0)
                                fileHeight = data.getHeight().get(i);
                            String fileYearMonth = "";
                            if (data.getYearMonth().size() > 0)
                                fileYearMonth = data.getYearMonth().get(i);
                            String fileYearMonthDay = "";
                            if (data.getYearMonthDay().size() > 0)
                                fileYearMonthDay = data.getYearMonthDay().get(i);
                            String fileDuration = "";
                            if (data.getDuration().size() > 0)
                                fileDuration = data.getDuration().get(i);
                            String fileDateTime = "";
                            if (data.getDateTime().size() > 0)
                                fileDateTime = data.getDateTime().get(i);
                            String fileDateCreated = "";
                            if (data.getDateCreated().size() > 0)
                                fileDateCreated = data.getDateCreated().get(i);
                            String fileDateModified = "";
                            if (data.getDateModified().size() > 0)
                                fileDateModified = data.getDateModified().get(i);
                            String fileAddToDbTime = "";
                            if (data.getAddToDbTime().size() > 0)
                                fileAddToDbTime = data.getAddToDbTime().get(i);
                            String fileColorLevel = "";
                            if (data.getColorLevel().size() > 0)
                                fileColorLevel = data.getColorLevel().get(i);
                            String fileOrientation = "";
                            if (data.getOrientation().size() > 0)
                                fileOrientation = data.getOrientation().get(i);
                            String fileProtectionStatus = "";
                            if (data.getProtectionStatus().size() > 0)
                                fileProtectionStatus = data.getProtectionStatus().get(i);
                            String fileLongitude = "";
                            if (data.getLongitude().size() > 0)
                                fileLongitude = data.getLongitude().get(i);
                            String fileLatitude = "";
                            if (data.getLatitude().size() > 0)
                                fileLatitude = data.getLatitude().get(i);
                            String fileMaker = "";
                            if (data.getMaker().size() > 0)
                                fileMaker = data.getMaker().get(i);
                            String fileModel = "";
                            if (data.getModel().size() > 0)
                                fileModel = data.getModel().get(i);
                            String fileFocalLength = "";
                            if (data.getFocalLength().size() > 0)
                                fileFocalLength = data.getFocalLength().get(i);
                            String filePrefix = "";
                            if (data.getPrefix().size() > 0)
                                filePrefix = data.getPrefix().get(i);
                            String fileMediaType = "";
                            if (data.getMediaType().size() > 0)
                                fileMediaType = data.getMediaType().get(i);
                            String fileUid = "";
                            if (data.getUid().size() > 0)
                                fileUid = data.getUid().get(i);
                            String  fileImportYearMonthDay = "";
                            if (data.getImportYearMonthDay().size() > 0)
                                fileImportYearMonthDay = data.getImportYearMonthDay().get(i);
                            String mime = "";
                            if (data.getMime().size() > 0)
                                mime = data.getMime().get(i);
                            String keywords ="";
                            if(data.getKeywords().size()>0)
                                keywords=data.getKeywords().get(i);
                            String colorLevel ="";
                            if(data.getColorLevel().size()>0)
                                colorLevel=data.getColorLevel().get(i);
                            String comment ="";
                            if(data.getComment().size()>0)
                                comment=data.getComment().get(i);
                            String rating ="";
                            if(data.getRating().size()>0)
                                rating=data.getRating().get(i);
                            // Resolution flags default to "0" rather than "" and are turned into
                            // booleans by hasVideoResolution when the item is filled.
                            String v1080p = "0";
                            if(data.getV1080P().size()>0)
                                v1080p=data.getV1080P().get(i);
                            String v720p = "0";
                            if(data.getV720P().size()>0)
                                v720p=data.getV720P().get(i);
                            String v480p = "0";
                            if(data.getV480P().size()>0)
                                v480p=data.getV480P().get(i);
                            String v360p = "0";
                            if(data.getV360P().size()>0)
                                v360p=data.getV360P().get(i);
                            String v240p = "0";
                            if(data.getV240P().size()>0)
                                v240p=data.getV240P().get(i);

                            // Every field is copied into a fresh XMLFileItem. setColorLevel runs
                            // twice and the later value wins; both values come from getColorLevel.
                            XMLFileItem itemData=new XMLFileItem();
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
                            // For a folder entry the display name is replaced by its picture
                            // title. For example, media type "folder" with title T makes the file
                            // name T.
                            if(fileMediaType.equals("folder")) itemData.setFileName(filePictureTitle);

                            // Entries with an empty id are dropped, so the number of listed items
                            // can be below count.
                            if(!itemData.getId().isEmpty()){
                                resultData.setList(itemData);
                            }

                        }
                    }
                } catch (ParserConfigurationException e) {
                    // Each parse-stage failure prints its stack trace and reports 8, and returns
                    // before the success callback below.
                    e.printStackTrace();
                    listener.executeFinished(8,null);
                    return;
                }
                catch (SAXException e) {
                    e.printStackTrace();
                    listener.executeFinished(8,null);
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    listener.executeFinished(8,null);
                    return;
                }

                // Reached only after a successful parse and a status of "0".
                listener.executeFinished(1,resultData);
            }
            else
            {
                // A reply without "QDocRoot" is reported as 7 and is not parsed.
                listener.executeFinished(7,null);
            }
        }
        catch(Exception ex)
        {
            // Anything not caught inside, including encoding, formatting and index errors, is
            // logged and reported as 8.
            DebugLog.log(ex);
            listener.executeFinished(8,null);
        }
    }

    /**
     * Builds one of several timeline queries from viewMode and id, then reports code 1 with an
     * XMLGetTimelineListData of year/month items in descending order. The error codes and
     * cancellation behaviour are the same as for the folder listing.
     */
    public void getTimelineCountListXML(Session ms, ResultEventObjectListener listener, int viewMode, String id, String packageName, CommandResultController Cmd_Item)
    {
        if(Cmd_Item!=null&&Cmd_Item.isCancelled())
            return;
        try
        {
            boolean sslCheck=false;
            int headerConnectionTimeOut=30000;
            if(ms.getSSL().equals("https://")){
                headerConnectionTimeOut=60000;
                sslCheck = true;
            }
            String cmd;
            // Within each mode, an empty id asks for the whole timeline with h. An id of "-2"
            // selects the import variant and "-3" sends a=-3; both append an empty string, so they
            // carry no h parameter. Any other id is sent as a with h.
            if(viewMode==0){	//photo
                if(id.isEmpty())
                {
                    cmd = String.format("://%s:%s/photo/api/list.php?t=timeline-p&sid=%s&from=gphone&h=%s"
                            ,ms.getServerHost(), ms.getPortInt(), ms.getSid(),packageName);
                }
                else {
                    // For example, viewMode 1 with id "-2" produces t=timeline-import-v with only
                    // sid and from.
                    if(id.equals("-2"))
                        cmd = String.format("://%s:%s/photo/api/list.php?t=timeline-import-p&sid=%s&from=gphone%s"
                                ,ms.getServerHost(), ms.getPortInt(), ms.getSid(),
                                        "");
                    else if(id.equals("-3"))
                        cmd = String.format("://%s:%s/photo/api/list.php?t=timeline-p&a=-3&sid=%s&from=gphone%s"
                                ,ms.getServerHost(), ms.getPortInt(), ms.getSid(),
                                "");
                    else {
                        // Only this branch, a specific photo id, depends on firmware. When
                        // ErrorCode.validNASFWversion accepts the session firmware against "4.1.0"
                        // the type is timeline-p, otherwise plain timeline.
                        if(ErrorCode.validNASFWversion("4.1.0",ms.getFirmwareVersion())){
                            cmd = String.format("://%s:%s/photo/api/list.php?t=timeline-p&sid=%s&a=%s&from=gphone&h=%s"
                                    ,ms.getServerHost(),ms.getPortInt(),ms.getSid(),id,packageName);
                        }else {
                            cmd = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&a=%s&from=gphone&h=%s"
                                    , ms.getServerHost(), ms.getPortInt(), ms.getSid(), id,packageName);
                        }
                    }
                }
            }
            else if(viewMode==1){	//video
                if(id.isEmpty())
                    cmd = String.format("://%s:%s/photo/api/list.php?t=timeline-v&sid=%s&from=gphone&h=%s"
                            ,ms.getServerHost(), ms.getPortInt(), ms.getSid(),packageName);
                else
                {
                    if(id.equals("-2"))
                        cmd = String.format("://%s:%s/photo/api/list.php?t=timeline-import-v&sid=%s&from=gphone%s"
                                , ms.getServerHost(), ms.getPortInt(), ms.getSid(), "");
                    else if(id.equals("-3"))
                        cmd = String.format("://%s:%s/photo/api/list.php?t=timeline-v&a=-3&sid=%s&from=gphone%s"
                                ,ms.getServerHost(), ms.getPortInt(), ms.getSid(),
                                "");
                    else {
                        cmd = String.format("://%s:%s/photo/api/list.php?t=timeline-v&sid=%s&a=%s&from=gphone&h=%s"
                                , ms.getServerHost(), ms.getPortInt(), ms.getSid(), id,packageName);
                    }
                }
            }
            else{	// photo & video
                if(id.isEmpty())
                    cmd = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&from=gphone&h=%s"
                            ,ms.getServerHost(), ms.getPortInt(), ms.getSid(),packageName);
                else
                {
                    if(id.equals("-2"))
                        cmd = String.format("://%s:%s/photo/api/list.php?t=timeline-import&sid=%s&from=gphone%s"
                                ,ms.getServerHost(), ms.getPortInt(),
                                ms.getSid(),"");
                    else if(id.equals("-3"))
                        cmd = String.format("://%s:%s/photo/api/list.php?t=timeline&a=-3&sid=%s&from=gphone%s"
                                ,ms.getServerHost(), ms.getPortInt(), ms.getSid(),
                                "");
                    else {
                        cmd = String.format("://%s:%s/photo/api/list.php?t=timeline&sid=%s&a=%s&from=gphone&h=%s"
                                ,ms.getServerHost(), ms.getPortInt(), ms.getSid(), id,packageName);
                    }
                }
            }
            // A cancel between building the query and sending it ends the call without a request
            // or callback.
            if(Cmd_Item!=null&&Cmd_Item.isCancelled())
                return;

            String[] outputStringAry = HelperFunction.Command_Execution(cmd,sslCheck,context,headerConnectionTimeOut,Cmd_Item);
            if(Cmd_Item!=null&&Cmd_Item.isCancelled())
                return;
            String isWorked = "0";
            if(outputStringAry==null){
                listener.executeFinished(8,null);
                return;
            }
            // As above, only error code 81 or a missing controller lets the body be checked for
            // the marker; any other code reports 8.
            if(Cmd_Item==null||Cmd_Item.getErrorCode()==81){
                if(outputStringAry!=null&&outputStringAry[0]!=null&&outputStringAry[0].contains("QDocRoot"))isWorked="1";
            }
            else
            {
                listener.executeFinished(8,null);
                return;
            }
            if (isWorked.equals("1"))
            {
                ByteArrayInputStream result_stream = new ByteArrayInputStream(outputStringAry[0].getBytes());
                XMLGetTimelineListData resultData=new XMLGetTimelineListData();
                try
                {
                    SAXParserFactory saxPF = SAXParserFactory.newInstance();
                    SAXParser saxP = saxPF.newSAXParser();

                    XMLReader xmlR = saxP.getXMLReader();
                    if (xmlR==null)
                    {
                        listener.executeFinished(6,null);
                        return;
                    }
                    // The timeline handler is bound to the reader before parsing, and its
                    // collected data is read through the static getXMLData afterwards.
                    XMLHandlerTimelineList Xml_Handler_TimelineList = new XMLHandlerTimelineList();
                    xmlR.setContentHandler(Xml_Handler_TimelineList);

                    InputSource inputSource = new InputSource();
                    inputSource.setByteStream(result_stream);
                    xmlR.parse(inputSource);

                    // A status other than "0" is reported as 9 with no list built.
                    XMLGettersSettersTimelineList data = XMLHandlerTimelineList.getXMLData();
                    if(!data.getStatus().equals("0"))
                    {
                        listener.executeFinished(9,null);
                        return;
                    }
                    // The loop count is the size of the parsed timeline list, so getTimeline(i)
                    // stays within range.
                    int count = data.getTimelinelist().size();

                    if (count > 0)
                    {
                        for (int i=0; i<count; ++i)
                        {
                            if(Cmd_Item!=null&&Cmd_Item.isCancelled()) {
                            }
                            XMLTimelineItem timelineItem;
                            timelineItem = new XMLTimelineItem();
                            timelineItem.clean();
                            // Items are taken from the parsed data by index.
                            timelineItem=data.getTimeline(i);
                            // Only the combined photo-and-video mode (viewMode 2) reverses each
                            // item's inner list. Other values that reach the combined branch, such
                            // as 3, leave it as parsed.
                            if(viewMode==2){
                                timelineItem.reverseList();
                            }
                            // Spaces are stripped before the test, so a year or month made only of
                            // spaces counts as empty and the item is skipped.
                            String year = timelineItem.getYear().replace(" ","");
                            String month = timelineItem.getMonth();
                            month=month.replace(" ","");
                            if(!year.equals("")&&!month.equals("")){
                                resultData.setList(timelineItem);
                            }
                        }
                        // The kept items are sorted by their natural order and then reversed, so
                        // the result is the reverse of ascending order. For example, items ordered
                        // A < B < C end up as C, B, A. This only runs when at least one item was
                        // parsed.
                        Collections.sort(resultData.getTimelineList());
                        Collections.reverse(resultData.getTimelineList());
                    }
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                    listener.executeFinished(8,null);
                    return;
                } catch (SAXException e) {
                    e.printStackTrace();
                    listener.executeFinished(8,null);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.executeFinished(8,null);
                    return;
                }

                // On success the listener receives code 1 and the result, which may hold an empty
                // list when every item was filtered out.
                listener.executeFinished(1,resultData);
            }
            else
            {
                listener.executeFinished(7,null);
            }
        }
        catch(Exception ex)
        {
            // Any failure outside the parse block, such as a null id or a formatting error, is
            // logged and reported as 8.
            DebugLog.log(ex);
            listener.executeFinished(8,null);
        }
    }


}
