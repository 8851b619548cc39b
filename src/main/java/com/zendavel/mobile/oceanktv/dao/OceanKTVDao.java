/*
 * Reads and writes two tables, downloaded songs and recorded songs, through a database handle
 * supplied by the caller. Download info is upserted by song id, while recordings are inserted as
 * new rows. Both tables are read back into model lists, and each cursor is closed before
 * returning. Deletion takes the table name from the caller and matches by song id or by file path.
 * The class never opens or closes the database itself, so callers bracket each use with their own
 * open and close.
 */
package com.zendavel.mobile.oceanktv.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.models.DownloadDBModel;
import com.zendavel.mobile.oceanktv.models.RecordSongModel;

import java.util.ArrayList;

public class OceanKTVDao extends AbstractDao {

    private static final String TAG = "OceanKTVDao";

    private static final String TABLE_RECORDED = "table_recorded";
    private static final String TABLE_DOWNLOAD = "table_downloaded";

    /**
     * Song id and name exist in both tables. The video, audio and total time columns are only in
     * the download table, and file path, artist name and record time are only in the recorded
     * table.
     */
    private static final String SONGID          = "song_id";
    private static final String SONGNAME        = "song_name";
    private static final String VIDEO_PATH      = "video_path";
    private static final String AUDIO_PATH      = "audio_path";
    private static final String AUDIO_01_PATH   = "audio_01_path";
    private static final String TOTAL_TIME      = "total_time";
    private static final String FILE_PATH       = "file_path";
    private static final String ARTIST_NAME     = "artist_name";
    private static final String RECORD_TIME     = "recored_time";


    /**
     * Stores the handle in the inherited db field. DownloadFragment, for one, opens it through
     * DbHelper before building this DAO and closes it afterwards.
     */
    public OceanKTVDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void insertDownLoadSongInfo(DownloadDBModel downloadDBModel) {
        // This is an existence lookup: the song id is written straight into the SQL text, so no
        // selection arguments are passed.
        String query = "SELECT " + SONGID + " FROM " + TABLE_DOWNLOAD + " WHERE " + SONGID + "=" + downloadDBModel.getSongId();
        Cursor record = db.rawQuery(query, null);
        ContentValues downloadContentValues = new ContentValues();
        downloadContentValues.put(SONGID, downloadDBModel.getSongId());
        downloadContentValues.put(SONGNAME, downloadDBModel.getSongName());
        downloadContentValues.put(VIDEO_PATH, downloadDBModel.getVideoPath());
        downloadContentValues.put(AUDIO_PATH, downloadDBModel.getAudioPath());
        downloadContentValues.put(AUDIO_01_PATH, downloadDBModel.getAudioPath1());
        downloadContentValues.put(TOTAL_TIME, downloadDBModel.getTotalTime());

        long check = -1;
        String songId = String.valueOf(downloadDBModel.getSongId());
        // The count only decides between update and insert; the cursor from this lookup is
        // closed once the count is read.
        int count = record.getCount();
        record.close();
        // A match leads to an update of every row with this song id; otherwise a new row is
        // inserted. For song 42 already stored, the row with song_id 42 gets the new name, paths
        // and time. check then holds the affected row count after an update, or the new row id (-1
        // on error) after an insert.
        if (count > 0) {
            String selection = SONGID + "=?  ";
            String[] selectionArgs = {
                    songId
            };
            check = db.update(TABLE_DOWNLOAD, downloadContentValues, selection, selectionArgs);
            Logger.debug(TAG, "Download update row id: " + check);
        } else {
            check = db.insert(TABLE_DOWNLOAD, null, downloadContentValues);
            Logger.debug(TAG, "Download insert row id: " + check);
        }
    }

    /**
     * Unlike download info, this method does no lookup first, so each call asks for a new row.
     */
    public void insertRecordedSongInfo(RecordSongModel recordSongModel) {
        ContentValues recordedContentValues = new ContentValues();
        recordedContentValues.put(SONGID, recordSongModel.getSongId());
        recordedContentValues.put(SONGNAME, recordSongModel.getSongName());
        recordedContentValues.put(FILE_PATH, recordSongModel.getFilePath());
        recordedContentValues.put(ARTIST_NAME, recordSongModel.getArtisName());
        recordedContentValues.put(RECORD_TIME, recordSongModel.getRecordTime());

        long check = -1;
        check = db.insert(TABLE_RECORDED, null, recordedContentValues);
        Logger.debug(TAG, "Recorded insert row id: " + check);
    }

    /**
     * Only the song id column is selected, so index 0 is that column. An empty table gives an
     * empty list because moveToFirst returns false.
     */
    public ArrayList<Integer> getDownloadSongList() {
        String selectQueryGetSongList  = "SELECT " + SONGID + " FROM " + TABLE_DOWNLOAD;
        Cursor cursorDownloaded = db.rawQuery(selectQueryGetSongList, null);
        ArrayList<Integer> downloadedSongList = new ArrayList<>();
        if (cursorDownloaded.moveToFirst()) {
            do {
                downloadedSongList.add((cursorDownloaded.getInt(0)));
            } while (cursorDownloaded.moveToNext());
        }
        cursorDownloaded.close();

        return downloadedSongList;
    }

    /**
     * Columns are found by name, so their order in the table does not matter. Song id and total
     * time are read as text and parsed, so a null or non-numeric value throws
     * NumberFormatException; the finally block still closes the cursor.
     */
    public ArrayList<DownloadDBModel> getDownloadDBList() {
        ArrayList<DownloadDBModel> downloadDBList = new ArrayList<>();
        String sql = "Select * from " + TABLE_DOWNLOAD;
        Logger.debug(TAG, "sql: " + sql);
        Cursor cursor = db.rawQuery(sql, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    DownloadDBModel downloadDBModel = new DownloadDBModel();
                    downloadDBModel.setSongId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(SONGID))));
                    downloadDBModel.setSongName(cursor.getString(cursor.getColumnIndex(SONGNAME)));
                    downloadDBModel.setVideoPath(cursor.getString(cursor.getColumnIndex(VIDEO_PATH)));
                    downloadDBModel.setAudioPath(cursor.getString(cursor.getColumnIndex(AUDIO_PATH)));
                    downloadDBModel.setAudioPath1(cursor.getString(cursor.getColumnIndex(AUDIO_01_PATH)));
                    downloadDBModel.setTotalTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex(TOTAL_TIME))));

                    downloadDBList.add(downloadDBModel);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return downloadDBList;
    }

    /**
     * Returns a fresh model in every case, never null. With no match its fields keep their
     * defaults, and with several matches only the first row is read.
     */
    public DownloadDBModel getDownloadDB(String songId) {
        DownloadDBModel downloadDBModel = new DownloadDBModel();
        Cursor cursor = db.query(TABLE_DOWNLOAD, null, SONGID + "=?",
                new String[]{songId}, null, null, null);
        if (cursor.moveToFirst()) {
            downloadDBModel.setSongId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(SONGID))));
            downloadDBModel.setSongName(cursor.getString(cursor.getColumnIndex(SONGNAME)));
            downloadDBModel.setVideoPath(cursor.getString(cursor.getColumnIndex(VIDEO_PATH)));
            downloadDBModel.setAudioPath(cursor.getString(cursor.getColumnIndex(AUDIO_PATH)));
            downloadDBModel.setAudioPath1(cursor.getString(cursor.getColumnIndex(AUDIO_01_PATH)));
            downloadDBModel.setTotalTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex(TOTAL_TIME))));
        }
        cursor.close();
        return downloadDBModel;
    }

    /**
     * The table name comes from the caller. The result is true only when at least one row with
     * that song id was deleted.
     */
    public Boolean deleteDownloadedSong(String songid, String DATABASE_TABLE) {
        return db.delete(DATABASE_TABLE, SONGID + "=?", new String[]{String.valueOf(songid)}) > 0;
    }

    /**
     * Works like the song-id delete but matches by file path; the result is false when nothing was
     * removed.
     */
    public Boolean deleteRecordedSong(String songpath, String DATABASE_TABLE) {
        return db.delete(DATABASE_TABLE, FILE_PATH + "=?", new String[]{String.valueOf(songpath)}) > 0;
    }

    /**
     * Uses the same read pattern as the download list, except that record time is read directly as
     * a long while song id is parsed from text.
     */
    public ArrayList<RecordSongModel> getRecordSongDBList() {
        ArrayList<RecordSongModel> recordSongModels = new ArrayList<>();
        String sql = "Select * from " + TABLE_RECORDED;
        Logger.debug(TAG, "sql: " + sql);
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                RecordSongModel recordSongModel = new RecordSongModel();
                recordSongModel.setSongId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(SONGID))));
                recordSongModel.setSongName(cursor.getString(cursor.getColumnIndex(SONGNAME)));
                recordSongModel.setFilePath(cursor.getString(cursor.getColumnIndex(FILE_PATH)));
                recordSongModel.setArtisName(cursor.getString(cursor.getColumnIndex(ARTIST_NAME)));
                recordSongModel.setRecordTime(cursor.getLong(cursor.getColumnIndex(RECORD_TIME)));

                recordSongModels.add(recordSongModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return recordSongModels;
    }

}
