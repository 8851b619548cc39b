/*
 * Defines the schema of one SQLite table of download tasks and carries its rows across a schema
 * upgrade. beforeUpgradeVersion copies every row, newest insert_time first, into a list of maps
 * keyed by column name, and then drops the table. afterUpgradeVersion recreates the table from
 * CREATE_TABLE_SQL and inserts one row per map in list order. The list is the only state the two
 * share, so the list filled by the first call must be the one handed to the second. Values move as
 * strings, and a column missing from the old table or holding NULL comes back as an empty string.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no instance state: every member is a constant or works only on the database and list
 * passed in.
 */
public class DownloadDatabase implements DatabaseInterface{

	//--Table Name--
	public static final String TABLENAME_DOWNLOADINFOTABLE = "downloadinfotable";
	//--Column Name--
	/**
	 * column name: _id
	 */
	public static final String COLUMNNAME_ID = BaseColumns._ID;		//downloadinfotable
	/**
	 * Every column from here down is copied by name during an upgrade; _id above is not copied, so
	 * reinserted rows receive new autoincrement ids.
	 */
	public static final String COLUMNNAME_SERVER_ID = "server_id";													//	"
	public static final String COLUMNNAME_SERVER_NAME = "server_name";												//	"
	public static final String COLUMNNAME_SERVER_HOST = "server_host";												//	"
	public static final String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";										//	"
	public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";						//	"	
	public static final String COLUMNNAME_SERVER_DDNS = "server_ddns";												//	"
	public static final String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";								//	"
	public static final String COLUMNNAME_SERVER_PORT = "server_port";												//	"
	public static final String COLUMNNAME_SSL_LOGIN = "ssl_login";													//	"							
	public static final String COLUMNNAME_USER_NAME = "user_name";													//	"		
	public static final String COLUMNNAME_PASSWORD = "password";													//	"
	/**
	 * Declared as text like most columns, so sizes are stored and carried through an upgrade as
	 * strings, not numbers.
	 */
	public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";											//	"
	public static final String COLUMNNAME_SOURCE_FILE_NAME = "source_file_name";									//	"
	public static final String COLUMNNAME_DESTINATION_FILE_NAME = "destination_file_name";							//	"
	public static final String COLUMNNAME_FROM_PATH = "from_path";													//	"
	public static final String COLUMNNAME_TO_PATH = "to_path";														//	"
	public static final String COLUMNNAME_TASK_STATUS = "task_status";												//	"
	public static final String COLUMNNAME_TASK_ACTION = "task_action";												//	"
	public static final String COLUMNNAME_CONTENT_TYPE = "content_type";											//	"
	/**
	 * insert_time orders every query in this package and the upgrade copy; DownloadDatabaseManager
	 * fills it in yyyy-MM-dd HH:mm:ss form.
	 */
	public static final String COLUMNNAME_INSERT_TIME = "insert_time";												//	"
	public static final String COLUMNNAME_MODIFY_TIME = "modify_time";												//	"
	public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";											//	"
	public static final String COLUMNNAME_OVERWRITE_POLICY = "overwrite_policy";									//	"
	public static final String COLUMNNAME_NETWORK_POLICY = "network_policy";										//	"
	
	/**
	 * The statement lists network_policy before overwrite_policy, unlike the constants, which has
	 * no effect because rows are always inserted by column name. The if not exists clause makes
	 * running it on an existing table do nothing instead of failing.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " +
													TABLENAME_DOWNLOADINFOTABLE+" (" +
													COLUMNNAME_ID+" INTEGER primary key autoincrement, " +
													COLUMNNAME_SERVER_ID+" text, " +
													COLUMNNAME_SERVER_NAME+" text, " +
													COLUMNNAME_SERVER_HOST+" text, " +
													COLUMNNAME_SERVER_LOCAL_IP+" text, " +
													COLUMNNAME_SERVER_MYCLOUDNAS_NAME+" text, " +
													COLUMNNAME_SERVER_DDNS+" text, " +
													COLUMNNAME_SERVER_EXTERNAL_IP+" text, " +
													COLUMNNAME_SERVER_PORT+" text, " +
													COLUMNNAME_SSL_LOGIN+" text, " +
													COLUMNNAME_USER_NAME+" text, " +
													COLUMNNAME_PASSWORD+" text, " +
													COLUMNNAME_FILE_TOTAL_SIZE+" text, " +
													COLUMNNAME_SOURCE_FILE_NAME+" text, " +
													COLUMNNAME_DESTINATION_FILE_NAME+" text, " +
													COLUMNNAME_FROM_PATH+" text, " +
													COLUMNNAME_TO_PATH+" text, " +
													COLUMNNAME_TASK_STATUS+" text, " +
													COLUMNNAME_TASK_ACTION+" text, " +
													COLUMNNAME_CONTENT_TYPE+" text, " +
													COLUMNNAME_INSERT_TIME+" DATETIME, " +
													COLUMNNAME_MODIFY_TIME+" DATETIME, " +
													COLUMNNAME_COMPLETE_TIME+" DATETIME, " +
													COLUMNNAME_NETWORK_POLICY+" text, " +
													COLUMNNAME_OVERWRITE_POLICY+" text" +
													");";

	/**
	 * Returns true once every row has been appended to arrayData and the table dropped, and false
	 * for a null argument or when any step throws. Rows are appended, so entries already in the
	 * list stay ahead of them.
	 */
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
		boolean returnValue = false;
		
		// Both arguments are required; with either null nothing is read or dropped.
		if(db != null && arrayData != null){
			try{
				Cursor taskCursor;
				// Null columns, selection and grouping select every column of every row, newest
				// insert_time first; that order is kept in the list and so decides the order of
				// reinsertion.
				taskCursor = db.query(TABLENAME_DOWNLOADINFOTABLE, null, null, null, null, null, COLUMNNAME_INSERT_TIME+" DESC");
				// An empty table makes moveToFirst false, so the list gains nothing, but the table
				// is still dropped and true returned.
				if (taskCursor.moveToFirst())
				{
					do {
						
						// One map per row, keyed by the same column-name constants that
						// afterUpgradeVersion reads back.
						HashMap<String,Object> serverData = new HashMap<String,Object>();
						
						// getColumnIndex gives -1 for a column the old table lacks, and then the
						// key is left out of the map: a table without network_policy yields a map
						// with no network_policy key, which afterUpgradeVersion turns into an
						// empty string.
						if(taskCursor.getColumnIndex(COLUMNNAME_SERVER_ID) != -1){
							// getString returns null for a SQL NULL, and that null is stored under
							// the key just as an absent key would be treated later.
							String serverId = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_SERVER_ID));
							serverData.put(COLUMNNAME_SERVER_ID, serverId);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_SERVER_NAME) != -1){
							String serverName = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_SERVER_NAME));
							serverData.put(COLUMNNAME_SERVER_NAME, serverName);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_SERVER_HOST) != -1){
							String serverHostIP = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_SERVER_HOST));
							serverData.put(COLUMNNAME_SERVER_HOST, serverHostIP);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP) != -1){
							String serverLocalIP = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP));
							serverData.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME) != -1){
							String serverMyCloudnas = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME));
							serverData.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudnas);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_SERVER_DDNS) != -1){
							String serverDDNS = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_SERVER_DDNS));
							serverData.put(COLUMNNAME_SERVER_DDNS, serverDDNS);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP) != -1){
							String serverExternalIP = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP));
							serverData.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_SERVER_PORT) != -1){
							String serverPort = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_SERVER_PORT));
							serverData.put(COLUMNNAME_SERVER_PORT, serverPort);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_SSL_LOGIN) != -1){
							String sslLogin = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_SSL_LOGIN));
							serverData.put(COLUMNNAME_SSL_LOGIN, sslLogin);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_USER_NAME) != -1){
							String userName = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_USER_NAME));
							serverData.put(COLUMNNAME_USER_NAME, userName);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_PASSWORD) != -1){
							String userPassword = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_PASSWORD));
							serverData.put(COLUMNNAME_PASSWORD, userPassword);
						}
						
						// Read as a string whatever type the old column held, matching the text
						// column it is written back to.
						if(taskCursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE) != -1){
							String localFileTotalSize = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE));
							serverData.put(COLUMNNAME_FILE_TOTAL_SIZE, localFileTotalSize);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME) != -1){
							String sourceFileName = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME));
							serverData.put(COLUMNNAME_SOURCE_FILE_NAME, sourceFileName);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME) != -1){
							String destinationFileName = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME));
							serverData.put(COLUMNNAME_DESTINATION_FILE_NAME, destinationFileName);
						}						
						
						if(taskCursor.getColumnIndex(COLUMNNAME_FROM_PATH) != -1){
							String fromPath = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_FROM_PATH));
							serverData.put(COLUMNNAME_FROM_PATH, fromPath);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_TO_PATH) != -1){
							String toPath = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_TO_PATH));
							serverData.put(COLUMNNAME_TO_PATH, toPath);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_TASK_STATUS) != -1){
							String taskStatus = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_TASK_STATUS));
							serverData.put(COLUMNNAME_TASK_STATUS, taskStatus);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_TASK_ACTION) != -1){
							String taskAction = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_TASK_ACTION));
							serverData.put(COLUMNNAME_TASK_ACTION, taskAction);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE) != -1){
							String contentType = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_CONTENT_TYPE));
							serverData.put(COLUMNNAME_CONTENT_TYPE, contentType);
						}
						
						// Time columns are read as their stored text, and that text is what gets
						// reinserted, so the insert_time ordering carries over.
						if(taskCursor.getColumnIndex(COLUMNNAME_INSERT_TIME) != -1){
							String insertTime = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_INSERT_TIME));
							serverData.put(COLUMNNAME_INSERT_TIME, insertTime);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_MODIFY_TIME) != -1){
							String modifyTime = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_MODIFY_TIME));
							serverData.put(COLUMNNAME_MODIFY_TIME, modifyTime);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME) != -1){
							String completeTime = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_COMPLETE_TIME));
							serverData.put(COLUMNNAME_COMPLETE_TIME, completeTime);
						}	
						
						if(taskCursor.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY) != -1){
							String overwritePolicyString = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY));
							serverData.put(COLUMNNAME_OVERWRITE_POLICY, overwritePolicyString);
						}
						
						if(taskCursor.getColumnIndex(COLUMNNAME_NETWORK_POLICY) != -1){
							String networkPolicyString = taskCursor.getString(taskCursor.getColumnIndex(COLUMNNAME_NETWORK_POLICY));
							serverData.put(COLUMNNAME_NETWORK_POLICY, networkPolicyString);
						}
						
						// The map is added only after every column check, so each entry holds a
						// whole row.
						arrayData.add(serverData);
						
						// moveToNext past the last row leaves the cursor after the end, which
						// isAfterLast detects to stop the loop.
						taskCursor.moveToNext();
					} while (!taskCursor.isAfterLast());
					
				}
				
				// The drop comes only after every row is copied; if the query or any read throws,
				// control jumps to the catch and the old table stays in place.
				db.execSQL("DROP TABLE IF EXISTS "+TABLENAME_DOWNLOADINFOTABLE);
				returnValue = true;
			}catch(Exception ex){
				DebugLog.log(ex);
				returnValue = false;
			}
		}else{
			returnValue = false;
		}
		
		return returnValue;
	}

	/**
	 * Recreates the table and inserts one row per map in list order, returning true whenever both
	 * arguments are non-null, even for an empty list, and false otherwise. Exceptions from execSQL
	 * or insert are not caught here and reach the caller.
	 */
	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
		boolean returnValue = false;
		
		if(db != null && arrayData != null){
			// Runs before any insert, so an empty list still leaves an empty table with the
			// current schema; if the table was never dropped, if not exists keeps this from
			// failing.
			db.execSQL(CREATE_TABLE_SQL);
		
			// The size check guards the do-while, which would otherwise call get(0) on an empty
			// list and throw.
			if(arrayData != null && arrayData.size() > 0){
				int i = 0;
				do {
					HashMap<String,Object> serverData = arrayData.get(i);
					
					ContentValues values = new ContentValues();
					
					// Each column starts as an empty string and is replaced only by a non-null map
					// value, so a missing key and a stored null both become an empty string.
					// Values are cast to String, which holds for maps built by
					// beforeUpgradeVersion; any other type would throw ClassCastException.
					String serverId = "";
					if(serverData.get(COLUMNNAME_SERVER_ID) != null){
						serverId = (String)serverData.get(COLUMNNAME_SERVER_ID);
					}
					// Every column is put explicitly, so no inserted row relies on a column
					// default.
					values.put(COLUMNNAME_SERVER_ID, serverId);
					
					String serverName = "";
					if(serverData.get(COLUMNNAME_SERVER_NAME) != null){
						serverName = (String)serverData.get(COLUMNNAME_SERVER_NAME);
					}
					values.put(COLUMNNAME_SERVER_NAME, serverName);
					
					String serverHostIP = "";
					if(serverData.get(COLUMNNAME_SERVER_HOST) != null){
						serverHostIP = (String)serverData.get(COLUMNNAME_SERVER_HOST);
					}
					values.put(COLUMNNAME_SERVER_HOST, serverHostIP);
					
					String serverLocalIP = "";
					if(serverData.get(COLUMNNAME_SERVER_LOCAL_IP) != null){
						serverLocalIP = (String)serverData.get(COLUMNNAME_SERVER_LOCAL_IP);
					}
					values.put(COLUMNNAME_SERVER_LOCAL_IP, serverLocalIP);
					
					String serverMyCloudnas = "";
					if(serverData.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME) != null){
						serverMyCloudnas = (String)serverData.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME);
					}
					values.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, serverMyCloudnas);
					
					String serverDDNS = "";
					if(serverData.get(COLUMNNAME_SERVER_DDNS) != null){
						serverDDNS = (String)serverData.get(COLUMNNAME_SERVER_DDNS);
					}
					values.put(COLUMNNAME_SERVER_DDNS, serverDDNS);
					
					String serverExternalIP = "";
					if(serverData.get(COLUMNNAME_SERVER_EXTERNAL_IP) != null){
						serverExternalIP = (String)serverData.get(COLUMNNAME_SERVER_EXTERNAL_IP);
					}
					values.put(COLUMNNAME_SERVER_EXTERNAL_IP, serverExternalIP);
					
					String serverPort = "";
					if(serverData.get(COLUMNNAME_SERVER_PORT) != null){
						serverPort = (String)serverData.get(COLUMNNAME_SERVER_PORT);
					}
					values.put(COLUMNNAME_SERVER_PORT, serverPort);
					
					String sslLogin = "";
					if(serverData.get(COLUMNNAME_SSL_LOGIN) != null){
						sslLogin = (String)serverData.get(COLUMNNAME_SSL_LOGIN);
					}
					values.put(COLUMNNAME_SSL_LOGIN, sslLogin);
					
					String userName = "";
					if(serverData.get(COLUMNNAME_USER_NAME) != null){
						userName = (String)serverData.get(COLUMNNAME_USER_NAME);
					}
					values.put(COLUMNNAME_USER_NAME, userName);
					
					String userPassword = "";
					if(serverData.get(COLUMNNAME_PASSWORD) != null){
						userPassword = (String)serverData.get(COLUMNNAME_PASSWORD);
					}
					values.put(COLUMNNAME_PASSWORD, userPassword);
					
					String localFileTotalSize = "";
					if(serverData.get(COLUMNNAME_FILE_TOTAL_SIZE) != null){
						localFileTotalSize = (String)serverData.get(COLUMNNAME_FILE_TOTAL_SIZE);
					}
					values.put(COLUMNNAME_FILE_TOTAL_SIZE, localFileTotalSize);
					
					String sourceFileName = "";
					if(serverData.get(COLUMNNAME_SOURCE_FILE_NAME) != null){
						sourceFileName = (String)serverData.get(COLUMNNAME_SOURCE_FILE_NAME);
					}
					values.put(COLUMNNAME_SOURCE_FILE_NAME, sourceFileName);
					
					String destinationFileName = "";
					if(serverData.get(COLUMNNAME_DESTINATION_FILE_NAME) != null){
						destinationFileName = (String)serverData.get(COLUMNNAME_DESTINATION_FILE_NAME);
					}
					values.put(COLUMNNAME_DESTINATION_FILE_NAME, destinationFileName);
					
					String fromPath = "";
					if(serverData.get(COLUMNNAME_FROM_PATH) != null){
						fromPath = (String)serverData.get(COLUMNNAME_FROM_PATH);
					}
					values.put(COLUMNNAME_FROM_PATH, fromPath);
					
					String toPath = "";
					if(serverData.get(COLUMNNAME_TO_PATH) != null){
						toPath = (String)serverData.get(COLUMNNAME_TO_PATH);
					}
					values.put(COLUMNNAME_TO_PATH, toPath);
					
					String taskStatus = "";
					if(serverData.get(COLUMNNAME_TASK_STATUS) != null){
						taskStatus = (String)serverData.get(COLUMNNAME_TASK_STATUS);
					}
					values.put(COLUMNNAME_TASK_STATUS, taskStatus);
					
					String taskAction = "";
					if(serverData.get(COLUMNNAME_TASK_ACTION) != null){
						taskAction = (String)serverData.get(COLUMNNAME_TASK_ACTION);
					}
					values.put(COLUMNNAME_TASK_ACTION, taskAction);
					
					String contentType = "";
					if(serverData.get(COLUMNNAME_CONTENT_TYPE) != null){
						contentType = (String)serverData.get(COLUMNNAME_CONTENT_TYPE);
					}
					values.put(COLUMNNAME_CONTENT_TYPE, contentType);
					
					String insertTime = "";
					if(serverData.get(COLUMNNAME_INSERT_TIME) != null){
						insertTime = (String)serverData.get(COLUMNNAME_INSERT_TIME);
					}
					// insert_time keeps its old text, so rows that had a time keep their relative
					// order under the insert_time sorts.
					values.put(COLUMNNAME_INSERT_TIME, insertTime);

					String modifyTime = "";
					if(serverData.get(COLUMNNAME_MODIFY_TIME) != null){
						modifyTime = (String)serverData.get(COLUMNNAME_MODIFY_TIME);
					}
					values.put(COLUMNNAME_MODIFY_TIME, modifyTime);
					
					String completeTime = "";
					if(serverData.get(COLUMNNAME_COMPLETE_TIME) != null){
						completeTime = (String)serverData.get(COLUMNNAME_COMPLETE_TIME);
					}
					values.put(COLUMNNAME_COMPLETE_TIME, completeTime);
					
					String overwritePolicyString = "";
					if(serverData.get(COLUMNNAME_OVERWRITE_POLICY) != null){
						overwritePolicyString = (String)serverData.get(COLUMNNAME_OVERWRITE_POLICY);
					}
					values.put(COLUMNNAME_OVERWRITE_POLICY, overwritePolicyString);
					
					String networkPolicyString = "";
					if(serverData.get(COLUMNNAME_NETWORK_POLICY) != null){
						networkPolicyString = (String)serverData.get(COLUMNNAME_NETWORK_POLICY);
					}
					values.put(COLUMNNAME_NETWORK_POLICY, networkPolicyString);
					
					// No _id is put, so SQLite assigns a new one; when the list holds only rows
					// from beforeUpgradeVersion, they arrive newest first and the newest row gets
					// the lowest new id.
					db.insert(TABLENAME_DOWNLOADINFOTABLE, null, values);
					
					i++;
				} while (i < arrayData.size());
			}
			
			// Reached after every map has been inserted, or at once for an empty list.
			returnValue = true;
		}else{
			returnValue = false;
		}
		
		return returnValue;
	}

}
