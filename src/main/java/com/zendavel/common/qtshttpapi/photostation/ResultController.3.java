package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;
import java.net.URLEncoder;

/**
 * Holds no per-request state; every method builds its own suffix, timeout and HTTPS flag in
 * locals, so only the Context field is shared between calls.
 */
public class ResultController {
    /**
     * Passed unchanged as the Context argument of every Command_Execution call in this class.
     */
    private Context context;

    /**
     * Removes the items in the config's photo list from the config's album through
     * photo.php?a=removeFromAlbum. A response without "QDocRoot" is reported here as 11 rather
     * than 8, which callers can use to tell a server-side refusal from a transport failure.
     */
    public void deletePhotosFromAlbum(Session session, ResultEventObjectListener eventObjectListener, AddMediaToAlbumConfig addMediaToAlbumConfig, String hide, CommandResultController resultController) {
        String suffix = "";
        int timeout = 30000;
        boolean isHttpsSite = false;
        // Cancellation is checked at three points: before the suffix is built, before the request
        // is sent, and after it returns. If any check finds the controller cancelled, the method
        // returns without calling the listener.
        if (resultController == null || !resultController.isCancelled()) {
            try {
                // getSSL is read inside the try in this method, so a null session or SSL value
                // ends in the catch and is reported as 8 instead of being thrown.
                String httpType = session.getSSL();
                if (httpType.equals("https://")) {
                    timeout = 60000;
                    isHttpsSite = true;
                }
                // A one-item list uses a plain f parameter, while longer lists use the repeated
                // f[] form built below. Every item is cast to XMLFileItem, so a list holding
                // another type fails with ClassCastException and is reported as 8.
                if (addMediaToAlbumConfig.getPhotoList().size() == 1) {
                    // The port is boxed with Integer.valueOf and printed through %s. The suffix
                    // starts at "://", and only the isHttpsSite flag passed alongside it tells
                    // which scheme applies.
                    suffix = String.format("://%s:%s/photo/api/photo.php?a=removeFromAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), addMediaToAlbumConfig.getAlbumId(), ((XMLFileItem) addMediaToAlbumConfig.getPhotoList().get(0)).getId(), hide});
                } else if (addMediaToAlbumConfig.getPhotoList().size() > 1) {
                    String allFileId = "";
                    for (int index = 0; index < addMediaToAlbumConfig.getPhotoList().size(); index++) {
                        // Each id is appended as its own f[] parameter in list order, without URL
                        // encoding. For example, ids 5 and 7 yield "&f[]=5&f[]=7".
                        allFileId = allFileId + String.format("&f[]=%s", new Object[]{((XMLFileItem) addMediaToAlbumConfig.getPhotoList().get(index)).getId()});
                    }
                    // The fixed parameters come first and the collected f[] list is appended after
                    // h, so the file ids end the query string, as in
                    // "...&from=gphone&h=1&f[]=5&f[]=7".
                    suffix = String.format("://%s:%s/photo/api/photo.php?a=removeFromAlbum&sid=%s&album=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), addMediaToAlbumConfig.getAlbumId(), hide}) + allFileId;
                }
                if (resultController == null || !resultController.isCancelled()) {
                    // The same controller passed here is the one whose cancellation flag and error
                    // code are read on the following lines.
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    // A cancellation that arrives while the request is in flight suppresses any
                    // report, even though the server may already have acted on it.
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            // Success (1) is reported only when the controller, if any, holds error
                            // code 81 and the first response line contains "QDocRoot". Every other
                            // outcome of the request is reported as code 8.
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                // An empty result array makes result[0] throw, which the catch
                                // reports as 8. A first element lacking "QDocRoot" gives 11 here.
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    eventObjectListener.executeFinished(11, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Catches failures from building the URL, from the request and from the listener
                // itself. A listener that throws on code 1 is therefore called a second time, with
                // 8.
                e.printStackTrace();
                eventObjectListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Same flow as deletePhotosFromAlbum, but it reads the config's video list and targets
     * video.php. A response without "QDocRoot" also maps to 11.
     */
    public void deleteVideosFromAlbum(Session session, ResultEventObjectListener eventObjectListener, AddMediaToAlbumConfig addMediaToAlbumConfig, String hide, CommandResultController resultController) {
        String suffix = "";
        int timeout = 30000;
        boolean isHttpsSite = false;
        if (resultController == null || !resultController.isCancelled()) {
            try {
                String httpType = session.getSSL();
                if (httpType.equals("https://")) {
                    timeout = 60000;
                    isHttpsSite = true;
                }
                // Only the video list's size chooses between the single f form and the repeated
                // f[] form; the config's photo list plays no part in this request.
                if (addMediaToAlbumConfig.getVideoList().size() == 1) {
                    suffix = String.format("://%s:%s/photo/api/video.php?a=removeFromAlbum&sid=%s&album=%s&f=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), addMediaToAlbumConfig.getAlbumId(), ((XMLFileItem) addMediaToAlbumConfig.getVideoList().get(0)).getId(), hide});
                } else if (addMediaToAlbumConfig.getVideoList().size() > 1) {
                    String allFileId = "";
                    for (int index = 0; index < addMediaToAlbumConfig.getVideoList().size(); index++) {
                        // Builds one f[] parameter per video id in list order. For example, ids 3,
                        // 4 and 9 give "&f[]=3&f[]=4&f[]=9".
                        allFileId = allFileId + String.format("&f[]=%s", new Object[]{((XMLFileItem) addMediaToAlbumConfig.getVideoList().get(index)).getId()});
                    }
                    suffix = String.format("://%s:%s/photo/api/video.php?a=removeFromAlbum&sid=%s&album=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), addMediaToAlbumConfig.getAlbumId(), hide}) + allFileId;
                }
                if (resultController == null || !resultController.isCancelled()) {
                    // The suffix carries no scheme; isHttpsSite and the doubled timeout are what
                    // distinguish an HTTPS session.
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                // Success requires "QDocRoot" anywhere in the first response
                                // element; a missing element or marker gives 11, and an empty
                                // array gives 8 through the catch.
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    eventObjectListener.executeFinished(11, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are printed with printStackTrace here rather than logged through
                // DebugLog, and are still reported as 8.
                e.printStackTrace();
                eventObjectListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Sets the rating of one file via a=setRatings. Any failure, including a response without
     * "QDocRoot", is reported as 8. The fileID, rating and hide values are inserted into the URL
     * as given, with no URL encoding.
     */
    public void editRating(Session session, ResultEventObjectListener eventObjectListener, String fileID, String rating, int photoOrVideo, String hide, CommandResultController resultController) {
        int timeout = 30000;
        boolean isHttpsSite = false;
        if (resultController == null || !resultController.isCancelled()) {
            // In this method getSSL is called before the try, so an exception from it, for example
            // a null session, reaches the caller instead of being reported as 8.
            String httpType = session.getSSL();
            if (httpType.equals("https://")) {
                timeout = 60000;
                isHttpsSite = true;
            }
            try {
                String suffix;
                // A value of 0 selects photo.php; any other value, not just 1, selects video.php.
                if (photoOrVideo == 0) {
                    suffix = String.format("://%s:%s/photo/api/photo.php?a=setRatings&sid=%s&f=%s&rating=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, rating, hide});
                } else {
                    suffix = String.format("://%s:%s/photo/api/video.php?a=setRatings&sid=%s&f=%s&rating=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, rating, hide});
                }
                if (resultController == null || !resultController.isCancelled()) {
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            // With no controller, the error-code test is skipped and only the
                            // response text decides the outcome. With a controller, any code other
                            // than 81 gives 8 whatever the server returned.
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    eventObjectListener.executeFinished(8, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Logs through DebugLog instead of printing the stack trace; the listener still
                // receives 8.
                DebugLog.log(e);
                eventObjectListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Sets the comment text of one file via a=setComment on photo.php or video.php. Unlike the
     * rating and colour-label calls, the text is encoded before it is placed in the query.
     */
    public void editDescription(Session session, ResultEventObjectListener eventObjectListener, String fileID, String description, int photoOrVideo, String hide, CommandResultController resultController) {
        int timeout = 30000;
        boolean isHttpsSite = false;
        if (resultController == null || !resultController.isCancelled()) {
            String httpType = session.getSSL();
            if (httpType.equals("https://")) {
                timeout = 60000;
                isHttpsSite = true;
            }
            try {
                // URLEncoder uses form encoding, so spaces become '+' and reserved characters
                // become %XX; for example, "a b&c" becomes "a+b%26c" before replaceBlank receives
                // it. The checked UnsupportedEncodingException that encode declares is caught
                // below as 8.
                String convertDescription = replaceBlank(URLEncoder.encode(description, "UTF-8"));
                String suffix;
                if (photoOrVideo == 0) {
                    // The encoded comment goes in the comment parameter, while fileID and hide are
                    // inserted without encoding.
                    suffix = String.format("://%s:%s/photo/api/photo.php?a=setComment&sid=%s&f=%s&comment=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, convertDescription, hide});
                } else {
                    suffix = String.format("://%s:%s/photo/api/video.php?a=setComment&sid=%s&f=%s&comment=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, convertDescription, hide});
                }
                if (resultController == null || !resultController.isCancelled()) {
                    // The request is sent only after encoding has succeeded, so an encoding
                    // failure never reaches the server.
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    // Code 1 here means only that the first response element
                                    // contains "QDocRoot"; the response is not parsed further.
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    eventObjectListener.executeFinished(8, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from the encoding step, is logged and reported as
                // 8.
                DebugLog.log(e);
                eventObjectListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Sets the keyword of one file via a=setKeyword, choosing photo.php when photoOrVideo is 0 and
     * video.php otherwise. Failures of every kind are reported as 8.
     */
    public void editTag(Session session, ResultEventObjectListener eventObjectListener, String fileID, String tag, int photoOrVideo, String hide, CommandResultController resultController) {
        int timeout = 30000;
        boolean isHttpsSite = false;
        if (resultController == null || !resultController.isCancelled()) {
            String httpType = session.getSSL();
            if (httpType.equals("https://")) {
                timeout = 60000;
                isHttpsSite = true;
            }
            try {
                // The tag is encoded the same way as a description: UTF-8 form encoding followed
                // by replaceBlank. For example, "red car" becomes "red+car" before replaceBlank
                // runs.
                String convertTag = replaceBlank(URLEncoder.encode(tag, "UTF-8"));
                String suffix;
                if (photoOrVideo == 0) {
                    // The encoded text is sent as the keyword parameter, next to an unencoded
                    // fileID and hide.
                    suffix = String.format("://%s:%s/photo/api/photo.php?a=setKeyword&sid=%s&f=%s&keyword=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, convertTag, hide});
                } else {
                    suffix = String.format("://%s:%s/photo/api/video.php?a=setKeyword&sid=%s&f=%s&keyword=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, convertTag, hide});
                }
                if (resultController == null || !resultController.isCancelled()) {
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            // The controller's error code is read only after cancellation has been
                            // ruled out, so a cancelled request never reaches this test.
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    eventObjectListener.executeFinished(8, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions from encoding, the request or the listener are all reported as 8
                // after logging.
                DebugLog.log(e);
                eventObjectListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Sets the colour label of one file via a=setColorLabel. The colorLabel value is placed in the
     * color parameter without any encoding, so it reaches the query string exactly as given.
     */
    public void editColorLabel(Session session, ResultEventObjectListener eventObjectListener, String fileID, String colorLabel, int photoOrVideo, String hide, CommandResultController resultController) {
        int timeout = 30000;
        boolean isHttpsSite = false;
        // As in the other edit methods, cancellation is tested before the SSL lookup, so a call
        // with an already-cancelled controller does not touch the session at all.
        if (resultController == null || !resultController.isCancelled()) {
            String httpType = session.getSSL();
            if (httpType.equals("https://")) {
                timeout = 60000;
                isHttpsSite = true;
            }
            try {
                String suffix;
                if (photoOrVideo == 0) {
                    // Both branches differ only in the script name, photo.php or video.php; the
                    // parameter list is identical.
                    suffix = String.format("://%s:%s/photo/api/photo.php?a=setColorLabel&sid=%s&f=%s&color=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, colorLabel, hide});
                } else {
                    suffix = String.format("://%s:%s/photo/api/video.php?a=setColorLabel&sid=%s&f=%s&color=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, colorLabel, hide});
                }
                if (resultController == null || !resultController.isCancelled()) {
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            // Failure to find "QDocRoot" gives 8 here, not 11 as in the album
                            // removals.
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    eventObjectListener.executeFinished(8, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Logs through DebugLog and reports 8, matching the other edit methods.
                DebugLog.log(e);
                eventObjectListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Sets the title of one file via a=setTitle on photo.php or video.php. The title text is UTF-8
     * form-encoded and passed through replaceBlank before use.
     */
    public void editTitle(Session session, ResultEventObjectListener eventObjectListener, String fileID, String title, int photoOrVideo, String hide, CommandResultController resultController) {
        int timeout = 30000;
        boolean isHttpsSite = false;
        if (resultController == null || !resultController.isCancelled()) {
            String httpType = session.getSSL();
            if (httpType.equals("https://")) {
                timeout = 60000;
                isHttpsSite = true;
            }
            try {
                // URLEncoder turns "My trip" into "My+trip" and "a/b" into "a%2Fb" before
                // replaceBlank sees the text; the checked exception that encode declares is
                // handled by the catch below.
                String convertTitle = replaceBlank(URLEncoder.encode(title, "UTF-8"));
                String suffix;
                if (photoOrVideo == 0) {
                    suffix = String.format("://%s:%s/photo/api/photo.php?a=setTitle&sid=%s&f=%s&title=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, convertTitle, hide});
                } else {
                    suffix = String.format("://%s:%s/photo/api/video.php?a=setTitle&sid=%s&f=%s&title=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, convertTitle, hide});
                }
                if (resultController == null || !resultController.isCancelled()) {
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    eventObjectListener.executeFinished(8, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Every exception ends here as code 8 after logging.
                DebugLog.log(e);
                eventObjectListener.executeFinished(8, null);
            }
        }
    }

    public void deleteFile_FW3(Session session, ResultEventObjectListener eventObjectListener, String sortType, String fileID, CommandResultController resultController) {
        int timeout = 30000;
        boolean isHttpsSite = false;
        if (resultController == null || !resultController.isCancelled()) {
            // The HTTPS test runs before the try, so a null session or SSL value throws to the
            // caller rather than producing code 8.
            boolean isHttps = session.getSSL().equals("https://");
            try {
                if (isHttps) {
                    timeout = 60000;
                    isHttpsSite = true;
                }
                // fileID is inserted as the path value without encoding, so any characters it
                // contains go into the query string unchanged.
                String suffix = String.format("://%s:%s/photostation/api/manage_api.php?act=file&todo=remove&sid=%s&path=%s&from=gphone", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID});
                if (resultController == null || !resultController.isCancelled()) {
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    // Only this remove path and the two album removals report 11
                                    // for a response that arrived without "QDocRoot".
                                    eventObjectListener.executeFinished(11, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are printed rather than logged through DebugLog, then reported as 8.
                e.printStackTrace();
                eventObjectListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Sends photo.php?a=trash for one file id with the hide flag. Every failure, including a
     * response without "QDocRoot", is reported as 8.
     */
    public void deleteFile(Session session, ResultEventObjectListener eventObjectListener, String fileID, String hide, CommandResultController resultController) {
        int timeout = 30000;
        boolean isHttpsSite = false;
        if (resultController == null || !resultController.isCancelled()) {
            // Evaluated outside the try, so an exception from getSSL reaches the caller instead of
            // the listener.
            boolean isHttps = session.getSSL().equals("https://");
            try {
                if (isHttps) {
                    timeout = 60000;
                    isHttpsSite = true;
                }
                // Always targets photo.php; deleteVideo is the counterpart for video.php.
                String suffix = String.format("://%s:%s/photo/api/photo.php?a=trash&sid=%s&f=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, hide});
                if (resultController == null || !resultController.isCancelled()) {
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    // Success needs both error code 81 on a non-null controller,
                                    // or no controller at all, and "QDocRoot" in the first
                                    // response element.
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    eventObjectListener.executeFinished(8, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                eventObjectListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Same request as deleteFile, but sent to video.php?a=trash. All failures are reported as 8.
     */
    public void deleteVideo(Session session, ResultEventObjectListener eventObjectListener, String fileID, String hide, CommandResultController resultController) {
        int timeout = 30000;
        boolean isHttpsSite = false;
        if (resultController == null || !resultController.isCancelled()) {
            boolean isHttps = session.getSSL().equals("https://");
            try {
                if (isHttps) {
                    timeout = 60000;
                    isHttpsSite = true;
                }
                String suffix = String.format("://%s:%s/photo/api/video.php?a=trash&sid=%s&f=%s&from=gphone&h=%s", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID, hide});
                if (resultController == null || !resultController.isCancelled()) {
                    // Uses the same timeout, HTTPS flag and shared Context as every other command
                    // in this class.
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    // A controller cancelled during the request prevents this
                                    // call, so the server may act while the listener is never
                                    // told.
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    eventObjectListener.executeFinished(8, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                eventObjectListener.executeFinished(8, null);
            }
        }
    }

    /**
     * Sends a=cleanFile for one file, to photo.php when isPhotoOrVideo is 0 and to video.php for
     * any other value. Unlike the edit methods, it sends no h parameter. Every failure is reported
     * as 8.
     */
    public void cleanFile(Session session, ResultEventObjectListener eventObjectListener, int isPhotoOrVideo, String fileID, CommandResultController resultController) {
        int timeout = 30000;
        boolean isHttpsSite = false;
        if (resultController == null || !resultController.isCancelled()) {
            String httpType = session.getSSL();
            if (httpType.equals("https://")) {
                timeout = 60000;
                isHttpsSite = true;
            }
            try {
                String suffix;
                if (isPhotoOrVideo == 0) {
                    // Only the server host, port, sid and fileID are inserted, and fileID is not
                    // encoded.
                    suffix = String.format("://%s:%s/photo/api/photo.php?a=cleanFile&sid=%s&f=%s&from=gphone", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID});
                } else {
                    suffix = String.format("://%s:%s/photo/api/video.php?a=cleanFile&sid=%s&f=%s&from=gphone", new Object[]{session.getServerHost(), Integer.valueOf(session.getPortInt()), session.getSid(), fileID});
                }
                if (resultController == null || !resultController.isCancelled()) {
                    String[] result = HelperFunction.Command_Execution(suffix, isHttpsSite, this.context, timeout, resultController);
                    if (resultController == null || !resultController.isCancelled()) {
                        if (result != null) {
                            // Any controller error code other than 81 gives 8, regardless of the
                            // response text.
                            if (resultController == null || resultController.getErrorCode() == 81) {
                                if (result[0] != null && result[0].contains("QDocRoot")) {
                                    eventObjectListener.executeFinished(1, null);
                                } else {
                                    eventObjectListener.executeFinished(8, null);
                                }
                            } else {
                                eventObjectListener.executeFinished(8, null);
                            }
                        } else {
                            eventObjectListener.executeFinished(8, null);
                        }
                    }
                }
            } catch (Exception e) {
                // Logs the exception and reports 8, which is the only failure code this method
                // produces.
                DebugLog.log(e);
                eventObjectListener.executeFinished(8, null);
            }
        }
    }
}
