/*
 * Runs single-statement reads and writes on the upload-task table. Each write opens the writable
 * database, runs one insert, update or delete and closes it; the boolean-returning ones report
 * whether a row was added or changed. Tasks are matched not by _id but by server_id, file name,
 * file path and destination folder, with the file size added for update. insert always stamps
 * insert_time with the current local time, and update does so on request. Cursors from queryAll
 * and query stay open with their database and must be closed by the caller; getCount closes both
 * its cursor and the database.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AutoUploadDatabaseManager extends SQLiteDatabaseManager {

    public AutoUploadDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public boolean insert(ContentValues values){
        boolean returnValue = false;

        // Overwrites any insert_time the caller set, and the caller's ContentValues keeps it
        // afterwards.
        values.put(AutoUploadDatabase.COLUMNNAME_INSERT_TIME, getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();

        // insert returns -1 instead of throwing when a constraint fails, such as a missing
        // not-null column, so that case comes back as false.
        long returnID = db.insert(AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, values);
        if(returnID != -1)
            returnValue = true;

        db.close();

        return returnValue;
    }

    public boolean update(ContentValues values, boolean existData) {
        boolean returnValue = false;

        // With existData false, insert_time takes whatever values holds, or keeps the row's value
        // if values lacks it.
        if(existData)
            values.put(AutoUploadDatabase.COLUMNNAME_INSERT_TIME, getDateTimeNow());

        SQLiteDatabase db = getWritableDatabase();

        // The five match arguments come from values itself, so values must carry each of them as a
        // String or the cast throws; the matched row is then set to those same key values plus the
        // rest of values.
        int nRows = db.update(AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, values,
                AutoUploadDatabase.COLUMNNAME_SERVER_ID + "=? and " +
                AutoUploadDatabase.COLUMNNAME_LOCAL_FILE_TOTAL_SIZE + "=? and " +
                AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_NAME + "=? and " +
                AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_PATH + "=? and " +
                AutoUploadDatabase.COLUMNNAME_UPLOAD_DEST_FOLDER + "=?", new String[] {(String)values.get(AutoUploadDatabase.COLUMNNAME_SERVER_ID),
                                                                                       (String)values.get(AutoUploadDatabase.COLUMNNAME_LOCAL_FILE_TOTAL_SIZE),
                                                                                       (String)values.get(AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_NAME),
                                                                                       (String)values.get(AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_PATH),
                                                                                       (String)values.get(AutoUploadDatabase.COLUMNNAME_UPLOAD_DEST_FOLDER)});

        DebugLog.log("nRows: " + nRows);

        // No match gives 0 rows and false; nothing is inserted in that case.
        if(nRows > 0)
            returnValue = true;

        db.close();

        return returnValue;
    }

    public boolean delete(String serverID, String localFileName, String localFilePath, String remoteFolderPath) {
        boolean returnValue = false;

        SQLiteDatabase db = getWritableDatabase();

        // File size is not part of this match, so every row for the same server, file and
        // destination folder is removed, whatever size it records.
        int nRows = db.delete(AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE,
                                              AutoUploadDatabase.COLUMNNAME_SERVER_ID + "=? and " +
                                              AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_NAME + "=? and " +
                                              AutoUploadDatabase.COLUMNNAME_UPLOAD_FILE_PATH + "=? and " +
                                              AutoUploadDatabase.COLUMNNAME_UPLOAD_DEST_FOLDER + "=?", new String[] {serverID,
                                                                                                                     localFileName,
                                                                                                                     localFilePath,
                                                                                                                     remoteFolderPath});

        if(nRows > 0)
            returnValue = true;

        db.close();

        return returnValue;
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();

        // This deletes every row but keeps the table, so later inserts and queries still work.
        db.delete(AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null);

        db.close();
    }

    public void deleteAllByServerID(String serverID) {
        // A null or empty id returns without opening the database.
        if(serverID != null && !serverID.equals("")) {
            SQLiteDatabase db = getWritableDatabase();

            int rowsDeleted = db.delete(AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE,
                                                        AutoUploadDatabase.COLUMNNAME_SERVER_ID + "=?",
                                                        new String[] {serverID});

            DebugLog.log("deleteAllTaskByServerID: " + rowsDeleted);

            db.close();
        }
    }

    public void deleteByTaskStatus(String value) {
        // Deletes only tasks whose status text equals value exactly; null or empty does nothing.
        if(value != null && !value.equals("")) {
            SQLiteDatabase db = getWritableDatabase();

            int rowsDeleted = db.delete(AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE,
                                                        AutoUploadDatabase.COLUMNNAME_UPLOAD_TASK_STATUS + "=?",
                                                        new String[] {value});

            DebugLog.log("rowsDeleted: " + rowsDeleted);

            db.close();
        }
    }

    public Cursor queryAll() {
        Cursor cursor = null;

        SQLiteDatabase db = getReadableDatabase();

        // Oldest first, since the timestamp text sorts in time order; the database stays open for
        // the returned cursor.
        cursor = db.query(AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null, null, null, null, AutoUploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");

        return cursor;
    }

    public Cursor query(String sortByColumn, boolean isAcs){
        Cursor cursor = null;

        SQLiteDatabase db = getReadableDatabase();

        // sortByColumn goes straight into the ORDER BY clause, so it must be a column name; e.g.
        // ("upload_file_name", false) sorts by upload_file_name DESC.
        cursor = db.query(AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null, null, null, null, sortByColumn + (isAcs ? " ASC" : " DESC"));

        return cursor;
    }

    public int getCount(){
        // Stays -1 only if the query returned no cursor.
        int nRows = -1;
        Cursor cursor = null;

        SQLiteDatabase db = getReadableDatabase();
        cursor = db.query(AutoUploadDatabase.TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null, null, null, null, AutoUploadDatabase.COLUMNNAME_INSERT_TIME + " ASC");

        if(cursor != null) {
            nRows = cursor.getCount();
            cursor.close();
        }

        db.close();

        return nRows;
    }

    private String getDateTimeNow(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date now = new Date();

	    return sdf.format(now);
	}
}
