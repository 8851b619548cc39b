/*
 * Keeps one helper per process, and init must run before sharedDbHelper, which otherwise returns
 * null. Every openDatabase must be paired with exactly one closeDatabase, because the shared
 * connection closes when the count returns to zero.
 */
package com.zendavel.mobile.oceanktv.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database "oceanktv_db" with the downloaded and recorded song tables OceanKTVDao uses.
 * One shared instance (set up by init); openDatabase/closeDatabase are counted so nested users
 * share one connection.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "oceanktv_db";
    private static final int DATABASE_VERSION = 1;
    private static DbHelper sInstance;
    private int mOpenCount;
    private SQLiteDatabase mDatabase;

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            // Keeps the application context so that the static instance does not hold on to an
            // activity.
            sInstance = new DbHelper(context.getApplicationContext());
        }
    }

    public static synchronized DbHelper sharedDbHelper() {
        return sInstance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Because of the post-increment, only the call that finds the count at 0 opens the
        // database. For example, three opens followed by two closes leave the count at 1 and the
        // connection open.
        if (mOpenCount++ == 0) {
            mDatabase = getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // Only the close that brings the count to 0 closes the connection, and the next
        // openDatabase reopens it.
        if (--mOpenCount == 0) {
            mDatabase.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file is first created. song_id is the primary key,
        // so each downloaded song has one row, while recordings get their own auto-increment key.
        db.execSQL("CREATE TABLE table_downloaded (song_id INTEGER PRIMARY KEY, song_name TEXT, video_path TEXT,"
                + " audio_path TEXT, audio_01_path TEXT, total_time INTEGER)");
        db.execSQL("CREATE TABLE table_recorded (_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id INTEGER, song_name TEXT,"
                + " file_path TEXT, artist_name TEXT, recored_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
