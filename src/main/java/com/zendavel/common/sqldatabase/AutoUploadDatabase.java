/*
 * Defines the upload-task table, one row per file queued for a server. Each row holds the server's
 * connection fields, the login, the local file's size, name and path, the destination folder, the
 * task status, two policy strings and the time the row was inserted, all as text except the key.
 * beforeUpgradeVersion reads every row, newest insert_time first, into the caller's list of maps
 * and drops the table; afterUpgradeVersion recreates the table and inserts each map back.
 * server_id, server_name and both policy columns are read only when the old table has them, so
 * rows from older layouts carry over. On restore, a missing server_name or policy becomes an empty
 * string because the new schema forbids null there.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoUploadDatabase implements DatabaseInterface {
    public static final String TABLENAME_PHOTOAUTOUPLOADINFOTABLE = "photoautouploadtable";

    /**
     * Autoincrement key; it is not copied during an upgrade, so restored rows get new values.
     */
    public static final String COLUMNNAME_ID = "_id";
    /**
     * Besides _id, the only column that may be null; AutoUploadDatabaseManager matches tasks on it
     * with "=?", which in SQL never matches a NULL.
     */
    public static final String COLUMNNAME_SERVER_ID = "server_id";
    public static final String COLUMNNAME_SERVER_NAME = "server_name";
    public static final String COLUMNNAME_SERVER_USE_SSL = "server_use_ssl";
    public static final String COLUMNNAME_SERVER_HOST = "server_host";
    public static final String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";
    public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";
    public static final String COLUMNNAME_SERVER_DDNS = "server_ddns";
    public static final String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";
    public static final String COLUMNNAME_SERVER_PORT = "server_port";
    public static final String COLUMNNAME_USER_NAME = "user_name";
    public static final String COLUMNNAME_PASSWORD = "password";
    /**
     * Kept as text, so the manager's update matches it as an exact string, e.g. "1024" does not
     * match "1024.0".
     */
    public static final String COLUMNNAME_LOCAL_FILE_TOTAL_SIZE = "local_file_size";
    public static final String COLUMNNAME_UPLOAD_FILE_NAME = "upload_file_name";
    public static final String COLUMNNAME_UPLOAD_FILE_PATH = "upload_file_path";
    public static final String COLUMNNAME_UPLOAD_DEST_FOLDER = "upload_dest_folder";
    /**
     * Free-form text; the manager deletes tasks by an exact match on this value.
     */
    public static final String COLUMNNAME_UPLOAD_TASK_STATUS = "upload_task_status";
    public static final String COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY = "upload_task_overwrite_policy";
    public static final String COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY = "upload_task_network_policy";
    /**
     * Filled by the manager's timestamp helper, whose text format sorts in time order, so this
     * column orders both the upgrade backup and the manager's queries.
     */
    public static final String COLUMNNAME_INSERT_TIME = "insert_time";
    
    /**
     * Every column except _id and server_id is not null, so an insert lacking any of them fails;
     * the column order here has no effect because inserts name their columns.
     */
    public static final String CREATE_TABLE_SQL =  "CREATE TABLE if not exists " + TABLENAME_PHOTOAUTOUPLOADINFOTABLE + " (" + 
            		"_id INTEGER primary key autoincrement, " +
            		COLUMNNAME_SERVER_USE_SSL + " text not null, " +
            		COLUMNNAME_SERVER_ID + " text, " +
                    COLUMNNAME_SERVER_NAME + " text not null, " +
                    COLUMNNAME_SERVER_HOST + " text not null, " +
                    COLUMNNAME_SERVER_LOCAL_IP + " text not null, " +
                    COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text not null, " +
                    COLUMNNAME_SERVER_DDNS + " text not null, " +
                    COLUMNNAME_SERVER_EXTERNAL_IP + " text not null, " +
                    COLUMNNAME_SERVER_PORT + " text not null, " +
                    COLUMNNAME_USER_NAME + " text not null, " +
                    COLUMNNAME_PASSWORD + " text not null, " +
                    COLUMNNAME_LOCAL_FILE_TOTAL_SIZE + " text not null, " +
                    COLUMNNAME_UPLOAD_FILE_NAME + " text not null, " +
                    COLUMNNAME_UPLOAD_FILE_PATH + " text not null, " +
                    COLUMNNAME_UPLOAD_DEST_FOLDER + " text not null, " +
                    COLUMNNAME_UPLOAD_TASK_STATUS + " text not null," +
                    COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY + " text not null," +
                    COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY + " text not null," +
                    COLUMNNAME_INSERT_TIME + " DATETIME not null);";

    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arraydata) {
        boolean returnValue = false;

        if(db != null && arraydata != null){
            try{
                // Querying a table that does not exist throws, which is caught below, so the
                // method returns false without dropping anything.
                Cursor dataCursor = db.query(TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null, null, null, null, AutoUploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
                // An empty table skips the loop but still reaches the drop and returns true with
                // nothing saved.
                if(dataCursor != null && dataCursor.moveToFirst()) {
                    do{
                        HashMap<String, Object> data = new HashMap<String, Object>();

                        // Read without the -1 check used for the optional columns, so it is taken
                        // to be present in every old layout.
                        String serverUseSSL = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_SERVER_USE_SSL));
                        data.put(COLUMNNAME_SERVER_USE_SSL, serverUseSSL);

                        // Older table versions may lack some columns
                        if(dataCursor.getColumnIndex(COLUMNNAME_SERVER_ID) != -1) {
                            // A missing server_id leaves no key in the map, and
                            // afterUpgradeVersion then writes NULL for it.
                            String serverID = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_SERVER_ID));
                            data.put(COLUMNNAME_SERVER_ID, serverID);
                        }

                        // Without this column the map has no server_name key, and the restore
                        // writes "" in its place.
                        if(dataCursor.getColumnIndex(COLUMNNAME_SERVER_NAME) != -1) {
                            String serverName = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_SERVER_NAME));
                            data.put(COLUMNNAME_SERVER_NAME, serverName);
                        }

                        // Host through insert time are likewise read without the check, so every
                        // old layout is expected to have them.
                        String serverHostIP = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_SERVER_HOST));
                        data.put(COLUMNNAME_SERVER_HOST, serverHostIP);

                        String serverLocalIP = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP));
                        data.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);

                        String serverMyCloudNAS = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME));
                        data.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudNAS);

                        String serverDDNS = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_SERVER_DDNS));
                        data.put(COLUMNNAME_SERVER_DDNS, serverDDNS);

                        String serverExternalIP = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP));
                        data.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);

                        String serverPort = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_SERVER_PORT));
                        data.put(COLUMNNAME_SERVER_PORT, serverPort);

                        String userName = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_USER_NAME));
                        data.put(COLUMNNAME_USER_NAME, userName);

                        String userPassword = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_PASSWORD));
                        data.put(COLUMNNAME_PASSWORD, userPassword);

                        String localFileTotalSize = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE));
                        data.put(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE, localFileTotalSize);

                        String fileName = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_UPLOAD_FILE_NAME));
                        data.put(COLUMNNAME_UPLOAD_FILE_NAME, fileName);

                        String filePath = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_UPLOAD_FILE_PATH));
                        data.put(COLUMNNAME_UPLOAD_FILE_PATH, filePath);

                        String dstFolder = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_UPLOAD_DEST_FOLDER));
                        data.put(COLUMNNAME_UPLOAD_DEST_FOLDER, dstFolder);

                        String taskStatus = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_STATUS));
                        data.put(COLUMNNAME_UPLOAD_TASK_STATUS, taskStatus);

                        String insertTime = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_INSERT_TIME));
                        data.put(COLUMNNAME_INSERT_TIME, insertTime);

                        // Example: a row from a layout without the overwrite policy column gets no
                        // key here, data.get returns null on restore, and "" is stored.
                        if(dataCursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY) != -1) {
                            String overwritePolicyString = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY));
                            data.put(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY, overwritePolicyString);
                        }

                        if(dataCursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY) != -1) {
                            String networkPolicyString = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY));
                            data.put(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY, networkPolicyString);
                        }

                        arraydata.add(data);

                        // Moving past the last row makes isAfterLast true, which ends the do-while
                        // after exactly getCount rows.
                        dataCursor.moveToNext();
                    }
                    while(dataCursor.isAfterLast() == false);
                }

                // Reached only after every row was read; an exception earlier leaves the old table
                // in place.
                db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_PHOTOAUTOUPLOADINFOTABLE);
                returnValue = true;
            }
            catch(Exception ex){
                // Rows added before the exception stay in the caller's list.
                DebugLog.log(ex);
            }
        }

        return returnValue;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arraydata) {
        if(db != null && arraydata != null){
            // Unlike the AutoLogin hook, this one creates the table itself; it runs outside any
            // try, so an SQL error here reaches the caller instead of being logged.
            db.execSQL(CREATE_TABLE_SQL);

            if(arraydata != null && arraydata.size() > 0){
                int i = 0;
                do{
                    HashMap<String, Object> data = arraydata.get(i);

                    ContentValues cV = new ContentValues();

                    // A null server_id is put as NULL, which the schema allows.
                    String serverID = (String)data.get(COLUMNNAME_SERVER_ID);
                    cV.put(COLUMNNAME_SERVER_ID, serverID);

                    // Defaults to "" so rows backed up from a layout without server_name still
                    // satisfy not null.
                    String serverName = "";
                    if(data.get(COLUMNNAME_SERVER_NAME) != null)
                        serverName = (String)data.get(COLUMNNAME_SERVER_NAME);
                    cV.put(COLUMNNAME_SERVER_NAME, serverName);

                    // These columns are copied as read; a null value in any of them makes that
                    // row's insert fail the not-null constraint.
                    String serverUseSSL = (String)data.get(COLUMNNAME_SERVER_USE_SSL);
                    cV.put(COLUMNNAME_SERVER_USE_SSL, serverUseSSL);

                    String serverHostIP = (String)data.get(COLUMNNAME_SERVER_HOST);
                    cV.put(COLUMNNAME_SERVER_HOST, serverHostIP);

                    String serverLocalIP = (String)data.get(COLUMNNAME_SERVER_LOCAL_IP);
                    cV.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);

                    String serverMyCloudNAS = (String)data.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME);
                    cV.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudNAS);

                    String serverDDNS = (String)data.get(COLUMNNAME_SERVER_DDNS);
                    cV.put(COLUMNNAME_SERVER_DDNS, serverDDNS);

                    String serverExternalIP = (String)data.get(COLUMNNAME_SERVER_EXTERNAL_IP);
                    cV.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);

                    String serverPort = (String)data.get(COLUMNNAME_SERVER_PORT);
                    cV.put(COLUMNNAME_SERVER_PORT, serverPort);

                    String userName = (String)data.get(COLUMNNAME_USER_NAME);
                    cV.put(COLUMNNAME_USER_NAME, userName);

                    String userPassword = (String)data.get(COLUMNNAME_PASSWORD);
                    cV.put(COLUMNNAME_PASSWORD, userPassword);

                    String localFileTotalSize = (String)data.get(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE);
                    cV.put(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE, localFileTotalSize);

                    String fileName = (String) data.get(COLUMNNAME_UPLOAD_FILE_NAME);
                    cV.put(COLUMNNAME_UPLOAD_FILE_NAME, fileName);

                    String filePath = (String) data.get(COLUMNNAME_UPLOAD_FILE_PATH);
                    cV.put(COLUMNNAME_UPLOAD_FILE_PATH, filePath);

                    String dstPath = (String) data.get(COLUMNNAME_UPLOAD_DEST_FOLDER);
                    cV.put(COLUMNNAME_UPLOAD_DEST_FOLDER, dstPath);

                    String taskStatus = (String) data.get(COLUMNNAME_UPLOAD_TASK_STATUS);
                    cV.put(COLUMNNAME_UPLOAD_TASK_STATUS, taskStatus);

                    String insertTime = (String) data.get(COLUMNNAME_INSERT_TIME);
                    cV.put(COLUMNNAME_INSERT_TIME, insertTime);

                    // Policy columns are not null in the new table; default to empty when missing
                    String overwritePolicyString = "";
                    if(data.get(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY) != null)
                        overwritePolicyString = (String) data.get(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY);
                    cV.put(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY, overwritePolicyString);

                    String networkPolicyString = "";
                    if(data.get(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY) != null)
                        networkPolicyString = (String) data.get(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY);
                    cV.put(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY, networkPolicyString);

                    // insert returns -1 on a constraint failure instead of throwing, so a bad row
                    // is skipped and the loop goes on.
                    db.insert(TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, cV);

                    i++;
                }
                while(i < arraydata.size());
            }
        }

        // false on every path, even after all rows are restored, so the result says nothing about
        // success.
        return false;
    }
}
