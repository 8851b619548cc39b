/*
 * Performs insert, update, delete, count and query operations on the upload task table, using the
 * table and column names defined in UploadDatabase. Each write and count method opens the database
 * through the inherited helper, runs one statement and closes the database again. The two query
 * methods instead return an open Cursor and leave the database open, so the caller owns and must
 * close that cursor. Filters use bound "?" arguments rather than string concatenation of the
 * values.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds no state beyond what the parent class keeps; each call fetches the database anew.
 */
public class UploadDatabaseManager extends SQLiteDatabaseManager {
	public UploadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public void delete(String serverId, String fromPath, String sourceFileName) {
		SQLiteDatabase sqlDb = this.getWritableDatabase();
		// Deletes rows that match all three values; the second argument, fromPath, is compared
		// with the to_path column.
		sqlDb.delete(UploadDatabase.TABLENAME_UPLOADINFOTABLE, UploadDatabase.COLUMNNAME_SERVER_ID+"=? and "+UploadDatabase.COLUMNNAME_TO_PATH+"=? and "+UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME+"=?", new String[] { serverId, fromPath, sourceFileName });
		sqlDb.close();
	}

	public void deleteByServerId(String serverId){
		SQLiteDatabase sqlDb = this.getWritableDatabase();
		// Removes every row for the server id.
		sqlDb.delete(UploadDatabase.TABLENAME_UPLOADINFOTABLE, UploadDatabase.COLUMNNAME_SERVER_ID+"=?", new String[]{serverId});
		sqlDb.close();
	}

	public void deleteAll() {
		SQLiteDatabase sqlDb = this.getWritableDatabase();
		// A null where clause removes every row while the table itself remains.
		sqlDb.delete(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, null);
		sqlDb.close();
	}

	public void insert(ContentValues contentValues) {
		SQLiteDatabase sqlDb = this.getWritableDatabase();
		sqlDb.insert(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, contentValues);
		sqlDb.close();
	}

	/**
	 * Sets the given values on the row whose _id equals id. When isModifyCompleteTime is true, the
	 * current time is added to the caller's ContentValues, so that object is changed after the
	 * call.
	 */
	public void update(ContentValues contentValues, String id, boolean isModifyCompleteTime) {
		if (isModifyCompleteTime)
		{
			contentValues.put(UploadDatabase.COLUMNNAME_COMPLETE_TIME, this.getDateTimeNow());
		}
		
		SQLiteDatabase sqlDb = this.getWritableDatabase();
		sqlDb.update(UploadDatabase.TABLENAME_UPLOADINFOTABLE, contentValues, UploadDatabase.COLUMNNAME_ID+"=?", new String[] { id });
		sqlDb.close();
	}

	/**
	 * Updates every row matching both serverId and sourceFileName, which may be more than one row
	 * when several tasks share the pair.
	 */
	public void update(ContentValues contentValues, String serverId, String sourceFileName, boolean isModifyCompleteTime) {
		if (isModifyCompleteTime) {
			contentValues.put(UploadDatabase.COLUMNNAME_COMPLETE_TIME, this.getDateTimeNow());
		}

		SQLiteDatabase sqlDb = this.getWritableDatabase();
		sqlDb.update(UploadDatabase.TABLENAME_UPLOADINFOTABLE, contentValues, UploadDatabase.COLUMNNAME_SERVER_ID + "=? and " + UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[] { serverId, sourceFileName });
		sqlDb.close();
	}

	public Cursor queryAll() {
		// The database is not closed here because the returned cursor still reads from it.
		SQLiteDatabase sqlDb = this.getReadableDatabase();
		return sqlDb.query(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, null, null, null, null, UploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
	}

	/**
	 * The null pattern of the two arguments picks one of four filters: none, server only, file
	 * only, or both. For example, getCount("s1", null) counts all rows with server_id "s1". The
	 * ORDER BY differs between branches but does not affect the count.
	 */
	public int getCount(String serverId, String sourceFileName){
		SQLiteDatabase sqlDb = this.getReadableDatabase();
		Cursor cursor = null;
		if (serverId==null && sourceFileName==null) {
			cursor = sqlDb.query(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, null, null, null, null, UploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
		}else if (serverId!=null && sourceFileName==null) {
			cursor = sqlDb.query(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, UploadDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] { serverId }, null, null, UploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
		}else if (serverId==null && sourceFileName!=null) {
			cursor = sqlDb.query(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[] { sourceFileName }, null, null, UploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
		}else {
			cursor = sqlDb.query(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, UploadDatabase.COLUMNNAME_SERVER_ID + "=? and " + UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[] { serverId, sourceFileName }, null, null, UploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
		}
		// Stays -1 only when no cursor was produced; an empty match gives 0.
		int result = -1;
		if (cursor!=null) {
			result = cursor.getCount();
			cursor.close();
		}
		sqlDb.close();
		return result;
	}

	/**
	 * Uses the same four-way filter as getCount, but returns the open cursor for the caller to
	 * close. Rows come newest first with no filter or both filters, and oldest first with a single
	 * filter.
	 */
	public Cursor query(String serverId, String sourceFileName) {
		SQLiteDatabase sqlDb = this.getReadableDatabase();
		Cursor cursor = null;
		if (serverId==null && sourceFileName==null) {
			cursor = sqlDb.query(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, null, null, null, null, UploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
		}else if (serverId!=null && sourceFileName==null) {
			cursor = sqlDb.query(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, UploadDatabase.COLUMNNAME_SERVER_ID + "=?", new String[] { serverId }, null, null, UploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
		}else if (serverId==null && sourceFileName!=null) {
			cursor = sqlDb.query(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[] { sourceFileName }, null, null, UploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");
		}else {
			cursor = sqlDb.query(UploadDatabase.TABLENAME_UPLOADINFOTABLE, null, UploadDatabase.COLUMNNAME_SERVER_ID + "=? and " + UploadDatabase.COLUMNNAME_SOURCE_FILE_NAME + "=?", new String[] { serverId, sourceFileName }, null, null, UploadDatabase.COLUMNNAME_INSERT_TIME + " DESC");
		}
		return cursor;
	}

	private String getDateTimeNow()
	{
		// The fixed-width, zero-padded 24-hour pattern makes these strings sort in time order as
		// plain text. A new formatter is built on each call, using the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date todayDate = new Date();
		return dateFormat.format(todayDate);
	}
}
