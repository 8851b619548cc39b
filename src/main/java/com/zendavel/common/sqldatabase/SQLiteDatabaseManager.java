/*
 * Keeps one SQLite file per app and makes sure its tables exist: the server list and global values
 * for every app, the auto-login and Qsync tables, and a file info table only when the running
 * app's package is one of the two music packages. The constants pair each app with a database file
 * name and a schema version for callers to pass to the constructor. Opening, creating, upgrading
 * and closing all run under one static lock, so helpers in the same process never run these steps
 * at the same time.
 */
package com.zendavel.common.sqldatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLiteDatabaseManager extends SQLiteOpenHelper
{
	public static final String APP_PACKAGE_NAME_QMUSIC = "com.zendavel.qmusic";
	public static final String APP_PACKAGE_NAME_QMUSICHD = "com.zendavel.qmusichd";
	public static final String APP_PACKAGE_NAME_QVIDEO = "com.zendavel.qvideo";
	public static final String APP_PACKAGE_NAME_QPHOTO = "com.zendavel.qphoto";
	public static final String APP_PACKAGE_NAME_QPHOTOHD = "com.zendavel.qphotohd";
	public static final String APP_PACKAGE_NAME_QFILE = "com.zendavel.qfile";
	public static final String APP_PACKAGE_NAME_QMANAGER = "com.zendavel.qmanager";
	public static final String APP_PACKAGE_NAME_QCEANKTV = "com.zendavel.mobile.oceanktv";
	public static final String APP_PACKAGE_NAME_QDJ = "com.zendavel.mobile.dj2";
	public static final String DATABASENAME_QNAP = "qnap_db";
	public static final String DATABASENAME_QMUSIC = "qmusic_db";
	public static final String DATABASENAME_QMUSICHD = "qmusichd_db";
	public static final String DATABASENAME_QVIDEO = "qvideo_db";
	public static final String DATABASENAME_QPHOTO = "qhoto_db";
	public static final String DATABASENAME_QPHOTOHD = "qhotohd_db";
	public static final String DATABASENAME_QFILE = "qfile_db";
	public static final String DATABASENAME_QMANAGER = "qmanager_db";
	public static final String DATABASENAME_QCEANKTV = "qceanktv_db";
    public static final String DATABASENAME_QDJ = "qdj_db";
	/**
	 * When a helper is built with a higher version than the one stored in the file, for example
	 * DATABASEVERSION_QMUSIC at 2 against a file stored at 1, SQLiteOpenHelper calls onUpgrade(db,
	 * 1, 2) on the next open.
	 */
	public static final int DATABASEVERSION_QNAP = 1;
	public static final int DATABASEVERSION_QMUSIC = 2;
	public static final int DATABASEVERSION_QMUSICHD = 1;
	public static final int DATABASEVERSION_QVIDEO = 1;
	public static final int DATABASEVERSION_QPHOTO = 1;
	public static final int DATABASEVERSION_QPHOTOHD = 1;
	public static final int DATABASEVERSION_QFILE = 1;
	public static final int DATABASEVERSION_QMANAGER = 1;
	public static final int DATABASEVERSION_QCEANKTV = 1;
    public static final int DATABASEVERSION_QDJ = 1;
	private Context mContext = null;
	private String mAppPackageName = "";
	
	/**
	 * Static, so every instance of this class and its subclasses in the process shares one
	 * monitor. onCreate and onOpen take it again while getReadableDatabase or getWritableDatabase
	 * already holds it, which works because Java monitors are reentrant for the thread that holds
	 * them.
	 */
	private static volatile  Object mDatabaseLock =new Object(); 
	
	public SQLiteDatabaseManager(android.content.Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
		mContext = context;
		// The package name is read once here, and onCreate and onOpen use it to decide whether to
		// make the music-only fileinfolist table.
		mAppPackageName = context.getPackageName();
	}

	/**
	 * SQLiteOpenHelper calls this when the file has no schema yet, and onUpgrade also calls it
	 * directly. Every statement uses "if not exists", so on that second call tables that are
	 * already there are left as they are instead of making the statement fail.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		DebugLog.log("onCreate() called");
		DebugLog.log("mDatabaseLock: "+mDatabaseLock);
		synchronized(mDatabaseLock){
			// Each row is one saved server. The NOT NULL columns, such as name, hostip, the port
			// numbers and the boolean flags, must be supplied on every insert;
			// ServerListDatabaseManager fills in time_used itself.
			db.execSQL("CREATE TABLE if not exists serverlist (_id INTEGER primary key autoincrement, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null," +
			"ssl_login BOOLEAN not null," + "port INTEGER not null,"+"system_port INTEGER not null,"+"system_ssl_port INTEGER not null,"+"web_port INTEGER not null,"+"web_ssl_port INTEGER not null,"+"time_used DATETIME not null," +
			"webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, "+"fw_version text, mac0 text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, "+
			"already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null," +
			"user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null," + "model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null," +
			"is_guest_login BOOLEAN not null,"+"login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null );");
		
			db.execSQL("CREATE TABLE if not exists globalvalue (_id INTEGER primary key autoincrement, security_version INTEGER not null," + "database_version INTEGER not null);");
			
			// Package names are compared without regard to case, and both music packages get the
			// same fileinfolist schema. Any other package gets no fileinfolist table.
			if(mAppPackageName.equalsIgnoreCase(APP_PACKAGE_NAME_QMUSIC)||mAppPackageName.equalsIgnoreCase(APP_PACKAGE_NAME_QMUSICHD)){
				if(mAppPackageName.equalsIgnoreCase(APP_PACKAGE_NAME_QMUSIC))
				{
					db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, server_id text not null, FileName text not null, FileType text not null, Extension text not null, LinkID text, SongID text, ImagePath text, audio_playtime text, Title text, Artist text, Album text, Tracknumber text, Genre text,Year text,favorite text,time_used DATETIME not null);");
				}else if(mAppPackageName.equalsIgnoreCase(APP_PACKAGE_NAME_QMUSICHD)){
					db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, server_id text not null, FileName text not null, FileType text not null, Extension text not null, LinkID text, SongID text, ImagePath text, audio_playtime text, Title text, Artist text, Album text, Tracknumber text, Genre text,Year text,favorite text,time_used DATETIME not null);");
				}
			}			
		}
	}
	/**
	 * Runs on every open, after onCreate or onUpgrade when those run, so tables added here appear
	 * in existing files without a version change. The auto-login and Qsync tables are created only
	 * here, yet they still exist right after a fresh create because onOpen follows onCreate in the
	 * same open.
	 */
	@Override
	public void onOpen(SQLiteDatabase db){
		DebugLog.log("onOpen() called");
		DebugLog.log("mDatabaseLock: "+mDatabaseLock);
		synchronized(mDatabaseLock){
			super.onOpen(db);
			db.execSQL("CREATE TABLE if not exists serverlist (_id INTEGER primary key autoincrement, name text not null, hostip text not null, internetip text, localip text, mycloudnas text, ddns text, login_id text, login_password text, remember_password BOOLEAN not null," +
					"ssl_login BOOLEAN not null," + "port INTEGER not null,"+"system_port INTEGER not null,"+"system_ssl_port INTEGER not null,"+"web_port INTEGER not null,"+"web_ssl_port INTEGER not null,"+"time_used DATETIME not null," +
					"webdav_port text, login_refresh text, song_cache_number text, photo_auto_upload_path text, nas_uid text, "+"fw_version text, mac0 text, internal_http_port text, internal_https_port text, external_http_port text, external_https_port text, last_connect_address text, last_connect_port text, "+
					"already_try_address_list text, connect_list text, last_connect_type text, remember_login_first_priority text, use_auto_port BOOLEAN not null," +
					"user_input_internal_port text, user_input_external_port text, user_input_port_mode INTEGER not null," + "model_name text, internal_model_name text, display_model_name text, is_qgenie BOOLEAN not null," +
					"is_guest_login BOOLEAN not null,"+"login_first_priority text, unknown_domainip BOOLEAN not null, system_cmd_process_failed BOOLEAN not null, user_home BOOLEAN not null );");
			
			db.execSQL("CREATE TABLE if not exists globalvalue (_id INTEGER primary key autoincrement, security_version INTEGER not null," + "database_version INTEGER not null);");
			// The auto-login and Qsync choices that ServerController keeps beside the server list.
			db.execSQL(AutoLoginServerDatabase.CREATE_TABLE_SQL);
			db.execSQL(QsyncServerDatabase.CREATE_TABLE_SQL);
				
			if(mAppPackageName.equalsIgnoreCase(APP_PACKAGE_NAME_QMUSIC)||mAppPackageName.equalsIgnoreCase(APP_PACKAGE_NAME_QMUSICHD)){
				if(mAppPackageName.equalsIgnoreCase(APP_PACKAGE_NAME_QMUSIC))
				{
					db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, server_id text not null, FileName text not null, FileType text not null, Extension text not null, LinkID text, SongID text, ImagePath text, audio_playtime text, Title text, Artist text, Album text, Tracknumber text, Genre text,Year text,favorite text,time_used DATETIME not null);");
				}else if(mAppPackageName.equalsIgnoreCase(APP_PACKAGE_NAME_QMUSICHD)){
					db.execSQL("CREATE TABLE if not exists fileinfolist (_id INTEGER primary key autoincrement, server_id text not null, FileName text not null, FileType text not null, Extension text not null, LinkID text, SongID text, ImagePath text, audio_playtime text, Title text, Artist text, Album text, Tracknumber text, Genre text,Year text,favorite text,time_used DATETIME not null);");
				}
			}
		}
	}

	/**
	 * Takes this instance's monitor and then the static lock, in the same order as
	 * getReadableDatabase and getWritableDatabase. Because the static lock is shared, close cannot
	 * run while any helper in the process is in the middle of opening.
	 */
	public synchronized void close()
	{
		DebugLog.log("close() called");
		DebugLog.log("mDatabaseLock: "+mDatabaseLock);
		synchronized(mDatabaseLock){
			super.close();
		}
	}
	
	/**
	 * Only a version increase does anything here. onCreate and the restore run only when
	 * beforeUpgradeVersion returns true; a false result leaves the schema as it was and writes
	 * nothing back. The same arrayData list carries the saved rows from the first
	 * ServerListDatabase call to the second.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		DebugLog.log("onUpgrade() called");
		ServerListDatabase tmp;
		ArrayList<HashMap<String, Object>> arrayData;
		
		if(oldVersion < newVersion){
			// Save existing server entries, recreate the tables, then restore them
			tmp = new ServerListDatabase();
			arrayData = new ArrayList<HashMap<String,Object>>();
			if(tmp.beforeUpgradeVersion(db, arrayData) == true){
				this.onCreate(db);
				tmp.afterUpgradeVersion(db, arrayData);
			}
		}
	}
	
	/**
	 * SQLiteOpenHelper runs onCreate, onUpgrade and onOpen inside this call when it opens the
	 * file, so holding both locks here covers those callbacks too.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase(){
		synchronized(mDatabaseLock){
			return super.getReadableDatabase();
		}
	}
	
	@Override
	public synchronized SQLiteDatabase getWritableDatabase(){
		synchronized(mDatabaseLock){
			return super.getWritableDatabase();
		}
	}
}
