/*
 * Sends HTTP or HTTPS GET requests to a photo server and turns a search response into a list of
 * file items for a listener. Both setRequest overloads read the whole body line by line into one
 * string. While a request runs they register the live connection on an optional
 * CommandResultController and clear it in a finally block. They stop reading when that controller
 * reports cancellation, and they record failures as error codes on it. searchFile_FW3 builds a
 * search URL from the Session, runs it through HelperFunction.Command_Execution, parses the XML
 * with a SAX handler and reports one integer result code to the listener. The controller is the
 * shared state: its cancel flag is polled between steps, and its error code decides whether a
 * response is parsed at all.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.common.qtshttpapi.util.Command_SSL;
import com.zendavel.common.qtshttpapi.util.ResultEventObjectListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ResultController {
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_SORT_ITEM = "SortItem";
    public final static int TIMEOUT_CONECTION = 3600*1000;
    public final static int TIMEOUT_SOCKET = 3600*1000;
    /**
     * 30000 ms, or 30 seconds. The four-argument setRequest uses it for both connect and read
     * timeouts on non-tunnel login methods, and searchFile_FW3 uses it when the session is not
     * HTTPS.
     */
    public final static int TIMEOUT = 30000;
    private long time_getsid = 0;
    private String session_id;
    private static final String ENC = "UTF-8";
    private static final String HEADER_TYPE_SET = "application/text; charset=utf-8";
    private static final String HEADER_TYPE_SET_2 = "application/xml";
    public static final String HEADER_TYPE = "Content-Type";
    public static final String HEADER_TYPE_2 = "Accept";
    /**
     * Login method codes. Within this class, only METHOD_TUTK_TUNNEL (5) and
     * METHOD_TUTK_TUNNEL_RETRY (6) change behaviour: in the four-argument setRequest they get
     * 120-second timeouts, and every other value falls back to TIMEOUT.
     */
    public static final int METHOD_HOST = 0;
    public static final int METHOD_LOCAL = 1;
    public static final int METHOD_MYCLOUDNAS = 2;
    public static final int METHOD_DDNS = 3;
    public static final int METHOD_EXTERNAL = 4;
    public static final int METHOD_TUTK_TUNNEL = 5;
    public static final int METHOD_TUTK_TUNNEL_RETRY = 6;

    /**
     * The values are distinct powers of two, so they can be OR-ed into one mask without overlap.
     * For example, an invalid host together with an invalid user id gives 2 | 4 = 6, and each flag
     * can be tested with a bitwise AND.
     */
    public static final int STATE_PRECONDITION_PASS = 1;
    public static final int STATE_HOSTIP_INVALID = 2;
    public static final int STATE_USERID_INVALID = 4;
    public static final int STATE_USERPWD_INVALID = 8;
    private String serverUserId ="";

	private Context context;
	private Command command;
    private Command_SSL commandSSL;
    
    /**
     * This instance field may be initialised from a static constant declared below it, because
     * static fields are set when the class loads, before any instance exists.
     */
    private int loginAccountSetting = USER_ACCOUNT_SYSTEM;//1: system account, 2: station account
    private static final int USER_ACCOUNT_SYSTEM = 1;
    private static final int USER_ACCOUNT_STATION = 2;

	/**
	 * A null context is ignored and the field stays null. searchFile_FW3 passes this.context to
	 * Command_Execution as it stands, so that helper receives null in that case.
	 */
	public ResultController(Context context)
	{
	    if (context != null)
	    {
    		this.context=context;
	    }
	}

    public boolean logout(Session user,
                          CommandResultController cmdRstCtrl)
    {
        return false;
    }

    /**
     * Returns true only when the string is exactly "1". An empty string, "01" or " 1" all give
     * false, and a null argument throws NullPointerException at the isEmpty call.
     */
    private boolean hasVideoResolution(String stringRes)
    {
        boolean res_hasVideoResolution = false;

        if (!stringRes.isEmpty())
        {
            if (stringRes.equals("1"))
            {
                res_hasVideoResolution = true;
            }
        }

        return res_hasVideoResolution;
    }
    
    /**
     * Performs one GET and returns the body as a string. The result is "" when the request was
     * cancelled or failed before any text was read. Failures are reported through cmdRstCtrl's
     * error code rather than thrown, except for exceptions that are not IOExceptions.
     */
    public String setRequest(String requestUrl, boolean setIsHttpURLConnection, int loginMethod, CommandResultController cmdRstCtrl)
    {
        StringBuilder sb = null;
        try {
            URL url = new URL(requestUrl);

            // When setIsHttpURLConnection is false, the connection is cast to HttpsURLConnection.
            // The URL must therefore be https, or a ClassCastException escapes this method after
            // the finally block has run.
            if (setIsHttpURLConnection) {
                HttpURLConnection conn_tmp = (HttpURLConnection) url.openConnection();
                conn_tmp.setUseCaches(false);
                conn_tmp.setDoOutput(false);
                conn_tmp.setDoInput(true);
                conn_tmp.setRequestMethod("GET");
                // Tunnel logins get 120000 ms (two minutes) for connecting and for each read. Any
                // other method value uses TIMEOUT (30 s).
                if(loginMethod == METHOD_TUTK_TUNNEL || loginMethod == METHOD_TUTK_TUNNEL_RETRY) {
                    DebugLog.log("loginMethod: " + loginMethod);
                    conn_tmp.setConnectTimeout(120000);
                    conn_tmp.setReadTimeout(120000);
                } else {
                    conn_tmp.setConnectTimeout(TIMEOUT);
                    conn_tmp.setReadTimeout(TIMEOUT);
                }
                // The connection is registered before connect() and cleared in finally, so the
                // controller holds it only while this request is in progress.
                if(cmdRstCtrl != null){
                    cmdRstCtrl.setHttpUrlConnection(conn_tmp);
                }
                conn_tmp.connect();
                // InputStreamReader is built without a charset, so the body is decoded with the
                // platform default charset whatever the response headers say.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn_tmp.getInputStream()));
                sb = new StringBuilder();
                String line;
                // readLine strips "\n", "\r" or "\r\n" terminators and a "\n" is appended to each
                // line. A body of "a\r\nb" therefore comes back as "a\nb\n", with a trailing
                // newline even if the server sent none.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    // Cancellation is checked only after a whole line arrives, so a cancel takes
                    // effect at the next line or at the read timeout. Setting sb to null makes the
                    // method return "" rather than a partial body.
                    if(cmdRstCtrl != null && cmdRstCtrl.isCancelled())
                    {
                        conn_tmp.disconnect();
                        sb = null;
                        break;
                    }
                }
                reader.close();

            } else {
                HttpsURLConnection conn_tmp =(HttpsURLConnection) url.openConnection();
                conn_tmp.setUseCaches(false);
                conn_tmp.setDoOutput(false);
                conn_tmp.setDoInput(true);
                conn_tmp.setRequestMethod("GET");
                if(loginMethod == METHOD_TUTK_TUNNEL || loginMethod == METHOD_TUTK_TUNNEL_RETRY) {
                    DebugLog.log("loginMethod: " + loginMethod);
                    conn_tmp.setConnectTimeout(120000);
                    conn_tmp.setReadTimeout(120000);
                } else {
                    conn_tmp.setConnectTimeout(TIMEOUT);
                    conn_tmp.setReadTimeout(TIMEOUT);
                }
                if(cmdRstCtrl != null){
                    cmdRstCtrl.setHttpUrlConnection(conn_tmp);
                }
                conn_tmp.connect();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn_tmp.getInputStream()));
                sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    if (cmdRstCtrl != null && cmdRstCtrl.isCancelled())
                    {
                        conn_tmp.disconnect();
                        sb = null;
                        break;
                    }
                }
                reader.close();
            }
        } catch (SocketTimeoutException e) {
            if(cmdRstCtrl != null && !cmdRstCtrl.isCancelled()) {
                cmdRstCtrl.setErrorCode(2);
            }
            e.printStackTrace();
        } catch (EOFException e) {
            if(cmdRstCtrl != null && !cmdRstCtrl.isCancelled()) {
                cmdRstCtrl.setErrorCode(4);
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (cmdRstCtrl != null && !cmdRstCtrl.isCancelled()) {
                cmdRstCtrl.setErrorCode(2);
            }
            e.printStackTrace();
        }
        finally {
            // This runs on success, cancel and failure alike, so the controller never keeps a
            // reference to a finished connection.
            if(cmdRstCtrl != null){
                cmdRstCtrl.setHttpUrlConnection(null);
            }

        }


        // Exceptions do not clear sb. If reading fails partway through, the text read so far is
        // returned together with the error code set above.
        return sb != null ? sb.toString() : "";
    }

    /**
     * A variant with fixed timeouts and no login method: 10 s to connect and 15 s per read. Its
     * return rules differ from the four-argument form on failure.
     */
    public String setRequest(String requestUrl, boolean setIsHttpURLConnection, CommandResultController cmdRstCtrl) {
        StringBuilder sb = null;
        String return_string ="";
        try {
            URL url = new URL(requestUrl);

            if (setIsHttpURLConnection) {
                HttpURLConnection conn_tmp = (HttpURLConnection) url.openConnection();
                // As in the other overload, the false branch casts to HttpsURLConnection, so the
                // URL must use https.
                conn_tmp.setUseCaches(false);
                conn_tmp.setDoOutput(false);
                conn_tmp.setDoInput(true);
                conn_tmp.setRequestMethod("GET");
                conn_tmp.setConnectTimeout(10000);
                conn_tmp.setReadTimeout(15000);
                if(cmdRstCtrl != null){
                    cmdRstCtrl.setHttpUrlConnection(conn_tmp);
                }
                conn_tmp.connect();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn_tmp.getInputStream()));
                sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    // Here too a cancel discards the body by nulling sb, and the method then
                    // returns "".
                    if(cmdRstCtrl != null && cmdRstCtrl.isCancelled())
                    {
                        conn_tmp.disconnect();
                        sb = null;
                        break;
                    }
                }
                reader.close();

            } else {
                HttpsURLConnection conn_tmp =(HttpsURLConnection) url.openConnection();
                conn_tmp.setUseCaches(false);
                conn_tmp.setDoOutput(false);
                conn_tmp.setDoInput(true);
                conn_tmp.setRequestMethod("GET");
                conn_tmp.setConnectTimeout(10000);
                conn_tmp.setReadTimeout(15000);
                if(cmdRstCtrl != null){
                    cmdRstCtrl.setHttpUrlConnection(conn_tmp);
                }
                conn_tmp.connect();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn_tmp.getInputStream()));
                sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    if (cmdRstCtrl != null && cmdRstCtrl.isCancelled())
                    {
                        conn_tmp.disconnect();
                        sb = null;
                        break;
                    }
                }
                reader.close();
            }
        } catch (SocketTimeoutException e) {
            if(cmdRstCtrl != null && !cmdRstCtrl.isCancelled()) {
                cmdRstCtrl.setErrorCode(2);
            }
            return_string = "";
            e.printStackTrace();
            // a timeout discards any partially read response
            return return_string;
        } catch (IOException e) {
            // An EOFException lands here and sets code 2, unlike the four-argument overload, which
            // sets code 4.
            if (cmdRstCtrl != null && !cmdRstCtrl.isCancelled()) {
                cmdRstCtrl.setErrorCode(2);
            }
            // Unlike the timeout branch, this path does not return at once. If some lines were
            // already read, sb is non-null and the partial text is returned below.
            return_string = "";
            e.printStackTrace();
        }
        finally {
            if(cmdRstCtrl != null){
                cmdRstCtrl.setHttpUrlConnection(null);
            }
        }

        // With sb still null, as happens after a cancel or a failure before reading began, the
        // method returns "".
        if(sb !=null)
            return_string =sb.toString();
        return return_string;
    }
    
    /**
     * Runs a search and reports exactly one listener code unless the controller is cancelled
     * first. The codes are 1 with the list on success, 6 when no XML reader is available, 7 when
     * the response has no QDocRoot, 9 when the status is not "1", and 8 for a null result, a
     * non-81 error code, a parse error or any other exception.
     */
    public void searchFile_FW3(Session user, ResultEventObjectListener listener,
                               String fileType, String sortBy, String sortType, int page,
                               String keyword, CommandResultController cmdRstCtrl) {
        // Cancellation is checked here, again before the command runs and again after it returns.
        // If any of these checks sees a cancel, the method ends without calling the listener at
        // all.
        if (cmdRstCtrl == null || !cmdRstCtrl.isCancelled()) {
            try
            {
                // URLEncoder turns spaces into "+" and escapes reserved characters, so "my cat"
                // becomes "my+cat" before replaceBlank is applied. A null keyword throws here and
                // is reported as code 8.
                keyword = replaceBlank(URLEncoder.encode(keyword, "UTF-8"));
                String connectionUrl = "";
                int timeOut = TIMEOUT;
                boolean useSSL = false;
                if (user.getSSL().equals("https://")){ //https
                    timeOut = 60000;
                    useSSL = true;
                }
                // The URL starts with "://" and has no scheme. The scheme choice is passed
                // separately to Command_Execution as useSSL. The port is an int formatted with %s.
                connectionUrl = String.format("://%s:%s/photostation/api/get_list_api.php?type=search&sort_item=%s&sort_type=%s&sid=%s&pages=%d&searchname=%s&searchrange=all&from=gphone",
                        user.getServerHost(), user.getPortInt(), sortBy, sortType, user.getSid(), page, keyword);

                if (cmdRstCtrl == null || !cmdRstCtrl.isCancelled()) {
                    XMLHandlerList xmlHandler;
                    // Only element 0 of the returned array is read below.
                    String[] return_data = HelperFunction.Command_Execution(connectionUrl, useSSL, this.context, timeOut, cmdRstCtrl);
                    if (cmdRstCtrl == null || !cmdRstCtrl.isCancelled()) {
                        if (return_data != null) {
                            String xml = "";
                            // With a controller, a result is parsed only when it reports code 81
                            // after the command runs. Any other code, including a network failure,
                            // ends with listener code 8.
                            if (cmdRstCtrl == null || cmdRstCtrl.getErrorCode() == 81) {
                                xml = return_data[0];
                                // The response is treated as a valid reply only when it contains
                                // the QDocRoot text; anything else, including a null element,
                                // gives code 7.
                                if (xml != null && xml.contains("QDocRoot")) {
                                    // getBytes uses the platform default charset. Passing a byte
                                    // stream lets the SAX parser take the encoding from the XML
                                    // declaration.
                                    final ByteArrayInputStream result_stream = new ByteArrayInputStream(xml.getBytes());
                                    XMLGetListData re = new XMLGetListData();
                                    XMLReader xmlR;
                                    try {
                                        final SAXParserFactory saxPF = SAXParserFactory.newInstance();
                                        final SAXParser saxP = saxPF.newSAXParser();
                                        xmlR = saxP.getXMLReader();
                                        // A null reader is reported as code 6 and the method
                                        // returns at once.
                                        if (xmlR == null) {
                                            listener.executeFinished(6, null);
                                            return;
                                        }
                                        try {
                                            // External general and parameter entities are switched
                                            // off, so the parser does not load content referenced
                                            // from the response.
                                            xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                            xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                        } catch (SAXException ignored) {
                                            // the parser does not support turning these features off
                                        }
                                        xmlHandler = new XMLHandlerList();
                                        xmlR.setContentHandler(xmlHandler);
                                        final InputSource inStream = new InputSource();
                                        inStream.setByteStream(result_stream);
                                        xmlR.parse(inStream);

                                        final XMLGettersSettersList data = xmlHandler.getXMLData();
                                        // Any status other than "1" means the server rejected the
                                        // search; it yields code 9 with no list.
                                        if (data.getStatus().equals("1")) {
                                            int size = data.getDataCount();
                                            re.setFolderCount(data.getFolderCount());
                                            re.setPhotoCount(data.getPhotoCount());
                                            re.setVideoCount(data.getVideoCount());

                                            // The folder, photo and video counts are set even when
                                            // dataCount is 0, in which case the listener gets code
                                            // 1 with an object that has only the counts.
                                            if (size > 0) {
                                                for(int i1 = 0;i1<size;i1++) {
                                                    if (cmdRstCtrl != null && cmdRstCtrl.isCancelled()) {
                                                    }
                                                    String name = "";
                                                    String path = "";
                                                    String fid = "";
                                                    String image = "";
                                                    String isCover = "";
                                                    String photodate = "";
                                                    String description = "";
                                                    String imagerealpath = "";
                                                    String thumb = "";
                                                    String time = "";
                                                    String mtime = "";
                                                    String type = "";
                                                    String size_file = "";
                                                    String th_mtime = "";
                                                    String height = "";
                                                    String width = "";
                                                    String title = "";
                                                    String extension = "";
                                                    // Each list is read at index i1 only when it is
                                                    // non-empty, and an empty list leaves its field as
                                                    // "". A non-empty list shorter than dataCount throws
                                                    // IndexOutOfBoundsException. That exception is not
                                                    // caught by the parser handlers below, so it reaches
                                                    // the outer catch and becomes code 8.
                                                    if (data.getName().size() > 0) {
                                                        name = data.getName().get(i1);
                                                    }
                                                    if (data.getExtention().size() > 0) {
                                                        extension = data.getExtention().get(i1);
                                                    }
                                                    if (data.getImage().size() > 0) {
                                                        image = data.getImage().get(i1);
                                                    }
                                                    if (data.getPath().size() > 0) {
                                                        path = data.getPath().get(i1);
                                                    }
                                                    if (data.getFid().size() > 0) {
                                                        fid = data.getFid().get(i1);
                                                    }
                                                    if (data.getHeight().size() > 0) {
                                                        height = data.getHeight().get(i1);
                                                    }
                                                    if (data.getWidth().size() > 0) {
                                                        width = data.getWidth().get(i1);
                                                    }
                                                    if (data.getTitle().size() > 0) {
                                                        title = data.getTitle().get(i1);
                                                    }
                                                    if (data.getDescription().size() > 0) {
                                                        description = data.getDescription().get(i1);
                                                    }
                                                    if (data.getIsCover().size() > 0) {
                                                        isCover = data.getIsCover().get(i1);
                                                    }
                                                    if (data.getPhotodate().size() > 0) {
                                                        photodate = data.getPhotodate().get(i1);
                                                    }

                                                    if (data.getImagerealpath().size() > 0) {
                                                        imagerealpath = data.getImagerealpath().get(i1);
                                                    }
                                                    if (data.getThumb().size() > 0) {
                                                        thumb = data.getThumb().get(i1);
                                                    }
                                                    if (data.getTime().size() > 0) {
                                                        time = data.getTime().get(i1);
                                                    }
                                                    if (data.getMtime().size() > 0) {
                                                        mtime = data.getMtime().get(i1);
                                                    }
                                                    if (data.getSize().size() > 0) {
                                                        size_file = data.getSize().get(i1);
                                                    }
                                                    if (data.getTh_mtime().size() > 0) {
                                                        th_mtime = data.getTh_mtime().get(i1);
                                                    }
                                                    if (data.getType().size() > 0) {
                                                        type = data.getType().get(i1);
                                                    }

                                                    // Each item is built from the parsed values and
                                                    // passed to re.setList in response order.
                                                    XMLFileItem itemData = new XMLFileItem();
                                                    itemData.setId(fid);
                                                    itemData.setFolderImage(image);
                                                    itemData.setFileName(name);
                                                    itemData.setPictureTitle(title);
                                                    itemData.setFileSize(size_file);
                                                    itemData.setWidth(width);
                                                    itemData.setHeight(height);
                                                    itemData.setDateCreated(time);
                                                    // "image" becomes "photo" and "Folder" becomes
                                                    // "folder". Other types, such as "video", are stored
                                                    // unchanged, and the comparisons are case-sensitive.
                                                    if(type.equals("image"))
                                                        type = "photo";
                                                    if(type.equals("Folder"))
                                                        type = "folder";
                                                    itemData.setMediaType(type);
                                                    // The same fid is stored both as the id and as the
                                                    // uid.
                                                    itemData.setUid(fid);
                                                    re.setList(itemData);
                                                }
                                            }
                                        }
                                        else {
                                            listener.executeFinished(9, null);
                                            return;
                                        }
                                    }catch (final ParserConfigurationException e) {
                                        e.printStackTrace();
                                        listener.executeFinished(8, null);
                                        return;
                                    } catch (final SAXException e) {
                                        e.printStackTrace();
                                        listener.executeFinished(8, null);
                                        return;
                                    } catch (final IOException e) {
                                        e.printStackTrace();
                                        listener.executeFinished(8, null);
                                        return;
                                    }

                                    // This is reached only after a successful parse with status
                                    // "1", so the listener is called once with the filled list.
                                    listener.executeFinished(1, re);
                                }
                                else {
                                    // Reached when element 0 is null or lacks QDocRoot, even
                                    // though the command reported code 81.
                                    listener.executeFinished(7, null);
                                }

                            } else {
                                listener.executeFinished(8, null);
                            }
                        } else {
                            listener.executeFinished(8, null);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // This catch-all turns any other exception into code 8, whether from encoding, a
                // null session value or list indexing.
                e.printStackTrace();
                listener.executeFinished(8, null);
            }
        }
    }

}
