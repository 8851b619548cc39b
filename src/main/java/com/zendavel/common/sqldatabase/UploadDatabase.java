/*
 * Preserves the upload task table across a schema upgrade by copying every row into memory,
 * dropping the table, then recreating it and writing the rows back. beforeUpgradeVersion must run
 * first: it fills the caller's list with one map per row, keyed by column name, and drops the
 * table only after every row has been read. afterUpgradeVersion then runs CREATE_TABLE_SQL and
 * inserts each map from that same list. Columns the old table lacked, and NULL cells, come back as
 * empty strings, so after the round trip every column of every row holds a value.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Supplies the table name, column names and create statement that UploadDatabaseManager also uses,
 * plus the two upgrade hooks required by DatabaseInterface.
 */
public class UploadDatabase implements DatabaseInterface{
	/**
	 * Each query, insert, update, delete and drop for upload tasks targets this one table name.
	 */
	public static final String TABLENAME_UPLOADINFOTABLE = "uploadinfotable";
	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_SERVER_ID = "server_id";
	public static final String COLUMNNAME_SERVER_NAME = "server_name";
	public static final String COLUMNNAME_SERVER_HOST = "server_host";
	public static final String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";
	public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";
	public static final String COLUMNNAME_SERVER_DDNS = "server_ddns";
	public static final String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";
	public static final String COLUMNNAME_SERVER_PORT = "server_port";
	public static final String COLUMNNAME_SSL_LOGIN = "ssl_login";
	public static final String COLUMNNAME_USER_NAME = "user_name";
	public static final String COLUMNNAME_PASSWORD = "password";
	public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
	public static final String COLUMNNAME_SOURCE_FILE_NAME = "source_file_name";
	public static final String COLUMNNAME_DESTINATION_FILE_NAME = "destination_file_name";
	public static final String COLUMNNAME_FROM_PATH = "from_path";
	public static final String COLUMNNAME_TO_PATH = "to_path";
	public static final String COLUMNNAME_TASK_STATUS = "task_status";
	public static final String COLUMNNAME_TASK_ACTION = "task_action";
	public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
	public static final String COLUMNNAME_INSERT_TIME = "insert_time";
	public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
	public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
	public static final String COLUMNNAME_OVERWRITE_POLICY = "overwrite_policy";
	public static final String COLUMNNAME_NETWORK_POLICY = "network_policy";

	/**
	 * Every column except _id is declared text or DATETIME, and SQLite stores the strings written
	 * by afterUpgradeVersion and UploadDatabaseManager unchanged in either kind. "if not exists"
	 * makes a second run a no-op, so it never wipes existing rows. Columns added here also need a
	 * read step and a write step in the two upgrade methods, or their values are lost on upgrade.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_UPLOADINFOTABLE + " (" +
			COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
			COLUMNNAME_SERVER_ID + " text, "+
			COLUMNNAME_SERVER_NAME + " text, "+
			COLUMNNAME_SERVER_HOST + " text, "+
			COLUMNNAME_SERVER_LOCAL_IP + " text, "+
			COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text, "+
			COLUMNNAME_SERVER_DDNS + " text, "+
			COLUMNNAME_SERVER_EXTERNAL_IP + " text, "+
			COLUMNNAME_SERVER_PORT + " text, "+
			COLUMNNAME_SSL_LOGIN + " text, "+
			COLUMNNAME_USER_NAME + " text, "+
			COLUMNNAME_PASSWORD + " text, "+
			COLUMNNAME_FILE_TOTAL_SIZE + " text, "+
			COLUMNNAME_SOURCE_FILE_NAME + " text, "+
			COLUMNNAME_DESTINATION_FILE_NAME + " text, "+
			COLUMNNAME_FROM_PATH + " text, "+
			COLUMNNAME_TO_PATH + " text, "+
			COLUMNNAME_TASK_STATUS + " text, "+ 
			COLUMNNAME_TASK_ACTION + " text, "+ 
			COLUMNNAME_CONTENT_TYPE + " text, "+ 
			COLUMNNAME_INSERT_TIME +" DATETIME, "+
			COLUMNNAME_MODIFY_TIME +" DATETIME, "+
			COLUMNNAME_COMPLETE_TIME +" DATETIME, "+
			COLUMNNAME_NETWORK_POLICY +" text, "+
			COLUMNNAME_OVERWRITE_POLICY +" text);";

 	/**
 	 * Returns true only when the query, the copy of every row and the drop all succeed. On an
 	 * exception the message is logged and false is returned, but maps already appended stay in
 	 * arrayData.
 	 */
 	@Override
    public boolean beforeUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> arrayData) {
		boolean result = false;
		// With either argument null nothing is read or dropped and the result stays false.
		if (sqLiteDatabase!=null && arrayData!=null)
		{
			try {
				// Rows are read newest insert_time first, and afterUpgradeVersion re-inserts them
				// in this same list order.
				Cursor cursor = sqLiteDatabase.query(TABLENAME_UPLOADINFOTABLE, null, null, null, null, null, COLUMNNAME_INSERT_TIME + " DESC");
				// On an empty table moveToFirst returns false, the loop is skipped, the table is
				// still dropped and true is returned with arrayData unchanged.
				if (cursor.moveToFirst()){
					do {
						String serverId="";
						String serverName="";
						String serverHostIP="";
						String serverLocalIP="";
						String serverMyCloudnas="";
						String serverDDNS="";
						String serverExternalIP="";
						String serverPort="";
						String sslLogin="";
						String userName="";
						String userPassword="";
						String localFileTotalSize="";
						String sourceFileName="";
						String destinationFileName="";
						String fromPath="";
						String toPath="";
						String taskStatus="";
						String taskAction="";
						String contentType="";
						String insertTime="";
						String modifyTime="";
						String completeTime="";
						String overwritePolicyString="";
						String networkPolicyString="";
						// A new map for each row, so the maps in arrayData share no entries. The
						// empty-string defaults are overwritten by getString, which returns null
						// for a NULL cell, so such a cell is stored as a null value.
						HashMap<String, Object> serverData = new HashMap<String,Object>();

						// getColumnIndex gives -1 when the old table has no such column; the key
						// is then left out of the map rather than stored as empty.
						if(cursor.getColumnIndex(COLUMNNAME_SERVER_ID) != -1){
							serverId = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_ID));
							serverData.put(COLUMNNAME_SERVER_ID, serverId);
						}
						if(cursor.getColumnIndex(COLUMNNAME_SERVER_NAME) != -1){
							serverName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_NAME));
							serverData.put(COLUMNNAME_SERVER_NAME, serverName);
						}
						if(cursor.getColumnIndex(COLUMNNAME_SERVER_HOST) != -1){
							serverHostIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_HOST));
							serverData.put(COLUMNNAME_SERVER_HOST, serverHostIP);
						}
						if(cursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP) != -1){
							serverLocalIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP));
							serverData.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);
						}
						if(cursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME) != -1){
							serverMyCloudnas = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME));
							serverData.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudnas);
						}
						if(cursor.getColumnIndex(COLUMNNAME_SERVER_DDNS) != -1){
							serverDDNS = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_DDNS));
							serverData.put(COLUMNNAME_SERVER_DDNS, serverDDNS);
						}
						if(cursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP) != -1){
							serverExternalIP = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP));
							serverData.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);
						}
						if(cursor.getColumnIndex(COLUMNNAME_SERVER_PORT) != -1){
							serverPort = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_PORT));
							serverData.put(COLUMNNAME_SERVER_PORT, serverPort);
						}
						if(cursor.getColumnIndex(COLUMNNAME_SSL_LOGIN) != -1){
							sslLogin = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SSL_LOGIN));
							serverData.put(COLUMNNAME_SSL_LOGIN, sslLogin);
						}
						if(cursor.getColumnIndex(COLUMNNAME_USER_NAME) != -1){
							userName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_USER_NAME));
							serverData.put(COLUMNNAME_USER_NAME, userName);
						}
						if(cursor.getColumnIndex(COLUMNNAME_PASSWORD) != -1){
							userPassword = cursor.getString(cursor.getColumnIndex(COLUMNNAME_PASSWORD));
							serverData.put(COLUMNNAME_PASSWORD, userPassword);
						}
						if(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE) != -1){
							localFileTotalSize = cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE));
							serverData.put(COLUMNNAME_FILE_TOTAL_SIZE, localFileTotalSize);
						}
						if(cursor.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME) != -1){
							sourceFileName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME));
							serverData.put(COLUMNNAME_SOURCE_FILE_NAME, sourceFileName);
						}
						if(cursor.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME) != -1){
							destinationFileName = cursor.getString(cursor.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME));
							serverData.put(COLUMNNAME_DESTINATION_FILE_NAME, destinationFileName);
						}
						if(cursor.getColumnIndex(COLUMNNAME_FROM_PATH) != -1){
							fromPath = cursor.getString(cursor.getColumnIndex(COLUMNNAME_FROM_PATH));
							serverData.put(COLUMNNAME_FROM_PATH, fromPath);
						}
						if(cursor.getColumnIndex(COLUMNNAME_TO_PATH) != -1){
							toPath = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TO_PATH));
							serverData.put(COLUMNNAME_TO_PATH, toPath);
						}
						if(cursor.getColumnIndex(COLUMNNAME_TASK_STATUS) != -1){
							taskStatus = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TASK_STATUS));
							serverData.put(COLUMNNAME_TASK_STATUS, taskStatus);
						}
						if(cursor.getColumnIndex(COLUMNNAME_TASK_ACTION) != -1){
							taskAction = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TASK_ACTION));
							serverData.put(COLUMNNAME_TASK_ACTION, taskAction);
						}
						if(cursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE) != -1){
							contentType = cursor.getString(cursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE));
							serverData.put(COLUMNNAME_CONTENT_TYPE, contentType);
						}
						if(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME) != -1){
							insertTime = cursor.getString(cursor.getColumnIndex(COLUMNNAME_INSERT_TIME));
							serverData.put(COLUMNNAME_INSERT_TIME, insertTime);
						}
						if(cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME) != -1){
							modifyTime = cursor.getString(cursor.getColumnIndex(COLUMNNAME_MODIFY_TIME));
							serverData.put(COLUMNNAME_MODIFY_TIME, modifyTime);
						}
						if(cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME) != -1){
							completeTime = cursor.getString(cursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME));
							serverData.put(COLUMNNAME_COMPLETE_TIME, completeTime);
						}
						if(cursor.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY) != -1){
							overwritePolicyString = cursor.getString(cursor.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY));
							serverData.put(COLUMNNAME_OVERWRITE_POLICY, overwritePolicyString);
						}
						if(cursor.getColumnIndex(COLUMNNAME_NETWORK_POLICY) != -1){
							networkPolicyString = cursor.getString(cursor.getColumnIndex(COLUMNNAME_NETWORK_POLICY));
							serverData.put(COLUMNNAME_NETWORK_POLICY, networkPolicyString);
						}
						// The row is appended before advancing, so list order matches cursor
						// order.
						arrayData.add(serverData);
						// The do-while runs at least once because moveToFirst succeeded, and stops
						// once moveToNext passes the last row.
						cursor.moveToNext();
					} while (!cursor.isAfterLast());
				}
				// The drop comes after the full read, so if any read step throws, the old table
				// and its data are left in place.
				sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLENAME_UPLOADINFOTABLE);
				result = true;
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
		return result;
	}

	/**
	 * Rebuilds the table and restores the rows gathered by beforeUpgradeVersion, returning true
	 * whenever both arguments are non-null. Nothing here catches exceptions, so a failing create
	 * statement or a non-String map value propagates to the caller.
	 */
	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> arrayData) {
		boolean result = false;
		if (sqLiteDatabase!=null && arrayData!=null) {
			// Runs before any insert because beforeUpgradeVersion dropped the table; "if not
			// exists" keeps an existing table intact.
			sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
			if(arrayData!=null && arrayData.size()>0){
				for (int i=0;i<arrayData.size();i++){
					// Maps are handled in list order, newest insert_time first as read by
					// beforeUpgradeVersion.
					HashMap<String, Object> serverData = arrayData.get(i);

					// A new ContentValues for each row, so values from one map never carry into
					// the next insert.
					ContentValues values = new ContentValues();
					String serverId="";
					String serverName="";
					String serverHostIP="";
					String serverLocalIP="";
					String serverMyCloudnas="";
					String serverDDNS="";
					String serverExternalIP="";
					String serverPort="";
					String sslLogin="";
					String userName="";
					String userPassword="";
					String localFileTotalSize="";
					String sourceFileName="";
					String destinationFileName="";
					String fromPath="";
					String toPath="";
					String taskStatus="";
					String taskAction="";
					String contentType="";
					String insertTime="";
					String modifyTime="";
					String completeTime="";
					String overwritePolicyString="";
					String networkPolicyString="";

					// A missing key and a null value both read as null here, so both leave the
					// empty-string default. For example, an old table without network_policy, or a
					// NULL server_port, is written back as "".
					if(serverData.get(COLUMNNAME_SERVER_ID) != null){
						serverId = (String)serverData.get(COLUMNNAME_SERVER_ID);
					}
					// Each column is put unconditionally, so every restored row has all 24 data
					// columns set.
					values.put(COLUMNNAME_SERVER_ID, serverId);

					if(serverData.get(COLUMNNAME_SERVER_NAME) != null){
						serverName = (String)serverData.get(COLUMNNAME_SERVER_NAME);
					}
					values.put(COLUMNNAME_SERVER_NAME, serverName);

					if(serverData.get(COLUMNNAME_SERVER_HOST) != null){
						serverHostIP = (String)serverData.get(COLUMNNAME_SERVER_HOST);
					}
					values.put(COLUMNNAME_SERVER_HOST, serverHostIP);

					if(serverData.get(COLUMNNAME_SERVER_LOCAL_IP) != null){
						serverLocalIP = (String)serverData.get(COLUMNNAME_SERVER_LOCAL_IP);
					}
					values.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);

					if(serverData.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME) != null){
						serverMyCloudnas = (String)serverData.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME);
					}
					values.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudnas);

					if(serverData.get(COLUMNNAME_SERVER_DDNS) != null){
						serverDDNS = (String)serverData.get(COLUMNNAME_SERVER_DDNS);
					}
					values.put(COLUMNNAME_SERVER_DDNS, serverDDNS);

					if(serverData.get(COLUMNNAME_SERVER_EXTERNAL_IP) != null){
						serverExternalIP = (String)serverData.get(COLUMNNAME_SERVER_EXTERNAL_IP);
					}
					values.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);

					if(serverData.get(COLUMNNAME_SERVER_PORT) != null){
						serverPort = (String)serverData.get(COLUMNNAME_SERVER_PORT);
					}
					values.put(COLUMNNAME_SERVER_PORT, serverPort);

					if(serverData.get(COLUMNNAME_SSL_LOGIN) != null){
						sslLogin = (String)serverData.get(COLUMNNAME_SSL_LOGIN);
					}
					values.put(COLUMNNAME_SSL_LOGIN, sslLogin);

					if(serverData.get(COLUMNNAME_USER_NAME) != null){
						userName = (String)serverData.get(COLUMNNAME_USER_NAME);
					}
					values.put(COLUMNNAME_USER_NAME, userName);

					// The password is carried over as the same string that was read, with no
					// change applied here.
					if(serverData.get(COLUMNNAME_PASSWORD) != null){
						userPassword = (String)serverData.get(COLUMNNAME_PASSWORD);
					}
					values.put(COLUMNNAME_PASSWORD, userPassword);

					if(serverData.get(COLUMNNAME_FILE_TOTAL_SIZE) != null){
						localFileTotalSize = (String)serverData.get(COLUMNNAME_FILE_TOTAL_SIZE);
					}
					values.put(COLUMNNAME_FILE_TOTAL_SIZE, localFileTotalSize);

					if(serverData.get(COLUMNNAME_SOURCE_FILE_NAME) != null){
						sourceFileName = (String)serverData.get(COLUMNNAME_SOURCE_FILE_NAME);
					}
					values.put(COLUMNNAME_SOURCE_FILE_NAME, sourceFileName);

					if(serverData.get(COLUMNNAME_DESTINATION_FILE_NAME) != null){
						destinationFileName = (String)serverData.get(COLUMNNAME_DESTINATION_FILE_NAME);
					}
					values.put(COLUMNNAME_DESTINATION_FILE_NAME, destinationFileName);

					if(serverData.get(COLUMNNAME_FROM_PATH) != null){
						fromPath = (String)serverData.get(COLUMNNAME_FROM_PATH);
					}
					values.put(COLUMNNAME_FROM_PATH, fromPath);

					if(serverData.get(COLUMNNAME_TO_PATH) != null){
						toPath = (String)serverData.get(COLUMNNAME_TO_PATH);
					}
					values.put(COLUMNNAME_TO_PATH, toPath);

					if(serverData.get(COLUMNNAME_TASK_STATUS) != null){
						taskStatus = (String)serverData.get(COLUMNNAME_TASK_STATUS);
					}
					values.put(COLUMNNAME_TASK_STATUS, taskStatus);

					if(serverData.get(COLUMNNAME_TASK_ACTION) != null){
						taskAction = (String)serverData.get(COLUMNNAME_TASK_ACTION);
					}
					values.put(COLUMNNAME_TASK_ACTION, taskAction);

					if(serverData.get(COLUMNNAME_CONTENT_TYPE) != null){
						contentType = (String)serverData.get(COLUMNNAME_CONTENT_TYPE);
					}
					values.put(COLUMNNAME_CONTENT_TYPE, contentType);

					// The original insert_time text is kept, so the newest-first order used by the
					// queries survives the upgrade.
					if(serverData.get(COLUMNNAME_INSERT_TIME) != null){
						insertTime = (String)serverData.get(COLUMNNAME_INSERT_TIME);
					}
					values.put(COLUMNNAME_INSERT_TIME, insertTime);

					if(serverData.get(COLUMNNAME_MODIFY_TIME) != null){
						modifyTime = (String)serverData.get(COLUMNNAME_MODIFY_TIME);
					}
					values.put(COLUMNNAME_MODIFY_TIME, modifyTime);

					// complete_time is copied as read; an unfinished task whose value was NULL
					// becomes "".
					if(serverData.get(COLUMNNAME_COMPLETE_TIME) != null){
						completeTime = (String)serverData.get(COLUMNNAME_COMPLETE_TIME);
					}
					values.put(COLUMNNAME_COMPLETE_TIME, completeTime);

					if(serverData.get(COLUMNNAME_OVERWRITE_POLICY) != null){
						overwritePolicyString = (String)serverData.get(COLUMNNAME_OVERWRITE_POLICY);
					}
					values.put(COLUMNNAME_OVERWRITE_POLICY, overwritePolicyString);

					if(serverData.get(COLUMNNAME_NETWORK_POLICY) != null){
						networkPolicyString = (String)serverData.get(COLUMNNAME_NETWORK_POLICY);
					}
					values.put(COLUMNNAME_NETWORK_POLICY, networkPolicyString);

					// _id is never put, so SQLite assigns new ids, and since rows go in newest
					// first, the newest row gets the lowest id. The returned row id is ignored,
					// and a failed insert does not stop the loop or change the result.
					sqLiteDatabase.insert(TABLENAME_UPLOADINFOTABLE,null,values);
				}
			}
			// Set once both arguments are non-null, even when the list was empty and nothing was
			// inserted.
			result = true;
		}
		return result;
	}
}
