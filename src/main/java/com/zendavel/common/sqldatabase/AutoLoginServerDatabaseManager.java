/*
 * Reads and writes the AutoLogin table one statement at a time. Each write opens the writable
 * database, runs a single statement keyed by _id and closes it again. insert and update stamp
 * time_used with the current local time, and query's newest-first ordering relies on that stamp.
 * Cursors from query stay open with their database and must be closed by the caller;
 * getAutoLoginServerDataCount closes its own.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AutoLoginServerDatabaseManager extends SQLiteDatabaseManager {


	public AutoLoginServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}	
		
	public void delete(String id){
        SQLiteDatabase db = getWritableDatabase();

        db.delete(AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, AutoLoginServerDatabase.COLUMNNAME_ID + "=?", new String[]{id});

        db.close();
	}
	
	public void insert(ContentValues values){
		// Overwrites any time_used the caller set, and the caller's ContentValues keeps the new
		// value afterwards.
		values.put(AutoLoginServerDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();

        db.insert(AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, null, values);

        db.close();
	}

	public void update(ContentValues values, String id){
        values.put(AutoLoginServerDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());

        SQLiteDatabase db = getWritableDatabase();
        
        db.update(AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, values, AutoLoginServerDatabase.COLUMNNAME_ID + "=?", new String[]{id});

        db.close();
	}
	
	/**
	 * With updateDate false, time_used takes whatever values holds, or stays unchanged in the row
	 * if values lacks it.
	 */
	public void update(ContentValues values, String id, boolean updateDate){
		if(updateDate)
			values.put(AutoLoginServerDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());

        SQLiteDatabase db = getWritableDatabase();
        
        db.update(AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, values, AutoLoginServerDatabase.COLUMNNAME_ID + "=?", new String[]{id});

        db.close();		
	}
	
	public Cursor query(){
		return query(null);
	}
	
	/**
	 * A null id returns every row; otherwise at most one, since _id is the primary key.
	 */
	public Cursor query(String id){
		SQLiteDatabase db = getReadableDatabase();

		Cursor dataCursor = null;

		if(id == null)
			dataCursor = db.query(AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, null, null, null, null, null, AutoLoginServerDatabase.COLUMNNAME_TIMEUSED + " DESC");
		else 
			dataCursor = db.query(AutoLoginServerDatabase.TABLENAME_AUTOLOGINSERVERTABLE, null, AutoLoginServerDatabase.COLUMNNAME_ID + "=?", new String[]{id}, null, null, AutoLoginServerDatabase.COLUMNNAME_TIMEUSED + " DESC");                		
            		
		// The database is left open here because the returned cursor still reads from it.
		return dataCursor;
	}

	
	/**
	 * The cursor from query is closed after counting.
	 */
	public int getAutoLoginServerDataCount(){
		Cursor dataCursor = null;

        dataCursor = query(null);

		int count = dataCursor.getCount();
		dataCursor.close();
		return count;
	}	
		
	private String getDateTimeNow(){
		// Zero-padded fields from year down to second, with a 24-hour clock, make text order match
		// time order, which the DESC sort on time_used depends on.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date now = new Date();

	    return sdf.format(now);
	}		
}
