/*
 * Keeps one SQLite table of offline and folder-synced file records, keyed mostly by server unique
 * id, NAS uid, NAS user uid, source path and file name. Most methods get a database handle from
 * the inherited helper. Most write methods close that handle as soon as their statement runs,
 * while the query methods return an open Cursor that the caller must read and close. The
 * folder_sync_type column stores the ordinal of the nested SyncType enum, and list queries,
 * folder-sync deletes and renames filter on that number. Table creation runs again on every open,
 * so an existing database file gains the table if it lacks it.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.base.QCL_QsyncBaseDatabase;
import com.zendavel.common.debug.DebugLog;

/**
 * The table lives in the file named by getDefaultDatabaseName, which the pre-download list
 * manager's single-argument constructor also uses, so one file holds tables from several managers.
 */
public class QCL_OfflineFileInfoDatabaseManager extends QCL_QsyncBaseDatabase
{
    public QCL_OfflineFileInfoDatabaseManager(Context context)
    {
        super(context, QCL_SQLiteDatabaseManager.getDefaultDatabaseName(context), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Holds the inherited lock so table creation does not interleave with other work guarded
        // by the same lock object.
        synchronized (mDatabaseLock)
        {
            // Times are stored in DATETIME columns. modify_when_disconnected defaults to 0 and is
            // read back as the strings "0" or "1" by queryItemModifiedWhenDisconnected.
            // folder_sync_type defaults to 0, which is the NOT_SYNC ordinal.
            db.execSQL("CREATE TABLE if not exists OfflineFileInfoTable (_id INTEGER primary key autoincrement, " +
                        "server_unique_id text not null, " +
                        "server_name text, " +
                        "file_name text not null, " +
                        "extension text not null, " +
                        "file_size text, " +
                        "from_path text, " +
                        "to_path text, " +
                        "old_path text, " +
                        "task_status text, " +
                        "task_action text, " +
                        "task_todo text, " +
                        "content_type text, " +
                        "link_id text, " +
                        "duration text, " +
                        "insert_time DATETIME, " +
                        "modify_time DATETIME, " +
                        "complete_time DATETIME, " +
                        "network_policy text, " +
                        "overwrite_policy text, " +
                        "conflict_policy text, " +
                        "image_url text, " +
                        "file_id text, " +
                        "type text, " +
                        "local_file_last_modify_time DATETIME, " +
                        "nas_uid text, " +
                        "NasUserUid text, " +
                        "device_wiped text, " +
                        "time_used DATETIME, " +
                        "modify_when_disconnected INTEGER default 0, " +
                        "folder_sync_type INTEGER default 0" +
                        ");");
        }
    }

    /**
     * onCreate runs only when the database file is first made, and that file is shared with other
     * managers. The same CREATE IF NOT EXISTS therefore runs on every open, which adds the table
     * when another manager created the file first.
     */
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        synchronized (mDatabaseLock)
        {
            db.execSQL("CREATE TABLE if not exists OfflineFileInfoTable (_id INTEGER primary key autoincrement, " +
                            "server_unique_id text not null, " +
                            "server_name text, " +
                            "file_name text not null, " +
                            "extension text not null, " +
                            "file_size text, " +
                            "from_path text, " +
                            "to_path text, " +
                            "old_path text, " +
                            "task_status text, " +
                            "task_action text, " +
                            "task_todo text, " +
                            "content_type text, " +
                            "link_id text, " +
                            "duration text, " +
                            "insert_time DATETIME, " +
                            "modify_time DATETIME, " +
                            "complete_time DATETIME, " +
                            "network_policy text, " +
                            "overwrite_policy text, " +
                            "conflict_policy text, " +
                            "image_url text, " +
                            "file_id text, " +
                            "type text, " +
                            "local_file_last_modify_time DATETIME, " +
                            "nas_uid text, " +
                            "NasUserUid text, " +
                            "device_wiped text, " +
                            "time_used DATETIME, " +
                            "modify_when_disconnected INTEGER default 0, " +
                            "folder_sync_type INTEGER default 0" +
                            ");");
        }
    }

    /**
     * Removes rows that match all five keys exactly and returns the number deleted, 0 when nothing
     * matches. String.format only pastes column names; the values are bound as arguments.
     */
    public int delete(String serverUniqueId, String nasUid, String nasUserId, String fromPath, String fileName)
    {
        SQLiteDatabase db = getWritableDatabase();
        int id = db.delete("OfflineFileInfoTable",
                String.format("%s =? and %s =? and %s =? and %s =? and %s =?",
                        "server_unique_id",
                        "nas_uid",
                        "NasUserUid",
                        "from_path",
                        "file_name"),
                new String[]{serverUniqueId, nasUid, nasUserId, fromPath, fileName});
        db.close();
        return id;
    }

    /**
     * With isFolderSubFile set, the match is a prefix on to_path and fileName is ignored. For
     * example, toPath "/sdcard/A" deletes rows whose to_path is "/sdcard/A" or "/sdcard/A/b/c".
     * Otherwise to_path and file_name must both match exactly. Returns the number of rows deleted.
     */
    public int deleteByLocalPath(boolean isFolderSubFile, String nasUId, String nasUserId, String toPath, String fileName)
    {
        SQLiteDatabase db = getWritableDatabase();
        int id = 0;
        if (isFolderSubFile)
        {
            id = db.delete("OfflineFileInfoTable",
                    "nas_uid=? and NasUserUid=? and to_path like ?",
                    new String[]{nasUId, nasUserId, toPath + "%"});
        }
        else
        {
            id = db.delete("OfflineFileInfoTable",
                    "nas_uid=? and NasUserUid=? and to_path=? and file_name=?",
                    new String[]{nasUId, nasUserId, toPath, fileName});
        }

        db.close();
        return id;
    }

    /**
     * An empty string means "ignore this key". Both ids non-empty deletes rows matching both, and
     * one empty id deletes by the other alone. Both empty deletes nothing, and both null returns
     * before any database is opened.
     */
    public void delete(String nasUId, String nasUserId)
    {
        if (nasUId == null && nasUserId == null)
        {
            return;
        }

        SQLiteDatabase db = getWritableDatabase();
        if (!nasUId.equals("") && !nasUserId.equals(""))
        {
            db.delete("OfflineFileInfoTable", "nas_uid=? and NasUserUid=?", new String[]{nasUId, nasUserId});
        }
        else if (!nasUId.equals("") && nasUserId.equals(""))
        {
            db.delete("OfflineFileInfoTable", "nas_uid=?", new String[]{nasUId});
        }
        else if (nasUId.equals("") && !nasUserId.equals(""))
        {
            db.delete("OfflineFileInfoTable", "NasUserUid=?", new String[]{nasUserId});
        }
        else
        {
            return;
        }

        db.close();
    }

    /**
     * A null where clause empties this table only; other managers' tables in the shared file are
     * untouched.
     */
    public void deleteAll()
    {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("OfflineFileInfoTable", null, null);
        db.close();
    }

    /**
     * The values must carry server_unique_id, file_name and extension, which are NOT NULL in the
     * schema. SQLiteDatabase.insert reports a failed insert as -1, and this method returns nothing
     * to its caller.
     */
    public void insert(ContentValues values)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.insert("OfflineFileInfoTable", null, values);
        db.close();
    }

    /**
     * Applies the values to every row of one NAS uid and user uid pair, across all servers and
     * paths. It returns early only when both ids are null.
     */
    public void update(ContentValues updateValues, String nasUid, String nasUserId, boolean updateCompleteTime)
    {
        if (nasUid == null && nasUserId == null)
        {
            return;
        }

        if (updateCompleteTime)
        {
            // Writes into the caller's ContentValues, so a reused object keeps the complete_time
            // key after this call.
            updateValues.put("complete_time", getDateTimeNow());
        }

        // SQLiteDatabase.update throws on empty values, so the database is opened only when there
        // is something to write. That can be empty only if updateCompleteTime is false and the
        // caller passed no keys.
        if (!updateValues.keySet().isEmpty())
        {
            SQLiteDatabase db = getWritableDatabase();
            db.update("OfflineFileInfoTable", updateValues, "nas_uid=? and NasUserUid=?", new String[]{nasUid, nasUserId});
            db.close();
        }
    }

    /**
     * Targets one file by NAS uid, user uid, file name and source path; the server id is not part
     * of the match. Returns the number of rows changed. The values must not be empty unless
     * updateCompleteTime adds complete_time, because SQLiteDatabase.update rejects empty values.
     */
    public int update(ContentValues updateValues, String nasUid, String nasUserId, String fromPath, String fileName, boolean updateCompleteTime)
    {
        int updatedNum = 0;
        if (updateCompleteTime)
        {
            updateValues.put("complete_time", getDateTimeNow());
        }

        SQLiteDatabase db = getWritableDatabase();
        // The bound arguments list the file name before the path, following the where clause
        // rather than the parameter order.
        updatedNum = db.update("OfflineFileInfoTable",
                updateValues,
                "nas_uid=? and NasUserUid=? and file_name=? and from_path=?",
                new String[]{nasUid, nasUserId, fileName, fromPath});
        db.close();

        return updatedNum;
    }

    /**
     * Counts rows by running a full row query and reading Cursor.getCount, so 0 means no match and
     * -1 means the query did not run or threw. With both ids null it counts the whole table. A
     * single null id makes argument binding throw, which is caught and also yields -1.
     */
    public int getCount(String nasUId, String nasUserId)
    {
        int count = -1;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try
        {
            if (db != null)
            {
                if (nasUId == null && nasUserId == null)
                {
                    cursor = db.query("OfflineFileInfoTable",
                            null,
                            null, null,
                            null, null, "file_name ASC");
                }
                else
                {
                    cursor = db.query("OfflineFileInfoTable",
                            null,
                            "nas_uid=? and NasUserUid=?",
                            new String[]{nasUId, nasUserId},
                            null, null, "file_name ASC");
                }
            }

            if (cursor != null)
            {
                count = cursor.getCount();
            }
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }

            // The cursor is closed before the database, and both happen on success and on failure.
            db.close();
        }

        return count;
    }

    /**
     * Delegates to the base helper, passing it a new QCL_OfflineFileInfoDatabase instance.
     */
    public Cursor queryAll()
    {
        QCL_OfflineFileInfoDatabase database = new QCL_OfflineFileInfoDatabase();
        Cursor cursor = basequeryAll(database);
        return cursor;
    }

    /**
     * Same as the four-argument form with no GROUP BY.
     */
    public Cursor queryOfflineList(String serverUniqueId, String nasUId, String nasUserId)
    {
        return queryOfflineList(serverUniqueId, nasUId, nasUserId, null);
    }

    /**
     * Limits results to the OFFLINE_BROWSE ordinal, 2. groupby goes straight into the SQL GROUP BY
     * clause, so it must be a column expression or null.
     */
    public Cursor queryOfflineList(String serverUniqueId, String nasUId, String nasUserId, String groupby)
    {
        return queryList(serverUniqueId, nasUId, nasUserId, groupby, SyncType.OFFLINE_BROWSE);
    }

    /**
     * With both ids null the server id is ignored, and rows from every server match on sync type
     * alone. Otherwise the server, NAS uid, user uid and sync type must all match. The database is
     * left open for the returned Cursor, ordered by file name.
     */
    private Cursor queryList(String serverUniqueId, String nasUId, String nasUserId, String groupby, SyncType syncType)
    {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor;
        if (nasUId == null && nasUserId == null)
        {
            cursor = db.query("OfflineFileInfoTable",
                    null,
                    "folder_sync_type=?",
                    new String[]{String.valueOf(syncType.ordinal())},
                    groupby, null, "file_name ASC");
        }
        else
        {
            cursor = db.query("OfflineFileInfoTable",
                    null,
                    String.format("%s=? and %s=? and %s=? and %s=?",
                            "server_unique_id",
                            "nas_uid",
                            "NasUserUid",
                            "folder_sync_type"),
                    new String[]{serverUniqueId, nasUId, nasUserId, String.valueOf(syncType.ordinal())},
                    groupby, null, "file_name ASC");
        }

        return cursor;
    }

    /**
     * Delegates to the base helper with a new QCL_OfflineFileInfoDatabase instance and the four
     * lookup keys.
     */
    public Cursor query(String nasUid, String nasUserId, String fromPath, String fileName)
    {
        QCL_OfflineFileInfoDatabase database = new QCL_OfflineFileInfoDatabase();
        Cursor cursor = basequery(database, nasUid, nasUserId, fromPath, fileName);
        return cursor;
    }

    /**
     * Lists rows whose from_path equals fromPath exactly, so entries inside subfolders are not
     * returned. With both ids null every filter is dropped, fromPath included, and the whole table
     * comes back. The synchronized keyword locks this manager instance, not mDatabaseLock.
     * Exceptions are logged and give null.
     */
    public synchronized Cursor queryByFolder(String serverUniqueId, String nasUid, String nasUserId, String fromPath)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try
        {
            if (nasUid == null && nasUserId == null)
            {
                cursor = db.query("OfflineFileInfoTable", null, null, null, null, null, "file_name ASC");
            }
            else
            {
                cursor = db.query("OfflineFileInfoTable",
                        null,
                        String.format("%s=? and %s=? and %s=? and %s=?",
                                "server_unique_id",
                                "nas_uid",
                                "NasUserUid",
                                "from_path"),
                        new String[]{serverUniqueId, nasUid, nasUserId, fromPath},
                        null,
                        null,
                        "file_name ASC");
            }
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }

        return cursor;
    }

    @Deprecated
    public synchronized Cursor queryByNasFolder(String nasUid, String nasUserId, String fromPath)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        String where;
        String[] whereArgs;

        try
        {
            // Entries at the path itself plus folders exactly one level below it
            if (nasUid == null && nasUserId == null)
            {
                where = "select * from OfflineFileInfoTable where (" +
                        "from_path = ?" +
                        " or (" +
                        "content_type = 'Folder' and " +
                        "from_path like ? and " +
                        "from_path not like ?))";
                // Example with fromPath "/A/": the pattern "/A/%/" matches "/A/B/" and "/A/B/C/",
                // and the pattern "/A/%/%/" then excludes "/A/B/C/". Only the direct child folder
                // stays, beside rows whose from_path is "/A/" itself. This relies on folder paths
                // ending in a slash.
                whereArgs = new String[]{String.valueOf(fromPath), fromPath + "%/", fromPath + "%/%/"};
            }
            else
            {
                where = "select * from OfflineFileInfoTable where " +
                        "nas_uid = ?" +
                        " and " +
                        "NasUserUid = ?" +
                        " and (" +
                        "from_path = ?" +
                        " or (" +
                        "content_type = 'Folder' and " +
                        "from_path like ? and " +
                        "from_path not like ?))";
                whereArgs = new String[]{String.valueOf(nasUid), String.valueOf(nasUserId), String.valueOf(fromPath),
                        fromPath + "%/", fromPath + "%/%/"};
            }

            cursor = db.rawQuery(where, whereArgs);
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }

        return cursor;
    }

    /**
     * isModified maps to the stored "1" or "0". The NAS filter is dropped when either id is null,
     * so rows from every NAS then match on the flag alone. Returns an open Cursor sorted by file
     * name, or null if the query throws.
     */
    public Cursor queryItemModifiedWhenDisconnected(String nasUId, String nasUserId, boolean isModified)
    {
        SQLiteDatabase db = getReadableDatabase();
        String modifyWhenDisconnectedStr = isModified ?
                "1" :
                "0";

        Cursor cursor = null;

        try
        {
            if (nasUId == null || nasUserId == null)
            {
                cursor = db.query("OfflineFileInfoTable",
                        null,
                        "modify_when_disconnected=?",
                        new String[]{modifyWhenDisconnectedStr},
                        null,
                        null,
                        "file_name ASC");
            }
            else
            {
                cursor = db.query("OfflineFileInfoTable",
                        null,
                        "nas_uid=? and NasUserUid=? and modify_when_disconnected=?",
                        new String[]{nasUId, nasUserId, modifyWhenDisconnectedStr},
                        null,
                        null,
                        "file_name ASC");
            }
        }
        catch (Exception ex)
        {
            DebugLog.log(ex);
        }

        return cursor;
    }

    @Deprecated
    public int updateItemModifiedWhenDisconnected(String nasUId, String nasUserId, String fromPath, String oldPath, String fileName, String todo, int modifyWhenDisconnected)
    {
        int result = 0;

        SQLiteDatabase db = getWritableDatabase();
        try
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("task_todo", todo);
            updateValues.put("modify_when_disconnected", modifyWhenDisconnected);
            if (modifyWhenDisconnected == OfflineTableDef.TODO_AT_CONNECTED_RENAME)
            {
                updateValues.put("old_path", oldPath);
            }

            result = db.update("OfflineFileInfoTable",
                    updateValues,
                    "nas_uid=? and NasUserUid=? and from_path=? and file_name=?",
                    new String[]{nasUId, nasUserId, fromPath, fileName});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.close();
        }

        return result;
    }

    /**
     * Delegates the existence check to the base helper with a new QCL_OfflineFileInfoDatabase
     * instance.
     */
    public boolean queryFileExist(String serverUniqueId, String nasId, String nasUserId, String fromPath, String fileName)
    {
        QCL_OfflineFileInfoDatabase database = new QCL_OfflineFileInfoDatabase();
        boolean result = basequeryFileExist(database, serverUniqueId, nasId, nasUserId, fromPath, fileName);
        return result;

    }

    /**
     * Deletes only rows with the FOLDER_SYNC ordinal, 1, across every server and NAS;
     * OFFLINE_BROWSE and NOT_SYNC rows remain.
     */
    public void deleteAllFolderSync()
    {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(
                "OfflineFileInfoTable",
                "folder_sync_type=?",
                new String[]{String.valueOf(SyncType.FOLDER_SYNC.ordinal())}
        );
        db.close();
    }

    /**
     * Selects rows of one server and sync type whose to_path contains oldDir anywhere, then
     * rewrites each row by _id. For example, with oldDir "/x/Old" and newDir "/x/New", to_path
     * "/x/Old/sub" becomes "/x/New/sub". The result is the count from the last per-row update, 0
     * or 1, rather than a total. It is 0 when nothing matched or an exception occurred.
     */
    public int renameDirectory(String serverUniqueId, String oldDir, String newDir, SyncType syncType)
    {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try
        {
            cursor = db.query("OfflineFileInfoTable",
                    null,
                    "server_unique_id=? and folder_sync_type=? and to_path like ?",
                    new String[]{
                            serverUniqueId,
                            String.valueOf(syncType.ordinal()),
                            "%" + oldDir + "%"
                    },
                    null,
                    null,
                    "file_name ASC");

            // moveToFirst returns false for an empty result, so no update runs and the result
            // stays 0.
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    int offlineId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String fromPath = cursor.getString(cursor.getColumnIndex("from_path"));
                    String toPath = cursor.getString(cursor.getColumnIndex("to_path"));
                    // String.replace swaps every literal occurrence of oldDir, not only a leading
                    // one. A from_path that lacks oldDir is written back unchanged.
                    String newfromPath = fromPath.replace(oldDir, newDir);
                    String newtoPath = toPath.replace(oldDir, newDir);
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("from_path", newfromPath);
                    updateValues.put("to_path", newtoPath);

                    result = db.update(
                            "OfflineFileInfoTable",
                            updateValues,
                            "server_unique_id=? and folder_sync_type=? and _id=?",
                            new String[]{
                                    serverUniqueId,
                                    String.valueOf(syncType.ordinal()),
                                    String.valueOf(offlineId)
                            });
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The finally block still runs after this return, so the cursor and database are
            // closed before 0 is returned.
            return 0;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }

            db.close();
        }

        return result;
    }

    /**
     * Finds the row by its current to_path directory and file name, within one server and sync
     * type, so oldDir is compared with to_path. It writes the new name, newDir as to_path and
     * newDirForDb as from_path. Returns the number of rows updated, or 0 when none matched or an
     * exception was logged.
     */
    public int renameFile(String serverUniqueId, String newDirForDb, String oldDir, String newDir, String oldName, String newName, SyncType syncType)
    {
        int result = 0;
        SQLiteDatabase db = getWritableDatabase();
        try
        {
            ContentValues updateValues = new ContentValues();
            updateValues.put("file_name", newName);
            updateValues.put("from_path", newDirForDb);
            updateValues.put("to_path", newDir);
            result = db.update(
                    "OfflineFileInfoTable",
                    updateValues,
                    "server_unique_id=? and folder_sync_type=? and to_path=? and file_name=?",
                    new String[]{
                            serverUniqueId,
                            String.valueOf(syncType.ordinal()),
                            oldDir,
                            oldName
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.close();
        }

        return result;
    }

    public static class OfflineTableDef
    {
        public static final int TODO_AT_CONNECTED_NONE = 0;
        public static final int TODO_AT_CONNECTED_MODIFY = 1;
        public static final int TODO_AT_CONNECTED_RENAME = 2;
        public static final int TODO_AT_CONNECTED_DELETE = 3;
        public static final int TODO_AT_CONNECTED_CREATE = 3;
    }

    /**
     * Stored by ordinal in folder_sync_type: NOT_SYNC is 0 and the column default, FOLDER_SYNC is
     * 1 and OFFLINE_BROWSE is 2. Reordering or inserting constants would change what existing rows
     * mean.
     */
    public enum SyncType
    {
        NOT_SYNC,
        FOLDER_SYNC,
        OFFLINE_BROWSE
    }
}
