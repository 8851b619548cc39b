/*
 * Defines the SQLite schema for a table of saved server entries and a global-values table, and
 * carries the serverlist rows across a schema change. beforeUpgradeVersion copies every column the
 * old table has into one map per row, keyed by column name, and adds each map to a list the caller
 * supplies. While copying, it decodes the stored password with the security version read from the
 * global-values table, then drops the table. afterUpgradeVersion recreates the table from
 * CREATE_TABLE_SQL and inserts one row per map, filling each missing value with a fixed default
 * and encoding passwords again with version 1. The two calls share state only through that list,
 * so the caller must run them in this order and pass the same list to both.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.sqldatabase.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no instance state, only constants, so every piece of backed-up data travels through the
 * method arguments rather than through the object.
 */
public class ServerListDatabase implements DatabaseInterface {

    /**
     * Column names of the serverlist table; the same strings are the keys of the per-row maps that
     * beforeUpgradeVersion fills and afterUpgradeVersion reads, so changing one changes both the
     * schema and the backup key.
     */
    public static final String COLUMNNAME_SONGCACHENUMBER = "song_cache_number";
    public static final String COLUMNNAME_LOGINREFRESH = "login_refresh";
    public static final String COLUMNNAME_WEBDAVPORT = "webdav_port";
    /**
     * Holds the password in encoded form; beforeUpgradeVersion decodes it with the security
     * version from globalvalue, and afterUpgradeVersion encodes it again with version 1.
     */
    public static final String COLUMNNAME_LOGINPASSWORD = "login_password";
    /**
     * Declared DATETIME not null; the backup query sorts on it in descending order, which fixes
     * the order in which rows are reinserted.
     */
    public static final String COLUMNNAME_TIMEUSED = "time_used";
    public static final String COLUMNNAME_PHOTOAUTOUPLOADPATH = "photo_auto_upload_path";
    public static final String COLUMNNAME_NASUID = "nas_uid";
    public static final String COLUMNNAME_FWVERSION = "fw_version";
    public static final String COLUMNNAME_MAC0 = "mac0";
    public static final String COLUMNNAME_INTERNALHTTPPORT = "internal_http_port";
    public static final String COLUMNNAME_INTERNALHTTPSPORT = "internal_https_port";
    public static final String COLUMNNAME_EXTERNALHTTPPORT = "external_http_port";
    public static final String COLUMNNAME_EXTERNALHTTPSPORT = "external_https_port";
    public static final String COLUMNNAME_LASTCONNECTADDRESS = "last_connect_address";
    public static final String COLUMNNAME_ALREADYTRYADDRESSLIST = "already_try_address_list";
    public static final String COLUMNNAME_CONNECTLIST = "connect_list";
    public static final String COLUMNNAME_LASTCONNECTTYPE = "last_connect_type";
    public static final String COLUMNNAME_LASTCONNECTPORT = "last_connect_port";
    public static final String COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY = "remember_login_first_priority";
    public static final String COLUMNNAME_LOGINFIRSTPRIORITY = "login_first_priority";
    public static final String COLUMNNAME_USEAUTOPORT = "use_auto_port";
    public static final String COLUMNNAME_USERINPUTINTERNALPORT = "user_input_internal_port";
    public static final String COLUMNNAME_USERINPUTEXTERNALPORT = "user_input_external_port";
    public static final String COLUMNNAME_USERINPUTPORTMODE = "user_input_port_mode";
    public static final String COLUMNNAME_MODELNAME = "model_name";
    public static final String COLUMNNAME_INTERNALMODELNAME = "internal_model_name";
    public static final String COLUMNNAME_DISPLAYMODELNAME = "display_model_name";
    public static final String COLUMNNAME_ISGUESTLOGIN = "is_guest_login";
    public static final String COLUMNNAME_ISQGENIE = "is_qgenie";
    public static final String COLUMNNAME_LOGINID = "login_id";
    public static final String COLUMNNAME_REMEMBERPASSWORD = "remember_password";
    public static final String COLUMNNAME_SSLLOGIN = "ssl_login";
    public static final String COLUMNNAME_SERVERHOSTIP = "hostip";
    public static final String COLUMNNAME_SERVERINTERNETIP = "internetip";
    public static final String COLUMNNAME_SERVERLOCALIP = "localip";
    public static final String COLUMNNAME_SERVERNAME = "name";
    /**
     * An INTEGER not null column, read with getInt during backup; afterUpgradeVersion falls back
     * to 8080 when the old table lacked it.
     */
    public static final String COLUMNNAME_SERVERPORT = "port";
    public static final String COLUMNNAME_SERVERMYCLOUDNAS = "mycloudnas";
    public static final String COLUMNNAME_SERVERSYSTEMPORT = "system_port";
    public static final String COLUMNNAME_SERVERSYSTEMSSLPORT = "system_ssl_port";
    public static final String COLUMNNAME_SERVERWEBPORT = "web_port";
    public static final String COLUMNNAME_SERVERWEBSSLPORT = "web_ssl_port";
    public static final String COLUMNNAME_SERVERDDNS = "ddns";
    // whether the system command process failed
    public static final String COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED = "system_cmd_process_failed";
    // whether login with an unknown domain/IP succeeded
    public static final String COLUMNNAME_UNKNOWNDOMAINIP_VERSION = "unknown_domainip";
    // Check if at user's home directory
    public static final String COLUMNNAME_USER_HOME = "user_home";

    /**
     * The table that beforeUpgradeVersion drops after its backup and that afterUpgradeVersion
     * recreates and refills.
     */
    public static final String TABLENAME_SERVERTABLE = "serverlist";

    /**
     * _id is not copied into the backup maps, so rebuilt rows receive fresh autoincrement ids
     * instead of their old ones.
     */
    public static final String COLUMNNAME_ID = "_id";

    /**
     * Read by getSecurityVersion from the first globalvalue row; a stored -1 is treated as 0
     * before it is used to decode passwords.
     */
    public static final String COLUMNNAME_SECURITY_VERSION = "security_version";
    public static final String COLUMNNAME_DATABASE_VERSION = "database_version";

    /**
     * Only read here, for its first row; neither upgrade method drops or recreates this table.
     */
    public static final String TABLENAME_GLOBALVALUETABLE = "globalvalue";

    /**
     * "if not exists" leaves an existing serverlist table untouched. None of the not-null columns
     * has a DEFAULT clause, so every insert must supply name, hostip, the five INTEGER port
     * columns, time_used, user_input_port_mode and the eight BOOLEAN flags. afterUpgradeVersion
     * gives each of them a fallback. Several port columns are declared text and hold port numbers
     * as strings.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_SERVERTABLE
            + " (" + COLUMNNAME_ID + " INTEGER primary key autoincrement, " + COLUMNNAME_SERVERNAME + " text not null, "
            + COLUMNNAME_SERVERHOSTIP + " text not null, " + COLUMNNAME_SERVERINTERNETIP + " text, " + COLUMNNAME_SERVERLOCALIP + " text, " + COLUMNNAME_SERVERMYCLOUDNAS + " text, " + COLUMNNAME_SERVERDDNS + " text, "+ COLUMNNAME_LOGINID + " text, " + COLUMNNAME_LOGINPASSWORD + " text, " + COLUMNNAME_REMEMBERPASSWORD + " BOOLEAN not null,"
            + COLUMNNAME_SSLLOGIN + " BOOLEAN not null,"
            + COLUMNNAME_SERVERPORT + " INTEGER not null,"
            + COLUMNNAME_SERVERSYSTEMPORT + " INTEGER not null,"
            + COLUMNNAME_SERVERSYSTEMSSLPORT + " INTEGER not null,"
            + COLUMNNAME_SERVERWEBPORT + " INTEGER not null,"
            + COLUMNNAME_SERVERWEBSSLPORT + " INTEGER not null,"
            + COLUMNNAME_TIMEUSED + " DATETIME not null,"
            + COLUMNNAME_WEBDAVPORT + " text, "
            + COLUMNNAME_LOGINREFRESH + " text, "
            + COLUMNNAME_SONGCACHENUMBER + " text, "
            + COLUMNNAME_PHOTOAUTOUPLOADPATH + " text, "
            + COLUMNNAME_NASUID + " text, "
            + COLUMNNAME_FWVERSION + " text, "
            + COLUMNNAME_MAC0 + " text, "
            + COLUMNNAME_INTERNALHTTPPORT + " text, "
            + COLUMNNAME_INTERNALHTTPSPORT + " text, "
            + COLUMNNAME_EXTERNALHTTPPORT + " text, "
            + COLUMNNAME_EXTERNALHTTPSPORT + " text, " +
            COLUMNNAME_LASTCONNECTADDRESS + " text, " +
            COLUMNNAME_LASTCONNECTPORT + " text, " +
            COLUMNNAME_ALREADYTRYADDRESSLIST + " text, " +
            COLUMNNAME_CONNECTLIST + " text, " +
            COLUMNNAME_LASTCONNECTTYPE + " text, " +
            COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY + " text, " +
            COLUMNNAME_USEAUTOPORT + " BOOLEAN not null," +
            COLUMNNAME_USERINPUTINTERNALPORT + " text, " +
            COLUMNNAME_USERINPUTEXTERNALPORT + " text, " +
            COLUMNNAME_USERINPUTPORTMODE + " INTEGER not null," +
            COLUMNNAME_MODELNAME + " text, " + COLUMNNAME_INTERNALMODELNAME + " text, " + COLUMNNAME_DISPLAYMODELNAME + " text, " +
            COLUMNNAME_ISQGENIE + " BOOLEAN not null," +
            COLUMNNAME_ISGUESTLOGIN + " BOOLEAN not null," +
            COLUMNNAME_LOGINFIRSTPRIORITY + " text, " +
            COLUMNNAME_UNKNOWNDOMAINIP_VERSION + " BOOLEAN not null, "
            + COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED + " BOOLEAN not null, "
            + COLUMNNAME_USER_HOME + " BOOLEAN not null " + ");" ;
    /**
     * Both version columns are not null; getSecurityVersion looks only at the first row the query
     * returns, so any further rows have no effect in this class.
     */
    public static final String CREATE_GLOBALVALUE_TABLE="CREATE TABLE if not exists "+TABLENAME_GLOBALVALUETABLE +
            " (_id INTEGER primary key autoincrement, " +COLUMNNAME_SECURITY_VERSION+" INTEGER not null,"+COLUMNNAME_DATABASE_VERSION+" INTEGER not null);";

    /**
     * Backs up every serverlist row into arrayData, most recently used first, then drops the
     * table. It returns true only when reading and dropping both finish without an exception,
     * which includes the case of an empty table. With a null db or list, nothing is read or
     * dropped and it returns false. Because the drop comes last, a failure part way leaves the
     * table in place and arrayData holding only the rows copied before the error.
     */
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        // Becomes true only after the DROP has run.
        boolean maintainDataInCurrentVersion = false;
        if(db != null && arrayData != null){
            // getSecurityVersion runs inside this try, so if its globalvalue query throws, the
            // backup stops before the drop and the method returns false with the table intact.
            try {
                //get the database current security version
                int currentSecurityVersion = getSecurityVersion(db);
                // backup data
                Cursor cursorOld = db.query(TABLENAME_SERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");

                // moveToFirst is false for an empty table, so no map is added, yet the table is
                // still dropped and true is returned.
                if(cursorOld != null && cursorOld.moveToFirst()) {
                    do {
                        HashMap<String, Object> data = new HashMap<>();
                        String value = null;
                        int intValue;
                        // Each column is copied only when the old table has it (getColumnIndex
                        // gives -1 otherwise), so a table from an older schema leaves those keys
                        // out and afterUpgradeVersion substitutes its defaults. An SQL NULL read
                        // through getString is stored as a null value under the key, which
                        // afterUpgradeVersion treats the same as a missing key.
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERNAME) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_SERVERNAME));
                            data.put(COLUMNNAME_SERVERNAME, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERHOSTIP) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_SERVERHOSTIP));
                            data.put(COLUMNNAME_SERVERHOSTIP, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERINTERNETIP) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_SERVERINTERNETIP));
                            data.put(COLUMNNAME_SERVERINTERNETIP, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERLOCALIP) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_SERVERLOCALIP));
                            data.put(COLUMNNAME_SERVERLOCALIP, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERMYCLOUDNAS) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_SERVERMYCLOUDNAS));
                            data.put(COLUMNNAME_SERVERMYCLOUDNAS, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERDDNS) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_SERVERDDNS));
                            data.put(COLUMNNAME_SERVERDDNS, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_LOGINID) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_LOGINID));
                            data.put(COLUMNNAME_LOGINID, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_LOGINPASSWORD) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_LOGINPASSWORD));
                            // The map holds the decoded form, produced with the version read from
                            // globalvalue, so afterUpgradeVersion can encode it afresh with its
                            // own fixed version.
                            String afterDecodePWD = DatabaseUtil.passwordDecode(value, currentSecurityVersion);
                            data.put(COLUMNNAME_LOGINPASSWORD, afterDecodePWD);
                        }
                        // remember_password, ssl_login, the five INTEGER port columns and
                        // user_input_port_mode are read with getInt and stored as Integer.
                        // afterUpgradeVersion casts these keys back with (int), so they must stay
                        // Integer in the map.
                        if(cursorOld.getColumnIndex(COLUMNNAME_REMEMBERPASSWORD) != -1) {
                            intValue = cursorOld.getInt(cursorOld.getColumnIndex(COLUMNNAME_REMEMBERPASSWORD));
                            data.put(COLUMNNAME_REMEMBERPASSWORD, intValue);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SSLLOGIN) != -1) {
                            intValue = cursorOld.getInt(cursorOld.getColumnIndex(COLUMNNAME_SSLLOGIN));
                            data.put(COLUMNNAME_SSLLOGIN, intValue);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERPORT) != -1) {
                            intValue = cursorOld.getInt(cursorOld.getColumnIndex(COLUMNNAME_SERVERPORT));
                            data.put(COLUMNNAME_SERVERPORT, intValue);
                        }
                        // The timestamp is copied as text exactly as stored, without parsing.
                        if(cursorOld.getColumnIndex(COLUMNNAME_TIMEUSED) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_TIMEUSED));
                            data.put(COLUMNNAME_TIMEUSED, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERSYSTEMPORT) != -1) {
                            intValue = cursorOld.getInt(cursorOld.getColumnIndex(COLUMNNAME_SERVERSYSTEMPORT));
                            data.put(COLUMNNAME_SERVERSYSTEMPORT, intValue);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERSYSTEMSSLPORT) != -1) {
                            intValue = cursorOld.getInt(cursorOld.getColumnIndex(COLUMNNAME_SERVERSYSTEMSSLPORT));
                            data.put(COLUMNNAME_SERVERSYSTEMSSLPORT, intValue);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERWEBPORT) != -1) {
                            intValue = cursorOld.getInt(cursorOld.getColumnIndex(COLUMNNAME_SERVERWEBPORT));
                            data.put(COLUMNNAME_SERVERWEBPORT, intValue);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SERVERWEBSSLPORT) != -1) {
                            intValue = cursorOld.getInt(cursorOld.getColumnIndex(COLUMNNAME_SERVERWEBSSLPORT));
                            data.put(COLUMNNAME_SERVERWEBSSLPORT, intValue);
                        }
                        // The text port columns are copied as strings with no numeric check;
                        // afterUpgradeVersion writes them back unchanged.
                        if(cursorOld.getColumnIndex(COLUMNNAME_WEBDAVPORT) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_WEBDAVPORT));
                            data.put(COLUMNNAME_WEBDAVPORT, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_LOGINREFRESH) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_LOGINREFRESH));
                            data.put(COLUMNNAME_LOGINREFRESH, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SONGCACHENUMBER) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_SONGCACHENUMBER));
                            data.put(COLUMNNAME_SONGCACHENUMBER, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOADPATH) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_PHOTOAUTOUPLOADPATH));
                            data.put(COLUMNNAME_PHOTOAUTOUPLOADPATH, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_NASUID) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_NASUID));
                            data.put(COLUMNNAME_NASUID, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_FWVERSION) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_FWVERSION));
                            data.put(COLUMNNAME_FWVERSION, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_MAC0) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_MAC0));
                            data.put(COLUMNNAME_MAC0, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_INTERNALHTTPPORT) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_INTERNALHTTPPORT));
                            data.put(COLUMNNAME_INTERNALHTTPPORT, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_INTERNALHTTPSPORT) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_INTERNALHTTPSPORT));
                            data.put(COLUMNNAME_INTERNALHTTPSPORT, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_EXTERNALHTTPPORT) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_EXTERNALHTTPPORT));
                            data.put(COLUMNNAME_EXTERNALHTTPPORT, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_EXTERNALHTTPSPORT) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_EXTERNALHTTPSPORT));
                            data.put(COLUMNNAME_EXTERNALHTTPSPORT, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_LASTCONNECTADDRESS) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_LASTCONNECTADDRESS));
                            data.put(COLUMNNAME_LASTCONNECTADDRESS, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_LASTCONNECTPORT) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_LASTCONNECTPORT));
                            data.put(COLUMNNAME_LASTCONNECTPORT, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_ALREADYTRYADDRESSLIST) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_ALREADYTRYADDRESSLIST));
                            data.put(COLUMNNAME_ALREADYTRYADDRESSLIST, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_CONNECTLIST) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_CONNECTLIST));
                            data.put(COLUMNNAME_CONNECTLIST, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_LASTCONNECTTYPE) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_LASTCONNECTTYPE));
                            data.put(COLUMNNAME_LASTCONNECTTYPE, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY));
                            data.put(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY, value);
                        }
                        // Unlike remember_password and ssl_login, this BOOLEAN column and the
                        // later flag columns are read with getString. A stored flag therefore
                        // arrives as text such as "1", and afterUpgradeVersion compares these keys
                        // against "1".
                        if(cursorOld.getColumnIndex(COLUMNNAME_USEAUTOPORT) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_USEAUTOPORT));
                            data.put(COLUMNNAME_USEAUTOPORT, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_USERINPUTINTERNALPORT) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_USERINPUTINTERNALPORT));
                            data.put(COLUMNNAME_USERINPUTINTERNALPORT, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_USERINPUTEXTERNALPORT) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_USERINPUTEXTERNALPORT));
                            data.put(COLUMNNAME_USERINPUTEXTERNALPORT, value);
                        }
                        // An INTEGER column, so it is read with getInt, matching the (int) cast
                        // used when it is restored.
                        if(cursorOld.getColumnIndex(COLUMNNAME_USERINPUTPORTMODE) != -1) {
                            intValue = cursorOld.getInt(cursorOld.getColumnIndex(COLUMNNAME_USERINPUTPORTMODE));
                            data.put(COLUMNNAME_USERINPUTPORTMODE, intValue);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_MODELNAME) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_MODELNAME));
                            data.put(COLUMNNAME_MODELNAME, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_INTERNALMODELNAME) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_INTERNALMODELNAME));
                            data.put(COLUMNNAME_INTERNALMODELNAME, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_DISPLAYMODELNAME) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_DISPLAYMODELNAME));
                            data.put(COLUMNNAME_DISPLAYMODELNAME, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_ISQGENIE) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_ISQGENIE));
                            data.put(COLUMNNAME_ISQGENIE, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_ISGUESTLOGIN) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_ISGUESTLOGIN));
                            data.put(COLUMNNAME_ISGUESTLOGIN, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_LOGINFIRSTPRIORITY) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_LOGINFIRSTPRIORITY));
                            data.put(COLUMNNAME_LOGINFIRSTPRIORITY, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_UNKNOWNDOMAINIP_VERSION) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_UNKNOWNDOMAINIP_VERSION));
                            data.put(COLUMNNAME_UNKNOWNDOMAINIP_VERSION, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED));
                            data.put(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED, value);
                        }
                        if(cursorOld.getColumnIndex(COLUMNNAME_USER_HOME) != -1) {
                            value = cursorOld.getString(cursorOld.getColumnIndex(COLUMNNAME_USER_HOME));
                            data.put(COLUMNNAME_USER_HOME, value);
                        }

                        // The map is added only after every present column has been copied, so a
                        // row whose copy throws is left out entirely.
                        arrayData.add(data);
                        // The do/while stops once the cursor moves past the last row, so each row
                        // is visited exactly once.
                        cursorOld.moveToNext();
                    }while(cursorOld.isAfterLast() == false);
                }
                // drop old table
                db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_SERVERTABLE);
                // Reached only if the query, the copy loop and the drop all succeeded; the
                // caller's later afterUpgradeVersion call recreates the table.
                maintainDataInCurrentVersion = true;
            }catch (Exception e) {
                // The exception is logged and not rethrown; the method then returns false, and
                // arrayData may already hold some rows.
                DebugLog.log(e);
            }
        }

        return maintainDataInCurrentVersion;
    }

    /**
     * Recreates serverlist and inserts one row per map in list order. Because beforeUpgradeVersion
     * listed rows by time_used descending, the most recently used entry gets the lowest new _id.
     * Returns true only when the list is non-empty and the whole insert loop finishes without an
     * exception. An empty list still creates the table but returns false; a null db or list does
     * nothing and returns false.
     */
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        boolean haveMaintainDataInCurrentVersion = false;
        // CREATE_TABLE_SQL runs before the try, so an exception from it reaches the caller instead
        // of being logged.
        if(db != null && arrayData != null) {
            // create new table
            db.execSQL(CREATE_TABLE_SQL);
            //insert data into new database
            if(arrayData != null && arrayData.size() > 0) {
                // An exception on any map, such as a ClassCastException when a value has a type
                // other than the one beforeUpgradeVersion stores, ends the whole loop. Rows
                // already inserted stay, later maps are skipped, and false is returned.
                try {
                    int dataSize = arrayData.size();
                    for(int i = 0;i < dataSize;i++) {
                        HashMap<String, Object> data = arrayData.get(i);
                        // A fresh ContentValues per row; every not-null column receives a value
                        // below, so the insert never depends on the schema supplying one.
                        ContentValues initialValues = new ContentValues();
                        // value, nValue and bValue are each reset before each column, so a value
                        // from the previous column never carries into the next one when a key is
                        // missing.
                        String value = "";
                        int nValue = 0;

                        // Text columns fall back to an empty string, which also meets the not-null
                        // rule on name and hostip.
                        if (data.get(COLUMNNAME_SERVERNAME) != null)
                            value = (String) data.get(COLUMNNAME_SERVERNAME);
                        initialValues.put(COLUMNNAME_SERVERNAME, value);

                        value = "";
                        if (data.get(COLUMNNAME_SERVERHOSTIP) != null)
                            value = (String) data.get(COLUMNNAME_SERVERHOSTIP);
                        initialValues.put(COLUMNNAME_SERVERHOSTIP, value);

                        value = "";
                        if (data.get(COLUMNNAME_SERVERINTERNETIP) != null)
                            value = (String) data.get(COLUMNNAME_SERVERINTERNETIP);
                        initialValues.put(COLUMNNAME_SERVERINTERNETIP, value);

                        value = "";
                        if (data.get(COLUMNNAME_SERVERLOCALIP) != null)
                            value = (String) data.get(COLUMNNAME_SERVERLOCALIP);
                        initialValues.put(COLUMNNAME_SERVERLOCALIP, value);

                        value = "";
                        if (data.get(COLUMNNAME_SERVERMYCLOUDNAS) != null)
                            value = (String) data.get(COLUMNNAME_SERVERMYCLOUDNAS);
                        initialValues.put(COLUMNNAME_SERVERMYCLOUDNAS, value);

                        value = "";
                        if (data.get(COLUMNNAME_SERVERDDNS) != null)
                            value = (String) data.get(COLUMNNAME_SERVERDDNS);
                        initialValues.put(COLUMNNAME_SERVERDDNS, value);

                        value = "";
                        if (data.get(COLUMNNAME_LOGINID) != null)
                            value = (String) data.get(COLUMNNAME_LOGINID);
                        initialValues.put(COLUMNNAME_LOGINID, value);

                        value = "";
                        // A missing password stays "" and is stored without encoding; a present
                        // one is encoded with version 1, whatever version it was decoded with.
                        if (data.get(COLUMNNAME_LOGINPASSWORD) != null) {
                            value = (String) data.get(COLUMNNAME_LOGINPASSWORD);
                            String afterEncodePWD = DatabaseUtil.passwordEncode(value, 1);
                            value = afterEncodePWD;
                        }
                        initialValues.put(COLUMNNAME_LOGINPASSWORD, value);


                        // remember_password defaults to true when missing. A present Integer maps
                        // 1 to true and any other number to false; for example, a stored 0 gives
                        // false and a missing column gives true.
                        Boolean bValue = true;
                        if (data.get(COLUMNNAME_REMEMBERPASSWORD) != null) {
                            nValue = (int) data.get(COLUMNNAME_REMEMBERPASSWORD);
                            if (nValue == 1)
                                bValue = true;
                            else
                                bValue = false;
                        }
                        initialValues.put(COLUMNNAME_REMEMBERPASSWORD, bValue);

                        // ssl_login defaults to false and uses the same rule, where only the
                        // number 1 gives true.
                        bValue = false;
                        if (data.get(COLUMNNAME_SSLLOGIN) != null) {
                            nValue = (int) data.get(COLUMNNAME_SSLLOGIN);
                            if (nValue == 1)
                                bValue = true;
                            else
                                bValue = false;
                        }
                        initialValues.put(COLUMNNAME_SSLLOGIN, bValue);

                        // Fallback ports when a value is missing: port and system_port 8080,
                        // system_ssl_port 443, web_port 80, web_ssl_port 8081. Each (int) cast
                        // unboxes the Integer that beforeUpgradeVersion stored.
                        nValue = 8080;
                        if (data.get(COLUMNNAME_SERVERPORT) != null)
                            nValue = (int) data.get(COLUMNNAME_SERVERPORT);
                        initialValues.put(COLUMNNAME_SERVERPORT, nValue);

                        nValue = 8080;
                        if (data.get(COLUMNNAME_SERVERSYSTEMPORT) != null)
                            nValue = (int) data.get(COLUMNNAME_SERVERSYSTEMPORT);
                        initialValues.put(COLUMNNAME_SERVERSYSTEMPORT, nValue);

                        nValue = 443;
                        if (data.get(COLUMNNAME_SERVERSYSTEMSSLPORT) != null)
                            nValue = (int) data.get(COLUMNNAME_SERVERSYSTEMSSLPORT);
                        initialValues.put(COLUMNNAME_SERVERSYSTEMSSLPORT, nValue);

                        nValue = 80;
                        if (data.get(COLUMNNAME_SERVERWEBPORT) != null)
                            nValue = (int) data.get(COLUMNNAME_SERVERWEBPORT);
                        initialValues.put(COLUMNNAME_SERVERWEBPORT, nValue);

                        nValue = 8081;
                        if (data.get(COLUMNNAME_SERVERWEBSSLPORT) != null)
                            nValue = (int) data.get(COLUMNNAME_SERVERWEBSSLPORT);
                        initialValues.put(COLUMNNAME_SERVERWEBSSLPORT, nValue);

                        // A missing time_used becomes "", which satisfies not null but holds no
                        // date.
                        value = "";
                        if (data.get(COLUMNNAME_TIMEUSED) != null)
                            value = (String) data.get(COLUMNNAME_TIMEUSED);
                        initialValues.put(COLUMNNAME_TIMEUSED, value);

                        // webdav_port is a text column, so its fallback is the string "80" rather
                        // than a number.
                        value = "80";
                        if (data.get(COLUMNNAME_WEBDAVPORT) != null)
                            value = (String) data.get(COLUMNNAME_WEBDAVPORT);
                        initialValues.put(COLUMNNAME_WEBDAVPORT, value);

                        value = "";
                        if (data.get(COLUMNNAME_LOGINREFRESH) != null)
                            value = (String) data.get(COLUMNNAME_LOGINREFRESH);
                        initialValues.put(COLUMNNAME_LOGINREFRESH, value);

                        // song_cache_number, also text, falls back to the string "0".
                        value = "0";
                        if (data.get(COLUMNNAME_SONGCACHENUMBER) != null)
                            value = (String) data.get(COLUMNNAME_SONGCACHENUMBER);
                        initialValues.put(COLUMNNAME_SONGCACHENUMBER, value);

                        value = "";
                        if (data.get(COLUMNNAME_PHOTOAUTOUPLOADPATH) != null)
                            value = (String) data.get(COLUMNNAME_PHOTOAUTOUPLOADPATH);
                        initialValues.put(COLUMNNAME_PHOTOAUTOUPLOADPATH, value);

                        value = "";
                        if (data.get(COLUMNNAME_NASUID) != null)
                            value = (String) data.get(COLUMNNAME_NASUID);
                        initialValues.put(COLUMNNAME_NASUID, value);

                        value = "";
                        if (data.get(COLUMNNAME_FWVERSION) != null)
                            value = (String) data.get(COLUMNNAME_FWVERSION);
                        initialValues.put(COLUMNNAME_FWVERSION, value);

                        value = "";
                        if (data.get(COLUMNNAME_MAC0) != null)
                            value = (String) data.get(COLUMNNAME_MAC0);
                        initialValues.put(COLUMNNAME_MAC0, value);

                        // The four internal and external HTTP/HTTPS port columns fall back to the
                        // string "-1".
                        value = "-1";
                        if (data.get(COLUMNNAME_INTERNALHTTPPORT) != null)
                            value = (String) data.get(COLUMNNAME_INTERNALHTTPPORT);
                        initialValues.put(COLUMNNAME_INTERNALHTTPPORT, value);

                        value = "-1";
                        if (data.get(COLUMNNAME_INTERNALHTTPSPORT) != null)
                            value = (String) data.get(COLUMNNAME_INTERNALHTTPSPORT);
                        initialValues.put(COLUMNNAME_INTERNALHTTPSPORT, value);

                        value = "-1";
                        if (data.get(COLUMNNAME_EXTERNALHTTPPORT) != null)
                            value = (String) data.get(COLUMNNAME_EXTERNALHTTPPORT);
                        initialValues.put(COLUMNNAME_EXTERNALHTTPPORT, value);

                        value = "-1";
                        if (data.get(COLUMNNAME_EXTERNALHTTPSPORT) != null)
                            value = (String) data.get(COLUMNNAME_EXTERNALHTTPSPORT);
                        initialValues.put(COLUMNNAME_EXTERNALHTTPSPORT, value);

                        value = "";
                        if (data.get(COLUMNNAME_LASTCONNECTADDRESS) != null)
                            value = (String) data.get(COLUMNNAME_LASTCONNECTADDRESS);
                        initialValues.put(COLUMNNAME_LASTCONNECTADDRESS, value);

                        value = "";
                        if (data.get(COLUMNNAME_LASTCONNECTPORT) != null)
                            value = (String) data.get(COLUMNNAME_LASTCONNECTPORT);
                        initialValues.put(COLUMNNAME_LASTCONNECTPORT, value);

                        value = "";
                        if (data.get(COLUMNNAME_ALREADYTRYADDRESSLIST) != null)
                            value = (String) data.get(COLUMNNAME_ALREADYTRYADDRESSLIST);
                        initialValues.put(COLUMNNAME_ALREADYTRYADDRESSLIST, value);

                        value = "";
                        if (data.get(COLUMNNAME_CONNECTLIST) != null)
                            value = (String) data.get(COLUMNNAME_CONNECTLIST);
                        initialValues.put(COLUMNNAME_CONNECTLIST, value);

                        // last_connect_type and both login-priority columns fall back to the
                        // string "0".
                        value = "0";
                        if (data.get(COLUMNNAME_LASTCONNECTTYPE) != null)
                            value = (String) data.get(COLUMNNAME_LASTCONNECTTYPE);
                        initialValues.put(COLUMNNAME_LASTCONNECTTYPE, value);

                        value = "0";
                        if (data.get(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY) != null)
                            value = (String) data.get(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY);
                        initialValues.put(COLUMNNAME_REMEMBERLOGINFIRSTPRIORITY, value);

                        value = "0";
                        if (data.get(COLUMNNAME_LOGINFIRSTPRIORITY) != null)
                            value = (String) data.get(COLUMNNAME_LOGINFIRSTPRIORITY);
                        initialValues.put(COLUMNNAME_LOGINFIRSTPRIORITY, value);

                        // use_auto_port defaults to true. A present value counts as true only if
                        // it equals the string "1": "0" or "true" give false, and a missing column
                        // gives true.
                        bValue = true;
                        if (data.get(COLUMNNAME_USEAUTOPORT) != null) {
                            value = (String) data.get(COLUMNNAME_USEAUTOPORT);
                            if (value.equals("1"))
                                bValue = true;
                            else
                                bValue = false;
                        }
                        initialValues.put(COLUMNNAME_USEAUTOPORT, bValue);

                        // Both user-entered port columns fall back to the string "-1".
                        value = "-1";
                        if (data.get(COLUMNNAME_USERINPUTINTERNALPORT) != null)
                            value = (String) data.get(COLUMNNAME_USERINPUTINTERNALPORT);
                        initialValues.put(COLUMNNAME_USERINPUTINTERNALPORT, value);

                        value = "-1";
                        if (data.get(COLUMNNAME_USERINPUTEXTERNALPORT) != null)
                            value = (String) data.get(COLUMNNAME_USERINPUTEXTERNALPORT);
                        initialValues.put(COLUMNNAME_USERINPUTEXTERNALPORT, value);

                        // An INTEGER not null column, defaulting to 0 and restored through an
                        // (int) cast of the stored Integer.
                        nValue = 0;
                        if (data.get(COLUMNNAME_USERINPUTPORTMODE) != null)
                            nValue = (int) data.get(COLUMNNAME_USERINPUTPORTMODE);
                        initialValues.put(COLUMNNAME_USERINPUTPORTMODE, nValue);

                        value = "";
                        if (data.get(COLUMNNAME_MODELNAME) != null)
                            value = (String) data.get(COLUMNNAME_MODELNAME);
                        initialValues.put(COLUMNNAME_MODELNAME, value);

                        value = "";
                        if (data.get(COLUMNNAME_INTERNALMODELNAME) != null)
                            value = (String) data.get(COLUMNNAME_INTERNALMODELNAME);
                        initialValues.put(COLUMNNAME_INTERNALMODELNAME, value);

                        value = "";
                        if (data.get(COLUMNNAME_DISPLAYMODELNAME) != null)
                            value = (String) data.get(COLUMNNAME_DISPLAYMODELNAME);
                        initialValues.put(COLUMNNAME_DISPLAYMODELNAME, value);

                        // is_qgenie, is_guest_login, unknown_domainip and
                        // system_cmd_process_failed all default to false and use the same test,
                        // where only "1" gives true.
                        bValue = false;
                        if (data.get(COLUMNNAME_ISQGENIE) != null) {
                            value = (String) data.get(COLUMNNAME_ISQGENIE);
                            if (value.equals("1"))
                                bValue = true;
                            else
                                bValue = false;
                        }
                        initialValues.put(COLUMNNAME_ISQGENIE, bValue);

                        bValue = false;
                        if (data.get(COLUMNNAME_ISGUESTLOGIN) != null) {
                            value = (String) data.get(COLUMNNAME_ISGUESTLOGIN);
                            if (value.equals("1"))
                                bValue = true;
                            else
                                bValue = false;
                        }
                        initialValues.put(COLUMNNAME_ISGUESTLOGIN, bValue);

                        bValue = false;
                        if (data.get(COLUMNNAME_UNKNOWNDOMAINIP_VERSION) != null) {
                            value = (String) data.get(COLUMNNAME_UNKNOWNDOMAINIP_VERSION);
                            if (value.equals("1"))
                                bValue = true;
                            else
                                bValue = false;
                        }
                        initialValues.put(COLUMNNAME_UNKNOWNDOMAINIP_VERSION, bValue);

                        bValue = false;
                        if (data.get(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED) != null) {
                            value = (String) data.get(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED);
                            if (value.equals("1"))
                                bValue = true;
                            else
                                bValue = false;
                        }
                        initialValues.put(COLUMNNAME_SYSTEM_CMD_PROCESS_FAILED, bValue);

                        // Check if at user's home directory
                        bValue = true;
                        // Like use_auto_port and remember_password, this flag defaults to true
                        // when the old table had no such column.
                        if( data.get(COLUMNNAME_USER_HOME) != null) {
                            value = (String) data.get(COLUMNNAME_USER_HOME);
                            if (value.equals("1")) {
                                bValue = true;
                            } else {
                                bValue = false;
                            }
                        }
                        initialValues.put(COLUMNNAME_USER_HOME, bValue);

                        // No _id is supplied, so autoincrement assigns new ids in list order.
                        db.insert(TABLENAME_SERVERTABLE, null, initialValues);
                    }
                    // Set only when every map in the list was processed without an exception.
                    haveMaintainDataInCurrentVersion = true;
                }catch (Exception e) {
                    // Logged and not rethrown, so the method returns false and the caller cannot
                    // tell how many rows were inserted.
                    DebugLog.log(e);
                }
            }
        }

        return haveMaintainDataInCurrentVersion;
    }


    /**
     * Returns security_version from the first globalvalue row, or 0 when there is no row or the
     * stored value is -1. An exception while reading the row is logged and 0 is returned. An
     * exception from the query itself is not caught here; inside beforeUpgradeVersion it stops the
     * backup before the drop.
     */
    private int getSecurityVersion(SQLiteDatabase db){
        int version = 0;
        // No ordering is given, so "first row" means whichever row SQLite returns first.
        Cursor globalValueCursor = db.query(TABLENAME_GLOBALVALUETABLE, null, null, null, null, null, null);
        if(globalValueCursor != null){
            try {
                if(globalValueCursor.moveToFirst()) {
                    version = globalValueCursor.getInt(globalValueCursor.getColumnIndex(COLUMNNAME_SECURITY_VERSION));
                }
                // A stored -1 becomes 0, so the password decoder sees 0 both for an empty table
                // and for -1.
                if(version == -1)
                    version = 0;
            }catch (Exception e){
                DebugLog.log(e);
            }
            // The close sits outside the try, so the cursor is released even when reading the row
            // failed.
            globalValueCursor.close();
        }

        return version;
    }
}
