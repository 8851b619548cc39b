/*
 * Reads and writes rows of the fileinfolist table defined by FileInfoListDatabase through the
 * inherited getWritableDatabase and getReadableDatabase. Each write opens the database, runs one
 * delete, insert or update, and closes it. Reads return an open Cursor that the caller must close.
 * Inserts and most updates stamp time_used with the current local time, and every query sorts on
 * that column descending, so recently written rows come first.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileInfoListDatabaseManager extends SQLiteDatabaseManager{

    public FileInfoListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Removes every row with this file name, whatever its server_id.
     */
    public void deleteByFileName(String fileName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?",
                new String[]{fileName}
        );
        db.close();
    }

    public void deleteByServerID(String serverID) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=?",
                new String[]{serverID}
        );
        db.close();
    }

    /**
     * A null where clause deletes all rows but keeps the table.
     */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                null,
                null);
        db.close();
    }

    public void delete(String serverID,String fileName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=? and "+FileInfoListDatabase.COLUMNNAME_FILE_NAME+"=?",
                new String[]{serverID,fileName});
        db.close();
    }

    /**
     * time_used is put into the caller's ContentValues, overwriting any value the caller set, and
     * stays in that object after the call.
     */
    public void insert(ContentValues values) {
        values.put(FileInfoListDatabase.COLUMNNAME_TIMEUSED,getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(FileInfoListDatabase.TABLENAME_FILEINFOTABLE, null, values);
        db.close();
    }

    /**
     * Matches on file name only, so rows with the same name under different server_id values are
     * all updated and all get the same new time_used.
     */
    public void update(ContentValues values,String fileName) {
        values.put(FileInfoListDatabase.COLUMNNAME_TIMEUSED,getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.update(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                values,
                FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?",
                new String[]{fileName}
        );
        db.close();
    }

    public void update(ContentValues values,String serverID,String fileName) {
        values.put(FileInfoListDatabase.COLUMNNAME_TIMEUSED,getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.update(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                values,
                FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=? and "+FileInfoListDatabase.COLUMNNAME_FILE_NAME+"=?",
                new String[]{serverID,fileName}
        );
        db.close();
    }

    /**
     * Passing false leaves time_used unchanged, so the row keeps its place in the newest-first
     * order.
     */
    public void update(ContentValues values, String fileName, boolean dateTimeUpdate) {
        if(dateTimeUpdate) {
            values.put(FileInfoListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        }
        SQLiteDatabase db = getWritableDatabase();
        db.update(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                values,
                FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?",
                new String[]{fileName});
        db.close();
    }

    public void update(ContentValues values, String serverID,String fileName,boolean dateTimeUpdate) {
        if(dateTimeUpdate) {
            values.put(FileInfoListDatabase.COLUMNNAME_TIMEUSED, getDateTimeNow());
        }
        SQLiteDatabase db = getWritableDatabase();
        db.update(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                values,
                FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=? and "+FileInfoListDatabase.COLUMNNAME_FILE_NAME+"=?",
                new String[]{serverID,fileName});
        db.close();
    }

    /**
     * These three wrappers only choose which arguments of query(serverID, fileName) are null.
     */
    public Cursor queryAll() {
        return query(null,null);
    }

    public Cursor query(String serverID) {
        return query(serverID,null);
    }

    public Cursor queryByFileName(String fileName) {
        return query(null,fileName);
    }

    /**
     * A null argument means no filter on that column, not a match on SQL NULL. Both null returns
     * all rows, one null filters by the other, and both set requires both to match. For example,
     * query("a", null) runs "server_id=?" with {"a"}.
     */
    public Cursor query(String serverID,String fileName) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        if (serverID == null && fileName==null) {
            cursor = db.query(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                    null, null, null, null, null,FileInfoListDatabase.COLUMNNAME_TIMEUSED + " DESC");
        } else if(serverID!= null && fileName==null) {
            cursor = db.query(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                    null,
                    FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=?",
                    new String[]{serverID},
                    null,
                    null,
                    FileInfoListDatabase.COLUMNNAME_TIMEUSED + " DESC");
        } else if(serverID == null && fileName!=null) {
            cursor = db.query(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                    null,
                    FileInfoListDatabase.COLUMNNAME_FILE_NAME + "=?",
                    new String[]{fileName},
                    null,
                    null,
                    FileInfoListDatabase.COLUMNNAME_TIMEUSED + " DESC");
        } else {
            cursor = db.query(FileInfoListDatabase.TABLENAME_FILEINFOTABLE,
                    null,
                    FileInfoListDatabase.COLUMNNAME_SERVER_ID + "=? and "+FileInfoListDatabase.COLUMNNAME_FILE_NAME+"=?",
                    new String[]{serverID,fileName},
                    null,
                    null,
                    FileInfoListDatabase.COLUMNNAME_TIMEUSED + " DESC");
        }

        return cursor;
    }

    /**
     * Counts all rows by running the unfiltered query and reading getCount.
     */
    public int getAllFileInfoListDataCount() {
        // This cursor is closed after counting.
        Cursor cursor = query(null,null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * A null serverID falls through to the unfiltered query, so this counts every row rather than
     * rows without a server.
     */
    public int getFileInfoListDataCountByServerID(String serverID){
        int count = 0;
        Cursor cursor = query(serverID,null);
        if (cursor != null)
                count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The fields are zero-padded and run from year to second, so comparing two results as text
     * gives the same order as comparing the times, which the DESC sort on time_used depends on.
     * The default time zone is used.
     */
    private String getDateTimeNow() {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dataFormat.format(date);
    }

}
