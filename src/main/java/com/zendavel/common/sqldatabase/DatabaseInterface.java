/*
 * Per-table upgrade hooks: as implemented here, beforeUpgradeVersion saves rows into the shared
 * list and drops the table, then afterUpgradeVersion restores them.
 */
package com.zendavel.common.sqldatabase;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public interface DatabaseInterface {
	public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arraydata);
	public boolean afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> arraydata);
}
