/*
 * Keeps a cachefilelist table that records, per server unique id and file name, a NAS file time
 * and a cache file time. Each write opens the database, runs its statements and closes it. When a
 * write throws, the exception is logged and the helper is closed through super.close(). query
 * returns an open Cursor that the caller closes, or null for blank keys or a failure.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QCL_PreDownloadListDatabaseManager extends QCL_SQLiteDatabaseManager
{

    /**
     * Lets callers choose the file name, factory and version. The single-argument constructor
     * fixes the shared default name and version 1.
     */
    public QCL_PreDownloadListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    public QCL_PreDownloadListDatabaseManager(Context context)
    {
        super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        synchronized (mDatabaseLock)
        {
            db.execSQL("CREATE TABLE if not exists cachefilelist (_id INTEGER primary key autoincrement, " +
                        "server_uniqueid text not null, " +
                        "file_name text not null, " +
                        "nas_file_time text not null, " +
                        "cache_file_time text not null" +
                        ");");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
        // onCreate fires only for a newly made file, and that file may be created by another
        // manager, so the table is also created if missing on every open.
        synchronized (mDatabaseLock)
        {
            db.execSQL("CREATE TABLE if not exists cachefilelist (_id INTEGER primary key autoincrement, " +
                            "server_uniqueid text not null, " +
                            "file_name text not null, " +
                            "nas_file_time text not null, " +
                            "cache_file_time text not null" +
                            ");");
        }
    }

    public void deleteAll()
    {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("cachefilelist", null, null);
        db.close();
    }
    /**
     * Deletes any row for this server and file name, then inserts the new values, so the pair
     * keeps a single row. The values should carry the same server_uniqueid and file_name as the
     * arguments, plus both NOT NULL time columns.
     */
    public void insert(ContentValues values, String serverUniqueId, String filename)
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.query("cachefilelist",
                    null,
                    "server_uniqueid=? and file_name=?",
                    new String[]{serverUniqueId, filename}, null, null, null);
            if(cursor != null){
                db.delete("cachefilelist", "server_uniqueid=? and file_name=?",
                        new String[]{serverUniqueId, filename});
            }
            db.insert("cachefilelist", null, values);
            db.close();
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
            super.close();
        }
    }

    /**
     * Changes only existing rows for the pair; nothing is added when none exists, so first-time
     * rows must go through insert.
     */
    public void update(ContentValues updateValues, String serverUniqueId, String filename)
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            db.update(
                    "cachefilelist",
                    updateValues,
                    "server_uniqueid=? and file_name=?",
                    new String[]{serverUniqueId, filename});
            db.close();
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
            super.close();
        }
    }

    public void delete(String serverUniqueId, String filename)
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(
                    "cachefilelist",
                    "server_uniqueid=? and file_name=?",
                    new String[]{serverUniqueId, filename});
            db.close();
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
            super.close();
        }
    }

    public void deleteByServer(String serverUniqueId)
    {
        try
        {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(
                    "cachefilelist",
                    "server_uniqueid=? ",
                    new String[]{serverUniqueId});
            db.close();
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
            super.close();
        }
    }

    public Cursor query(String serverUniqueId, String filename)
    {
        Cursor cursor = null;
        // Null or empty keys return null without opening the database, so callers must check for
        // null before reading.
        if (serverUniqueId == null || serverUniqueId.isEmpty() || filename == null || filename.isEmpty())
        {
            return cursor;
        }
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("cachefilelist", null,
                    "server_uniqueid=? and file_name=?",
                    new String[]{serverUniqueId, filename}, null, null, null);

        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
            super.close();
        }

        return cursor;
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss, a 19-character string in the default time
     * zone and locale.
     */
    private String getDateTimeNow()
    {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }
}
