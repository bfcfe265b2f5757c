/*
 * Opens and holds the app's single SQLite database, named "data", with tables for SIP contact
 * data, messages and call logs. init opens it once and keeps the writable handle in a static field
 * that getDb hands out. closeDb releases the handle, so a later init can reopen it. Any version
 * change drops every table and recreates them empty.
 */
package com.dorvalia.churchill.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";

	private static final String DATABASE_NAME = "data";
	/**
	 * Raising this number makes onUpgrade run, which wipes all stored data.
	 */
	private static final int DATABASE_VERSION = 9;

	private final static String DATABASE_CREATE = "CREATE TABLE contacts ("
			+ "_id integer primary key, " + "sip_number text not null, "
			+ "sip_login text" + ");";

	private final static String DATABASE_CREATE_MESSAGE_TABLE = "CREATE TABLE messages ("
			+ "id integer primary key autoincrement, " 
			+ "msgAddress text not null, "
			+ "body text not null, "
			+ "msgStatus text, "
			+ "msgFolder text, " 
			+ "timeSent text);";

	private final static String DATABASE_CREATE_CALL_LOG_TABLE = "CREATE TABLE calllogs ("
			+ "id integer primary key autoincrement, " 
			+ "number text not null, "
			+ "type text not null, " 
			+ "duration text, " 
			+ "logDate text" + ");";

	/**
	 * Context the database was opened with.
	 */
	private static Context mContext;

	/**
	 * Keep hold of database access object so the connection can be closed
	 * later.
	 */
	private static SQLiteDatabase mDb;

	/**
	 * Returns the context the database was opened with.
	 */
	public static Context getContext() {
		return mContext;
	}

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Must be called to enable package reference to the database created.
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Only the first call opens the database. Later calls keep the earlier context and handle
		// until closeDb is called.
		if (mDb == null) {
			mContext = context;
			// getWritableDatabase runs onCreate when the database file does not exist yet, or
			// onUpgrade when its stored version is lower than DATABASE_VERSION.
			mDb = new DatabaseHelper(context).getWritableDatabase();
			Log.i(TAG, "Inited");
		}
	}

	public static void closeDb() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
			Log.i(TAG, "Closed");
		}
	}

	public static SQLiteDatabase getDb() {
		return mDb;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE_MESSAGE_TABLE);
		db.execSQL(DATABASE_CREATE_CALL_LOG_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Tables are dropped before onCreate runs again, because the CREATE TABLE statements would
		// fail on existing tables.
		dropTables(db);
		onCreate(db);
	}

	private void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS contacts");
		db.execSQL("DROP TABLE IF EXISTS messages");
		db.execSQL("DROP TABLE IF EXISTS calllogs");
	}
}
