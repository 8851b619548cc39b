/*
 * Defines the QsyncServer table, which stores QsyncServerID strings with a time_used stamp, and
 * carries its rows across a schema upgrade. beforeUpgradeVersion copies every row, newest first,
 * into the shared list as String maps and then drops the table. afterUpgradeVersion inserts each
 * map back, so the table must be recreated from CREATE_TABLE_SQL between the two calls. Failures
 * are logged through DebugLog and reported as false.
 */
package com.zendavel.common.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class QsyncServerDatabase implements DatabaseInterface {

    public static final String TABLENAME_QSYNCSERVERTABLE = "QsyncServer";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_QSYNCSERVERID = "QsyncServerID";
    public static final String COLUMNNAME_TIMEUSED = "time_used";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists "+TABLENAME_QSYNCSERVERTABLE+" ("
            + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
            + COLUMNNAME_QSYNCSERVERID + " text not null, "
            + COLUMNNAME_TIMEUSED + " DATETIME not null);";

    public QsyncServerDatabase() {
        super();
    }

    // Copies all rows into arrayData, then drops the table.
    @Override
     public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        // The table is dropped only after the copy completes. A missing table or column makes the
        // catch return false and leaves the table in place, while an empty table is still dropped
        // and yields true.
        boolean result=false;
        if (db != null && arrayData != null) {
            try {
                Cursor cursor=db.query(TABLENAME_QSYNCSERVERTABLE, null, null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // _id is not saved, so reinserted rows get new ids. Both saved values are
                        // Strings, matching the casts in afterUpgradeVersion.
                        HashMap<String, Object>data=new HashMap<String,Object>();
                        String qsyncServerID=cursor.getString(cursor.getColumnIndex(QsyncServerDatabase.COLUMNNAME_QSYNCSERVERID));
                        data.put(QsyncServerDatabase.COLUMNNAME_QSYNCSERVERID,qsyncServerID);
                        String time_used=cursor.getString(cursor.getColumnIndex(QsyncServerDatabase.COLUMNNAME_TIMEUSED));
                        data.put(QsyncServerDatabase.COLUMNNAME_TIMEUSED,time_used);
                        arrayData.add(data);
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }

                db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_QSYNCSERVERTABLE);
                result=true;
            }
            catch (Exception ex){
                DebugLog.log(ex);
            }
        }
        return result;
    }

    // Re-inserts the rows saved by beforeUpgradeVersion.
    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arrayData) {
        // result is set only inside the size check, so an empty list returns false even though
        // nothing failed, unlike FileInfoListDatabase.
        boolean result=false;
        if (db != null && arrayData != null && arrayData != null) {
            try {
                if(arrayData.size()>0) {
                    int i=0;
                    do {
                        HashMap<String, Object> data = arrayData.get(i);
                        ContentValues tempCV = new ContentValues();
                        String qsyncServerID=(String)data.get(QsyncServerDatabase.COLUMNNAME_QSYNCSERVERID);
                        tempCV.put(QsyncServerDatabase.COLUMNNAME_QSYNCSERVERID,qsyncServerID);
                        String time_used=(String)data.get(QsyncServerDatabase.COLUMNNAME_TIMEUSED);
                        tempCV.put(QsyncServerDatabase.COLUMNNAME_TIMEUSED,time_used);
                        // A rejected insert returns -1 rather than throwing, so it does not stop
                        // the loop.
                        db.insert(TABLENAME_QSYNCSERVERTABLE,null,tempCV);
                        i++;
                    } while (i < arrayData.size());
                    result=true;
                }
            }
            catch (Exception ex){
                DebugLog.log(ex);
            }

        }
        return result;
    }
}
