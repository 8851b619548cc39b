/*
 * Holds the schema for a table of auto-login IDs with the time each was last used, and two upgrade
 * hooks that carry its rows across a schema change. beforeUpgradeVersion copies each row into the
 * caller's list of maps, newest first, then drops the table. afterUpgradeVersion inserts those
 * maps back. The same list must be passed to both calls. afterUpgradeVersion does not run
 * CREATE_TABLE_SQL itself, so the table has to exist before it runs.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoLoginServerDatabase implements DatabaseInterface {
	public static final String TABLENAME_AUTOLOGINSERVERTABLE = "AutoLogin";

	public static final String COLUMNNAME_ID = "_id";
	public static final String COLUMNNAME_AUTOLOGINID = "AutoLoginID";
	public static final String COLUMNNAME_TIMEUSED = "time_used";

	/**
	 * "if not exists" makes this a no-op on an existing table; time_used holds the text timestamp
	 * that AutoLoginServerDatabaseManager writes.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists AutoLogin (_id INTEGER primary key autoincrement, AutoLoginID text not null, time_used DATETIME not null);";
	
	@Override
	public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
		boolean returnValue = false;
		
		if(db != null && arrayData != null){
			try{
				// Back up the existing rows before the table is dropped
				Cursor dataCursor = db.query(TABLENAME_AUTOLOGINSERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
				// An empty table skips the loop but still reaches the drop, so the result is true
				// with nothing saved.
				if(dataCursor != null && dataCursor.moveToFirst()){
					do{						
						HashMap<String, Object> data = new HashMap<String, Object>();
						
						// Only AutoLoginID and time_used are saved, so restored rows get fresh _id
						// values from the autoincrement key.
						String autologinID = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_AUTOLOGINID));
						data.put(COLUMNNAME_AUTOLOGINID, autologinID);
						
						String timeUsed = dataCursor.getString(dataCursor.getColumnIndex(COLUMNNAME_TIMEUSED));
						data.put(COLUMNNAME_TIMEUSED, timeUsed);
						
						arrayData.add(data);
						
						dataCursor.moveToNext();
					}
					while(dataCursor.isAfterLast() == false);									
				}
	
				// Reached only when every row was read without an exception; otherwise the old
				// table stays and the method returns false.
				db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_AUTOLOGINSERVERTABLE);
				returnValue = true;
			}
			catch(Exception ex){
				DebugLog.log(ex);
			}
		}
		
		return returnValue;
	}

	@Override
	public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
		boolean returnValue = false;
		
		if(db != null && arrayData != null && arrayData != null){
			try{
				// An empty list returns false even though nothing failed.
				if(arrayData.size() > 0){
					int i = 0;
	                do{
	                    HashMap<String, Object> data = arrayData.get(i);		                    		                    
		
	                    ContentValues cV = new ContentValues();
	
	                    String autologinID = (String)data.get(COLUMNNAME_AUTOLOGINID);
	                    cV.put(COLUMNNAME_AUTOLOGINID, autologinID);
	
	                    String timeUsed = (String)data.get(COLUMNNAME_TIMEUSED);
	                    cV.put(COLUMNNAME_TIMEUSED, timeUsed);
	                    
	                    // insert returns -1 on failure instead of throwing, and that result is not
	                    // checked, so true can come back with some rows not restored.
	                    db.insert(TABLENAME_AUTOLOGINSERVERTABLE, null, cV);		                    
	
	                    i++;
	                }
	                while(i < arrayData.size());

	                returnValue = true;
				}
			}
			catch(Exception ex){
				DebugLog.log(ex);
			}
		}

	   return returnValue;
	}
}
