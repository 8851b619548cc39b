package com.zendavel.common.qtshttpapi.musicstation;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersDmcPlayerStatus;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersListRenders;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResultController {

    private int timeout = -1;

    /**
     * Fetches the list of renderers. The returned object is non-null only after a QDocRoot reply
     * was received, and its renderer fields are filled only when the reply status is "0". A null
     * session returns null and sets code 90.
     */
    public QTSHttpMusicAPIResult getDmcRenderList(Session session, CommandResultController ctrl, int timeout) {
        // 80 is the starting code. Every path below overwrites it before it is stored in ctrl.
        int errorCode = 80;
        QTSHttpMusicAPIResult result = null;
        if(session == null) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return result;
        }
        try {
            String msg = String.format("://%s:%d/musicstation/api/dmc.php?a=listRenderers&count=%s&sid=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid());
            DebugLog.log("Command msg -> "+msg);
            String[] response = null;
            if(session.getSSL().equals("https://")) {
                response = this.Command_Execution(msg,timeout,ctrl,true);
            }else {
                response = this.Command_Execution(msg,timeout,ctrl,false);
            }
            if(response != null) {
                DebugLog.log("result[0]: "+ response[0]);
                // The reply body is only parsed when the execution step left code 81 in ctrl, so
                // ctrl has to be non-null on this path.
                if(ctrl.getErrorCode() == 81) {
                    if(response[0].contains("QDocRoot")) {
                        result = new QTSHttpMusicAPIResult();
                        BaseSaxXMLParser parserData = new XMLGettersSettersListRenders();
                        SaxXMLParser parser = new SaxXMLParser(response[0].getBytes(), parserData);
                        XMLGettersSettersListRenders data = (XMLGettersSettersListRenders)parser.getParseData();
                        // A status other than "0" still returns a non-null result with no
                        // renderers, and sets code 89. Callers should check ctrl and not just test
                        // for null.
                        if(data.getStatus().equals("0")) {
                            result.renderDeviceCount = data.getDeviceCount();
                            result.renderDeviceList.addAll(data.getDeviceList());
                            errorCode = 81;
                        }else {
                            errorCode = 89;
                        }
                    }else {
                        errorCode = 91;
                    }
                }else {
                    errorCode = 91;
                }
            }else {
                // A null response gets code 87 here. getDmcPlayerStatus uses 91 for the same case.
                errorCode = 87;
            }
        }catch(Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        return result;
    }

    /**
     * Uses the instance default timeout of -1.
     */
    public boolean setDmcPlaybackList(Session session, CommandResultController ctrl, ArrayList<HashMap<String, Object>> fileList, String renderID) {
        return setDmcPlaybackList(session, ctrl, fileList, renderID, timeout);
    }

    /**
     * Saves fileList as the current playlist of renderID. Returns true only when every chunk was
     * saved. A null list or session sets code 90 and sends nothing.
     */
    public boolean setDmcPlaybackList(Session session, CommandResultController ctrl, ArrayList<HashMap<String, Object>> fileList, String renderID, int timeout) {
        if(fileList == null || session == null) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return false;
        }
        int errorCode = 80;
        boolean result = false;
        // Long lists are sent in chunks of at most 600 items
        ArrayList<ArrayList<HashMap<String, Object>>> itemListArray = new ArrayList<ArrayList<HashMap<String,Object>>>();
        // Lists longer than 600 items are split into chunks and each chunk is saved with its own
        // request. For example, 1250 items give 1250 / 600 = 2 with a remainder of 50, so there
        // are 3 chunks: items 0 to 599, 600 to 1199 and 1200 to 1249.
        if(fileList.size() > 600) {
            int loveCount = fileList.size() / 600;
            // Round up so that a partial last chunk is still sent. An exact multiple such as 1200
            // gives exactly 2 chunks and no empty third one.
            loveCount = (fileList.size() % 600 == 0)?(loveCount):(loveCount+1);
            ArrayList<HashMap<String, Object>> tmpItemList = new ArrayList<HashMap<String,Object>>();
            // Chunks are copied out of a private copy of the caller's list, so later changes to
            // fileList do not affect the chunks already built.
            tmpItemList.addAll(fileList);
            for(int index = 0; index < loveCount; index++) {
                List<HashMap<String, Object>> itemList = new ArrayList<HashMap<String,Object>>();
                // Every chunk but the last covers a full 600-item window. The last chunk ends at
                // fileList.size(), so it holds the remainder, or a full 600 items when the size
                // divides evenly.
                if(index < (loveCount - 1)) {
                    itemList.addAll(tmpItemList.subList((index*600), ((index+1)*600)));
                }else {
                    itemList.addAll(tmpItemList.subList((index*600), (fileList.size())));
                }
                itemListArray.add((ArrayList<HashMap<String, Object>>)itemList);
            }
        }else {
            // Lists of 600 items or fewer, including an empty list, are sent as one request
            // without copying. An empty list still sends an empty <datas></datas> document.
            itemListArray.add(fileList);
        }
        // Chunks are sent in order and stop at the first failure. Chunks saved before the failure
        // stay on the server, and ctrl keeps the error code of the failing chunk.
        boolean allPlayListSave = true;
        for(ArrayList<HashMap<String, Object>> itemList : itemListArray) {
            // The result and error code are reset for each chunk, so ctrl always reflects the last
            // chunk that was attempted.
            result = false;
            errorCode = 80;
            try {
                final String file_path_all = "FilePath";
                final String file_name = "FileName";
                final String file_type = "FileType";
                final String extension = "Extension";
                final String link_id = "LinkID";
                final String song_id = "SongID";
                final String image_path_org = "ImagePathOrg";
                final String audio_playtime = "audio_playtime";
                final String title = "Title";
                final String artist = "Artist";
                final String album = "Album";
                final String track_number = "Tracknumber";
                final String genre = "Genre";
                final String year = "Year";
                final String favorite = "favorite";
                final String url = "url";
                final String media_type = "MediaType";
                final String formatid = "Formatid";
                final String album_artist = "Albumartist";
                StringBuilder itemPath = new StringBuilder();
                itemPath.append("<datas>");
                for (int i = 0; i < itemList.size(); i++) {
                    String file_path = (String) itemList.get(i).get(file_path_all);
                    String fileName = (String) itemList.get(i).get(file_name);
                    String fileType = (String) itemList.get(i).get(file_type);
                    String extname = (String) itemList.get(i).get(extension);
                    String linkID = (String) itemList.get(i).get(link_id);
                    String songID = (String) itemList.get(i).get(song_id);
                    String fileInfo = (String) itemList.get(i).get(image_path_org);
                    String ap = (String) itemList.get(i).get(audio_playtime);
                    String title_info = (String) itemList.get(i).get(title);
                    String artist_info = (String) itemList.get(i).get(artist);
                    String album_info = (String) itemList.get(i).get(album);
                    String album_artist_info = (String) itemList.get(i).get(album_artist);
                    String track_info = (String) itemList.get(i).get(track_number);
                    String genre_info = (String) itemList.get(i).get(genre);
                    String year_info = (String) itemList.get(i).get(year);
                    String favorite_info = (String) itemList.get(i).get(favorite);
                    String url_info = (String) itemList.get(i).get(url);
                    String formatid_info = (String) itemList.get(i).get(formatid);
                    String mediaType_info = (String) itemList.get(i).get(media_type);
                    // Every field is wrapped in CDATA so that characters like & or < in titles and
                    // paths need no escaping. A missing map entry is appended as the text "null".
                    // The tag order here is the order the server receives.
                    itemPath
                            .append("<data>")
                            .append("<FileName>")
                            .append("<![CDATA[")
                            .append(fileName)
                            .append("]]>")
                            .append("</FileName>")
                            .append("<FileType>")
                            .append("<![CDATA[")
                            .append(fileType)
                            .append("]]>")
                            .append("</FileType>")
                            .append("<Extension>")
                            .append("<![CDATA[")
                            .append(extname)
                            .append("]]>")
                            .append("</Extension>")
                            .append("<SongID>")
                            .append("<![CDATA[")
                            .append(songID)
                            .append("]]>")
                            .append("</SongID>")
                            .append("<LinkID>")
                            .append("<![CDATA[")
                            .append(linkID)
                            .append("]]>")
                            .append("</LinkID>")
                            .append("<ImagePath>")
                            .append("<![CDATA[")
                            .append(fileInfo)
                            .append("]]>")
                            .append("</ImagePath>")
                            .append("<audio_playtime>")
                            .append("<![CDATA[")
                            .append(ap)
                            .append("]]>")
                            .append("</audio_playtime>")
                            .append("<Title>")
                            .append("<![CDATA[")
                            .append(title_info)
                            .append("]]>")
                            .append("</Title>")
                            .append("<Artist>")
                            .append("<![CDATA[")
                            .append(artist_info)
                            .append("]]>")
                            .append("</Artist>")
                            .append("<Album>")
                            .append("<![CDATA[")
                            .append(album_info)
                            .append("]]>")
                            .append("</Album>")
                            .append("<Albumartist>")
                            .append("<![CDATA[")
                            .append(album_artist_info)
                            .append("]]>")
                            .append("</Albumartist>")
                            .append("<Tracknumber>")
                            .append("<![CDATA[")
                            .append(track_info)
                            .append("]]>")
                            .append("</Tracknumber>")
                            .append("<Genre>")
                            .append("<![CDATA[")
                            .append(genre_info)
                            .append("]]>")
                            .append("</Genre>")
                            .append("<Year>")
                            .append("<![CDATA[")
                            .append(year_info)
                            .append("]]>")
                            .append("</Year>")
                            .append("<favorite>")
                            .append("<![CDATA[")
                            .append(favorite_info)
                            .append("]]>")
                            .append("</favorite>")
                            .append("<Formatid>")
                            .append("<![CDATA[")
                            .append(formatid_info)
                            .append("]]>")
                            .append("</Formatid>")
                            .append("<FilePath>")
                            .append("<![CDATA[")
                            .append(file_path)
                            .append("]]>")
                            .append("</FilePath>")
                            .append("<url>")
                            .append("<![CDATA[")
                            .append(url_info)
                            .append("]]>")
                            .append("</url>")
                            .append("<MediaType>")
                            .append("<![CDATA[")
                            .append(mediaType_info)
                            .append("]]>")
                            .append("</MediaType>")
                            .append("</data>");
                }
                itemPath.append("</datas>");

                // The whole playlist XML and the render ID are URL-encoded into the query string.
                // Because of this, neither can contain a raw '?', which the split below relies on.
                String msg = String.format("://%s:%d/musicstation/api/mediatool_api.php?act=save&count=%s&sid=%s&did=%s&postxml=%s&savetoserver=4&type=currplaylist",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"),java.net.URLEncoder.encode(itemPath.toString(),"UTF-8"));
                String mgs_ps = "";
                String mgs_path = "";
                // Split into request URL and POST data
                String[] mgs_arr = msg.split("\\?");
                if(mgs_arr != null) {
                    if(mgs_arr[0] != null) {
                        mgs_path = mgs_arr[0];
                    }
                    if(mgs_arr[1] != null) {
                        mgs_ps = mgs_arr[1];
                    }
                }else {
                    mgs_path = "";
                    mgs_ps = "";
                }
                DebugLog.log("Command msg -> "+mgs_path);
                String[] response = null;
                if(session.getSSL().equals("https://")) {
                    response = this.Command_Execution(mgs_path,mgs_ps,timeout,ctrl,true);
                }else {
                    response = this.Command_Execution(mgs_path,mgs_ps,timeout,ctrl,false);
                }
                if(response != null) {
                    String xmlString = response[0];
                    DebugLog.log("result[0]: "+ xmlString);
                    // The transport-level code in ctrl has to be 81 before the body is inspected.
                    // Any other value, or a reply that has no QDocRoot or whose status is not "0",
                    // ends as 91 for this chunk.
                    if(ctrl.getErrorCode() == 81) {
                        if(xmlString.contains("QDocRoot")) {
                            String status = new DocXMLParser(xmlString.getBytes()).getTagValue("status");
                            if (status != null && status.equals("0")) {
                                result = true;
                                errorCode = 81;
                            }
                        }
                        if( result == false) {
                            errorCode = 91;
                        }
                    }else {
                        errorCode = 91;
                    }
                }
            }catch (UnsupportedEncodingException e) {
                DebugLog.log(e);
                result = false;
                errorCode = 99;
            }catch (Exception e) {
                DebugLog.log(e);
                result = false;
                errorCode = 88;
            }
            if(ctrl != null) {
                ctrl.setErrorCode(errorCode);
            }
            if(!result) {
                allPlayListSave = false;
                break;
            }
        }
        return allPlayListSave;
    }

    public QTSHttpMusicAPIResult getDlnaPlaybackList(Session session, CommandResultController ctrl, String renderID) {
        return getDlnaPlaybackList(session,ctrl,renderID,timeout);
    }

    public QTSHttpMusicAPIResult getDlnaPlaybackList(Session session, CommandResultController ctrl, String renderID, int timeout) {
        // An empty render ID is rejected along with a null one, because it is sent as the did
        // parameter.
        if((session == null) || (renderID == null || renderID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return null;
        }
        int errorCode = 80;
        QTSHttpMusicAPIResult result = null;
        try {
            // The source is "dlna" and the type is "nowplaying". The Airplay variant differs only
            // in its source value.
            String msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"),"dlna","nowplaying");
            result = getMediaList(msg,session,ctrl,timeout);
            if(result != null) {
                // The firmware check compares strings lexicographically. For example, "3.8.1"
                // sorts before "4.0.0", but "10.0.0" does too, because the comparison goes
                // character by character.
                if(session.getFirmwareVersion().compareTo("4.0.0") < 0) {
                    // The result data is expected to be a HashMap whose "GetFileList" entry is an
                    // array of item maps. A different shape throws a ClassCastException, which is
                    // not caught here.
                    HashMap<String,Object>[] fileList = (HashMap<String,Object>[])((HashMap)result.getResultData()).get("GetFileList");
                    if(fileList.length > 0) {
                        // Lists served from /share/HDA_DATA on firmware older than 4.0.0 are discarded
                        if(((String)fileList[0].get("FilePath")).contains("/share/HDA_DATA")) {
                            result = null;
                        }
                    }
                }
            }
        }catch(UnsupportedEncodingException e) {
            DebugLog.log(e);
            errorCode = 88;
        }
        // This overwrites whatever code getMediaList left in ctrl. On a normal run that value is
        // 80, even when a list was returned.
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        return result;
    }

    public QTSHttpMusicAPIResult getAirplayPlaybackList(Session session,CommandResultController ctrl,String renderID) {
        return getAirplayPlaybackList(session,ctrl,renderID,timeout);
    }


    public QTSHttpMusicAPIResult getAirplayPlaybackList(Session session,CommandResultController ctrl,String renderID,int timeout) {
        // Same rules as the DLNA variant: the session and a non-empty render ID are required,
        // otherwise code 90 is set and null is returned.
        if((session == null) || (renderID == null || renderID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return null;
        }
        int errorCode = 80;
        QTSHttpMusicAPIResult result = null;
        try {
            String msg = String.format("://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&sid=%s&did=%s&source=%s&type=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"),"airplay","nowplaying");
            result = getMediaList(msg,session,ctrl,timeout);
            if(result != null) {
                if(session.getFirmwareVersion().compareTo("4.0.0") < 0) {
                    // Same firmware and path check as the DLNA list, applied to the Airplay
                    // "nowplaying" list.
                    HashMap<String,Object>[] fileList = (HashMap<String,Object>[])((HashMap)result.getResultData()).get("GetFileList");
                    if(fileList.length > 0) {
                        // Lists served from /share/HDA_DATA on firmware older than 4.0.0 are discarded
                        if(((String)fileList[0].get("FilePath")).contains("/share/HDA_DATA")) {
                            result = null;
                        }
                    }
                }
            }
        }catch(UnsupportedEncodingException e) {
            DebugLog.log(e);
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        return result;
    }

    public QTSHttpMusicAPIResult getDmcPlayerStatus(Session session,CommandResultController ctrl,String renderID) {
        return getDmcPlayerStatus(session,ctrl,renderID,timeout);
    }

    /**
     * Reads the player state of renderID. A non-null result means a QDocRoot reply was received,
     * and dmcPlayerStatus is filled only when the status is "0".
     */
    public QTSHttpMusicAPIResult getDmcPlayerStatus(Session session,CommandResultController ctrl,String renderID,int timeout) {
        if((session == null) || (renderID == null || renderID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return null;
        }
        int errorCode = 80;
        QTSHttpMusicAPIResult result = null;
        try {
            String msg = String.format("://%s:%d/musicstation/api/dmc.php?a=getPlayerStatus&count=%s&sid=%s&d=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"));
            DebugLog.log("Command msg -> "+msg);
            String[] response = null;
            if(session.getSSL().equals("https://")) {
                response = this.Command_Execution(msg,timeout,ctrl,true);
            }else {
                response = this.Command_Execution(msg,timeout,ctrl,false);
            }
            if(response != null) {
                DebugLog.log("result[0]: "+ response[0]);
                if(ctrl.getErrorCode() == 81) {
                    if(response[0].contains("QDocRoot")) {
                        result = new QTSHttpMusicAPIResult();
                        BaseSaxXMLParser parserData = new XMLGettersSettersDmcPlayerStatus();
                        SaxXMLParser parser = new SaxXMLParser(response[0].getBytes(), parserData);
                        XMLGettersSettersDmcPlayerStatus data = (XMLGettersSettersDmcPlayerStatus)parser.getParseData();
                        // A status other than "0" still returns a non-null result without a player
                        // status, and sets code 89.
                        if(data.getStatus().equals("0")) {
                            result.dmcPlayerStatus = data.getDmcPlayerStatus();
                            errorCode = 81;
                        }else {
                            errorCode = 89;
                        }
                    }else {
                        errorCode = 91;
                    }
                }else {
                    errorCode = 91;
                }
            }else {
                errorCode = 91;
            }
        }catch(Exception e) {
            DebugLog.log(e);
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        return result;
    }

    public boolean setDmcPlay(Session session,CommandResultController ctrl,String renderID,String playerID,int repeatType,int offset,int volume) {
        return setDmcPlay(session,ctrl,renderID,playerID,repeatType,offset,volume,timeout);
    }

    /**
     * Starts the now-playing list on renderID. Both IDs have to be non-empty. Only renderID is
     * URL-encoded, so playerID is placed in the query exactly as given.
     */
    public boolean setDmcPlay(Session session,CommandResultController ctrl,String renderID,String playerID,int repeatType,int offset,int volume,int timeout) {
        if((session == null) || (renderID == null || renderID.equals("")) || (playerID == null || playerID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return false;
        }

        int errorCode = 80;
        boolean result = false;
        try {
            // The query uses r for repeatType, s for offset and v for volume. They are formatted
            // as decimal integers and are not range-checked here.
            String msg = String.format("://%s:%d/musicstation/api/dmc.php?a=playNowplaying&count=%s&sid=%s&d=%s&f=%s&r=%s&s=%s&v=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"),playerID,repeatType,offset,volume);
            DebugLog.log("Command msg -> "+msg);
            String[] response = null;
            if(session.getSSL().equals("https://")) {
                response = this.Command_Execution(msg,timeout,ctrl,true);
            }else {
                response = this.Command_Execution(msg,timeout,ctrl,false);
            }
            // When the response is null, no code is assigned in this branch, so ctrl receives the
            // initial 80 and the method returns false.
            if(response != null) {
                DebugLog.log("result[0]: "+ response[0]);
                if(ctrl.getErrorCode() == 81) {
                    if(response[0].contains("QDocRoot")) {
                        String status = new DocXMLParser(response[0].getBytes()).getTagValue("status");
                        if(status != null && status.equals("0")) {
                            result = true;
                            errorCode = 81;
                        }
                    }
                    // A reply that is missing QDocRoot or has a status other than "0" is reported
                    // as 91, the same code as a transport failure.
                    if( result == false) {
                        errorCode = 91;
                    }
                }else {
                    errorCode = 91;
                }
            }
        }catch (Exception e) {
            DebugLog.log(e);
            result = false;
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        return result;
    }

    public boolean setDmcStop(Session session, CommandResultController ctrl, String renderID) {
        return setDmcStop(session,ctrl,renderID,timeout);
    }

    /**
     * Sends stop to renderID. It succeeds only on a QDocRoot reply with status "0". A null
     * response leaves code 80.
     */
    public boolean setDmcStop(Session session,CommandResultController ctrl,String renderID,int timeout) {
        if((session == null) || (renderID == null || renderID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return false;
        }
        int errorCode = 80;
        boolean result = false;
        try {

            String msg = String.format("://%s:%d/musicstation/api/dmc.php?a=stop&count=%s&sid=%s&d=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"));
            DebugLog.log("Command msg -> "+msg);
            String[] response = null;
            if(session.getSSL().equals("https://")) {
                response = this.Command_Execution(msg,timeout,ctrl,true);
            }else {
                response = this.Command_Execution(msg,timeout,ctrl,false);
            }
            if(response != null) {
                DebugLog.log("result[0]: "+ response[0]);
                if(ctrl.getErrorCode() == 81) {
                    if(response[0].contains("QDocRoot")) {
                        String status = new DocXMLParser(response[0].getBytes()).getTagValue("status");
                        if(status != null && status.equals("0")) {
                            result = true;
                            errorCode = 81;
                        }
                    }
                    if( result == false) {
                        errorCode = 91;
                    }
                }else {
                    errorCode = 91;
                }
            }
        }catch (Exception e) {
            DebugLog.log(e);
            result = false;
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        return result;
    }

    public boolean setDmcPause(Session session, CommandResultController ctrl, String renderID) {
        return setDmcPause(session,ctrl,renderID,timeout);
    }

    /**
     * Sends pause to renderID. The checks and error codes are the same as for stop.
     */
    public boolean setDmcPause(Session session,CommandResultController ctrl,String renderID,int timeout) {
        if((session == null) || (renderID == null || renderID.equals(""))) {
            if(ctrl != null) {
                ctrl.setErrorCode(90);
            }
            return false;
        }
        int errorCode = 80;
        boolean result = false;
        try {

            String msg = String.format("://%s:%d/musicstation/api/dmc.php?a=pause&count=%s&sid=%s&d=%s",session.getServerHost(),session.getPortInt(),this.getMathRandom(),session.getSid(),java.net.URLEncoder.encode(renderID, "UTF-8"));
            DebugLog.log("Command msg -> "+msg);
            String[] response = null;
            if(session.getSSL().equals("https://")) {
                response = this.Command_Execution(msg,timeout,ctrl,true);
            }else {
                response = this.Command_Execution(msg,timeout,ctrl,false);
            }
            if(response != null) {
                DebugLog.log("result[0]: "+ response[0]);
                if(ctrl.getErrorCode() == 81) {
                    if(response[0].contains("QDocRoot")) {
                        String status = new DocXMLParser(response[0].getBytes()).getTagValue("status");
                        if(status != null && status.equals("0")) {
                            result = true;
                            errorCode = 81;
                        }
                    }
                    if( result == false) {
                        errorCode = 91;
                    }
                }else {
                    errorCode = 91;
                }
            }
        }catch (Exception e) {
            DebugLog.log(e);
            result = false;
            errorCode = 88;
        }
        if(ctrl != null) {
            ctrl.setErrorCode(errorCode);
        }
        return result;
    }


    /**
     * Uses the instance default timeout of -1.
     */
    public boolean setDmcNext(Session session, CommandResultController ctrl, String renderID) {
        return setDmcNext(session,ctrl,renderID,timeout);
    }

}
