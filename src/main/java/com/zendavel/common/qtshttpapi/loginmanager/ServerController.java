/*
 * Keeps the list of saved server connections, plus which entry is the auto-login server and which
 * is the Qsync server, in one of two stores chosen once per instance: SQLite tables reached
 * through the sqldatabase managers, or three XML files (server.xml, gloable.xml, qsync.xml) read
 * and written through FileController and the JDK DOM parser. Most public operations are
 * synchronized dispatchers that test usingDatabase and call a matching FromDB/ToDB or
 * FromXML/ToXML private method. Each of those opens a manager or reparses a whole file for the
 * call, then closes the manager or rewrites the file before returning. Rows and XML nodes become
 * Server objects, with passwords decoded or encoded by DatabaseUtil under the currently stored
 * security version. init() compares the stored security and database version numbers with the
 * built-in ones, runs the matching upgrade or downgrade handler, and records the outcome in static
 * state shared by all instances.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.R;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.sqldatabase.AutoLoginServerDatabaseManager;
import com.zendavel.common.sqldatabase.GlobalValueDatabaseManager;
import com.zendavel.common.sqldatabase.QsyncServerDatabaseManager;
import com.zendavel.common.sqldatabase.ServerListDatabase;
import com.zendavel.common.sqldatabase.ServerListDatabaseManager;
import com.zendavel.common.sqldatabase.util.DatabaseUtil;
import com.zendavel.common.util.DialogManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServerController {

    /**
     * File names in app storage handled through FileController. In XML mode the constructor
     * creates any of the three that are missing, with empty content, and every reader treats empty
     * content as holding no data.
     */
    private final String SERVER_LIST_PATH = "server.xml";
    private final String GLOABLE_VALUE_PATH = "gloable.xml";
    private final String QSYNC_VALUE_PATH = "qsync.xml";
    /**
     * Built-in security version that init() compares with the stored one. A higher built-in value
     * takes the upgrade path and a lower one the downgrade path. Example: a fresh XML store reads
     * as 0, so 1 > 0 selects the upgrade.
     */
    private final static int SECURITY_VERSION = 1;
    /**
     * Built-in database version, checked in init() the same way as SECURITY_VERSION but stored
     * separately; in XML mode it is a databaseVersion element in gloable.xml.
     */
    private final static int DATABASE_VERSION = 1;
    /**
     * Written into every SongCacheNumber element by getServerNodeInfo, whatever the Server holds,
     * so any server.xml entry written by this class reads back as 500.
     */
    private final static String DEFAULT_SONG_CACHE_NUMBER = "500";
    /**
     * Package names compared case-insensitively with context.getPackageName(). Some of them pick a
     * database name in the constructor, and some pick a display name in getAppName; the two sets
     * overlap but are not the same.
     */
    private final static String APP_PACKAGE_NAME_QCEANKTV	= "com.zendavel.mobile.oceanktv";
    private final static String APP_PACKAGE_NAME_QDJ = "com.zendavel.mobile.dj2";
    private final static String APP_PACKAGE_NAME_QFILE = "com.zendavel.qfile";
    private final static String APP_PACKAGE_NAME_QMANAGER = "com.zendavel.qmanager";
    private final static String APP_PACKAGE_NAME_QMUSIC = "com.zendavel.qmusic";
    private final static String APP_PACKAGE_NAME_QMUSICHD = "com.zendavel.qmusichd";
    private final static String APP_PACKAGE_NAME_QPHOTO = "com.zendavel.qphoto";
    private final static String APP_PACKAGE_NAME_QPHOTOHD = "com.zendavel.qphotohd";
    private final static String APP_PACKAGE_NAME_QVIDEO = "com.zendavel.qvideo";
    private final static String TAG = "ServerController - ";
    /**
     * Values that init() stores in securityStatus and databaseStatus; getStatus() reports only the
     * security one, and both start as STATUS_NONE before init() runs.
     */
    public final static int STATUS_NONE = 0;
    public final static int STATUS_UPGRADE= 1;
    public final static int STATUS_DOWNGRADE= 2;

    /**
     * Application context used for package-name checks, file reads and writes, database managers,
     * string resources and dialogs.
     */
    private Context context;
    /**
     * Static, so the outcome of init() on one instance is what getStatus(), isInited() and
     * isIniting() report on every other instance in the process.
     */
    private static int securityStatus = STATUS_NONE;
    private static int databaseStatus = STATUS_NONE;
    /**
     * inited turns true only at the very end of init(), and initing is true only while init() is
     * running.
     */
    private static boolean inited = false;
    private static boolean initing = false;

    /**
     * Chooses the storage behind every dispatcher; only the constructors set it, so it does not
     * change for the life of the instance.
     */
    private boolean usingDatabase = false;

    /**
     * Name and schema version handed to every database manager this instance creates; they matter
     * only when usingDatabase is true.
     */
    private String databaseName = "";
    private int databaseVersion = 1;


    /**
     * Runs the package-based setup of the one-argument constructor first, which may create the
     * empty XML files for an unlisted package, and then forces database mode with the given name
     * and version, overriding whatever that setup chose.
     */
    public ServerController(Context context, String databaseName, int version) {
        this(context);
        this.usingDatabase = true;
        this.databaseName = databaseName;
        this.databaseVersion = version;
    }

    /**
     * Picks the storage from the package name: each listed media app gets its own database name
     * and schema version, and any other package falls back to the XML files.
     */
    public ServerController(Context context){
        this.context = context;

        if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QDJ)){

            usingDatabase = true;
            databaseName = "qdj_db";
            databaseVersion = 1;

        }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QMUSIC)){

            usingDatabase = true;
            databaseName = "qmusic_db";
            // This app's database is opened with schema version 2 while the other listed apps use
            // 1; the value is passed to every manager this instance opens.
            databaseVersion = 2;

        }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QMUSICHD)){

            usingDatabase = true;
            databaseName = "qmusichd_db";
            databaseVersion = 1;

        }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QPHOTO)){

            usingDatabase = true;
            databaseName = "qhoto_db";
            databaseVersion = 1;

        }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QVIDEO)){

            usingDatabase = true;
            databaseName = "qvideo_db";
            databaseVersion = 1;

        }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QPHOTOHD)){

            usingDatabase = true;
            databaseName = "qhotohd_db";
            databaseVersion = 1;

        }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QCEANKTV)){

            usingDatabase = true;
            databaseName = "qceanktv_db";
            databaseVersion = 1;

        }else{

            // XML mode: make sure each file exists so that later reads of server.xml, gloable.xml
            // and qsync.xml find a file; empty text is what every reader in this class treats as
            // "nothing stored".
            usingDatabase = false;
            if(!FileController.isFileExist(context, SERVER_LIST_PATH)) FileController.write(context, SERVER_LIST_PATH, "");
            if(!FileController.isFileExist(context, GLOABLE_VALUE_PATH)) FileController.write(context, GLOABLE_VALUE_PATH, "");
            if(!FileController.isFileExist(context, QSYNC_VALUE_PATH)) FileController.write(context, QSYNC_VALUE_PATH, "");

        }

    }

    /**
     * Joins the map's values, each followed by ';', in HashMap iteration order, which does not
     * follow insertion order. Example: values a and b give "a;b;" or "b;a;", and an empty map
     * gives "".
     */
    private String ConverIPListToString(HashMap<String, String> list){

        String convertString = "";

        for(Map.Entry<String, String> entry : list.entrySet()){
            convertString += entry.getValue() + ";";
        }

        return convertString;
    }

    /**
     * Same format in list order: ["a", "b"] becomes "a;b;", and an empty list becomes "". The
     * trailing separator is always kept.
     */
    private String ConverIPListToString(ArrayList<String> list){
        String convertString = "";

        for(String ip : list){
            convertString += ip + ";";
        }

        return convertString;
    }

    /**
     * Returns null when the ID is null or empty, when no stored entry carries that ID, or when the
     * database path hits an exception while reading the row.
     */
    public synchronized Server getServer(String serverID){

        return usingDatabase ? getServerFromDB(serverID) : getServerFromXML(serverID);
    }

    /**
     * Loads one row through ServerListDatabaseManager.query(serverID) and rebuilds a Server from
     * its columns, opening and closing a manager for the call. Any exception while reading columns
     * is caught and logged before the Server is built, so the result stays null. Examples are
     * Integer.parseInt on a null or non-numeric port column, or equals on a null flag column.
     */
    private Server getServerFromDB(String serverID){

        Server server = null;

        // A null or empty ID skips the database entirely and returns null without opening a
        // manager.
        if(serverID != null && !serverID.equals("")) {

            ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            // The cursor may be null; then cursor handling and closing are skipped, but the
            // manager is still closed below.
            Cursor cursor = serverListDBManager.query(serverID);

            if(cursor != null){

                try{

                    // Only the first row is used; moveToFirst is false for an empty result, which
                    // also leaves the result null.
                    if(cursor.moveToFirst()){

                        // _id is read as an integer and turned into text so it can be compared
                        // with the String ID; _id 7 gives "7", which matches serverID "7" but not
                        // "07".
                        String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));

                        if(id.equals(serverID)){

                            String serverName = cursor.getString(cursor.getColumnIndex("name"));
                            String serverHost = cursor.getString(cursor.getColumnIndex("hostip"));
                            String username = cursor.getString(cursor.getColumnIndex("login_id"));
                            String password = cursor.getString(cursor.getColumnIndex("login_password"));
                            String rememberPassword = cursor.getString(cursor.getColumnIndex("remember_password"));
                            String port = cursor.getString(cursor.getColumnIndex("port"));
                            String systemPort = cursor.getString(cursor.getColumnIndex("system_port"));
                            String systemSSLPort = cursor.getString(cursor.getColumnIndex("system_ssl_port"));
                            String webPort = cursor.getString(cursor.getColumnIndex("web_port"));
                            String webSSLPort = cursor.getString(cursor.getColumnIndex("web_ssl_port"));
                            String useSSL = cursor.getString(cursor.getColumnIndex("ssl_login"));
                            String local_ips =  cursor.getString(cursor.getColumnIndex("localip"));
                            String mycloudnas = cursor.getString(cursor.getColumnIndex("mycloudnas"));
                            String ddns = cursor.getString(cursor.getColumnIndex("ddns"));
                            String external_ip = cursor.getString(cursor.getColumnIndex("internetip"));
                            String loginRefresh = cursor.getString(cursor.getColumnIndex("login_refresh"));
                            String webDavPort = cursor.getString(cursor.getColumnIndex("webdav_port"));
                            String modifiedTime = cursor.getString(cursor.getColumnIndex("time_used"));
                            String photoAutoUploadPath = cursor.getString(cursor.getColumnIndex("photo_auto_upload_path"));
                            String nas_uid = cursor.getString(cursor.getColumnIndex("nas_uid"));
                            String FWversion = cursor.getString(cursor.getColumnIndex("fw_version"));
                            String MAC0 = cursor.getString(cursor.getColumnIndex("mac0"));
                            // These columns are stored as text and parsed here; a null or
                            // non-numeric value makes Integer.parseInt throw into the catch below,
                            // so no Server is returned for the row.
                            int internalHttpPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_http_port")));
                            int internalHttpsPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_https_port")));
                            int externalHttpPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_http_port")));
                            int externalHttpsPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_https_port")));
                            String lastConnectAddr = cursor.getString(cursor.getColumnIndex("last_connect_address"));
                            String lastConnectPort = cursor.getString(cursor.getColumnIndex("last_connect_port"));
                            String alreadyTryList = cursor.getString(cursor.getColumnIndex("already_try_address_list"));
                            String connectList = cursor.getString(cursor.getColumnIndex("connect_list"));
                            int lastConnectType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_connect_type")));
                            // A flag counts as true only when its column text equals "1". The
                            // writers store these flags through ContentValues as booleans or as
                            // the strings "1"/"0", and SQLite returns either as "1" or "0" text.
                            boolean rememberLoginFirstPriority = false;
                            if(cursor.getString(cursor.getColumnIndex("remember_login_first_priority")).equals("1")){
                                rememberLoginFirstPriority = true;
                            }
                            int loginFirstPriority = Integer.parseInt(cursor.getString(cursor.getColumnIndex("login_first_priority")));
                            boolean useAutoPort = false;
                            if(cursor.getString(cursor.getColumnIndex("use_auto_port")).equals("1")){
                                useAutoPort = true;
                            }
                            String userInputInternalPort = cursor.getString(cursor.getColumnIndex("user_input_internal_port"));
                            String userInputExternalPort = cursor.getString(cursor.getColumnIndex("user_input_external_port"));
                            int hostUseInputPortMode = Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_input_port_mode")));
                            String modelName = cursor.getString(cursor.getColumnIndex("model_name"));
                            String internalModelName = cursor.getString(cursor.getColumnIndex("internal_model_name"));
                            String displayModelName = cursor.getString(cursor.getColumnIndex("display_model_name"));
                            boolean isQGenie = false;
                            if(cursor.getString(cursor.getColumnIndex("is_qgenie")).equals("1")){
                                isQGenie = true;
                            }
                            boolean isGuestLogin = false;
                            if(cursor.getString(cursor.getColumnIndex("is_guest_login")).equals("1")){
                                isGuestLogin = true;
                            }
                            boolean isUnknownIp = false;
                            if(cursor.getString(cursor.getColumnIndex("unknown_domainip")).equals("1")){
                                isUnknownIp = true;
                            }
                            boolean isSystemCmdProcessFailed = false;
                            if(cursor.getString(cursor.getColumnIndex("system_cmd_process_failed")).equals("1")){
                                isSystemCmdProcessFailed = true;
                            }

                            boolean isUserHome = false;

                            if(cursor.getString(cursor.getColumnIndex("user_home")).equals("1")){
                                isUserHome = true;
                            }

                            // This constructor takes rememberPassword, port and useSSL before the
                            // password. The password is decoded with the security version stored
                            // at this moment, and the remaining columns are applied through
                            // setters right after.
                            server = new Server(id, serverName, serverHost, username, rememberPassword, port, useSSL, DatabaseUtil.passwordDecode(password, getSecurityVersion()), local_ips, mycloudnas, ddns, external_ip, loginRefresh, webDavPort, modifiedTime, photoAutoUploadPath, nas_uid, FWversion, MAC0, internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort, alreadyTryList, connectList, lastConnectType, rememberLoginFirstPriority, loginFirstPriority);
                            server.setSystemPort(systemPort);
                            server.setSystemSSLPort(systemSSLPort);
                            server.setWebPort(webPort);
                            server.setWebSSLPort(webSSLPort);
                            server.setUseAutoPort(useAutoPort);
                            server.setUserInputInternalPort(userInputInternalPort);
                            server.setUserInputExternalPort(userInputExternalPort);
                            server.setHostUseInputPortMode(hostUseInputPortMode);
                            server.setModelName(modelName);
                            server.setInternalModelName(internalModelName);
                            server.setDisplayModelName(displayModelName);
                            server.setIsQGenie(isQGenie);
                            server.setIsGuestLogin(isGuestLogin);
                            server.setUnknownDomainIP(isUnknownIp);
                            server.setSystemCmdProcessFailed(isSystemCmdProcessFailed);
                            server.setUserHome(isUserHome);
                        }
                    }
                }catch (Exception e) {
                    DebugLog.log(e);
                }

                // Closed after the try, so the cursor is released whether or not a column read
                // threw.
                cursor.close();
            }

            serverListDBManager.close();
        }

        return server;
    }

    /**
     * Parses the whole server.xml on every call and walks the Server elements in document order,
     * building a Server for each node until one has the requested ID; when IDs repeat, the first
     * match wins.
     */
    private Server getServerFromXML(String serverID){

        Server server = null;

        if(serverID != null && !serverID.equals("")){

            try {

                String xmlString = FileController.read(context, SERVER_LIST_PATH);
                Document document = null;

                // Empty file text means no saved servers, so the DOM parser is not called, since
                // it rejects a document with no root element.
                if(xmlString.length() > 0){

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource inStream = new InputSource();

                    // The parser reads from the string already loaded by FileController, through a
                    // StringReader, rather than reopening the file.
                    inStream.setCharacterStream(new StringReader(xmlString));
                    document = builder.parse(inStream);

                    // Read once before the loop so the matching server can be flagged for Qsync.
                    // getQsyncServerId is synchronized on this same instance, and the calling
                    // thread already holds that lock, so the call re-enters it without blocking.
                    String qsyncServerID = getQsyncServerId();

                    // getElementsByTagName finds Server elements at any depth, in document order.
                    NodeList serverNodeList = document.getElementsByTagName("Server");

                    if(serverNodeList.getLength()>0){

                        for(int i=0; i<serverNodeList.getLength(); i++){

                            Server serverInfo = getServerInfoFromNode(serverNodeList.item(i));

                            // getServerInfoFromNode falls back to "" for a missing ID, so a node
                            // without one never matches, because an empty serverID was rejected
                            // above.
                            if(serverInfo.getID().equals(serverID)){

                                // qsyncServerID is "" when none is stored; since the matched ID is
                                // non-empty, no server gets the flag in that case.
                                if(qsyncServerID != null && serverInfo.getID().equals(qsyncServerID)){
                                    serverInfo.setEnableQsync(true);
                                }

                                // The matched entry is passed through the Server(Server)
                                // constructor before being returned.
                                server = new Server(serverInfo);
                                break;

                            }
                        }

                    }

                }

            } catch (FileNotFoundException e) {
                DebugLog.log(e);
            } catch (SAXException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            } catch (ParserConfigurationException e) {
                DebugLog.log(e);
            }

        }

        return server;

    }

    /**
     * Can return null rather than an empty list. In DB mode that happens when the cursor is null;
     * in XML mode when the file is empty, holds no Server element or fails to parse.
     */
    public synchronized ArrayList<Server> getServerList(){

        return usingDatabase ? getServerListFromDB() : getServerListFromXML();
    }

    /**
     * Walks every row of ServerListDatabaseManager.query() in cursor order and builds one Server
     * per row, with the same column mapping as getServerFromDB. A non-null cursor with no rows
     * gives an empty list. If a row throws while being read, the loop stops there and the list
     * holds only the rows built before it.
     */
    private ArrayList<Server> getServerListFromDB(){

        String password ="";
        ArrayList<Server> serverList = null;

        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = serverListDBManager.query();

        if(cursor != null){

            serverList = new ArrayList<Server>();

            try {

                if(cursor.moveToFirst()){

                    do {

                        String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                        String serverName = cursor.getString(cursor.getColumnIndex("name"));
                        String serverHost = cursor.getString(cursor.getColumnIndex("hostip"));
                        String username = cursor.getString(cursor.getColumnIndex("login_id"));
                        password = cursor.getString(cursor.getColumnIndex("login_password"));
                        String rememberPassword = cursor.getString(cursor.getColumnIndex("remember_password"));
                        String port = cursor.getString(cursor.getColumnIndex("port"));
                        String systemPort = cursor.getString(cursor.getColumnIndex("system_port"));
                        String systemSSLPort = cursor.getString(cursor.getColumnIndex("system_ssl_port"));
                        String webPort = cursor.getString(cursor.getColumnIndex("web_port"));
                        String webSSLPort = cursor.getString(cursor.getColumnIndex("web_ssl_port"));
                        String useSSL = cursor.getString(cursor.getColumnIndex("ssl_login"));
                        String local_ips =  cursor.getString(cursor.getColumnIndex("localip"));
                        String mycloudnas = cursor.getString(cursor.getColumnIndex("mycloudnas"));
                        String ddns = cursor.getString(cursor.getColumnIndex("ddns"));
                        String external_ip = cursor.getString(cursor.getColumnIndex("internetip"));
                        String loginRefresh = cursor.getString(cursor.getColumnIndex("login_refresh"));
                        String webDavPort = cursor.getString(cursor.getColumnIndex("webdav_port"));
                        String modifiedTime = cursor.getString(cursor.getColumnIndex("time_used"));
                        String photoAutoUploadPath = cursor.getString(cursor.getColumnIndex("photo_auto_upload_path"));
                        String nas_uid = cursor.getString(cursor.getColumnIndex("nas_uid"));
                        String FWversion = cursor.getString(cursor.getColumnIndex("fw_version"));
                        String MAC0 = cursor.getString(cursor.getColumnIndex("mac0"));
                        int internalHttpPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_http_port")));
                        int internalHttpsPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("internal_https_port")));
                        int externalHttpPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_http_port")));
                        int externalHttpsPort = Integer.parseInt(cursor.getString(cursor.getColumnIndex("external_https_port")));
                        String lastConnectAddr = cursor.getString(cursor.getColumnIndex("last_connect_address"));
                        String lastConnectPort = cursor.getString(cursor.getColumnIndex("last_connect_port"));
                        String alreadyTryList = cursor.getString(cursor.getColumnIndex("already_try_address_list"));
                        String connectList = cursor.getString(cursor.getColumnIndex("connect_list"));
                        int lastConnectType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("last_connect_type")));
                        boolean rememberLoginFirstPriority = false;
                        if(cursor.getString(cursor.getColumnIndex("remember_login_first_priority")).equals("1")){
                            rememberLoginFirstPriority = true;
                        }
                        int loginFirstPriority = Integer.parseInt(cursor.getString(cursor.getColumnIndex("login_first_priority")));
                        boolean useAutoPort = false;
                        if(cursor.getString(cursor.getColumnIndex("use_auto_port")).equals("1")){
                            useAutoPort = true;
                        }
                        String userInputInternalPort = cursor.getString(cursor.getColumnIndex("user_input_internal_port"));
                        String userInputExternalPort = cursor.getString(cursor.getColumnIndex("user_input_external_port"));
                        int hostUseInputPortMode = Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_input_port_mode")));
                        String modelName = cursor.getString(cursor.getColumnIndex("model_name"));
                        String internalModelName = cursor.getString(cursor.getColumnIndex("internal_model_name"));
                        String displayModelName = cursor.getString(cursor.getColumnIndex("display_model_name"));
                        boolean isQGenie = false;
                        if(cursor.getString(cursor.getColumnIndex("is_qgenie")).equals("1")){
                            isQGenie = true;
                        }
                        boolean isGuestLogin = false;
                        if(cursor.getString(cursor.getColumnIndex("is_guest_login")).equals("1")){
                            isGuestLogin = true;
                        }
                        boolean isUnknownIp = false;
                        if(cursor.getString(cursor.getColumnIndex("unknown_domainip")).equals("1")){
                            isUnknownIp = true;
                        }
                        boolean isSystemCmdProcessFailed = false;
                        if(cursor.getString(cursor.getColumnIndex("system_cmd_process_failed")).equals("1")){
                            isSystemCmdProcessFailed = true;
                        }

                        boolean isUserHome = false;

                        if(cursor.getString(cursor.getColumnIndex("user_home")).equals("1")){
                            isUserHome = true;
                        }

                        Server server = new Server(id, serverName, serverHost, username, rememberPassword, port, useSSL, DatabaseUtil.passwordDecode(password, getSecurityVersion()), local_ips, mycloudnas, ddns, external_ip, loginRefresh, webDavPort, modifiedTime, photoAutoUploadPath, nas_uid, FWversion, MAC0, internalHttpPort, internalHttpsPort, externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort, alreadyTryList, connectList, lastConnectType, rememberLoginFirstPriority, loginFirstPriority);
                        server.setSystemPort(systemPort);
                        server.setSystemSSLPort(systemSSLPort);
                        server.setWebPort(webPort);
                        server.setWebSSLPort(webSSLPort);
                        server.setUseAutoPort(useAutoPort);
                        server.setUserInputInternalPort(userInputInternalPort);
                        server.setUserInputExternalPort(userInputExternalPort);
                        server.setHostUseInputPortMode(hostUseInputPortMode);
                        server.setModelName(modelName);
                        server.setInternalModelName(internalModelName);
                        server.setDisplayModelName(displayModelName);
                        server.setIsQGenie(isQGenie);
                        server.setIsGuestLogin(isGuestLogin);
                        server.setUnknownDomainIP(isUnknownIp);
                        server.setSystemCmdProcessFailed(isSystemCmdProcessFailed);
                        server.setUserHome(isUserHome);
                        serverList.add(server);

                        // moveToNext followed by the isAfterLast test drives the loop. With three
                        // rows the body runs three times, and the third moveToNext leaves the
                        // cursor past the last row, which ends it.
                        cursor.moveToNext();

                    } while (!cursor.isAfterLast());

                }
            }catch (Exception e) {
                DebugLog.log(e);
            }

            cursor.close();
        }

        serverListDBManager.close();

        return serverList;

    }

    /**
     * Parses server.xml once and turns each Server element, in document order, into a Server,
     * flagging the one whose ID equals the stored Qsync server ID. Any exception is logged, and
     * the list built so far, or null, is returned.
     */
    private ArrayList<Server> getServerListFromXML(){

        ArrayList<Server> serverList = null;

        try {

            String xmlString = FileController.read(context, SERVER_LIST_PATH);
            Document document = null;

            if(xmlString.length() > 0){

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();

                inStream.setCharacterStream(new StringReader(xmlString));
                document = builder.parse(inStream);

                // Fetched once per call rather than once per node; each node's ID is compared with
                // it below.
                String qsyncServerID = getQsyncServerId();

                NodeList serverNodeList = document.getElementsByTagName("Server");

                if(serverNodeList.getLength()>0){

                    // Created only when at least one Server element exists, so a file with an
                    // empty ServerList root yields null, not an empty list.
                    serverList = new ArrayList<Server>();

                    for(int i=0; i<serverNodeList.getLength(); i++){
                        Server serverInfo = getServerInfoFromNode(serverNodeList.item(i));

                        if(serverInfo.getID().equals(qsyncServerID)){
                            serverInfo.setEnableQsync(true);
                        }

                        // Each entry goes through the Server(Server) constructor before it is
                        // added, as in getServerFromXML.
                        Server newServer = new Server(serverInfo);
                        serverList.add(newServer);
                    }
                }

            }

        } catch (SAXException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch (ParserConfigurationException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return serverList;

    }


    /**
     * Counts stored servers without building Server objects; failures are logged and the count is
     * 0.
     */
    public synchronized int getSeverListCount() {

        return usingDatabase ? getSeverListCountFromDB() : getSeverListCountFromXML();
    }

    private int getSeverListCountFromDB() {

        int serverListCount = 0;

        try {

            ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            serverListCount = serverListDBManager.getServerListDataCount();
            serverListDBManager.close();

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return serverListCount;

    }

    /**
     * Counts Server elements anywhere in server.xml by tag name, including ones without an ID. An
     * empty file or a parse error gives 0.
     */
    private int getSeverListCountFromXML() {

        int serverListCount = 0;

        try {

            String xmlString = FileController.read(context, SERVER_LIST_PATH);

            Document document = null;

            if(xmlString.length() > 0){

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();

                inStream.setCharacterStream(new StringReader(xmlString));
                document = builder.parse(inStream);

                NodeList serverNodeList = document.getElementsByTagName("Server");
                serverListCount = serverNodeList.getLength();
            }

        } catch (SAXException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch (ParserConfigurationException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return serverListCount;

    }

    /**
     * Resolves the stored auto-login ID and loads that server; null when no ID is stored or the ID
     * no longer matches a saved server.
     */
    public synchronized Server getAutoLoginServer(){

        return usingDatabase ? getAutoLoginServerFromDB() : getAutoLoginServerFromXML();
    }

    /**
     * Takes AutoLoginID from the first row of the auto-login table and loads it through
     * getServerFromDB. That method rejects a null or empty ID, so a cleared selection ends as
     * null.
     */
    private Server getAutoLoginServerFromDB(){

        Server server = null;

        AutoLoginServerDatabaseManager autoLoginServerDBManager = new AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);

        Cursor cursor = autoLoginServerDBManager.query();

        if(cursor != null){

            try{

                if(cursor.moveToFirst()){

                    String autoLoginID = cursor.getString(cursor.getColumnIndex("AutoLoginID"));
                    server = getServerFromDB(autoLoginID);
                }

            }catch (Exception e) {
                DebugLog.log(e);
            }

            cursor.close();
        }

        autoLoginServerDBManager.close();

        return server;
    }

    /**
     * Takes the auto-login ID from gloable.xml, or from server.xml when gloable.xml is empty. It
     * uses the first AutoLogin element that has a non-empty AutoLoginID child, then loads that
     * server through getServer.
     */
    private Server getAutoLoginServerFromXML(){

        String serverID = "";
        Server server = null;

        try {

            String xmlString = FileController.read(context, GLOABLE_VALUE_PATH);
            Document document = null;

            // The fallback applies only when gloable.xml has no text at all; a gloable.xml that
            // holds other values but no AutoLogin element is not retried against server.xml.
            if(xmlString.length() == 0){
                xmlString = FileController.read(context, SERVER_LIST_PATH);
            }

            if(xmlString.length() > 0){

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();

                inStream.setCharacterStream(new StringReader(xmlString));
                document = builder.parse(inStream);

                // AutoLogin elements are matched at any depth, so on the fallback read they are
                // found even when nested inside the ServerList root.
                NodeList serverNodeList = document.getElementsByTagName("AutoLogin");
                if(serverNodeList.getLength()>0){

                    for(int i = 0; i < serverNodeList.getLength(); i++){

                        // Child lists also hold whitespace text nodes between elements; only
                        // children named AutoLoginID are examined.
                        NodeList nodeList = serverNodeList.item(i).getChildNodes();

                        for(int j = 0; j < nodeList.getLength(); j++) {

                            if(nodeList.item(j).getNodeName().equals("AutoLoginID")){

                                // An AutoLoginID element with no text child makes getFirstChild()
                                // null and throws here. The catch below logs it, and serverID
                                // keeps its last value, "" if nothing was found yet.
                                String tempServerID = nodeList.item(j).getFirstChild().getNodeValue();

                                if(tempServerID != null && tempServerID.length() > 0){
                                    serverID = tempServerID;
                                    break;
                                }
                            }

                        }

                        // Stops at the first AutoLogin element that yielded an ID; the inner break
                        // only leaves the child loop.
                        if(serverID.length() > 0){
                            break;
                        }

                    }

                }

            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        // Runs even after an exception; getServer returns null for "", so a missing or cleared
        // selection ends as null.
        server = getServer(serverID);

        return server;
    }

    /**
     * Returns the stored auto-login ID, or "" when none is stored; the DB path can also return
     * null when the column itself is null.
     */
    public synchronized String getAutoLoginServerId(){

        return usingDatabase ? getAutoLoginServerIdFromDB() : getAutoLoginServerIdFromXML();
    }

    private String getAutoLoginServerIdFromDB(){

        String serverID = "";

        AutoLoginServerDatabaseManager autoLoginServerDBManager = new AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);

        Cursor cursor = autoLoginServerDBManager.query();

        if(cursor != null){

            try{

                // Only the first row of the auto-login table counts, which is the row the DB
                // setter updates.
                if(cursor.moveToFirst()){

                    serverID = cursor.getString(cursor.getColumnIndex("AutoLoginID"));
                }

            }catch (Exception e) {
                DebugLog.log(e);
            }

            cursor.close();
        }

        autoLoginServerDBManager.close();

        return serverID;
    }

    /**
     * Same search as getAutoLoginServerFromXML, but an AutoLoginID without a text child is skipped
     * instead of aborting the search, and the method returns as soon as an ID is found.
     */
    private String getAutoLoginServerIdFromXML(){

        String serverID = "";

        try {

            String xmlString = FileController.read(context, GLOABLE_VALUE_PATH);
            Document document = null;

            // Same fallback rule as getAutoLoginServerFromXML: server.xml is consulted only when
            // gloable.xml has no text.
            if(xmlString.length() == 0)
                xmlString = FileController.read(context, SERVER_LIST_PATH);

            if(xmlString.length() > 0){

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();

                inStream.setCharacterStream(new StringReader(xmlString));
                document = builder.parse(inStream);

                NodeList serverNodeList = document.getElementsByTagName("AutoLogin");
                if(serverNodeList.getLength()>0){

                    for(int i = 0; i < serverNodeList.getLength(); i++){

                        NodeList nodeList = serverNodeList.item(i).getChildNodes();

                        for(int j = 0; j < nodeList.getLength(); j++) {

                            if(nodeList.item(j).getNodeName().equals("AutoLoginID")){

                                String tempServerID = null;

                                // Guards against an AutoLoginID element with no text child, such
                                // as one written with empty text to clear the selection.
                                if(nodeList.item(j).getFirstChild() != null){
                                    tempServerID = nodeList.item(j).getFirstChild().getNodeValue();
                                }

                                if(tempServerID != null && tempServerID.length() > 0){
                                    serverID = tempServerID;
                                    break;
                                }
                            }

                        }

                        if(serverID.length() > 0){
                            return serverID;
                        }

                    }

                }

            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return serverID;
    }

    /**
     * Stores which server to log into automatically; deleteServerFromXML passes "" to clear the
     * selection.
     */
    public synchronized boolean setAutoLoginServerByServerID(String serverID){

        return usingDatabase ? setAutoLoginServerByServerIDToDB(serverID) : setAutoLoginServerByServerIDToXML(serverID);

    }


    /**
     * Returns true whenever it gets past the ID check. The first row is updated when one exists.
     * Otherwise a new row is inserted, whether the query returned a null cursor or an empty one.
     */
    private boolean setAutoLoginServerByServerIDToDB(String serverID){

        boolean uploadResult = false;

        // A null or empty ID leaves the table untouched and returns false, so on this path "" does
        // not clear the selection.
        if(serverID != null && !serverID.equals("")){

            ContentValues values = new ContentValues();
            values.put("AutoLoginID", serverID);

            AutoLoginServerDatabaseManager autoLoginServerDBManager = new AutoLoginServerDatabaseManager(context, databaseName, null, databaseVersion);
            // Opened with the same databaseName and version as every other manager in this
            // instance.
            Cursor cursor = autoLoginServerDBManager.query();

            // A null cursor is treated like an empty table and leads to an insert below.
            if(cursor != null){

                if(cursor.moveToFirst()) {

                    // Only the first row's _id is updated, so a table that starts with at most one
                    // row keeps a single row.
                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    autoLoginServerDBManager.update(values, id);

                }else{

                    autoLoginServerDBManager.insert(values);
                }

                cursor.close();

            }else{

                autoLoginServerDBManager.insert(values);
            }

            autoLoginServerDBManager.close();

            uploadResult = true;
        }

        return uploadResult;

    }

    /**
     * Writes the auto-login ID into gloable.xml. A file with text is parsed, earlier AutoLogin
     * elements are removed, and a new AutoLogin/AutoLoginID pair is appended under the existing
     * root. An empty file gets a new document with a gloableValue root. Returns
     * FileController.write's result, or false when parsing or serialising throws.
     */
    private boolean setAutoLoginServerByServerIDToXML(String serverID){

        boolean uploadResult = false;

        try {

            // Only gloable.xml is edited; an AutoLogin element in server.xml is left alone, and
            // readers look there only while gloable.xml is empty.
            String serverXMLInfo = FileController.read(context, GLOABLE_VALUE_PATH);
            Document document = null;

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();

            // Non-empty text is parsed first; a malformed file throws into the catch and nothing
            // is written.
            if(serverXMLInfo.length() > 0){

                inStream.setCharacterStream(new StringReader(serverXMLInfo));
                document = builder.parse(inStream);

                // New elements go under the existing root, whatever its name, so other values in
                // the file such as securityVersion or databaseVersion stay in place.
                Element serverListNode = document.getDocumentElement();
                Element autoLoginServerNode = null;

                //  Delete old AutoLogin data
                NodeList serverNodeList = document.getElementsByTagName("AutoLogin");
                if(serverNodeList.getLength()>0){

                    for(int i=0; i<serverNodeList.getLength(); i++){

                        serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));

                    }

                }

                autoLoginServerNode = document.createElement("AutoLogin");

                Element autoLoginID = document.createElement("AutoLoginID");
                // An empty serverID gives an AutoLoginID with empty text, which both XML readers
                // end up treating as no ID, so passing "" clears the selection.
                autoLoginID.appendChild(document.createTextNode(serverID));

                autoLoginServerNode.appendChild(autoLoginID);

                serverListNode.appendChild(autoLoginServerNode);

                String xmlString = FileController.xmltoStr(document);
                DebugLog.log(TAG + "xmlString: " + xmlString);

                uploadResult = FileController.write(context, GLOABLE_VALUE_PATH, xmlString);

            }else{ //Not yet create before
                document = builder.newDocument();

                // setSecurityVersion and setDatabaseVersion use the same gloableValue root when
                // they have to create this file.
                Element gloableNode = document.createElement("gloableValue");
                document.appendChild(gloableNode);

                Element autoLoginServerNode = document.createElement("AutoLogin");

                Element autoLoginID = document.createElement("AutoLoginID");
                autoLoginID.appendChild(document.createTextNode(serverID));

                autoLoginServerNode.appendChild(autoLoginID);

                gloableNode.appendChild(autoLoginServerNode);

                String xmlString = FileController.xmltoStr(document);
                DebugLog.log(TAG + "xmlString: " + xmlString);

                uploadResult = FileController.write(context, GLOABLE_VALUE_PATH, xmlString);

            }

        }catch(Exception e) {
            // Failures here go to printStackTrace rather than DebugLog and leave the result false.
            e.printStackTrace();
        }

        return uploadResult;

    }

    /**
     * Returns the Qsync server ID, or "" when none is stored; getServerFromXML and
     * getServerListFromXML call it to flag the matching server.
     */
    public synchronized String getQsyncServerId(){

        return usingDatabase ? getQsyncServerIdFromDB() : getQsyncServerIdFromXML();
    }

    /**
     * Reads QsyncServerID from the first row of the Qsync table, or returns "" when the cursor is
     * null or has no rows.
     */
    private String getQsyncServerIdFromDB(){

        String serverID = "";

        QsyncServerDatabaseManager qsyncServerDBManager = new QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = qsyncServerDBManager.query();

        if(cursor != null){

            try{

                if(cursor.moveToFirst()){

                    serverID = cursor.getString(cursor.getColumnIndex("QsyncServerID"));
                }

            }catch (Exception e) {
                DebugLog.log(e);
            }

            cursor.close();
        }

        qsyncServerDBManager.close();

        return serverID;
    }

    /**
     * Looks in qsync.xml, or in server.xml when qsync.xml has no text, and returns the first
     * non-empty QsyncServerID found under any QsyncServer element. An exception is logged and
     * leaves the value found so far, "" if none.
     */
    private String getQsyncServerIdFromXML(){

        String serverID = "";

        try {

            String xmlString = FileController.read(context, QSYNC_VALUE_PATH);
            Document document = null;

            if(xmlString.length() == 0)
                xmlString = FileController.read(context, SERVER_LIST_PATH);

            if(xmlString.length() > 0){

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();

                inStream.setCharacterStream(new StringReader(xmlString));
                document = builder.parse(inStream);

                NodeList serverNodeList = document.getElementsByTagName("QsyncServer");
                if(serverNodeList.getLength()>0){

                    for(int i = 0; i < serverNodeList.getLength(); i++){

                        NodeList nodeList = serverNodeList.item(i).getChildNodes();

                        for(int j = 0; j < nodeList.getLength(); j++) {

                            if(nodeList.item(j).getNodeName().equals("QsyncServerID")){

                                String tempServerID = null;

                                if(nodeList.item(j).getFirstChild() != null){
                                    tempServerID = nodeList.item(j).getFirstChild().getNodeValue();
                                }

                                if(tempServerID != null && tempServerID.length() > 0){
                                    serverID = tempServerID;
                                    break;
                                }
                            }

                        }

                        if(serverID.length() > 0){
                            break;
                        }

                    }

                }

            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return serverID;
    }

    /**
     * Loads the server marked for Qsync; in XML mode the returned Server also has its Qsync flag
     * set.
     */
    public synchronized Server getQsyncServer(){

        return usingDatabase ? getQsyncServerFromDB() : getQsyncServerFromXML();
    }

    /**
     * Takes QsyncServerID from the first row and loads it through getServerFromDB; on this path
     * setEnableQsync is not called on the result.
     */
    private Server getQsyncServerFromDB(){

        Server server = null;

        QsyncServerDatabaseManager qsyncServerDBManager = new QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);

        Cursor cursor = qsyncServerDBManager.query();

        if(cursor != null){

            try{

                if(cursor.moveToFirst()){

                    String qsyncServerID = cursor.getString(cursor.getColumnIndex("QsyncServerID"));
                    server = getServerFromDB(qsyncServerID);
                }

            }catch (Exception e) {
                DebugLog.log(e);
            }

            cursor.close();
        }

        qsyncServerDBManager.close();

        return server;
    }

    /**
     * Repeats the Qsync ID search of getQsyncServerIdFromXML inline, then loads the server through
     * getServer. getServerFromXML already flags the server whose ID equals the stored Qsync ID,
     * and setEnableQsync below sets the same flag again on the returned object.
     */
    private Server getQsyncServerFromXML(){

        String serverID = "";

        try {

            String xmlString = FileController.read(context, QSYNC_VALUE_PATH);
            Document document = null;

            if(xmlString.length() == 0)
                xmlString = FileController.read(context, SERVER_LIST_PATH);

            if(xmlString.length() > 0){

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();

                inStream.setCharacterStream(new StringReader(xmlString));
                document = builder.parse(inStream);

                NodeList serverNodeList = document.getElementsByTagName("QsyncServer");
                if(serverNodeList.getLength()>0){

                    for(int i = 0; i < serverNodeList.getLength(); i++){

                        NodeList nodeList = serverNodeList.item(i).getChildNodes();

                        for(int j = 0; j < nodeList.getLength(); j++) {

                            if(nodeList.item(j).getNodeName().equals("QsyncServerID")){

                                String tempServerID = null;

                                if(nodeList.item(j).getFirstChild() != null){
                                    tempServerID = nodeList.item(j).getFirstChild().getNodeValue();
                                }

                                if(tempServerID != null && tempServerID.length() > 0){
                                    serverID = tempServerID;
                                    break;
                                }
                            }

                        }

                        if(serverID.length() > 0){
                            break;
                        }

                    }

                }

            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        Server server = null;

        // Skips the lookup for an empty ID; getServer would return null for it anyway.
        if(!serverID.equals("")){

            server = getServer(serverID);
            if(server != null){
                server.setEnableQsync(true);
            }

        }

        return server;

    }

    /**
     * Marks one server as the Qsync server. In XML mode an empty ID clears the selection; the DB
     * path returns false for it without writing.
     */
    public synchronized boolean setQsyncServerByServerID(String serverID){

        return usingDatabase ? setQsyncServerByServerIDToDB(serverID) : setQsyncServerByServerIDToXML(serverID);

    }


    /**
     * Same update-or-insert rule as the auto-login setter. Only the first row is updated, an
     * insert happens when there is no row to update, and the method returns true once
     * the ID is non-empty.
     */
    private boolean setQsyncServerByServerIDToDB(String serverID){

        boolean uploadResult = false;

        if(serverID != null && !serverID.equals("")){

            ContentValues values = new ContentValues();
            values.put("QsyncServerID", serverID);

            QsyncServerDatabaseManager qsyncServerDBManager = new QsyncServerDatabaseManager(context, databaseName, null, databaseVersion);
            Cursor cursor = qsyncServerDBManager.query();

            if(cursor != null){

                if(cursor.moveToFirst()) {

                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    qsyncServerDBManager.update(values, id);

                }else{

                    qsyncServerDBManager.insert(values);
                }

                cursor.close();

            }else{

                qsyncServerDBManager.insert(values);
            }

            qsyncServerDBManager.close();

            uploadResult = true;
        }

        return uploadResult;

    }

    /**
     * Mirrors setAutoLoginServerByServerIDToXML for qsync.xml. An existing file has earlier
     * QsyncServer elements removed and a new one appended under its root; an empty file gets a new
     * document with a qsyncValue root. Returns the write result, or false when parsing or
     * serialising throws.
     */
    private boolean setQsyncServerByServerIDToXML(String serverID){

        boolean uploadResult = false;

        try {

            // Qsync data lives in qsync.xml; readers fall back to server.xml only while this file
            // has no text.
            String serverXMLInfo = FileController.read(context, QSYNC_VALUE_PATH);
            Document document = null;

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inStream = new InputSource();

            if(serverXMLInfo.length() > 0){

                inStream.setCharacterStream(new StringReader(serverXMLInfo));
                document = builder.parse(inStream);

                Element serverListNode = document.getDocumentElement();
                Element qsyncServerNode = null;

                //  Delete old QsyncServer data
                NodeList serverNodeList = document.getElementsByTagName("QsyncServer");
                if(serverNodeList.getLength()>0){

                    for(int i=0; i<serverNodeList.getLength(); i++){

                        serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));

                    }

                }

                qsyncServerNode = document.createElement("QsyncServer");

                Element qsyncServerID = document.createElement("QsyncServerID");
                // An empty serverID gives an empty QsyncServerID, which the readers skip;
                // deleteServerFromXML and newServerById pass "" this way to clear the selection.
                qsyncServerID.appendChild(document.createTextNode(serverID));

                qsyncServerNode.appendChild(qsyncServerID);

                serverListNode.appendChild(qsyncServerNode);

                String xmlString = FileController.xmltoStr(document);
                DebugLog.log(TAG + "xmlString: " + xmlString);

                uploadResult = FileController.write(context, QSYNC_VALUE_PATH, xmlString);

            }else{ //Not yet create before
                document = builder.newDocument();

                // The qsyncValue root is used only when the file is created here; later writes
                // keep whatever root already exists.
                Element qsyncNode = document.createElement("qsyncValue");
                document.appendChild(qsyncNode);

                Element qsyncServerNode = document.createElement("QsyncServer");

                Element qsyncServerID = document.createElement("QsyncServerID");
                qsyncServerID.appendChild(document.createTextNode(serverID));

                qsyncServerNode.appendChild(qsyncServerID);

                qsyncNode.appendChild(qsyncServerNode);

                String xmlString = FileController.xmltoStr(document);
                DebugLog.log(TAG + "xmlString: " + xmlString);

                uploadResult = FileController.write(context, QSYNC_VALUE_PATH, xmlString);

            }

        }catch (Exception e) {
            DebugLog.log(e);
        }

        return uploadResult;

    }




    /**
     * DB mode updates the row in place, passing true for the manager's date-time flag. XML mode
     * removes the node and appends a rebuilt one, which moves that server to the end of
     * server.xml.
     */
    public synchronized boolean updateServer(String serverID, Server server){

        return usingDatabase ? updateServerToDB(serverID, server, true) : updateServerToXML(serverID, server);
    }

    /**
     * Reports whether ServerListDatabaseManager.query(serverUniqueID) returns at least one row. It
     * always goes to the database manager, with no usingDatabase check, and returns false for a
     * null or empty argument.
     */
    public boolean getServerByUniqueID(String serverUniqueID){

        boolean isServerExist = false;

        if(serverUniqueID != null && !serverUniqueID.equals("")) {

            ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            Cursor cursor = serverListDBManager.query(serverUniqueID);

            if(cursor != null){

                try{

                    if(cursor.moveToFirst()){

                       isServerExist = true;
                    }
                }catch (Exception e) {
                    DebugLog.log(e);
                }

                cursor.close();
            }

            serverListDBManager.close();
        }

        return isServerExist;

    }

    /**
     * Builds a full ContentValues row from the Server and hands it to
     * ServerListDatabaseManager.update with the given date-time flag; true means the update call
     * returned. Any exception is logged, nothing is written and false is returned. Examples are
     * Integer.parseInt on a non-numeric port or equals on a null remember or SSL flag.
     */
    private boolean updateServerToDB(String serverID, Server server, boolean dateTimeUpdate){

        boolean uploadResult = false;

        // A null or empty ID, or a null server, returns false without touching the database.
        if(serverID != null && !serverID.equals("") && server != null){

            try {
                ContentValues values = new ContentValues();

                String serverName = server.getName();
                values.put("name", serverName);

                String serverHostIP = server.getHost();
                values.put("hostip", serverHostIP);

                String serverInternetIP = server.getExternalIP();
                values.put("internetip", serverInternetIP);

                String localIPs = server.getLocalIPstring();
                values.put("localip", localIPs);

                String serverMycloudnas = server.getMycloudnas();
                values.put("mycloudnas", serverMycloudnas);

                String serverDDNS = server.getDDNS();
                values.put("ddns", serverDDNS);

                String loginID = server.getUsername();
                values.put("login_id", loginID);

                String loginPWD = server.getPassword();

                // The password is kept, encoded under the current security version, only when the
                // remember flag is "1". Otherwise the column is overwritten with "", so flag "0"
                // wipes a previously saved password.
                if(server.getDoRememberPassword().equals("1")){
                    values.put("login_password", DatabaseUtil.passwordEncode(loginPWD, getSecurityVersion()));

                }else{
                    values.put("login_password", "");
                }

                boolean rememberPWD = false;

                if(server.getDoRememberPassword().equals("1")){
                    rememberPWD = true;
                }
                // Booleans go in through ContentValues, and SQLite stores them as 1 or 0, which
                // the readers' equals("1") checks expect.
                values.put("remember_password", rememberPWD);

                boolean sslLogin = false;

                if(server.getSSL().equals("1")){
                    sslLogin = true;
                }
                values.put("ssl_login", sslLogin);

                // Port text is parsed to int here: "8080" is stored as the number 8080, while ""
                // or "abc" throws into the catch and aborts the whole update.
                values.put("port", Integer.parseInt(server.getPort()));

                values.put("system_port", Integer.parseInt(server.getSystemPort()));
                values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
                values.put("web_port", Integer.parseInt(server.getWebPort()));
                values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));

                String webdavPort = server.getWebDavPort();
                values.put("webdav_port", webdavPort);

                String loginRefresh = server.getLoginRefresh();
                values.put("login_refresh", loginRefresh);

                String songCacheNumber = String.valueOf(server.getSongCacheNumber());
                values.put("song_cache_number", songCacheNumber);

                String photoAutoUploadPath = server.getPhotoAutoUploadPath();
                values.put("photo_auto_upload_path", photoAutoUploadPath);

                String nasUID = server.getNASUid();
                values.put("nas_uid", nasUID);

                String fwVersion = server.getFWversion();
                values.put("fw_version", fwVersion);

                String mac0 = server.getMAC0();
                values.put("mac0", mac0);

                String internalHttpPort = String.valueOf(server.getInternalHttpPort());
                values.put("internal_http_port", internalHttpPort);

                String internalHttpsPort = String.valueOf(server.getInternalHttpsPort());
                values.put("internal_https_port", internalHttpsPort);

                String externalHttpPort = String.valueOf(server.getExternalHttpPort());
                values.put("external_http_port", externalHttpPort);

                String externalHttpsPort = String.valueOf(server.getExternalHttpsPort());
                values.put("external_https_port", externalHttpsPort);

                String lastConnectAddr =  server.getLastConnectAddr();
                values.put("last_connect_address",lastConnectAddr);

                String lastConnectPort =  server.getLastConnectPort();
                values.put("last_connect_port", lastConnectPort);

                // The try and connect lists are stored as the strings Server produces for them,
                // while the XML writer builds its own text with ConverIPListToString.
                String alreadyTryList = server.getAlreadyTryListString();
                values.put("already_try_address_list", alreadyTryList);

                String connectList = server.getConnectListString();
                values.put("connect_list",connectList);

                String lastConnectType = String.valueOf(server.getLastConnectType());
                values.put("last_connect_type", lastConnectType);

                // Stored as the strings "1" or "0" rather than a Boolean; the readers compare the
                // column text with "1" either way.
                values.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? "1" : "0");

                String loginFirstPriority = String.valueOf(server.getLoginFirstPriority());
                values.put("login_first_priority", loginFirstPriority);

                values.put("use_auto_port", server.isUseAutoPort());

                String userInputInternalPort = server.getUserInputInternalPort();
                values.put("user_input_internal_port", userInputInternalPort);

                String userInputExternalPort = server.getUserInputExternalPort();
                values.put("user_input_external_port", userInputExternalPort);

                // Stored as an int and read back with Integer.parseInt on the column text.
                values.put("user_input_port_mode", server.getHostUseInputPortMode());

                String modelName = server.getModelName();
                values.put("model_name", modelName);

                String internalModelName = server.getInternalModelName();
                values.put("internal_model_name", internalModelName);

                String displayModelName = server.getDisplayModelName();
                values.put("display_model_name", displayModelName);

                values.put("is_qgenie", server.isQGenie());
                values.put("is_guest_login", server.isGuestLogin());
                values.put("unknown_domainip", server.isUnknownDomainIP());
                values.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());
                values.put("user_home", server.isUserHome());

                // The manager is created only after every value has been gathered, so a failure in
                // any getter or parse above never opens the database.
                ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);

                boolean updateDateTime = dateTimeUpdate;

                serverListDBManager.update(values, serverID, updateDateTime);
                serverListDBManager.close();

                uploadResult = true;

            } catch (Exception e) {
                DebugLog.log(e);
            }

        }

        return uploadResult;
    }

    /**
     * Blanks the password on the object built by Server(Server) when the remember flag is not "1".
     * It then deletes the existing node and appends a rebuilt one through the public
     * newServerById, which also refreshes the modified time. If the delete reports failure,
     * nothing is re-added and false is returned.
     */
    private boolean updateServerToXML(String serverID, Server server){

        boolean uploadResult = false;

        try {

            Server tempServer = new Server(server);

            if(!tempServer.getDoRememberPassword().equals("1")){
                tempServer.setPassword("");
            }

            // In this mode deleteServer resolves to deleteServerFromXML, which also returns true
            // when no node had the ID, so a server not yet in the file is simply added.
            if(deleteServer(serverID)){
                uploadResult = newServerById(serverID, tempServer);
            }


        } catch (Exception e) {
            DebugLog.log(e);
        }


        return uploadResult;

    }

    /**
     * Clears saved passwords for every server whose remember flag is "0" or "", without changing
     * their modified time; returns false when there are no servers.
     */
    public synchronized boolean updateServerList(){

        return usingDatabase ? updateServerListToDB() : updateServerListToXML();
    }

    private boolean updateServerListToDB(){

        boolean result = false;

        try {

            // getServerList goes through the dispatcher and decodes every password; only entries
            // that do not remember their password are written back.
            ArrayList<Server> serverList = getServerList();
            if(serverList != null && serverList.size() > 0){

                for(Server serverItem : serverList){

                    String serverID = serverItem.getID();

                    String rememberPassword = serverItem.getDoRememberPassword();
                    // Both "0" and "" count as not remembering; an XML entry without autoLogin
                    // text reads back as "".
                    if(rememberPassword.equals("0") || rememberPassword.equals("")){

                        DebugLog.log(TAG + "rememberPassword = false, ServerID = " + serverID);
                        serverItem.setPassword("");
                        // The date-time flag false keeps the row's stored time while only the
                        // password column changes meaningfully.
                        updateServerToDB(serverID, serverItem, false);
                    }

                }

                result = true;
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return result;

    }

    /**
     * XML counterpart: each entry that does not remember its password is deleted and re-appended
     * with an empty password, which moves it to the end of server.xml. A failed delete is logged
     * and that server is skipped.
     */
    private boolean updateServerListToXML(){

        boolean result = false;

        try {

            ArrayList<Server> serverList = getServerList();
            if(serverList != null && serverList.size() > 0){

                for(Server serverItem : serverList){

                    String serverID = serverItem.getID();

                    String rememberPassword = serverItem.getDoRememberPassword();
                    if(rememberPassword.equals("0") || rememberPassword.equals("")){

                        DebugLog.log(TAG + "rememberPassword = false, ServerID = " + serverID);
                        serverItem.setPassword("");

                        if(deleteServer(serverID)){
                            // false keeps the old modified time, so clearing a password does not
                            // change which server getLatestServerID reports.
                            newServerById(serverID, serverItem, false);
                        }else{
                            DebugLog.logE(TAG + "Delete server failed");
                        }

                    }

                }

                result = true;
            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return result;

    }

    /**
     * Removes a saved server. In XML mode the auto-login and Qsync selections that name the ID are
     * cleared only on the path where no Server node matched.
     */
    public synchronized boolean deleteServer(String serverID){

        return usingDatabase ? deleteServerFromDB(serverID) : deleteServerFromXML(serverID);
    }

    /**
     * Returns true whenever the manager's delete call returns without throwing; whether a row with
     * that ID existed is not checked here.
     */
    private boolean deleteServerFromDB(String serverID){

        boolean deleteResult = false;

        try{

            ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            serverListDBManager.delete(serverID);
            serverListDBManager.close();

            deleteResult = true;

        }catch(Exception e) {
            DebugLog.log(e);
        }

        return deleteResult;
    }

    /**
     * Rejects a null or empty ID with false, then scans the Server elements in document order,
     * reading each node's ID child.
     */
    private boolean deleteServerFromXML(String serverID){

        boolean deleteResult = false;

        if(serverID != null && !serverID.equals("")){

            try {

                String serverXMLInfo = FileController.read(context, SERVER_LIST_PATH);
                Document document = null;

                if(serverXMLInfo.length() > 0){

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource inStream = new InputSource();

                    inStream.setCharacterStream(new StringReader(serverXMLInfo));
                    document = builder.parse(inStream);

                    NodeList serverNodeList = document.getElementsByTagName("Server");

                    if(serverNodeList.getLength()>0){

                        for(int i=0; i<serverNodeList.getLength(); i++){

                            String ID = "";

                            if(serverNodeList.item(i).getNodeType() == Node.ELEMENT_NODE){

                                NodeList nodeList = serverNodeList.item(i).getChildNodes();

                                for(int j = 0; j < nodeList.getLength(); j++) {

                                    if(nodeList.item(j).getNodeName().equals("ID")){

                                        // An ID element without text leaves ID as "", so such a
                                        // node never matches the non-empty serverID.
                                        if(nodeList.item(j).hasChildNodes() == false ||
                                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0 ){
                                            continue;
                                        }else{
                                            // A later ID child overwrites an earlier one, so with
                                            // duplicate ID children the last non-empty one
                                            // decides.
                                            ID = nodeList.item(j).getFirstChild().getNodeValue().trim();
                                        }
                                    }

                                }

                                // Only the first node with a matching ID is removed, because the
                                // method returns right after writing the file.
                                if(ID.equals(serverID)){

                                    serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));

                                    String xmlString = FileController.xmltoStr(document);

                                    // The write result is returned at once, so the code after the
                                    // loops runs only when no node matched or the file had no
                                    // text.
                                    return FileController.write(context, SERVER_LIST_PATH, xmlString);
                                }

                            }
                        }
                    }
                }

                // Clears the auto-login and Qsync selections that name this ID by writing "",
                // which their readers treat as nothing stored; selections for other servers are
                // left as they are.
                String autoLoginServerId = getAutoLoginServerId();

                if(autoLoginServerId != null && serverID.equals(autoLoginServerId)){
                    setAutoLoginServerByServerID("");
                }

                String qsyncServerId = getQsyncServerId();

                if(qsyncServerId != null && serverID.equals(qsyncServerId)){
                    setQsyncServerByServerID("");
                }

                // Reaching this point counts as success even when no node had the ID.
                deleteResult = true;

            } catch (SAXException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            } catch (ParserConfigurationException e) {
                DebugLog.log(e);
            }

        }

        return deleteResult;
    }

    /**
     * Adds a server. In XML mode the entry gets a freshly generated UUID as its ID. In DB mode the
     * Server's own ID is not written, and rows are read back by their _id column.
     */
    public synchronized boolean newServer(Server server){

        return usingDatabase ? newServerToDB(server) : newServerToXML(server);
    }

    /**
     * Builds the same column set as updateServerToDB and inserts a new row. Returns false when
     * server is null or when any getter, parse or the insert throws; the exception is logged.
     */
    private boolean newServerToDB(Server server){

        boolean uploadResult = false;

        if(server != null){

            try {
                ContentValues values = new ContentValues();

                String serverName = server.getName();
                values.put("name", serverName);

                String serverHostIP = server.getHost();
                values.put("hostip", serverHostIP);

                String serverInternetIP = server.getExternalIP();
                values.put("internetip", serverInternetIP);

                String localIPs = server.getLocalIPstring();
                values.put("localip", localIPs);

                String serverMycloudnas = server.getMycloudnas();
                values.put("mycloudnas", serverMycloudnas);

                String serverDDNS = server.getDDNS();
                values.put("ddns", serverDDNS);

                String loginID = server.getUsername();
                values.put("login_id", loginID);

                String loginPWD = server.getPassword();
                // Stored through DatabaseUtil.passwordEncode under the current security version.
                values.put("login_password", DatabaseUtil.passwordEncode(loginPWD, getSecurityVersion()));

                boolean rememberPWD = false;

                if(server.getDoRememberPassword().equals("1")){
                    rememberPWD = true;
                }
                values.put("remember_password", rememberPWD);

                boolean sslLogin = false;

                if(server.getSSL().equals("1")){
                    sslLogin = true;
                }
                values.put("ssl_login", sslLogin);

                values.put("port", Integer.parseInt(server.getPort()));

                values.put("system_port", Integer.parseInt(server.getSystemPort()));
                values.put("system_ssl_port", Integer.parseInt(server.getSystemSSLPort()));
                values.put("web_port", Integer.parseInt(server.getWebPort()));
                values.put("web_ssl_port", Integer.parseInt(server.getWebSSLPort()));

                String webdavPort = server.getWebDavPort();
                values.put("webdav_port", webdavPort);

                String loginRefresh = server.getLoginRefresh();
                values.put("login_refresh", loginRefresh);

                String songCacheNumber = String.valueOf(server.getSongCacheNumber());
                values.put("song_cache_number", songCacheNumber);

                String photoAutoUploadPath = server.getPhotoAutoUploadPath();
                values.put("photo_auto_upload_path", photoAutoUploadPath);

                String nasUID = server.getNASUid();
                values.put("nas_uid", nasUID);

                String fwVersion = server.getFWversion();
                values.put("fw_version", fwVersion);

                String mac0 = server.getMAC0();
                values.put("mac0", mac0);

                String internalHttpPort = String.valueOf(server.getInternalHttpPort());
                values.put("internal_http_port", internalHttpPort);

                String internalHttpsPort = String.valueOf(server.getInternalHttpsPort());
                values.put("internal_https_port", internalHttpsPort);

                String externalHttpPort = String.valueOf(server.getExternalHttpPort());
                values.put("external_http_port", externalHttpPort);

                String externalHttpsPort = String.valueOf(server.getExternalHttpsPort());
                values.put("external_https_port", externalHttpsPort);

                String lastConnectAddr =  server.getLastConnectAddr();
                values.put("last_connect_address",lastConnectAddr);

                String lastConnectPort =  server.getLastConnectPort();
                values.put("last_connect_port", lastConnectPort);

                String alreadyTryList = server.getAlreadyTryListString();
                values.put("already_try_address_list", alreadyTryList);

                String connectList = server.getConnectListString();
                values.put("connect_list",connectList);

                String lastConnectType = String.valueOf(server.getLastConnectType());
                values.put("last_connect_type", lastConnectType);

                values.put("remember_login_first_priority", server.isRememberLoginFirstPriority() ? "1" : "0");

                String loginFirstPriority = String.valueOf(server.getLoginFirstPriority());
                values.put("login_first_priority", loginFirstPriority);

                values.put("use_auto_port", server.isUseAutoPort());

                String userInputInternalPort = server.getUserInputInternalPort();
                values.put("user_input_internal_port", userInputInternalPort);

                String userInputExternalPort = server.getUserInputExternalPort();
                values.put("user_input_external_port", userInputExternalPort);

                values.put("user_input_port_mode", server.getHostUseInputPortMode());

                String modelName = server.getModelName();
                values.put("model_name", modelName);

                String internalModelName = server.getInternalModelName();
                values.put("internal_model_name", internalModelName);

                String displayModelName = server.getDisplayModelName();
                values.put("display_model_name", displayModelName);

                values.put("is_qgenie", server.isQGenie());
                values.put("is_guest_login", server.isGuestLogin());
                values.put("unknown_domainip", server.isUnknownDomainIP());
                values.put("system_cmd_process_failed", server.isSystemCmdProcessFailed());

                values.put("user_home", server.isUserHome());

                // As in updateServerToDB, the manager is opened only after every value has been
                // built, and closed right after the insert.
                ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
                serverListDBManager.insert(values);
                serverListDBManager.close();

                uploadResult = true;

            } catch (Exception e) {
                DebugLog.log(e);
            }

        }

        return uploadResult;
    }

    /**
     * Appends a new Server node, with a random UUID as its ID, to server.xml, or hands an empty
     * file to createServer. When the server has Qsync enabled, the new UUID is stored as the Qsync
     * server and that write's result replaces the server.xml write result.
     */
    private boolean newServerToXML(Server server){

        boolean uploadResult = false;

        try {

            String serverXMLInfo = FileController.read(context, SERVER_LIST_PATH);
            Document document = null;

            // An empty server.xml goes to createServer, which builds the ServerList root itself.
            if(serverXMLInfo.length() > 0){

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();

                inStream.setCharacterStream(new StringReader(serverXMLInfo));
                document = builder.parse(inStream);

                Element serverListNode = document.getDocumentElement();
                Element serverNode = null;

                // The UUID string becomes the ID element's text; this method does not set it on
                // the Server object, so callers see the ID only by reading the list again.
                UUID guid = UUID.randomUUID();

                serverNode = getServerNodeInfo(document, server, guid.toString());
                // Appended after the existing Server nodes, so file order follows insertion order.
                serverListNode.appendChild(serverNode);

                String xmlString = FileController.xmltoStr(document);

                uploadResult = FileController.write(context, SERVER_LIST_PATH, xmlString);

                // When the flag is set, this entry replaces any previous Qsync selection.
                if(server.getEnableQsync()){
                    uploadResult = setQsyncServerByServerID(guid.toString());
                }

            }else{ //Not yet create before

                uploadResult = createServer(server);

            }

        } catch (ParserConfigurationException e) {

            DebugLog.log(e);

        } catch (SAXException e) {

            DebugLog.log(e);

        } catch (IOException e) {

            DebugLog.log(e);

        }

        return uploadResult;
    }

    /**
     * Builds a new document whose ServerList root holds one Server node under a random UUID, and
     * writes it as server.xml. A ParserConfigurationException leaves the result false without
     * logging.
     */
    private boolean createServer(Server server){

        boolean uploadResult = false;

        try {

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder;

            documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.newDocument();

            Element rootElement = document.createElement("ServerList");
            document.appendChild(rootElement);

            Element serverNode = null;
            UUID guid = UUID.randomUUID();

            serverNode = getServerNodeInfo(document, server, guid.toString());
            rootElement.appendChild(serverNode);

            String xmlString = FileController.xmltoStr(document);

            uploadResult = FileController.write(context, SERVER_LIST_PATH, xmlString);

            if(server.getEnableQsync()){
                uploadResult = setQsyncServerByServerID(guid.toString());
            }

        } catch (ParserConfigurationException e) {
        }

        return uploadResult;

    }

    /**
     * Re-adds a server under its existing ID after refreshing its modified time. serverID is only
     * checked for being non-null and non-empty; the node is written under server.getID().
     */
    public synchronized boolean newServerById(String serverID, Server server){

        boolean uploadResult = false;

        if(serverID != null && !serverID.equals("") && server != null){

            //Modified Time update is here
            server.updateModifiedTime();

            uploadResult = newServerById(server);

        }

        return uploadResult;
    }

    /**
     * Same as the public overload, but internal rewrites such as password clearing and security
     * migration pass false to keep the old modified time.
     */
    private boolean newServerById(String serverID, Server server, boolean updateModifiedTime){

        boolean uploadResult = false;

        if(serverID != null && !serverID.equals("") && server != null){

            if(updateModifiedTime){
                server.updateModifiedTime();
            }

            uploadResult = newServerById(server);

        }


        return uploadResult;
    }

    /**
     * Appends the server's node with server.getID() as its ID, then updates the Qsync selection
     * from the server's flag. Nodes are only appended, so an existing node with the same ID must
     * be deleted first, otherwise the file holds two and lookups return the first.
     */
    private boolean newServerById(Server server){

        boolean uploadResult = false;

        try {

            String serverXMLInfo = FileController.read(context, SERVER_LIST_PATH);
            Document document = null;

            if(serverXMLInfo.length() > 0){

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();

                inStream.setCharacterStream(new StringReader(serverXMLInfo));

                document = builder.parse(inStream);

                Element serverListNode = document.getDocumentElement();
                Element serverNode = null;

                // The ID text comes from server.getID(), not from a new UUID as in newServerToXML.
                serverNode = getServerNodeInfo(document, server, server.getID());
                serverListNode.appendChild(serverNode);

                String xmlString = FileController.xmltoStr(document);

                uploadResult = FileController.write(context, SERVER_LIST_PATH, xmlString);

                // The Qsync write does not affect the returned value.
                if(server.getEnableQsync()){
                    setQsyncServerByServerID(server.getID());
                }else{

                    // With Qsync off, the selection is cleared only if it pointed at this server,
                    // so re-adding one server leaves another server's Qsync selection alone.
                    String qsyncServerId = getQsyncServerId();

                    if(qsyncServerId != null && qsyncServerId.equals(server.getID())){
                        setQsyncServerByServerID("");
                    }

                }

            }else{ //Not yet create before

                // An empty server.xml is rebuilt around this single entry by createServerById.
                uploadResult = createServerById(server);

            }


        } catch (ParserConfigurationException e) {

            DebugLog.log(e);

        } catch (SAXException e) {

            DebugLog.log(e);

        } catch (IOException e) {

            DebugLog.log(e);

        } catch (Exception e) {

            DebugLog.log(e);

        }

        return uploadResult;

    }

    /**
     * Starts a fresh ServerList document holding only this server under its own ID, and sets the
     * Qsync selection when the server's flag asks for it.
     */
    private boolean createServerById(Server server){

        boolean uploadResult = false;

        try {

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder;

            documentBuilder = documentBuilderFactory.newDocumentBuilder();

            Document document = documentBuilder.newDocument();

            Element rootElement = document.createElement("ServerList");
            document.appendChild(rootElement);

            Element serverNode = null;

            serverNode = getServerNodeInfo(document, server, server.getID());
            rootElement.appendChild(serverNode);

            String xmlString = FileController.xmltoStr(document);

            uploadResult = FileController.write(context, SERVER_LIST_PATH, xmlString);

            if(server.getEnableQsync()){
                setQsyncServerByServerID(server.getID());
            }

        } catch (ParserConfigurationException e) {

            DebugLog.log(e);

        } catch (Exception e) {

            DebugLog.log(e);

        }

        return uploadResult;

    }

    /**
     * Not synchronized. The XML branch goes through the synchronized getServerList, building every
     * Server just to count them, and gives 0 when that list is null.
     */
    public int getServerListDataCount(){

        int count = 0;

        if(usingDatabase){

            ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
            count = serverListDBManager.getServerListDataCount();
            serverListDBManager.close();

        }else{

            ArrayList<Server> serverList = getServerList();
            if(serverList != null){
                count = serverList.size();
            }

        }

        return count;
    }

    /**
     * Compares the stored security and database versions with SECURITY_VERSION and
     * DATABASE_VERSION and runs the matching handler for each, recording the outcome in the static
     * status fields. Returns true when neither check runs a handler. Otherwise it returns the last
     * handler's result, so when both run, the database handler's result is returned.
     */
    public synchronized boolean init(){

        boolean uploadResult = true;
        // Set before any version is read, so isIniting reports true for the whole run.
        initing = true;

        // initGlobalTableValue runs before the version reads below, which read from the same
        // global value table in DB mode.
        if(usingDatabase){

            GlobalValueDatabaseManager  globalValueDB = new GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);
            globalValueDB.initGlobalTableValue();
            globalValueDB.close();

        }

        /*	For security update	*/
        int currentSecurityVersion = SECURITY_VERSION;
        // Example for a fresh XML install: gloable.xml is empty, the stored version reads as 0,
        // and 1 > 0, so the upgrade handler runs and writes 1. The next init() reads 1, which
        // equals SECURITY_VERSION, and sets STATUS_NONE.
        int previousSecurityVersion = getSecurityVersion();

        DebugLog.log("currentSecurityVersion:" + SECURITY_VERSION);
        DebugLog.log("previousSecurityVersion:" + previousSecurityVersion);

        if(currentSecurityVersion > previousSecurityVersion){

            //  Upgrade
            securityStatus = STATUS_UPGRADE;
            uploadResult = onUpgradeSecurityVersion();

            DebugLog.log("init() - security version upgrade");

        }else if(currentSecurityVersion < previousSecurityVersion){

            //  Downgrade
            securityStatus = STATUS_DOWNGRADE;
            // The downgrade handlers store the built-in version and show a message dialog through
            // DialogManager, titled with the app name.
            uploadResult = onDowngradeSecurityVersion();

            DebugLog.log("init() - security version downgrade");

        }else{

            //  The same
            securityStatus = STATUS_NONE;

            DebugLog.log("init() - security version is the same");

        }

        /*	For database update	*/
        int currentDatabaseVersion = DATABASE_VERSION;
        // In XML mode this yields 0 when gloable.xml is empty or has no databaseVersion element,
        // so the first run takes the upgrade branch and writes DATABASE_VERSION.
        int previousDatabaseVersion = getDatabaseVersion();

        DebugLog.log("currentDatabaseVersion:" + currentDatabaseVersion);
        DebugLog.log("previousDatabaseVersion:" + previousDatabaseVersion);

        if(currentDatabaseVersion > previousDatabaseVersion){

            //  Upgrade
            databaseStatus = STATUS_UPGRADE;
            uploadResult = onUpgradeDatabaseVersion();

            DebugLog.log("init() - database version upgrade");

        }else if(currentDatabaseVersion < previousDatabaseVersion){

            //  Downgrade
            databaseStatus = STATUS_DOWNGRADE;
            uploadResult = onDowngradeDatabaseVersion();

            DebugLog.log("init() - database version downgrade");

        }else{

            //  The same
            databaseStatus = STATUS_NONE;

            DebugLog.log("init() - database version is the same");

        }

        inited = true;
        initing = false;

        return uploadResult;
    }

    private boolean onUpgradeSecurityVersion(){

        return usingDatabase ? onUpgradeSecurityVersionForDB() : onUpgradeSecurityVersionForXML();
    }

    /**
     * The server rows are migrated through ServerListDatabase: beforeUpgradeVersion fills
     * arrayServerData from the writable database, and afterUpgradeVersion runs with that same list
     * only when the first call returns true. The new security version is then stored. Both
     * managers are closed after the try whether or not it succeeded.
     */
    private boolean onUpgradeSecurityVersionForDB(){

        DebugLog.log("onUpgradeSecurityVersion()");

        boolean uploadResult = false;

        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);

        try {

            //  Upgrade version by update server list
            int serverListNum = serverListDBManager.getServerListDataCount();

            // With no saved servers there is nothing to migrate, and only the version number is
            // updated.
            if(serverListNum > 0){

                // The writable database is taken from the server list manager, so the migration
                // works on the same file that manager opened.
                SQLiteDatabase db = serverListDBManager.getWritableDatabase();
                ArrayList<HashMap<String, Object>> arrayServerData = new ArrayList<HashMap<String,Object>>();
                ServerListDatabase serverListDatabase = new ServerListDatabase();

                if(serverListDatabase.beforeUpgradeVersion(db, arrayServerData)){

                    serverListDatabase.afterUpgradeVersion(db, arrayServerData);

                }

            }

            if(globalValueDB != null){
                globalValueDB.updateSecurityVersion(SECURITY_VERSION);
            }

            uploadResult = true;

        } catch (Exception e) {

            DebugLog.log(e);
        }

        serverListDBManager.close();
        globalValueDB.close();

        return uploadResult;
    }

    /**
     * Re-encodes every saved password under the new security version by rewriting server.xml entry
     * by entry.
     */
    private boolean onUpgradeSecurityVersionForXML() {

        boolean uploadResult = false;

        try {

            //  Upgrade version by update server list
            int currentSecurityVersion = SECURITY_VERSION;
            // Order matters here. getServerList runs while gloable.xml still holds the old
            // version, so getServerInfoFromNode decodes passwords with it. setSecurityVersion then
            // stores the new number, so getServerNodeInfo encodes them with the new one during
            // newServerById. Swapping these two lines would decode with the new version.
            ArrayList<Server> serverList = getServerList();
            setSecurityVersion(Integer.toString(currentSecurityVersion));

            if(serverList != null && serverList.size() > 0){

                for(Server serverItem : serverList){

                    String serverID = serverItem.getID();

                    if(deleteServer(serverID)){

                        // false keeps each entry's modified time, though delete-then-append still
                        // moves the entry to the end of the file.
                        newServerById(serverID, serverItem, false);
                    }else{
                        DebugLog.logE("onUpgradeVersion() - deleteServer failed");
                    }

                }
            }


            uploadResult = true;

        } catch (Exception e) {

            DebugLog.log(e);
        }

        return uploadResult;

    }

    /**
     * Replaces the securityVersion/versionNum pair in gloable.xml, or creates the file with a
     * gloableValue root. The document is parsed and re-serialised rather than rebuilt, so other
     * elements such as AutoLogin or databaseVersion are kept.
     */
    private boolean setSecurityVersion(String version){

        boolean uploadResult = false;

        String xmlString;
        Document document = null;
        DocumentBuilder builder = null;
        InputSource inStream = null;
        Element serverListNode = null;

        try {

            String serverXMLInfo = FileController.read(context, GLOABLE_VALUE_PATH);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            inStream = new InputSource();

            if(serverXMLInfo.length() > 0){

                inStream.setCharacterStream(new StringReader(serverXMLInfo));
                document = builder.parse(inStream);

                serverListNode = document.getDocumentElement();
                Element securityVersionNode = null;

                //  Delete old securityVersion data
                NodeList serverNodeList = document.getElementsByTagName("securityVersion");
                if(serverNodeList.getLength()>0){

                    for(int i=0; i<serverNodeList.getLength(); i++){

                        serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));
                    }
                }

                // versionNum is nested inside securityVersion, which is the shape
                // getSecurityVersionFromXML looks for.
                securityVersionNode = document.createElement("securityVersion");
                Element versionNum = document.createElement("versionNum");
                versionNum.appendChild(document.createTextNode(version));

                securityVersionNode.appendChild(versionNum);
                serverListNode.appendChild(securityVersionNode);

                xmlString = FileController.xmltoStr(document);
                DebugLog.log(TAG + "xmlString: " + xmlString);

                uploadResult = FileController.write(context, GLOABLE_VALUE_PATH, xmlString);

            }else{
                document = builder.newDocument();

                Element gloableNode = document.createElement("gloableValue");
                document.appendChild(gloableNode);

                Element securityVersionNodeElement = document.createElement("securityVersion");

                Element versionNum = document.createElement("versionNum");
                versionNum.appendChild(document.createTextNode(version));

                securityVersionNodeElement.appendChild(versionNum);
                gloableNode.appendChild(securityVersionNodeElement);

                xmlString = FileController.xmltoStr(document);
                DebugLog.log(TAG + "xmlString: " + xmlString);

                uploadResult = FileController.write(context, GLOABLE_VALUE_PATH, xmlString);

            }

        }catch (Exception e) {
            DebugLog.log(e);
        }

        return uploadResult;
    }


    private boolean onDowngradeSecurityVersion(){

        return usingDatabase ? onDowngradeSecurityVersionForDB() : onDowngradeSecurityVersionForXML();
    }

    /**
     * Stores the built-in version in the global value table and shows the message dialog; saved
     * server rows are left as they are.
     */
    private boolean onDowngradeSecurityVersionForDB(){

        DebugLog.log("onDowngradeSecurityVersion()");

        boolean uploadResult = false;

        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);

        try {

            if(globalValueDB != null){
                globalValueDB.updateSecurityVersion(SECURITY_VERSION);
            }

            uploadResult = true;

            // getAppName returns "" for packages it does not list, so both the dialog title and
            // the name in the message are then empty.
            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));

        } catch (Exception e) {

            DebugLog.log(e);
        }

        globalValueDB.close();

        return uploadResult;

    }

    /**
     * Rewrites server.xml in the same order as the XML upgrade, reading the list before the new
     * version number is stored, and then shows the message dialog.
     */
    private boolean onDowngradeSecurityVersionForXML(){

        boolean uploadResult = false;

        try {

            //  Rewrite the server list with the current security version
            int currentSecurityVersion = SECURITY_VERSION;
            ArrayList<Server> serverList = getServerList();
            // The list is decoded with the stored, higher version before the built-in number
            // replaces it, and each entry is re-encoded with the new number.
            setSecurityVersion(Integer.toString(currentSecurityVersion));

            if(serverList != null && serverList.size() > 0){

                for(Server serverItem : serverList){

                    String serverID = serverItem.getID();

                    if(deleteServer(serverID)){

                        newServerById(serverID, serverItem, false);
                    }else{
                        DebugLog.logE("onUpgradeVersion() - deleteServer failed");
                    }

                }
            }

            uploadResult = true;

            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));

        } catch (Exception e) {

            DebugLog.log(e);
        }

        return uploadResult;

    }

    /*	Database upgrade/downgrade	*/
    private boolean onUpgradeDatabaseVersion(){

        return usingDatabase ? onUpgradeDatabaseVersionForDB() : onUpgradeDatabaseVersionForXML();
    }


    /**
     * Stores DATABASE_VERSION in the global value table; no table contents are migrated here, and
     * a failure is logged and returns false.
     */
    private boolean onUpgradeDatabaseVersionForDB(){

        DebugLog.log("onUpgradeDatabaseVersion()");

        boolean uploadResult = false;

        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);

        if(globalValueDB != null){

            try {
                globalValueDB.updateDatabaseVersion(DATABASE_VERSION);
                uploadResult = true;
            } catch (Exception e) {
                DebugLog.log(e);
            }

        }else{
            uploadResult = true;
        }

        globalValueDB.close();

        return uploadResult;
    }

    /**
     * Records DATABASE_VERSION in gloable.xml; setDatabaseVersion's own result is not checked.
     */
    private boolean onUpgradeDatabaseVersionForXML(){

        boolean uploadResult = false;

        try {

            int currentDatabaseVersion = DATABASE_VERSION;
            setDatabaseVersion(Integer.toString(currentDatabaseVersion));

            uploadResult = true;

        } catch (Exception e) {

            DebugLog.log(e);
        }

        return uploadResult;
    }

    private boolean onDowngradeDatabaseVersion(){

        return usingDatabase ? onDowngradeDatabaseVersionForDB() : onDowngradeDatabaseVersionForXML();
    }

    /**
     * Same as the security downgrade for the database: store the built-in version, then show the
     * message dialog with the app name.
     */
    private boolean onDowngradeDatabaseVersionForDB(){

        DebugLog.log("onDowngradeDatabaseVersion()");

        boolean uploadResult = false;

        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);

        try {

            if(globalValueDB != null){
                globalValueDB.updateDatabaseVersion(DATABASE_VERSION);
            }

            uploadResult = true;

            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));

        } catch (Exception e) {

            DebugLog.log(e);
        }

        globalValueDB.close();

        return uploadResult;

    }

    /**
     * Writes the built-in database version into gloable.xml and shows the message dialog;
     * server.xml is not touched.
     */
    private boolean onDowngradeDatabaseVersionForXML(){

        boolean uploadResult = false;

        try {

            int currentDatabaseVersion = DATABASE_VERSION;
            setDatabaseVersion(Integer.toString(currentDatabaseVersion));

            uploadResult = true;

            String appName = getAppName();
            DialogManager.showMessageDialog(context, appName, String.format(context.getString(R.string.the_existing_connection_cannot_be_used_in_this_version), appName));

        } catch (Exception e) {

            DebugLog.log(e);
        }

        return uploadResult;

    }

    /**
     * Works like setSecurityVersion, but the version text sits directly inside a databaseVersion
     * element with no versionNum child, which is how getDatabaseVersionFromXML reads it.
     */
    private boolean setDatabaseVersion(String version){

        boolean uploadResult = false;

        String xmlString;
        Document document = null;
        DocumentBuilder builder = null;
        InputSource inStream = null;
        Element serverListNode = null;

        try {

            String serverXMLInfo = FileController.read(context, GLOABLE_VALUE_PATH);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            builder = factory.newDocumentBuilder();
            inStream = new InputSource();

            if(serverXMLInfo.length() > 0){

                inStream.setCharacterStream(new StringReader(serverXMLInfo));
                document = builder.parse(inStream);

                serverListNode = document.getDocumentElement();
                Element databaseVersionNode = null;

                //  Delete old databaseVersion data
                NodeList serverNodeList = document.getElementsByTagName("databaseVersion");
                if(serverNodeList.getLength()>0){

                    for(int i=0; i<serverNodeList.getLength(); i++){

                        serverNodeList.item(i).getParentNode().removeChild(serverNodeList.item(i));
                    }
                }

                databaseVersionNode = document.createElement("databaseVersion");
                databaseVersionNode.appendChild(document.createTextNode(version));

                serverListNode.appendChild(databaseVersionNode);

                xmlString = FileController.xmltoStr(document);
                DebugLog.log(TAG + "xmlString: " + xmlString);

                uploadResult = FileController.write(context, GLOABLE_VALUE_PATH, xmlString);

            }else{
                document = builder.newDocument();

                Element gloableNode = document.createElement("gloableValue");
                document.appendChild(gloableNode);

                Element databaseVersionNodeElement = document.createElement("databaseVersion");
                databaseVersionNodeElement.appendChild(document.createTextNode(version));

                gloableNode.appendChild(databaseVersionNodeElement);

                xmlString = FileController.xmltoStr(document);
                DebugLog.log(TAG + "xmlString: " + xmlString);

                uploadResult = FileController.write(context, GLOABLE_VALUE_PATH, xmlString);

            }

        }catch (Exception e) {
            DebugLog.log(e);
        }

        return uploadResult;

    }

    /**
     * Backed by static state, so these report init() progress started from any instance.
     */
    public synchronized boolean isInited(){
        return inited;
    }

    public synchronized boolean isIniting(){
        return initing;
    }

    /**
     * Reports only the security status: STATUS_NONE, STATUS_UPGRADE or STATUS_DOWNGRADE as set by
     * the last init(), and STATUS_NONE before any init().
     */
    public synchronized int getStatus(){
        return securityStatus;
    }

    /**
     * Called for every password encode and decode, so each server read or write fetches the stored
     * version again, from the global value table or by parsing gloable.xml.
     */
    private int getSecurityVersion(){

        return usingDatabase ? getSecurityVersionFromDB() : getSecurityVersionFromXML();

    }

    private int getSecurityVersionFromDB(){

        int securityVersion = 0;
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);

        // The global value manager supplies the stored number; a manager is opened and closed on
        // every call.
        securityVersion = globalValueDB.getSecurityVersion();

        globalValueDB.close();

        return securityVersion;
    }

    /**
     * Returns the first non-empty versionNum under any securityVersion element. It returns 0 when
     * the file is empty or has no such value, or when the text is not a number; the
     * NumberFormatException is caught and logged.
     */
    private int getSecurityVersionFromXML(){

        int securityVersion = 0;

        try {

            String versionNum = "";

            String xmlString = FileController.read(context, GLOABLE_VALUE_PATH);

            DebugLog.log(TAG + "xmlString: " + xmlString);

            Document document = null;

            if(xmlString.length() > 0){

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();

                inStream.setCharacterStream(new StringReader(xmlString));
                document = builder.parse(inStream);

                NodeList serverNodeList = document.getElementsByTagName("securityVersion");
                if(serverNodeList.getLength()>0){

                    for(int i = 0; i < serverNodeList.getLength(); i++){

                        NodeList nodeList = serverNodeList.item(i).getChildNodes();

                        for(int j = 0; j < nodeList.getLength(); j++) {

                            // Only a versionNum child counts; text placed directly inside
                            // securityVersion is ignored.
                            if(nodeList.item(j).getNodeName().equals("versionNum")){

                                String tempServerID = null;

                                if(nodeList.item(j).getFirstChild() != null){
                                    tempServerID = nodeList.item(j).getFirstChild().getNodeValue();
                                }

                                if(tempServerID != null && tempServerID.length() > 0){
                                    versionNum = tempServerID;
                                    break;
                                }
                            }

                        }

                        if(versionNum.length() > 0){
                            // Parsed only once a non-empty value is found: "1" gives 1, while "x"
                            // throws, is logged, and leaves 0.
                            securityVersion = Integer.parseInt(versionNum);
                            break;
                        }

                    }

                }

            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return securityVersion;

    }

    private int getDatabaseVersion(){

        return usingDatabase ? getDatabaseVersionFromDB() : getDatabaseVersionFromXML();
    }

    private int getDatabaseVersionFromDB(){

        int globalValueDatabaseVersion = 0;
        GlobalValueDatabaseManager globalValueDB = new GlobalValueDatabaseManager(context, databaseName, null, databaseVersion);

        globalValueDatabaseVersion = globalValueDB.getDatabaseVersion();

        globalValueDB.close();

        return globalValueDatabaseVersion;

    }

    /**
     * Reads the text of the first databaseVersion element. With no such element, item(0) is null
     * and the next call throws; that, a non-numeric text and any parse error are caught and
     * logged, leaving 0.
     */
    private int getDatabaseVersionFromXML(){

        int versionNum = 0;

        try {

            String xmlString = FileController.read(context, GLOABLE_VALUE_PATH);

            DebugLog.log(TAG + "xmlString: " + xmlString);

            Document document = null;

            if(xmlString.length() > 0){

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inStream = new InputSource();

                inStream.setCharacterStream(new StringReader(xmlString));
                document = builder.parse(inStream);

                NodeList serverNodeList = document.getElementsByTagName("databaseVersion");

                if(serverNodeList != null){
                    String tempServerID = serverNodeList.item(0).getFirstChild().getNodeValue();

                    if(tempServerID != null && tempServerID.length() > 0){
                        versionNum = Integer.parseInt(tempServerID);
                    }

                }

            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return versionNum;

    }

    /**
     * Returns the ID of the entry with the greatest ModifiedTime text in XML mode. In DB mode it
     * returns the _id of the first row the manager's query returns, or "" when there is none.
     */
    public synchronized String getLatestServerID(){

        return usingDatabase ? getLatsetServerIDFromDB() : getLatsetServerIDFromXML();
    }


    private String getLatsetServerIDFromDB(){

        String id = "";

        ServerListDatabaseManager serverListDBManager = new ServerListDatabaseManager(context, databaseName, null, databaseVersion);
        Cursor cursor = serverListDBManager.query();

        if(cursor != null){

            try {

                if(cursor.moveToFirst()){

                    // Which row comes first is decided by the manager's query, not by this method.
                    id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));

                }

            }catch (Exception e) {
                DebugLog.log(e);
            }

            cursor.close();

        }

        serverListDBManager.close();

        return id;

    }

    /**
     * Sorts the freshly built list with DateModifiedComparator, which puts the greatest
     * ModifiedTime text first, and takes that entry; returns "" when there are no servers.
     */
    private String getLatsetServerIDFromXML(){

        String id = "";
        ArrayList<Server> serverList = getServerList();

        if(serverList != null && serverList.size() > 0){

            // The sort acts only on the list getServerList just built; the order stored in
            // server.xml is unchanged.
            Collections.sort(serverList, new DateModifiedComparator());
            Server server = serverList.get(0);
            id = server.getID();
        }

        return id;

    }

    /**
     * Orders servers by ModifiedTime text, case-insensitively and in descending lexical order; the
     * text is compared as characters, not parsed. Example: with times "b" and "a",
     * compare(a-server, b-server) returns "b".compareTo("a"), which is positive, so the "b" server
     * comes first.
     */
    class DateModifiedComparator implements Comparator<Object> {

        public int compare(Object o1, Object o2) {

            Server it1 = (Server)o1;
            Server it2 = (Server)o2;

            String s1 = it1.getModifiedTime();
            String s2 = it2.getModifiedTime();

            return s2.toLowerCase().compareTo(s1.toLowerCase());
        }

    }


    /**
     * Turns one Server element into a Server by scanning its children by tag name; unknown tags
     * are ignored and child order does not matter. Each field starts from a default, and an
     * element that is missing or has no text keeps it. If a number fails to parse or a node access
     * throws, the catch ends the scan and the Server is built from what was read so far.
     */
    private Server getServerInfoFromNode(Node serverNode){

        String ID = "";
        String serverName = "";
        String serverHost = "";
        String username ="";
        String password = "";
        String rememberPassword = "";
        String port = "";
        String useSSL = "";
        String local_ips = "";
        String mycloudnas = "";
        String ddns = "";
        String external_ip = "";
        String loginRefresh = "";
        String songCacheNumberTemp = "";
        // Never set from the node; callers flag the Qsync server by comparing IDs.
        boolean enableQsync = false;
        int songCacheNumber = 0;
        // Defaults kept when the node lacks these elements: WebDAV port "80", system ports "8080"
        // and "443", auto port on, and user-entered ports "-1".
        String webDavPort = "80";
        String modifiedTime = "";
        String photoAutoUploadPath = "";
        String nas_uid = "";
        String FWversion = "";
        String MAC0 = "";
        String HttpPortTemp = "";
        int internalHttpPort = 0;
        int internalHttpsPort = 0;
        int externalHttpPort = 0;
        int externalHttpsPort = 0;
        String lastConnectAddr = "";
        String lastConnectPort =  "";
        String alreadyTryList = "";
        String connectList = "";
        int lastConnectType = 0;
        boolean rememberLoginFirstPriority = false;
        int loginFirstPriority = 0;
        String fileStationAppVersion = "";
        String modelName = "";
        String internalModelName = "";
        String displayModelName = "";
        boolean isQGenie = false;
        boolean isGuestLogin = false;
        boolean useAutoPort = true;
        String userInputInternalPort = "-1";
        String userInputExternalPort = "-1";
        int hostUseInputPortMode = 0;
        String systemPort = "8080";
        String systemSSLPort = "443";
        boolean unknownDomainIP = false;
        // Records whether the node carried an unknownDomainIP value, so the fallback at the end
        // applies only to entries written without one.
        boolean hasUnknownDomainIpFlag = false;

        String tvRemoteServerID = "";

        try {

            // A node that is not an element yields a Server built entirely from defaults.
            if(serverNode.getNodeType() == Node.ELEMENT_NODE){

                NodeList nodeList = serverNode.getChildNodes();

                // When the same tag appears twice, the later value overwrites the earlier one.
                for(int j = 0; j < nodeList.getLength(); j++) {

                    if(nodeList.item(j).getNodeName().equals("ID")){

                        // This check also tests for a null first child; an ID element without text
                        // leaves ID as "", which no lookup by a non-empty ID matches.
                        if(nodeList.item(j).hasChildNodes() == false
                                || nodeList.item(j).getFirstChild() == null
                                || nodeList.item(j).getFirstChild().getNodeValue().length() == 0 ){
                            continue;
                        }else{
                            ID = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("ServerName")){


                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length()==0){
                            continue;
                        }else{
                            serverName = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("ServerHost")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length()==0){
                            continue;
                        }else{
                            serverHost = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("username")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length()==0){
                            continue;
                        }else{
                            username = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("password")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length()==0){
                            continue;
                        }else{
                            // The password is the only text value not trimmed, so surrounding
                            // whitespace in the encoded text reaches passwordDecode as stored.
                            password = nodeList.item(j).getFirstChild().getNodeValue();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("autoLogin")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length()==0){
                            continue;
                        }else{
                            rememberPassword = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("port")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length()==0){
                            continue;
                        }else{
                            port = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("useSSL")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length()==0){
                            continue;
                        }else{
                            useSSL = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("localip")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length()==0){
                            continue;
                        }else{
                            local_ips = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("mycloudnas")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length()==0){
                            continue;
                        }else{
                            mycloudnas = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("ddns")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length()==0){
                            continue;
                        }else{
                            ddns = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("externalip")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            continue;
                        }else{
                            external_ip = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("loginRefresh")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            continue;
                        }else{
                            loginRefresh = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("SongCacheNumber")){

                        // Parsed to int; since getServerNodeInfo always writes
                        // DEFAULT_SONG_CACHE_NUMBER, a file written by this class yields 500 here.
                        if(nodeList.item(j).hasChildNodes()){
                            if(nodeList.item(j).getFirstChild() == null ||
                                    nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            }else{
                                songCacheNumberTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }

                            if(songCacheNumberTemp != null && !songCacheNumberTemp.equals("")){
                                songCacheNumber = Integer.parseInt(songCacheNumberTemp);
                            }
                        }

                    }else if(nodeList.item(j).getNodeName().equals("WebDavPort")){

                        // Absent or empty WebDavPort text keeps the default "80".
                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            webDavPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("ModifiedTime")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            modifiedTime = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("PhotoAutoUploadPath")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            continue;
                        }else{
                            photoAutoUploadPath = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("NASUID")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            continue;
                        }else{
                            nas_uid = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("FWversion")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            continue;
                        }else{
                            FWversion = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("MAC0")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            continue;
                        }else{
                            MAC0 = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("InternalHttpPort")){

                        // The four port fields, LastConnectType and userInputPortMode share
                        // HttpPortTemp, and each branch trims and parses its own text. Example:
                        // <InternalHttpPort>8080</InternalHttpPort> gives 8080, while "abc" throws
                        // NumberFormatException and ends the scan.
                        if(nodeList.item(j).hasChildNodes()){
                            if(nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                    nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            }else{
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }

                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                internalHttpPort = Integer.parseInt(HttpPortTemp);
                            }


                        }

                    }else if(nodeList.item(j).getNodeName().equals("InternalHttpsPort")){

                        if(nodeList.item(j).hasChildNodes()){
                            if(nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                    nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            }else{
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }

                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                internalHttpsPort = Integer.parseInt(HttpPortTemp);
                            }
                        }

                    }else if(nodeList.item(j).getNodeName().equals("ExternalHttpPort")){

                        if(nodeList.item(j).hasChildNodes()){
                            if(nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                    nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            }else{
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }

                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                externalHttpPort = Integer.parseInt(HttpPortTemp);
                            }
                        }

                    }else if(nodeList.item(j).getNodeName().equals("ExternalHttpsPort")){

                        if(nodeList.item(j).hasChildNodes()){
                            if(nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                    nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            }else{
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }

                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                externalHttpsPort = Integer.parseInt(HttpPortTemp);
                            }
                        }

                    }else if(nodeList.item(j).getNodeName().equals("LastConnectAddr")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            lastConnectAddr = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("LastConnectPort")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            lastConnectPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("AlreadyTryAddressList")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            alreadyTryList = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("connectList")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            connectList = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }

                    }else if(nodeList.item(j).getNodeName().equals("LastConnectType")){

                        if(nodeList.item(j).hasChildNodes()) {

                            if(nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                    nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            }else{
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }

                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                lastConnectType = Integer.parseInt(HttpPortTemp);
                            }

                        }

                    }else if(nodeList.item(j).getNodeName().equals("RememberLoginFirstPriority")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            // Only "1" means true; any other non-empty text, such as "0" or
                            // "true", gives false.
                            String isRemember = nodeList.item(j).getFirstChild().getNodeValue().trim();

                            if(isRemember != null && !isRemember.equals("")){
                                if(isRemember.equals("1")){
                                    rememberLoginFirstPriority = true;
                                }else{
                                    rememberLoginFirstPriority = false;
                                }
                            }
                        }

                    }else if(nodeList.item(j).getNodeName().equals("LoginFirstPriority")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            String firstPriority = nodeList.item(j).getFirstChild().getNodeValue().trim();

                            if(firstPriority != null && !firstPriority.equals("")){
                                loginFirstPriority = Integer.parseInt(firstPriority);
                            }
                        }

                    }else if(nodeList.item(j).getNodeName().equals("FileStationAppVersion")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            fileStationAppVersion = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("ModelName")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            modelName = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("InternalModelName")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            internalModelName = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("DisplayModelName")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            displayModelName = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("isQGenie")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            String strIsQGenie = nodeList.item(j).getFirstChild().getNodeValue().trim();

                            if(strIsQGenie != null && !strIsQGenie.equals("")){
                                if(strIsQGenie.equals("1")){
                                    isQGenie = true;
                                }else{
                                    isQGenie = false;
                                }
                            }
                        }
                    }else if(nodeList.item(j).getNodeName().equals("isGuestLogin")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            String strIsGuestLogin = nodeList.item(j).getFirstChild().getNodeValue().trim();

                            if(strIsGuestLogin != null && !strIsGuestLogin.equals("")){
                                if(strIsGuestLogin.equals("1")){
                                    isGuestLogin = true;
                                }else{
                                    isGuestLogin = false;
                                }
                            }
                        }
                    }else if(nodeList.item(j).getNodeName().equals("useAutoPort")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            String strUseAutoPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            if(strUseAutoPort != null && !strUseAutoPort.equals("")){
                                if(strUseAutoPort.equals("1")){
                                    useAutoPort = true;
                                }else{
                                    useAutoPort = false;
                                }
                            }
                        }

                    }else if(nodeList.item(j).getNodeName().equals("userInputInternalPort")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            userInputInternalPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("userInputExternalPort")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            userInputExternalPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("userInputPortMode")){

                        if(nodeList.item(j).hasChildNodes()) {

                            if(nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                    nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                            }else{
                                HttpPortTemp = nodeList.item(j).getFirstChild().getNodeValue().trim();
                            }

                            if(HttpPortTemp != null && !HttpPortTemp.equals("")){
                                hostUseInputPortMode = Integer.parseInt(HttpPortTemp);
                            }

                        }

                    }else if(nodeList.item(j).getNodeName().equals("SystemPort")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            systemPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("SystemSSLPort")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            systemSSLPort = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }else if(nodeList.item(j).getNodeName().equals("unknownDomainIP")){

                        if(nodeList.item(j).hasChildNodes() == false  ||
                                nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            // A stored value is final: "0" keeps the flag false even when localip
                            // is empty. Only a missing or empty element leaves the decision to the
                            // localip rule below.
                            String unknownIP = nodeList.item(j).getFirstChild().getNodeValue().trim();

                            if(unknownIP != null && !unknownIP.equals("")){

                                if(unknownIP.equals("1")){
                                    unknownDomainIP = true;
                                }else{
                                    unknownDomainIP = false;
                                }

                                hasUnknownDomainIpFlag = true;
                            }
                        }

                    }else if(nodeList.item(j).getNodeName().equals("QLiveBoxServer")){

                        if(nodeList.item(j).getFirstChild().getNodeValue() == null ||
                                nodeList.item(j).getFirstChild().getNodeValue().length() == 0){
                        }else{
                            fileStationAppVersion = nodeList.item(j).getFirstChild().getNodeValue().trim();
                        }
                    }
                }

            }

        } catch (Exception e) {
            DebugLog.log(e);
        }

        // This Server constructor differs from the one used for database rows. It takes the
        // decoded password right after username, and it also takes songCacheNumber and
        // enableQsync. The password is decoded with the security version stored at the time of the
        // call.
        Server newServer = new Server(ID, serverName, serverHost, username, DatabaseUtil.passwordDecode(password, getSecurityVersion()),
                rememberPassword, port, useSSL, local_ips, mycloudnas, ddns, external_ip, songCacheNumber,
                loginRefresh, webDavPort, modifiedTime, enableQsync, photoAutoUploadPath, nas_uid, FWversion, MAC0, internalHttpPort, internalHttpsPort,
                externalHttpPort, externalHttpsPort, lastConnectAddr, lastConnectPort, alreadyTryList, connectList, lastConnectType, rememberLoginFirstPriority, loginFirstPriority);

        // Fields the constructor call does not take are applied with setters after it.
        newServer.setFileStationAppVersion(fileStationAppVersion);
        newServer.setModelName(modelName);
        newServer.setInternalModelName(internalModelName);
        newServer.setDisplayModelName(displayModelName);
        newServer.setIsQGenie(isQGenie);
        newServer.setIsGuestLogin(isGuestLogin);
        newServer.setUseAutoPort(useAutoPort);
        newServer.setUserInputInternalPort(userInputInternalPort);
        newServer.setUserInputExternalPort(userInputExternalPort);
        newServer.setHostUseInputPortMode(hostUseInputPortMode);
        newServer.setSystemPort(systemPort);
        newServer.setSystemSSLPort(systemSSLPort);

        if(tvRemoteServerID != null){
            if(newServer.getID().equals(tvRemoteServerID)){
                newServer.setTVRemoteServer(true);
            }
        }

        // Without a stored flag, a server with no local IPs is treated as an unknown domain/IP
        if(!hasUnknownDomainIpFlag){
            // Example: a node with no unknownDomainIP element and empty localip text gives true,
            // while any non-empty localip text gives false.
            if(local_ips.isEmpty()){
                unknownDomainIP = true;
            }else{
                unknownDomainIP = false;
            }
        }
        // Applied last, after the localip fallback has decided the value.
        newServer.setUnknownDomainIP(unknownDomainIP);

        return newServer;
    }

    /**
     * Builds a detached Server element for the given document, with one child per stored field and
     * serverID as the ID text rather than server.getID(); the caller appends it. A null server
     * yields an empty Server element.
     */
    private Element getServerNodeInfo(Document document, Server server, String serverID){

        Element serverNode = document.createElement("Server");

        if(server != null){

            String name = server.getName();
            String host = server.getHost();
            String username = server.getUsername();

            // Encoded under the version stored right now; during a security migration that is
            // already the new number, because setSecurityVersion runs before the rewrite.
            String password = DatabaseUtil.passwordEncode(server.getPassword(), getSecurityVersion());

            String rememberPassword = server.getDoRememberPassword();
            String port = server.getPort();
            String useSSL = server.getSSL();
            String local_ips =  server.getLocalIPstring();
            String mycloudnas = server.getMycloudnas();
            String ddns = server.getDDNS();
            String external_ip = server.getExternalIP();
            String loginRefresh = server.getLoginRefresh();
            String webDavPort = server.getWebDavPort();
            String modifiedTime = server.getModifiedTime();
            String photoAutoUploadPath = server.getPhotoAutoUploadPath();
            String nas_uid = server.getNASUid();
            String fwVersion = server.getFWversion();
            String mac0 = server.getMAC0();
            int internalHttpPort = server.getInternalHttpPort();
            int internalHttpsPort = server.getInternalHttpsPort();
            int externalHttpPort =  server.getExternalHttpPort();
            int externalHttpsPort = server.getExternalHttpsPort();
            String lastConnectAddr = server.getLastConnectAddr();
            String lastConnectPort = server.getLastConnectPort();
            // The address lists are flattened to ';'-terminated text, e.g. entries a and b become
            // "a;b;".
            String alreadyTryList = ConverIPListToString(server.GetAlreadytryList());
            String connectList = ConverIPListToString(server.GetConnectList());
            int lastConnectType = server.getLastConnectType();
            boolean rememberLoginFirstPriority = server.isRememberLoginFirstPriority();
            int loginFirstPriority = server.getLoginFirstPriority();
            String fileStationAppVersion = server.getFileStationAppVersion();
            String modelName = server.getModelName();
            String internalModelName = server.getInternalModelName();
            String displayModelName = server.getDisplayModelName();
            boolean isQGenie = server.isQGenie();
            boolean isGuestLogin = server.isGuestLogin();
            boolean isTVRemoteServer = server.isTVRemoteServer();
            boolean useAutoPort = server.isUseAutoPort();
            String userInputInternalPort = server.getUserInputInternalPort();
            String userInputExternalPort = server.getUserInputExternalPort();
            int userUseInputPortMode = server.getHostUseInputPortMode();
            String systemPort = server.getSystemPort();
            String systemSSLPort = server.getSystemSSLPort();
            boolean unknownDomainIP = server.isUnknownDomainIP();

            Element ID = document.createElement("ID");
            Element serverName = document.createElement("ServerName");
            Element serverHost = document.createElement("ServerHost");
            Element serverUsername = document.createElement("username");
            Element serverPassword = document.createElement("password");
            Element serverRememberPassword = document.createElement("autoLogin");
            Element serverPort = document.createElement("port");
            Element serverUseSSL = document.createElement("useSSL");
            Element serverLocalIP =  document.createElement("localip");
            Element serverMycloudnas = document.createElement("mycloudnas");
            Element serverDDNS = document.createElement("ddns");

            Element serverIsTVRemoteServer = document.createElement("isTVRemoteServer");

            Element serverExternailIP = document.createElement("externalip");
            Element serverLoginRefresh = document.createElement("loginRefresh");
            Element songCacheNumber = document.createElement("SongCacheNumber");
            Element serverWebDavPort = document.createElement("WebDavPort");
            Element serverModifiedTime = document.createElement("ModifiedTime");
            Element serverPhotoAutoUploadPath = document.createElement("PhotoAutoUploadPath");
            Element serverNASUID = document.createElement("NASUID");
            Element serverFWversion = document.createElement("FWversion");
            Element serverMAC0 = document.createElement("MAC0");
            Element serverInternalHttpPort = document.createElement("InternalHttpPort");
            Element serverInternalHttpsPort = document.createElement("InternalHttpsPort");
            Element serverExternalHttpPort = document.createElement("ExternalHttpPort");
            Element serverExternalHttpsPort = document.createElement("ExternalHttpsPort");

            Element serverLastConnect = document.createElement("LastConnectAddr");
            Element serverLastPort = document.createElement("LastConnectPort");
            Element serverAlreadyTryAddressList = document.createElement("AlreadyTryAddressList");
            Element serverConnectList = document.createElement("connectList");
            Element serverLastConnectType = document.createElement("LastConnectType");
            Element serverIsRememberLoginFirstPriority = document.createElement("RememberLoginFirstPriority");
            Element serverLoginFirstPriority = document.createElement("LoginFirstPriority");
            Element serverFileStationAppVersion = document.createElement("FileStationAppVersion");
            Element serverModelName = document.createElement("ModelName");
            Element serverInternalModelName = document.createElement("InternalModelName");
            Element serverDisplayModelName = document.createElement("DisplayModelName");
            Element serverIsQGenie = document.createElement("isQGenie");
            Element serverIsGuestLogin = document.createElement("isGuestLogin");
            Element serverUseAutoPort = document.createElement("useAutoPort");
            Element serverUserInputInternalPort = document.createElement("userInputInternalPort");
            Element serverUserInputExternalPort = document.createElement("userInputExternalPort");
            Element serverUserUseInputPortMode = document.createElement("userInputPortMode");
            Element serverSystemPort = document.createElement("SystemPort");
            Element serverSystemSSLPort = document.createElement("SystemSSLPort");
            Element serverUnknownDomainIP = document.createElement("unknownDomainIP");

            // serverID is written as given: the fresh UUID from newServerToXML or createServer, or
            // the server's own ID from newServerById or createServerById.
            ID.appendChild(document.createTextNode(serverID));
            serverName.appendChild(document.createTextNode(name));
            serverHost.appendChild(document.createTextNode(host));
            serverUsername.appendChild(document.createTextNode(username));
            serverPassword.appendChild(document.createTextNode(password));
            serverRememberPassword.appendChild(document.createTextNode(rememberPassword));
            serverPort.appendChild(document.createTextNode(port));
            serverUseSSL.appendChild(document.createTextNode(useSSL));
            serverLocalIP.appendChild(document.createTextNode(local_ips));
            serverMycloudnas.appendChild(document.createTextNode(mycloudnas));
            serverDDNS.appendChild(document.createTextNode(ddns));
            serverExternailIP.appendChild(document.createTextNode(external_ip));
            serverLoginRefresh.appendChild(document.createTextNode(loginRefresh));
            songCacheNumber.appendChild(document.createTextNode(DEFAULT_SONG_CACHE_NUMBER));
            serverWebDavPort.appendChild(document.createTextNode(webDavPort));
            serverModifiedTime.appendChild(document.createTextNode(modifiedTime));
            serverPhotoAutoUploadPath.appendChild(document.createTextNode(photoAutoUploadPath));
            serverNASUID.appendChild(document.createTextNode(nas_uid));
            serverFWversion.appendChild(document.createTextNode(fwVersion));
            serverMAC0.appendChild(document.createTextNode(mac0));

            // Integer fields are written as decimal text, e.g. 443 becomes "443", and
            // getServerInfoFromNode reads them back with Integer.parseInt.
            String strPortTmep = String.valueOf(internalHttpPort);
            serverInternalHttpPort.appendChild(document.createTextNode(strPortTmep));

            strPortTmep = String.valueOf(internalHttpsPort);
            serverInternalHttpsPort.appendChild(document.createTextNode(strPortTmep));

            strPortTmep = String.valueOf(externalHttpPort);
            serverExternalHttpPort.appendChild(document.createTextNode(strPortTmep));

            strPortTmep = String.valueOf(externalHttpsPort);
            serverExternalHttpsPort.appendChild(document.createTextNode(strPortTmep));

            serverLastConnect.appendChild(document.createTextNode(lastConnectAddr));
            serverLastPort.appendChild(document.createTextNode(lastConnectPort));
            serverAlreadyTryAddressList.appendChild(document.createTextNode(alreadyTryList));
            serverConnectList.appendChild(document.createTextNode(connectList));

            strPortTmep = String.valueOf(lastConnectType);
            serverLastConnectType.appendChild(document.createTextNode(strPortTmep));

            // Booleans are written as "1" or "0", the same convention getServerInfoFromNode reads
            // back with equals("1").
            serverIsRememberLoginFirstPriority.appendChild(document.createTextNode(rememberLoginFirstPriority ? "1" : "0"));

            strPortTmep = String.valueOf(loginFirstPriority);
            serverLoginFirstPriority.appendChild(document.createTextNode(strPortTmep));
            serverFileStationAppVersion.appendChild(document.createTextNode(fileStationAppVersion));
            serverModelName.appendChild(document.createTextNode(modelName));
            serverInternalModelName.appendChild(document.createTextNode(internalModelName));
            serverDisplayModelName.appendChild(document.createTextNode(displayModelName));
            serverIsQGenie.appendChild(document.createTextNode(isQGenie ? "1" : "0"));
            serverIsGuestLogin.appendChild(document.createTextNode(isGuestLogin ? "1" : "0"));
            serverIsTVRemoteServer.appendChild(document.createTextNode(isTVRemoteServer ? "1" : "0"));
            serverUseAutoPort.appendChild(document.createTextNode(useAutoPort ? "1" : "0"));
            serverUserInputInternalPort.appendChild(document.createTextNode(userInputInternalPort));
            serverUserInputExternalPort.appendChild(document.createTextNode(userInputExternalPort));

            strPortTmep = String.valueOf(userUseInputPortMode);
            serverUserUseInputPortMode.appendChild(document.createTextNode(strPortTmep));

            serverSystemPort.appendChild(document.createTextNode(systemPort));
            serverSystemSSLPort.appendChild(document.createTextNode(systemSSLPort));
            serverUnknownDomainIP.appendChild(document.createTextNode(unknownDomainIP ? "1" : "0"));

            // Child order here only affects the file layout; the reader matches children by name.
            serverNode.appendChild(ID);
            serverNode.appendChild(serverName);
            serverNode.appendChild(serverHost);
            serverNode.appendChild(serverUsername);
            serverNode.appendChild(serverPassword);

            serverNode.appendChild(serverRememberPassword);
            serverNode.appendChild(serverPort);
            serverNode.appendChild(serverUseSSL);
            serverNode.appendChild(serverLocalIP);
            serverNode.appendChild(serverMycloudnas);
            serverNode.appendChild(serverDDNS);
            serverNode.appendChild(serverExternailIP);
            serverNode.appendChild(serverLoginRefresh);
            serverNode.appendChild(songCacheNumber);

            serverNode.appendChild(serverWebDavPort);
            serverNode.appendChild(serverModifiedTime);

            serverNode.appendChild(serverPhotoAutoUploadPath);
            serverNode.appendChild(serverNASUID);
            serverNode.appendChild(serverFWversion);
            serverNode.appendChild(serverMAC0);

            serverNode.appendChild(serverInternalHttpPort);
            serverNode.appendChild(serverInternalHttpsPort);
            serverNode.appendChild(serverExternalHttpPort);
            serverNode.appendChild(serverExternalHttpsPort);

            serverNode.appendChild(serverLastConnect);
            serverNode.appendChild(serverLastPort);
            serverNode.appendChild(serverAlreadyTryAddressList);
            serverNode.appendChild(serverConnectList);
            serverNode.appendChild(serverLastConnectType);

            serverNode.appendChild(serverIsRememberLoginFirstPriority);
            serverNode.appendChild(serverLoginFirstPriority);
            serverNode.appendChild(serverFileStationAppVersion);
            serverNode.appendChild(serverModelName);
            serverNode.appendChild(serverInternalModelName);

            serverNode.appendChild(serverDisplayModelName);
            serverNode.appendChild(serverIsQGenie);

            serverNode.appendChild(serverIsGuestLogin);

            serverNode.appendChild(serverUseAutoPort);
            serverNode.appendChild(serverUserInputInternalPort);
            serverNode.appendChild(serverUserInputExternalPort);
            serverNode.appendChild(serverUserUseInputPortMode);

            serverNode.appendChild(serverSystemPort);
            serverNode.appendChild(serverSystemSSLPort);
            serverNode.appendChild(serverUnknownDomainIP);

        }

        return serverNode;
    }

    /**
     * Maps the package name to a display-name string resource for the version dialogs. Packages
     * outside the six listed, or a null context, give "".
     */
    private String getAppName(){

        String appName = "";

        if(context != null){

            // Package names are compared case-insensitively, as in the constructor.
            if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QMUSIC)){

                appName = context.getString(R.string.qmusic);

            }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QPHOTO)){

                appName = context.getString(R.string.qphoto);

            }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QVIDEO)){

                appName = context.getString(R.string.qvideo);

            }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QMANAGER)){

                appName = context.getString(R.string.qmanager);

            }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QFILE)){

                appName = context.getString(R.string.qfile);

            }else if(context.getPackageName().equalsIgnoreCase(APP_PACKAGE_NAME_QPHOTOHD)){

                appName = context.getString(R.string.qphotohd);

            }


        }

        return appName;

    }

}
