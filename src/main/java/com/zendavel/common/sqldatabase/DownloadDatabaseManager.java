/*
 * Wraps the download task table in single-statement operations: deletes by row id, by server id,
 * by server id with source path and file name, or of every row; inserts and updates that stamp
 * insert_time or complete_time with the current local time; and reads and counts. Each write opens
 * the writable database, runs one statement and closes it. queryAll leaves its database open and
 * returns a live cursor that the caller must close.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadDatabaseManager extends SQLiteDatabaseManager {

	public DownloadDatabaseManager(Context context, String databaseName,
			SQLiteDatabase.CursorFactory factory, int dataBaseVersion) {
		super(context, databaseName, factory, dataBaseVersion);
	}
	
	public void delete(String id){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, DownloadDatabase.COLUMNNAME_ID+"=?", new String[]{id});
		db.close();
	}

	public void delete(String serverId, String fromPath, String fileName){
		SQLiteDatabase db = getWritableDatabase();
		// A row is deleted only when all three values match; every matching row goes, not just
		// one.
		db.delete(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, DownloadDatabase.COLUMNNAME_SERVER_ID+"=? and "+DownloadDatabase.COLUMNNAME_FROM_PATH+"=? and "+DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME+"=?", new String[]{serverId, fromPath, fileName});
		db.close();
	}
	
	public void deleteByServerId(String id){
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, DownloadDatabase.COLUMNNAME_SERVER_ID+"=?", new String[]{id});
		db.close();
	}
	
	public void deleteAll(){
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause removes every row.
		db.delete(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, null);
		db.close();
	}
	
	/**
	 * Writes insert_time into the caller's ContentValues before inserting, so the passed object is
	 * changed and any insert_time it held is overwritten.
	 */
	public void insert(ContentValues contentValues){
		contentValues.put(DownloadDatabase.COLUMNNAME_INSERT_TIME, getDateTimeNow());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, contentValues);
		db.close();
	}
	
	/**
	 * complete_time is stamped only when updateComTime is true, and then the caller's values
	 * object gains that entry.
	 */
	public void update(ContentValues values, String localId, boolean updateComTime){
		if(updateComTime){
			values.put(DownloadDatabase.COLUMNNAME_COMPLETE_TIME, getDateTimeNow());
		}
		
		SQLiteDatabase db = getWritableDatabase();
		db.update(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, values, DownloadDatabase.COLUMNNAME_ID + "=?",new String[]{ localId });
		db.close();
	}
	
	public void update(ContentValues values, String serverId, String fileName, boolean updateComTime){
		if(updateComTime){
			values.put(DownloadDatabase.COLUMNNAME_COMPLETE_TIME, getDateTimeNow());
		}
		
		SQLiteDatabase db = getWritableDatabase();
		// Matches on server id and source file name, so every task with that pair is updated.
		db.update(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, values, DownloadDatabase.COLUMNNAME_SERVER_ID + "=? and "+DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME+"=?",new String[]{ serverId, fileName });
		db.close();
	}
	
	public Cursor queryAll(){
		SQLiteDatabase db = getReadableDatabase();
		// The database is left open here, since the returned cursor still reads from it; the
		// caller owns the cursor.
		return db.query(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null, null, null, null, null, DownloadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
	}
	
	/**
	 * Counts rows for whichever of serverId and sourceFileName are non-null, a null one acting as
	 * no filter: getCount(null, name) counts every row with that source file name across servers.
	 * The sort order does not change the count, and -1 is returned only if no cursor comes back.
	 */
	public int getCount(String serverId, String sourceFileName){
		int count = -1;
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		
		if(serverId == null && sourceFileName == null){
			cursor = db.query(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null,null, null, null, null, DownloadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
		}else if(serverId != null && sourceFileName == null){
			cursor = db.query(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null,DownloadDatabase.COLUMNNAME_SERVER_ID+"=?", new String[]{serverId}, null, null, DownloadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
		}else if(serverId == null && sourceFileName != null){
			cursor = db.query(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null,DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME+"=?", new String[]{sourceFileName}, null, null, DownloadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
		}else{		
			cursor = db.query(DownloadDatabase.TABLENAME_DOWNLOADINFOTABLE, null,DownloadDatabase.COLUMNNAME_SERVER_ID+"=? and "+DownloadDatabase.COLUMNNAME_SOURCE_FILE_NAME+"=?", new String[]{serverId, sourceFileName}, null, null, DownloadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
		}
		
		if(cursor != null){
			count = cursor.getCount();
			cursor.close();
		}
		
		db.close();
		
		return count;
	}
	
	private String getDateTimeNow(){
		// Fields are fixed width and run from year down to second, so text order equals time
		// order, which the insert_time sorts depend on; the default time zone is used.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		return simpleDateFormat.format(date);
	}

}
