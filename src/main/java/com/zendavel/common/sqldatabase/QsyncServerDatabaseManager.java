/*
 * Reads and writes rows of the QsyncServer table through the inherited database getters,
 * addressing single rows by _id. Each write opens the database, runs one statement and closes it.
 * Queries return an open Cursor sorted newest time_used first, which the caller must close.
 * Inserts and updates stamp time_used with the current local time, unless an update is told not
 * to.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QsyncServerDatabaseManager extends SQLiteDatabaseManager {

    public QsyncServerDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * id is matched against _id, so a row id read from a query cursor, passed as a String,
     * identifies one row.
     */
    public void delete(String id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(QsyncServerDatabase.TABLENAME_QSYNCSERVERTABLE,
                QsyncServerDatabase.COLUMNNAME_ID+"=?",
                new String[]{id});
        db.close();
    }

    /**
     * time_used is written into the caller's ContentValues, replacing any value already there.
     */
    public void insert(ContentValues values) {

        values.put(QsyncServerDatabase.COLUMNNAME_TIMEUSED,getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.insert(QsyncServerDatabase.TABLENAME_QSYNCSERVERTABLE, null, values);
        db.close();

    }

    public void update(ContentValues values,String id) {
        values.put(QsyncServerDatabase.COLUMNNAME_TIMEUSED,getDateTimeNow());
        SQLiteDatabase db = getWritableDatabase();
        db.update(QsyncServerDatabase.TABLENAME_QSYNCSERVERTABLE,
                values,
                QsyncServerDatabase.COLUMNNAME_ID + "=?",
                new String[]{id}
        );
        db.close();

    }

    /**
     * With false, time_used is left as stored, so the row keeps its position in the newest-first
     * order.
     */
    public void update(ContentValues values,String id,boolean dateTimeUpdate) {
        if(dateTimeUpdate) {
            values.put(QsyncServerDatabase.COLUMNNAME_TIMEUSED,getDateTimeNow());
        }
        SQLiteDatabase db = getWritableDatabase();
        db.update(QsyncServerDatabase.TABLENAME_QSYNCSERVERTABLE,
                values,
                QsyncServerDatabase.COLUMNNAME_ID + "=?",
                new String[]{id});
        db.close();
    }

    public Cursor query() {
        return query(null);
    }

    /**
     * A null id returns every row; otherwise at most one row is returned, since _id is the primary
     * key.
     */
    public Cursor query(String id) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        if (id == null) {
            cursor = db.query(QsyncServerDatabase.TABLENAME_QSYNCSERVERTABLE,
                    null, null, null, null, null,QsyncServerDatabase.COLUMNNAME_TIMEUSED +" DESC");
        } else {
            cursor = db.query(QsyncServerDatabase.TABLENAME_QSYNCSERVERTABLE,
                    null,
                    QsyncServerDatabase.COLUMNNAME_ID + "=?",
                    new String[]{id},
                    null,
                    null,
                    QsyncServerDatabase.COLUMNNAME_TIMEUSED +" DESC");
        }
        return cursor;

    }


    public int getQsyncServerDataCount() {

        // This cursor is closed after counting.
        Cursor cursor=query(null);
        int count=cursor.getCount();
        cursor.close();
        return count;

    }

    /**
     * Zero-padded fields from year to second make text order equal time order, which the DESC sort
     * on time_used relies on.
     */
    private String getDateTimeNow() {
        SimpleDateFormat dataFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=new Date();
        return dataFormat.format(date);
    }

}
