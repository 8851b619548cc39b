/*
 * Defines the schema of the fileinfolist table and carries its rows across a schema upgrade.
 * beforeUpgradeVersion reads every row, newest time_used first, into a list of
 * column-name-to-String maps and then drops the table. afterUpgradeVersion inserts each saved map
 * back as a row. The two calls share only the list passed to both, so the caller must pass the
 * same list to each and recreate the table between them, for example from CREATE_TABLE_SQL. An
 * exception in either method is logged through DebugLog and turned into a false result instead of
 * being thrown.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class FileInfoListDatabase implements DatabaseInterface {

    /**
     * These names serve both in SQL and as map keys during the upgrade copy, so renaming a
     * constant changes the keys that both methods write and read.
     */
    public static final String TABLENAME_FILEINFOTABLE = "fileinfolist";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_SERVER_ID = "server_id";
    public static final String COLUMNNAME_FILE_NAME = "FileName";
    public static final String COLUMNNAME_FILE_TYPE = "FileType";
    public static final String COLUMNNAME_EXTENSION = "Extension";
    public static final String COLUMNNAME_LINK_ID = "LinkID";
    public static final String COLUMNNAME_SONG_ID = "SongID";
    public static final String COLUMNNAME_IMAGE_PATH = "ImagePath";
    public static final String COLUMNNAME_AUDIO_PLAYTIME = "audio_playtime";
    public static final String COLUMNNAME_TITLE = "Title";
    public static final String COLUMNNAME_ARTIST = "Artist";
    public static final String COLUMNNAME_ALBUM = "Album";
    public static final String COLUMNNAME_TRACK_NUMBER = "Tracknumber";
    public static final String COLUMNNAME_GENRE = "Genre";
    public static final String COLUMNNAME_YEAR = "Year";
    public static final String COLUMNNAME_FAVORITE = "favorite";
    public static final String COLUMNNAME_TIMEUSED = "time_used";

    /**
     * Only server_id, FileName, FileType, Extension and time_used are NOT NULL, so an insert
     * missing any of them is rejected. _id autoincrements and is never copied. Every other column
     * apart from time_used is declared text, which lets the upgrade copy read them all with
     * getString. time_used holds the "yyyy-MM-dd HH:mm:ss" string written by the manager, so
     * sorting it as text gives time order.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "+TABLENAME_FILEINFOTABLE+" ("
            + COLUMNNAME_ID +" INTEGER primary key autoincrement, "
            + COLUMNNAME_SERVER_ID + " text not null, "
            +COLUMNNAME_FILE_NAME+" text not null, "
            +COLUMNNAME_FILE_TYPE+" text not null, "
            +COLUMNNAME_EXTENSION+" text not null, "
            +COLUMNNAME_LINK_ID+" text, "
            +COLUMNNAME_SONG_ID+" text, "
            +COLUMNNAME_IMAGE_PATH+" text, "
            +COLUMNNAME_AUDIO_PLAYTIME+" text, "
            +COLUMNNAME_TITLE+" text, "
            +COLUMNNAME_ARTIST+" text, "
            +COLUMNNAME_ALBUM+" text, "
            +COLUMNNAME_TRACK_NUMBER+" text, "
            +COLUMNNAME_GENRE+" text,"
            +COLUMNNAME_YEAR+" text,"
            +COLUMNNAME_FAVORITE+" text,"
            +COLUMNNAME_TIMEUSED+" DATETIME not null);";

    /**
     * Holds no state: both methods work only on the database and list they are given.
     */
    public FileInfoListDatabase() {
        super();
    }

    // Copies all rows into arrayData, then drops the table.
    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        // result stays false unless both the copy and the DROP complete; with a null db or list
        // nothing is read or dropped.
        boolean result=false;
        if (db != null && arrayData != null) {
            try {
                // A null column list returns every column, ordered newest time_used first, and the
                // saved list and the later reinsertion keep that order. If the table does not
                // exist the query throws, and the catch returns false without dropping anything.
                Cursor cursor=db.query(TABLENAME_FILEINFOTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
                // An empty table makes moveToFirst false, so the loop is skipped, but the table is
                // still dropped and result is true with nothing added to the list.
                if (cursor != null && cursor.moveToFirst()) {
                    // The do-while is valid only because moveToFirst has already confirmed a first
                    // row; it ends once moveToNext moves past the last row.
                    do {

                        // A fresh map is made for each row. _id is left out, so reinserted rows
                        // get new ids, and every value is stored as a String, which the casts in
                        // afterUpgradeVersion depend on.
                        HashMap<String, Object>data=new HashMap<String,Object>();
                        // If the table lacks one of these columns, getColumnIndex returns -1 and
                        // getString throws. The catch then returns false and the table is kept,
                        // while arrayData may already hold the rows copied so far.
                        String server_id=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_SERVER_ID));
                        data.put(FileInfoListDatabase.COLUMNNAME_SERVER_ID,server_id);
                        String filename=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_FILE_NAME));
                        data.put(FileInfoListDatabase.COLUMNNAME_FILE_NAME,filename);
                        String filetype=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_FILE_TYPE));
                        data.put(FileInfoListDatabase.COLUMNNAME_FILE_TYPE,filetype);
                        String extension=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_EXTENSION));
                        data.put(FileInfoListDatabase.COLUMNNAME_EXTENSION,extension);
                        String linkId=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_LINK_ID));
                        data.put(FileInfoListDatabase.COLUMNNAME_LINK_ID,linkId);
                        String songId=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_SONG_ID));
                        data.put(FileInfoListDatabase.COLUMNNAME_SONG_ID,songId);
                        String imagePath=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_IMAGE_PATH));
                        data.put(FileInfoListDatabase.COLUMNNAME_IMAGE_PATH,imagePath);
                        String audio_playtime=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_AUDIO_PLAYTIME));
                        data.put(FileInfoListDatabase.COLUMNNAME_AUDIO_PLAYTIME,audio_playtime);
                        String title=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_TITLE));
                        data.put(FileInfoListDatabase.COLUMNNAME_TITLE,title);
                        String artist=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_ARTIST));
                        data.put(FileInfoListDatabase.COLUMNNAME_ARTIST,artist);
                        String album=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_ALBUM));
                        data.put(FileInfoListDatabase.COLUMNNAME_ALBUM,album);
                        String tracknumber=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_TRACK_NUMBER));
                        data.put(FileInfoListDatabase.COLUMNNAME_TRACK_NUMBER,tracknumber);
                        String genre=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_GENRE));
                        data.put(FileInfoListDatabase.COLUMNNAME_GENRE,genre);
                        String year=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_YEAR));
                        data.put(FileInfoListDatabase.COLUMNNAME_YEAR,year);
                        String favorite=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_FAVORITE));
                        data.put(FileInfoListDatabase.COLUMNNAME_FAVORITE,favorite);
                        String time_used=cursor.getString(cursor.getColumnIndex(FileInfoListDatabase.COLUMNNAME_TIMEUSED));
                        data.put(FileInfoListDatabase.COLUMNNAME_TIMEUSED,time_used);
                        arrayData.add(data);
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }

                // The drop runs only after every row is in arrayData, so an exception during the
                // copy leaves the table in place.
                db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_FILEINFOTABLE);
                result=true;
            }
            catch (Exception ex){
                // The exception is logged and swallowed; the caller sees only the false result.
                DebugLog.log(ex);
            }

        }
        return result;
    }

    // Re-inserts the rows saved by beforeUpgradeVersion.
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        // result becomes true once every saved map has gone through insert without an exception,
        // including when the list is empty; it stays false for a null db or list.
        boolean result=false;
        if (db != null && arrayData != null) {
            try {
                // This size check is needed because the do-while body would otherwise call get(0)
                // on an empty list.
                if(arrayData!=null && arrayData.size()>0) {
                    int i=0;
                    do {
                        // Maps are inserted in list order, so with the order saved by
                        // beforeUpgradeVersion the newest row gets the lowest new _id.
                        HashMap<String, Object> data = arrayData.get(i);
                        ContentValues tempCV=new ContentValues();
                        // The cast expects a String, as beforeUpgradeVersion stores. A missing key
                        // yields null, which ContentValues writes as SQL NULL and which the NOT
                        // NULL columns reject.
                        String server_id=(String)data.get(FileInfoListDatabase.COLUMNNAME_SERVER_ID);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_SERVER_ID,server_id);
                        String filename=(String)data.get(FileInfoListDatabase.COLUMNNAME_FILE_NAME);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_FILE_NAME,filename);
                        String filetype=(String)data.get(FileInfoListDatabase.COLUMNNAME_FILE_TYPE);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_FILE_TYPE,filetype);
                        String extension=(String)data.get(FileInfoListDatabase.COLUMNNAME_EXTENSION);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_EXTENSION,extension);
                        String linkId=(String)data.get(FileInfoListDatabase.COLUMNNAME_LINK_ID);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_LINK_ID,linkId);
                        String songId=(String)data.get(FileInfoListDatabase.COLUMNNAME_SONG_ID);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_SONG_ID,songId);
                        String imagePath=(String)data.get(FileInfoListDatabase.COLUMNNAME_IMAGE_PATH);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_IMAGE_PATH,imagePath);
                        String audio_playtime=(String)data.get(FileInfoListDatabase.COLUMNNAME_AUDIO_PLAYTIME);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_AUDIO_PLAYTIME,audio_playtime);
                        String title=(String)data.get(FileInfoListDatabase.COLUMNNAME_TITLE);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_TITLE,title);
                        String artist=(String)data.get(FileInfoListDatabase.COLUMNNAME_ARTIST);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_ARTIST,artist);
                        String album=(String)data.get(FileInfoListDatabase.COLUMNNAME_ALBUM);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_ALBUM,album);
                        String tracknumber=(String)data.get(FileInfoListDatabase.COLUMNNAME_TRACK_NUMBER);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_TRACK_NUMBER,tracknumber);
                        String genre=(String)data.get(FileInfoListDatabase.COLUMNNAME_GENRE);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_GENRE,genre);
                        String year=(String)data.get(FileInfoListDatabase.COLUMNNAME_YEAR);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_YEAR,year);
                        String favorite=(String)data.get(FileInfoListDatabase.COLUMNNAME_FAVORITE);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_FAVORITE,favorite);
                        String time_used=(String)data.get(FileInfoListDatabase.COLUMNNAME_TIMEUSED);
                        tempCV.put(FileInfoListDatabase.COLUMNNAME_TIMEUSED,time_used);
                        // The insert goes to the table by name, so the table must already be
                        // recreated. SQLiteDatabase.insert reports a rejected row by returning -1
                        // rather than throwing, so one bad row neither stops the loop nor changes
                        // result.
                        db.insert(TABLENAME_FILEINFOTABLE,null,tempCV);
                        i++;
                    } while (i < arrayData.size());
                }
                result=true;
            }
            catch (Exception ex){
                DebugLog.log(ex);
            }

        }
        return result;
    }
}
