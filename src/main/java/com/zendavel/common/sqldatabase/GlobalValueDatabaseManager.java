/*
 * Keeps two integers, security_version and database_version, in a single row of the globalvalue
 * table and lets callers read and change them. initGlobalTableValue inserts that row with both
 * values set to 0 when the table is empty. The update methods find the row through
 * getGlobalValueId, so they change nothing until that row exists. Errors are logged through
 * DebugLog and swallowed: write failures also call the inherited close, and reads fall back to a
 * null cursor or 0.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;

public class GlobalValueDatabaseManager extends SQLiteDatabaseManager {
    public static final int SECURITY_VERSION =1;
    public static final int DATABASE_VERSION =1;

    public GlobalValueDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * A row is added only when the table has none, so repeated calls still leave a single row, and
     * an existing row keeps its values.
     */
    public void initGlobalTableValue() {
        Cursor globalValueCursor = query(null);
        if(globalValueCursor.getCount() == 0) {

            ContentValues tempCV = new ContentValues();
            tempCV.put("security_version",0);
            tempCV.put("database_version",0);
            insert(tempCV);
        }

    }

    /**
     * The update targets the _id of the first row returned, so it changes the value only after
     * initGlobalTableValue or insert has created a row.
     */
    public void updateSecurityVersion(int version) {
        DebugLog.log("updateSecurityVersion");
        try {
            SQLiteDatabase db = getWritableDatabase();
            String id=getGlobalValueId();
            ContentValues tempCV = new ContentValues();
            tempCV.put("security_version",version);
            db.update("globalvalue",
                    tempCV,
                    "_id=?",
                    new String[]{id});
            db.close();
        }
        catch (Exception ex){
            DebugLog.log(ex);
            super.close();
        }
    }

    public void updateDatabaseVersion(int version) {
        DebugLog.log("updateDatabaseVersion");
        try {
            SQLiteDatabase db = getWritableDatabase();
            String id=getGlobalValueId();
            ContentValues tempCV = new ContentValues();
            tempCV.put("database_version",version);
            db.update("globalvalue",
                    tempCV,
                    "_id=?",
                    new String[]{id});
            db.close();
        }
        catch (Exception ex){
            DebugLog.log(ex);
            super.close();
        }
    }

    /**
     * Reads _id from the first row of the unfiltered query and converts it to a String for use as
     * a selection argument; with no row, or on an error, the initial value is returned.
     */
    private String getGlobalValueId() {
        String tempId = "";
        Cursor cursor = query(null);
        if(cursor != null){
            try{
                if(cursor.moveToFirst()){
                    tempId=String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            }
            catch (Exception ex){
                DebugLog.log(ex);
            }
            cursor.close();
        }
        return tempId;
    }

    /**
     * id is compared with _id, so it should be the String form of a row id, such as the one
     * getGlobalValueId produces.
     */
    public void delete(String id) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("globalvalue",
                    "_id=?",
                    new String[]{id});
            db.close();
        }
        catch (Exception ex){
            DebugLog.log(ex);
            super.close();
        }
    }

    public void insert(ContentValues values) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insert("globalvalue", null, values);
            db.close();
        }
        catch (Exception ex){
            DebugLog.log(ex);
            super.close();
        }
    }

    public Cursor query() {
        return query(null);
    }

    // Returns null if the database cannot be opened or queried.
    public Cursor query(String id) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // A null id returns all rows with no ordering, so "first row" elsewhere in this class
            // means whichever row SQLite returns first.
            if (id == null) {
                cursor = db.query("globalvalue",
                        null, null, null, null, null, null);
            } else {
                cursor = db.query("globalvalue",
                        null,
                        "_id=?",
                        new String[]{id},
                        null,
                        null,
                        null);
            }
        }
        catch (Exception ex){
            DebugLog.log(ex);
            super.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns 0 when there is no row, the query failed or the column is missing. That is also the
     * value initGlobalTableValue stores, so a 0 result does not show whether the row exists.
     */
    public int getSecurityVersion() {
        int securityVersion = 0;
        Cursor cursor = query(null);
        if (cursor != null) {
            try{
                if(cursor.moveToFirst()) {
                    securityVersion=cursor.getInt(cursor.getColumnIndex("security_version"));
                }
            }
            catch (Exception ex){
                DebugLog.log(ex);
            }
            cursor.close();
        }
        return securityVersion;

    }

    /**
     * Works like getSecurityVersion, but reads the database_version column.
     */
    public int getDatabaseVersion() {
        int databaseVersion = 0;
        Cursor cursor = query(null);
        if (cursor != null) {
            try{
                if(cursor.moveToFirst()) {
                    databaseVersion=cursor.getInt(cursor.getColumnIndex("database_version"));
                }
            }
            catch (Exception ex){
                DebugLog.log(ex);
            }
            cursor.close();
        }
        return databaseVersion;

    }

}
