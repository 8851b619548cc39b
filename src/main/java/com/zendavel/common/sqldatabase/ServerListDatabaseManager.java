/*
 * Reads and writes rows of the serverlist table through the helper it extends. Each write opens
 * the writable database, runs one statement keyed by the row's _id, and closes the database again.
 * If an exception is thrown it is logged and the whole helper is closed. Writes stamp time_used
 * with the current time so that queries can list the most recently used servers first.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerListDatabaseManager extends SQLiteDatabaseManager
{	
	public ServerListDatabaseManager(android.content.Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);	
	}
	
	/**
	 * arg is the row's _id as a string, bound as a parameter; an id that matches no row deletes
	 * nothing.
	 */
	public void delete(String arg)
	{
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete("serverlist", "_id=?", new String[]{arg});
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public void insert(ContentValues cv)
	{
		try {
			// Replaces any time_used the caller put in cv, which also meets that column's NOT NULL
			// rule.
			cv.put("time_used", getDateTimeNow());
			SQLiteDatabase db = this.getWritableDatabase();
			db.insert("serverlist", null, cv);
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public void update(ContentValues cv, String arg)
	{
		try {
			cv.put("time_used", getDateTimeNow());
			SQLiteDatabase db = this.getWritableDatabase();
			db.update("serverlist", cv, "_id=?", new String[] { arg });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}

	/**
	 * time_used is set to now only when keep_date_time is true. When it is false, the stored
	 * time_used is kept unless cv carries its own value.
	 */
	public void update(ContentValues cv, String arg, boolean keep_date_time)
	{
		try {
			if (keep_date_time == true) {
				cv.put("time_used", getDateTimeNow());
			}
			SQLiteDatabase db = this.getWritableDatabase();
			db.update("serverlist", cv, "_id=?", new String[] { arg });
			db.close();
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
	}
	
	public Cursor query()
	{
		return query(null);
	}	
	
	/**
	 * Returns an open cursor that the caller must close, or null if opening the database or
	 * running the query throws. The database is left open so the cursor can read from it. With a
	 * null arg all rows come back most recent first, and rows with the same time_used are ordered
	 * by higher _id first.
	 */
	public Cursor query(String arg)
	{
		Cursor cursor = null;
		
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			
			if(arg==null)
			{
				cursor = db.query("serverlist", null, null, null, null, null,"time_used DESC, _id DESC");
			}else{
				cursor = db.query("serverlist", null, "_id=?",new String[]{arg},null,null,"time_used DESC");
			}
			
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
				
		return cursor;
	}
	
	public int getServerListDataCount()
	{
		int ret = 0;
		
		try {
			Cursor cursor = query(null);
			
			if (cursor != null) {
				ret = cursor.getCount();
				cursor.close();
			}
		} catch (Exception e) {
			DebugLog.log(e);
			super.close();
		}
		
		return ret;
	}
	
	private String getDateTimeNow()
	{
		// The zero-padded pattern, written from largest unit to smallest, makes these strings sort
		// as text in time order, which the time_used DESC ordering relies on. It uses the device's
		// default locale and time zone.
		SimpleDateFormat format_date_time_now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date_time_now = new Date();
		
		return format_date_time_now.format(date_time_now).toString();
	}
}
