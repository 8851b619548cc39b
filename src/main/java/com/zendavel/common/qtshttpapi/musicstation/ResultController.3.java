package com.zendavel.common.qtshttpapi.musicstation;
import android.graphics.Bitmap;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.parser.DocXMLParser;
import com.zendavel.common.parser.SaxXMLParser;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters.XMLGettersSettersMediaList_Playlist;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ResultController {

    /**
     * -1 is the default passed through by every overload that takes no timeout argument.
     */
    private int timeout = -1;

    public QTSHttpMusicAPIResult getGenreList(Session session,
            CommandResultController commandResultController, int pagesize,
            int currpage, int timeout) {
        // The URL starts at "://" with no scheme; the scheme is chosen later from the session's
        // SSL setting.
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid());
        // Paging parameters are added only for a positive pagesize, and a negative currpage is
        // clamped to 0.
        if (pagesize > 0) {
            msg += "&pagesize=" + pagesize + "&currpage="
                    + (currpage < 0 ? 0 : currpage);
        }
        return getMediaList(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getGenreDetailInfoList(Session session,
            CommandResultController commandResultController, String genreID,
            int pagesize, int currpage) {
        return getGenreDetailInfoList(session, commandResultController,
                genreID, pagesize, currpage, this.timeout);
    }

    public QTSHttpMusicAPIResult getGenreDetailInfoList(Session session,
            CommandResultController commandResultController, String genreID,
            int pagesize, int currpage, int timeout) {
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=genre&sid=%s&linkid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid(), genreID);
        // The genre id goes into linkid without URL encoding, and paging follows the same rule as
        // the genre list.
        if (pagesize > 0) {
            msg += "&pagesize=" + pagesize + "&currpage="
                    + (currpage < 0 ? 0 : currpage);
        }
        return getMediaList(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getRecentNewList(Session session,
            CommandResultController commandResultController, int pagesize,
            int currpage) {
        return getRecentNewList(session, commandResultController, pagesize,
                currpage, this.timeout);
    }

    public QTSHttpMusicAPIResult getRecentNewList(Session session,
            CommandResultController commandResultController, int pagesize,
            int currpage, int timeout) {
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=recent&sid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid());
        if (pagesize > 0) {
            msg += "&pagesize=" + pagesize + "&currpage="
                    + (currpage < 0 ? 0 : currpage);
        }
        return getMediaList(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getNowPlayingList(Session session,
            CommandResultController commandResultController) {
        return getNowPlayingList(session, commandResultController, this.timeout);
    }

    public QTSHttpMusicAPIResult getNowPlayingList(Session session,
            CommandResultController commandResultController, int timeout) {

        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=nowplaying&sid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid());
        return getMediaList(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getRandomPlayListSongs(Session session,
            CommandResultController commandResultController) {
        return getRandomPlayListSongs(session, commandResultController,
                this.timeout);
    }

    public QTSHttpMusicAPIResult getRandomPlayListSongs(Session session,
            CommandResultController commandResultController, int timeout) {
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=random&type=playlist_songs&sid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid());
        return getMediaList(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize) {
        return getPublicPlaylist(session, commandResultController, currPage,
                pageSize, this.timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize, int timeout) {

        String strCurrPage = "";
        String strPageSize = "";
        // Non-positive paging values become empty strings, so the parameters are still present in
        // the URL but carry no value.
        if (currPage > 0) {
            strCurrPage = Integer.toString(currPage);
        }
        if (pageSize > 0) {
            strPageSize = Integer.toString(pageSize);
        }

        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid(), strCurrPage, strPageSize);
        return getMediaList(msg, session, commandResultController, timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage) {
        return getPublicPlaylistDetail(session, commandResultController,
                playlistID, pagesize, currpage, this.timeout);
    }

    public QTSHttpMusicAPIResult getPublicPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        // An id that is null or empty sets error code 90 and returns null without sending any
        // request.
        if (playlistID != null && playlistID.equals("") == false) {
            String msg = null;
            String strCurrPage = "";
            String strPageSize = "";
            if (currpage > 0) {
                strCurrPage = Integer.toString(currpage);
            }
            if (pagesize > 0) {
                strPageSize = Integer.toString(pagesize);
            }
            msg = String
                    .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=public_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s",
                            session.getServerHost(), session.getPortInt(),
                            session.getSid(), strCurrPage, strPageSize,
                            playlistID);
            // When pagesize is positive, a second pagesize and currpage pair is appended after the
            // one already placed in the format string, so the request carries both parameters
            // twice; currpage is clamped to 0 here with <= rather than <.
            if (pagesize > 0) {
                msg += "&pagesize=" + pagesize + "&currpage="
                        + (currpage <= 0 ? 0 : currpage);
            }

            apiResult = getMediaList(msg, session, commandResultController,
                    timeout);
        } else {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
        }
        return apiResult;
    }

    public QTSHttpMusicAPIResult getUserPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize) {
        return getUserPlaylist(session, commandResultController, currPage, pageSize, this.timeout);
    }

    public QTSHttpMusicAPIResult getUserPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize, int timeout) {

        String strCurrPage = "";
        String strPageSize = "";
        if (currPage > 0) {
            strCurrPage = Integer.toString(currPage);
        }
        if (pageSize > 0) {
            strPageSize = Integer.toString(pageSize);
        }

        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid(), strCurrPage, strPageSize);
        return getMediaList(msg, session, commandResultController, timeout);

    }

    public QTSHttpMusicAPIResult getUserPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage) {
        return getUserPlaylistDetail(session, commandResultController,
                playlistID, pagesize, currpage, this.timeout);
    }

    public QTSHttpMusicAPIResult getUserPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage, int timeout) {
        QTSHttpMusicAPIResult apiResult = null;
        // An id that is null or empty sets error code 90 and returns null; the paging values are
        // turned into empty strings when they are not positive.
        if (playlistID != null && playlistID.equals("") == false) {
            String msg = null;
            String strCurrPage = "";
            String strPageSize = "";
            if (currpage > 0) {
                strCurrPage = Integer.toString(currpage);
            }
            if (pagesize > 0) {
                strPageSize = Integer.toString(pagesize);
            }
            msg = String
                    .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=user_playlist&sid=%s&currpage=%s&pagesize=%s&linkid=%s",
                            session.getServerHost(), session.getPortInt(),
                            session.getSid(), strCurrPage, strPageSize,
                            playlistID);

            apiResult = getMediaList(msg, session, commandResultController,
                    timeout);
        } else {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
        }
        return apiResult;
    }

    public QTSHttpMusicAPIResult getPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize) {
        return getPlaylist(session, commandResultController, currPage, pageSize, this.timeout);
    }

    public QTSHttpMusicAPIResult getPlaylist(Session session,
            CommandResultController commandResultController, int currPage,
            int pageSize, int timeout) {

        QTSHttpMusicAPIResult apiResult = null;
        // Only this method and savePlaylist check session for null. The other builders dereference
        // it at once while formatting the URL.
        if (session == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return apiResult;
        }
        String strCurrPage = "";
        String strPageSize = "";
        if (currPage > 0) {
            strCurrPage = Integer.toString(currPage);
        }
        if (pageSize > 0) {
            strPageSize = Integer.toString(pageSize);
        }


        // getMathRandom() fills the count parameter with a fresh value on every call. A page value
        // or size that is zero or negative is sent as an empty parameter rather than omitted.
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=&pagesize=%s&sid=%s&type=allplaylist&from=gphone",
                        session.getServerHost(),
                        session.getPortInt(),
                        getMathRandom(),
                        strCurrPage,
                        strPageSize,
                        session.getSid());

        String result[] = null;
        try {
            boolean useSSL = false;
            if (session.getSSL().equals("https://")) {
                useSSL = true;
            }
            // the session id is masked so it does not end up in the log
            DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
            // This overload sends the whole URL, query included, as a single request; savePlaylist
            // uses the overload that takes separate post data.
            result = Command_Execution(msg, timeout, commandResultController, useSSL);

            if (result != null) {
                DebugLog.log("result[0]: " + result[0]);
                // The response is parsed only when the controller holds code 81 after the call.
                // Any other code leaves apiResult null and keeps the code set by
                // Command_Execution.
                if (commandResultController.getErrorCode() == 81) {
                    // A body without the QDocRoot root element is not parsed and gets error code
                    // 91.
                    if (result[0].contains("QDocRoot")) {
                        HashMap<String, Object> hash = new HashMap<String, Object>();
                        // apiResult is created before the status check, so a non-success status
                        // still returns a non-null but empty result, with error code 89 set on the
                        // controller.
                        apiResult = new QTSHttpMusicAPIResult();

                        SaxXMLParser parser = null;
                        BaseSaxXMLParser parserData = new XMLGettersSettersMediaList_Playlist();

                        // getBytes() uses the platform default charset, so the parser sees the
                        // body in that encoding.
                        parser = new SaxXMLParser(result[0].getBytes(), parserData);
                        XMLGettersSettersMediaList_Playlist Audiogalley = (XMLGettersSettersMediaList_Playlist) parser.getParseData();

                        final String STATUS_SUCCESS = "1";
                        if (!Audiogalley.getStatus().equals(STATUS_SUCCESS)) {
                            if (commandResultController != null)
                                commandResultController.setErrorCode(89);
                            return apiResult;
                        }

                        int dataCount = Audiogalley.getDataCount();
                        // The array size comes from getDataCount(), not from the length of any
                        // field list, so each slot is filled exactly once by the loop below.
                        HashMap<String, Object> dataHashList[] = new HashMap[dataCount];

                        String totalCounts = "";
                        String curPage = "";
                        String sizePage = "";
                        String file_name = "";
                        String file_type = "";
                        String title = "";
                        String link_id = "";
                        String image_path = "";
                        String image_path_org = "";
                        String expiration = "";
                        String isExpired = "";
                        String owner = "";
                        String shared = "";
                        String publicValue = "";
                        String editbyo = "";
                        String plType = "";
                        String dateCreated = "";

                        // Paging totals are read only when there is at least one entry; with zero
                        // entries they stay empty and the returned array has length 0.
                        if (dataCount > 0) {
                            totalCounts = Audiogalley.getTotalCounts();
                            curPage = Audiogalley.getCurrentPage();
                            sizePage = Audiogalley.getPageSize();
                        }

                        // Every field is reset to "" at the top of each pass so a value from the
                        // previous entry never leaks into an entry whose list is empty.
                        for (int num = 0; num < dataCount; num++) {
                            file_name = "";
                            file_type = "";
                            title = "";
                            link_id = "";

                            image_path = "";
                            image_path_org = "";
                            expiration = "";
                            isExpired = "";

                            owner = "";
                            shared = "";
                            publicValue = "";
                            editbyo = "";

                            plType = "";
                            dateCreated = "";

                            // Each list is indexed by num only when it is non-empty, so a list
                            // that is present but shorter than dataCount throws
                            // IndexOutOfBoundsException. The catch below turns that into error
                            // code 88 and returns the partly built apiResult.
                            if (Audiogalley.getFileName().size() > 0) {
                                file_name = Audiogalley.getFileName().get(num);
                            }
                            if (Audiogalley.getFileType().size() > 0) {
                                file_type = Audiogalley.getFileType().get(num);
                            }
                            if (Audiogalley.getTitle().size() > 0) {
                                title = Audiogalley.getTitle().get(num);
                            }

                            if (Audiogalley.getLinkID().size() > 0) {
                                link_id =  Audiogalley.getLinkID().get(num);
                            }

                            // The path from the response is spliced into the format pattern
                            // itself, not passed as an argument, so any percent sign in it is read
                            // by String.format as a format specifier. With no image paths at all,
                            // the result is just the "/musicstation/" base.
                            image_path = String.format((useSSL ? "https" : "http") + "://%s:%d/musicstation/" + ((Audiogalley.getImagePath().size() > 0) ? Audiogalley.getImagePath().get(num) : ""),
                                    session.getServerHost(), session.getPortInt());
                            if (Audiogalley.getImagePath().size() > 0) {
                                image_path_org = Audiogalley.getImagePath().get(num);
                            }

                            if (Audiogalley.getExpiration().size() > 0) {
                                expiration = Audiogalley.getExpiration().get(num);
                            }

                            if (Audiogalley.getIsExpired().size() > 0) {
                                isExpired = Audiogalley.getIsExpired().get(num);
                            }
                            if (Audiogalley.getOwner().size() > 0) {
                                owner = Audiogalley.getOwner().get(num);
                            }
                            if (Audiogalley.getShared().size() > 0) {
                                shared = Audiogalley.getShared().get(num);
                            }

                            if (Audiogalley.getPublicValue().size() > 0) {
                                publicValue = Audiogalley.getPublicValue().get(num);
                            }

                            if (Audiogalley.getEditbyo().size() > 0) {
                                editbyo = Audiogalley.getEditbyo().get(num);
                            }
                            if (Audiogalley.getPlType().size() > 0) {
                                plType = Audiogalley.getPlType().get(num);
                            }
                            if (Audiogalley.getDateCreated().size() > 0) {
                                dateCreated = Audiogalley.getDateCreated().get(num);
                            }



                            dataHashList[num] = new HashMap<String, Object>();
                            // The same page totals are copied into every entry map, so callers can
                            // read paging information from any row.
                            dataHashList[num].put("TotalCounts", totalCounts);
                            dataHashList[num].put("CurrPage", curPage);
                            dataHashList[num].put("PageSize", sizePage);
                            dataHashList[num].put("FileName", file_name);
                            dataHashList[num].put("FileType", file_type);
                            dataHashList[num].put("Title", title);
                            dataHashList[num].put("LinkID", link_id);
                            dataHashList[num].put("ImagePath", image_path);
                            dataHashList[num].put("ImagePathOrg", image_path_org);
                            dataHashList[num].put("expiration", expiration);
                            dataHashList[num].put("isExpired", isExpired);
                            dataHashList[num].put("owner", owner);
                            dataHashList[num].put("shared", shared);
                            dataHashList[num].put("Public", publicValue);
                            dataHashList[num].put("editbyo", editbyo);
                            dataHashList[num].put("pl_type", plType);
                            dataHashList[num].put("DateCreated", dateCreated);

                        }
                        // Callers find the rows under the key "GetFileList" as a HashMap array, in
                        // the same order the parser returned them.
                        hash.put("GetFileList", dataHashList);
                        apiResult.setResultData(hash);

                    } else {
                        if (commandResultController != null)
                            commandResultController.setErrorCode(91);
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
            if (commandResultController != null)
                commandResultController.setErrorCode(88);
        }

        return apiResult;
    }

    public QTSHttpMusicAPIResult getPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage) {
        return getPlaylistDetail(session, commandResultController, playlistID, pagesize, currpage, this.timeout);
    }

    public QTSHttpMusicAPIResult getPlaylistDetail(Session session,
            CommandResultController commandResultController, String playlistID,
            int pagesize, int currpage, int timeout) {

        QTSHttpMusicAPIResult apiResult = null;
        if (playlistID != null && playlistID.equals("") == false) {
            String msg = null;
            // Unlike the public and user variants, currpage and pagesize are formatted directly
            // with %s, so zero or negative values are sent as they are instead of as empty
            // strings.
            msg = String
                    .format("://%s:%d/musicstation/api/medialist_api.php?act=list&count=%s&currpage=%s&linkid=%s&pagesize=%s&sid=%s&type=allplaylist&from=gphone",
                            session.getServerHost(),
                            session.getPortInt(),
                            getMathRandom(),
                            currpage,
                            playlistID, pagesize,
                            session.getSid());

            apiResult = getMediaList(msg, session, commandResultController, timeout);
        } else {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
        }
        return apiResult;
    }

    public boolean savePlaylist(Session session,
            CommandResultController commandResultController, String playlistID,
            PlaylistConfig playlistConfig) {
        return savePlaylist(session, commandResultController, playlistID,
                playlistConfig, this.timeout);
    }

    public boolean savePlaylist(Session session,
            CommandResultController commandResultController, String playlistID,
            PlaylistConfig playlistConfig, int timeout) {
        // A null session, playlist id or config is rejected with error code 90 before any request
        // is built; an empty playlistID string is still accepted.
        if (session == null || playlistID == null || playlistConfig == null) {
            if (commandResultController != null)
                commandResultController.setErrorCode(90);
            return false;
        }

        String msg = null;
        boolean isSucceed = false;
        try {
            String config = "";
            String editbyo = playlistConfig.getEditBy();
            String playlistType = playlistConfig.getPlayListType();
            String share = playlistConfig.getShare();
            String opened = playlistConfig.getOpened();
            String expire = playlistConfig.getExpire();
            String playlistName = playlistConfig.getPlaylistName();
            String qtswall = playlistConfig.getQtswall();

            //request post
            msg = String
                    .format("://%s:%d/musicstation/api/mediatool_api.php?act=save&config=%s&count=%s&editbyo=%s&expire=%s&opened=%s&pl_id=%s&pl_type=%s&playlistname=%s&qtswall=%s&shared=%s&sid=%s&type=playlist&from=gphone",
                            session.getServerHost(),
                            session.getPortInt(),
                            config,
                            getMathRandom(),
                            editbyo,
                            URLEncoder.encode(expire, "UTF-8"),
                            opened,
                            playlistID,
                            playlistType,
                            URLEncoder.encode(playlistName.trim(), "UTF-8"),
                            qtswall,
                            share,
                            session.getSid());

            String result[] = null;
            if (msg != null && msg.equals("") == false) {
                // the session id is masked so it does not end up in the log
                DebugLog.log("Command msg -> " + msg.replaceAll("sid=[^&]*", "sid=***"));
                // split into the request URL and the post data
                String [] stringArray = msg.split("\\?");
                String requestURL = "";
                String postData = "";
                if (stringArray[0] != null) {
                    requestURL = stringArray[0];
                }
                // Indexing element 1 assumes the message always contains a '?', which the format
                // string above guarantees.
                if (stringArray[1] != null) {
                    postData = stringArray[1];
                }

                boolean useSSL = false;
                if (session.getSSL().equals("https://")) {
                    useSSL = true;
                }
                result = Command_Execution(requestURL, postData, timeout, commandResultController, useSSL);

                if (result != null) {
                    DebugLog.log("result[0]: " + result[0]);
                    if (commandResultController.getErrorCode() == 81) {
                        if (result[0].contains("QDocRoot")) {
                            DocXMLParser parser = new DocXMLParser(result[0].getBytes());
                            String status = parser.getTagValue("status");
                            final String STATUS_SUCCESS = "1";
                            // Success requires the status tag to equal "1" exactly. A missing tag
                            // or any other value returns false, and in that case no error code is
                            // set here.
                            if (status != null && status.equals(STATUS_SUCCESS)) {
                                isSucceed = true;
                            }
                        } else {
                            if (commandResultController != null)
                                commandResultController.setErrorCode(91);
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            DebugLog.log(ex);
            if (commandResultController != null)
                commandResultController.setErrorCode(99);
        } catch (Exception ex) {
            DebugLog.log(ex);
            if (commandResultController != null)
                commandResultController.setErrorCode(88);
        }

        return isSucceed;
    }

    public QTSHttpMusicAPIResult getMyFavorite(Session session,
            CommandResultController commandResultController) {
        return getMyFavorite(session, commandResultController, this.timeout);
    }

    public QTSHttpMusicAPIResult getMyFavorite(Session session,
            CommandResultController commandResultController, int timeout) {
        String msg = String
                .format("://%s:%d/musicstation/api/medialist_api.php?act=list&type=myfavorite&sid=%s",
                        session.getServerHost(), session.getPortInt(),
                        session.getSid());

        return getMediaList(msg, session, commandResultController, timeout);
    }

    /**
     * This overload only forwards the call with the class default timeout.
     */
    public Bitmap getAudioCover(Session session,
            CommandResultController commandResultController, String cover,
            boolean large_cover, String userName) throws OutOfMemoryError, Exception {
        return getAudioCover(session, commandResultController, cover, large_cover, userName, this.timeout);
    }

}
