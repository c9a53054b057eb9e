/*
 * Keeps file records (name, path, size, type, mode, cloud, picture ids, global path and
 * directory/child flags) in one SQLite table named notes and hands them back as cursors. A caller
 * builds the adapter with a Context and calls open(), which opens a writable connection through
 * DatabaseHelper and creates the table on first use. The insert, query, update and delete methods
 * then share that connection in sqlDB until close(). Bulk inserts read hash maps keyed by column
 * name and commit them as one transaction. A schema version bump drops the table, so no rows
 * survive an upgrade.
 */
package com.galmefen.multi.cloud.storage.system;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SqlAdapter {

	
	private static final String TAG = "SqlAdapter";

	private static final String DATABASE_NAME = "data";
	private static final String DATABASE_TABLE = "notes";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * drops the table and every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * _id is the autoincrement primary key used by deleteNote, fetchNote and updateNote; KEY_ID
	 * names a separate integer column filled from each record's "id" value.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PATH = "path";
	public static final String KEY_SIZE = "size";
	public static final String KEY_SSIZE = "ssize";
	public static final String KEY_TYPE = "type";
	public static final String KEY_MODE = "mode";
	public static final String KEY_CLOUD= "cloud";
	public static final String KEY_PIC= "pic";
	public static final String KEY_CLOUD_PIC= "cloud_pic";
	public static final String KEY_ID= "id";
	public static final String KEY_GLOBALPATH= "globalpath";
	public static final String KEY_ISDIR= "isdir";
	public static final String KEY_ISCHILD= "ischild";

	private DatabaseHelper sqlHelper;
	private SQLiteDatabase sqlDB;

	private static final String DATABASE_CREATE =
		"create table notes (_id integer primary key autoincrement, "
		+ "name text not null, path text not null,"
		+ "size integer not null, type text not null,mode text, cloud text, pic integer, ssize text, cloud_pic integer,id integer, "
		+ "creation_date datetime, last_modified datetime,last_accessed datetime)";
	
	/**
	 * onCreate creates the table from this schema, and dropTable repeats it word for word, so the
	 * two must change together. The date and frequency columns have no key constant and are never
	 * written by this class.
	 */
	private static final String DATABASE_CREATE2 =
			"create table notes (_id integer primary key autoincrement, "
					+ "name text not null, path text not null, size integer not null, type text not null,mode text, cloud text, pic integer, ssize text, cloud_pic integer, id integer, "
					+ "creationDate datetime, lastModified datetime, lastAccessed datetime, frequency integer, globalpath text, ischild boolean, isdir boolean)";

	private final Context mCtx;

	/**
	 * Opens the database file "data"; onCreate runs only when that file has no schema yet, and
	 * onUpgrade runs when DATABASE_VERSION is higher than the stored version.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_CREATE2);
			Log.i("db", "onCreate->db.execSQL(DATABASE_CREATE);");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS notes");
			onCreate(db);
		}
	}

	/**
	 * Only stores the context; no database is opened until open() or dropTable() is called.
	 */
	public SqlAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Must run before any insert, query, update or delete method, since sqlDB stays null until
	 * here. Returns this so a caller can write new SqlAdapter(ctx).open().
	 */
	public SqlAdapter open() throws SQLException {
		sqlHelper = new DatabaseHelper(mCtx);
		sqlDB = sqlHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		sqlHelper.close();
	}

	/**
	 * Works without a prior open() because it opens its own helper and connection, which later
	 * calls then use. All rows are lost and the table is rebuilt with the same schema as
	 * DATABASE_CREATE2.
	 */
	public void dropTable() {
		sqlHelper = new DatabaseHelper(mCtx);
		sqlDB = sqlHelper.getWritableDatabase();
		sqlDB.execSQL("DROP TABLE IF EXISTS notes");
		sqlDB.execSQL("create table notes (_id integer primary key autoincrement, "
			+ "name text not null, path text not null, size integer not null, type text not null,mode text, cloud text, pic integer, ssize text, cloud_pic integer, id integer, "
			+ "creationDate datetime, lastModified datetime, lastAccessed datetime, frequency integer, globalpath text, ischild boolean, isdir boolean)");
	}
	
	//Create Single Files
	public long createNote(String name, String path, 
			int size, String type, String mod
			, int cloud) {
		
		// Writes only six columns; pic, ssize, cloud_pic, id, globalpath and both flags stay null.
		// Returns the new _id, or -1 if SQLite rejects the insert.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_PATH, path);

		initialValues.put(KEY_SIZE, size);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_MODE, mod);
		initialValues.put(KEY_CLOUD, cloud);

		return sqlDB.insert(DATABASE_TABLE, null, initialValues);
	}
	
	//Create a list of files
	public void createMulti(ArrayList<HashMap<String, Object>> recordItems) {

		// One ContentValues serves every record: each pass puts the same thirteen keys, so no
		// value from an earlier record carries into the next row.
		ContentValues initialValues = new ContentValues();
			
		// The whole list runs in one transaction, so the rows commit together and the database is
		// synced once rather than once per row.
		sqlDB.beginTransaction();

		for (HashMap<String, Object> record : recordItems) {

				String name = (String) record.get("name");
				String path = (String) record.get("path");
				
				// The path column is declared not null, so a record with no path is stored with
				// the text "null" instead of being rejected.
				if (path == null){
					path = "null";
				}
				
				// Each map must hold a Long under "size" and "id", an Integer under "pic" and
				// "cloud_pic", and a Boolean under "ischild" and "isdir"; a missing or differently
				// typed value throws during unboxing or casting.
				Long size = (Long) record.get("size");
				String type = (String) record.get("type");
				int cloud_pic = (Integer) record.get("cloud_pic");
				String mode = (String) record.get("mode");
				String cloud = (String) record.get("cloud");
				int pic = (Integer) record.get("pic");
				long id = (Long) record.get("id");
				String ssize = (String) record.get("ssize");
				boolean ischild = (Boolean) record.get("ischild");
				boolean isdir = (Boolean) record.get("isdir");
				String globalpath = (String) record.get("globalpath");

				initialValues.put(KEY_NAME, name);
				initialValues.put(KEY_PATH, path);
				initialValues.put(KEY_SIZE, size);
				initialValues.put(KEY_TYPE, type);
				initialValues.put(KEY_MODE, mode);
				initialValues.put(KEY_CLOUD, cloud);
				initialValues.put(KEY_PIC, pic);
				initialValues.put(KEY_SSIZE, ssize);
				initialValues.put(KEY_CLOUD_PIC, cloud_pic);
				initialValues.put(KEY_ID, id);
				initialValues.put(KEY_GLOBALPATH, globalpath);
				initialValues.put(KEY_ISDIR, isdir);
				initialValues.put(KEY_ISCHILD, ischild);
				
				sqlDB.insert(DATABASE_TABLE, null, initialValues);
				
				Log.e("SQL_INSERT", "name: " + name + "path: " + path);
			}

		// Marking the transaction successful before endTransaction is what commits it; without
		// this call, endTransaction rolls back every insert in the batch.
		sqlDB.setTransactionSuccessful();
		sqlDB.endTransaction();
	}
	
	//Create a list of files
	public void createMultiNew(ArrayList<HashMap<String, Object>> recordItems) {

		// Uses the same insert sequence and value rules as createMulti; only the log tag differs.
		ContentValues initialValues = new ContentValues();
			
		sqlDB.beginTransaction();

		for (HashMap<String, Object> record : recordItems) {

				String name = (String) record.get("name");
				String path = (String) record.get("path");
				
				if (path == null){
					path = "null";
				}
				
				Long size = (Long) record.get("size");
				String type = (String) record.get("type");
				int cloud_pic = (Integer) record.get("cloud_pic");
				String mode = (String) record.get("mode");
				String cloud = (String) record.get("cloud");
				int pic = (Integer) record.get("pic");
				long id = (Long) record.get("id");
				String ssize = (String) record.get("ssize");
				boolean ischild = (Boolean) record.get("ischild");
				boolean isdir = (Boolean) record.get("isdir");
				String globalpath = (String) record.get("globalpath");

				initialValues.put(KEY_NAME, name);
				initialValues.put(KEY_PATH, path);
				initialValues.put(KEY_SIZE, size);
				initialValues.put(KEY_TYPE, type);
				initialValues.put(KEY_MODE, mode);
				initialValues.put(KEY_CLOUD, cloud);
				initialValues.put(KEY_PIC, pic);
				initialValues.put(KEY_SSIZE, ssize);
				initialValues.put(KEY_CLOUD_PIC, cloud_pic);
				initialValues.put(KEY_ID, id);
				initialValues.put(KEY_GLOBALPATH, globalpath);
				initialValues.put(KEY_ISDIR, isdir);
				initialValues.put(KEY_ISCHILD, ischild);
				
				sqlDB.insert(DATABASE_TABLE, null, initialValues);
				
				Log.e("SQL_INSERT_NEW", "name: " + name + "path: " + path);
			}

		sqlDB.setTransactionSuccessful();
		sqlDB.endTransaction();
	}

	public boolean deleteNote(long rowId) {

		// Returns true only if a row with this _id existed and was removed.
		return sqlDB.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor fetchAllNotes() {

		// Returns every row in storage order with no sort; the caller owns the cursor and must
		// close it.
		return sqlDB.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
				KEY_PATH, KEY_SIZE, KEY_TYPE, KEY_MODE, KEY_CLOUD, KEY_CLOUD_PIC, KEY_PIC, KEY_SSIZE, KEY_ID, KEY_GLOBALPATH, KEY_ISDIR, KEY_ISCHILD }, null,
				null, null, null, null);
	}

	public Cursor fetchNote(long rowId) throws SQLException {

		Cursor mCursor =

		sqlDB.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
				KEY_PATH, KEY_SIZE, KEY_TYPE, KEY_MODE, KEY_CLOUD, KEY_CLOUD_PIC, KEY_PIC, KEY_SSIZE, KEY_ID }, KEY_ROWID + "=" + rowId,
					null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor fetchSomeNotes(String where) throws SQLException {

		Cursor mCursor =

		sqlDB.query(true, DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
				KEY_PATH, KEY_SIZE, KEY_TYPE, KEY_MODE, KEY_CLOUD, KEY_CLOUD_PIC, KEY_PIC, KEY_SSIZE, KEY_ID, KEY_GLOBALPATH, KEY_ISDIR, KEY_ISCHILD }, where,
					null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public boolean updateNote(long rowId, String name, String path,
			int size, String type, String mod, int cloud) {
		// Only these six columns change; pic, ssize, cloud_pic, id, globalpath and the flags keep
		// their stored values. Returns true when a row matched.
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(KEY_PATH, path);

		args.put(KEY_SIZE, size);
		args.put(KEY_TYPE, type);
		args.put(KEY_MODE, mod);
		args.put(KEY_CLOUD, cloud);

		return sqlDB.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public int deleteTable() {
	
		// A null where clause removes every row but keeps the table, unlike dropTable. Returns the
		// number of rows deleted.
		return sqlDB.delete(DATABASE_TABLE, null, null);
	
	}

	/**
	 * Returns the row count, but any failure is only logged and gives 0, so 0 can mean either an
	 * empty table or a failed query.
	 */
	public int getCurrent() {
		Cursor cursor;
		int count = 0;
		try {
			cursor = sqlDB.rawQuery("SELECT COUNT(*) FROM notes", null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			Log.e("getTotalCount", e.toString());
		}
		return count;
	}

}
