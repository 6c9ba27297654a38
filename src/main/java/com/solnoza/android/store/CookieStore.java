/*
 * Saves cookies as rows in a SQLite table and reads back those that have not yet expired as
 * "name=value" strings. The constructor opens the database once and compiles a single insert
 * statement that every store call reuses. After close, store and loadAll can no longer use the
 * database. Rows are only ever inserted, never updated, so storing the same name twice keeps both
 * rows, and loadAll can return both. destroy deletes every row but keeps the table.
 */
package com.solnoza.android.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.Vector;

public class CookieStore {
	
	private static final String DATABASE_NAME = "cookies.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "cookies";
	/**
	 * Expiration is expected as epoch milliseconds, because loadAll compares it with
	 * System.currentTimeMillis().
	 */
	private static final String TABLE_CREATE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (name TEXT, value TEXT, expiration TIMESTAMP, path TEXT);";
    private static final String TABLE_DROP =
    			"DROP TABLE IF EXISTS " + TABLE_NAME;

    private static final String INSERT = "INSERT INTO " + TABLE_NAME + " ( name, value, expiration, path ) values ( ?, ?, ?, ? )";
    
    private SQLiteDatabase db;
    private SQLiteStatement insertStatement;
    
    public CookieStore(Context context) {
        CookieHelper openHelper = new CookieHelper(context);
        this.db = openHelper.getWritableDatabase();
        this.insertStatement = db.compileStatement(INSERT);
    }
    
    public void close() {
    	if (db.isOpen()){
    		db.close();
    	}
    }
    
    public void store(String name, String value, String expiration, String path) {
    	// The same compiled statement is rebound on each call, so concurrent callers would
    	// overwrite each other's bindings.
    	insertStatement.bindString(1, name);
    	insertStatement.bindString(2, value);
    	insertStatement.bindString(3, expiration);
    	insertStatement.bindString(4, path);
    	
    	// executeInsert returns -1 when the row cannot be inserted; that failure is only logged
    	// and never thrown.
    	if (insertStatement.executeInsert() < 0) {
    			Log.e("CategoryHelper#store", "Error storing cookie: " + name);
    	}
    }
    
    private Vector<String> load(String whereClause, String[] whereClauseValues, String limit) {
    	Vector<String> results = new Vector<String>();

    	// A null column list selects every column, so index 0 is name and index 1 is value, in the
    	// order TABLE_CREATE declares them.
    	Cursor cursor = db.query(TABLE_NAME, null, whereClause, whereClauseValues, null, null, null, limit);
    	
    	if (cursor.moveToFirst()) {
    		do {
    			String cookie = cursor.getString(0) + "=" + cursor.getString(1);
    			// Each entry except the last gets a trailing ";", so rows a=1 and b=2 give "a=1;"
    			// and "b=2", which join into "a=1;b=2".
    			if (!cursor.isLast()) {
    				cookie += ";";
    			}
    			results.addElement(cookie);
    		} while (cursor.moveToNext());
    	}

	    if (cursor != null && !cursor.isClosed()) {
	    		cursor.close();
	    }
    	
    	return results;
    }

    public Vector<String> loadAll() {    	
    	String whereClause = "expiration > ?";
    	// The current time is passed as a decimal string; a cookie whose expiration equals or is
    	// before now is left out.
    	String[] whereClauseParams = new String[] { String.valueOf(System.currentTimeMillis()) };
    	
    	return load(whereClause, whereClauseParams, null);
    }
    
    public void destroy() {
    	db.delete(TABLE_NAME, null, null);
    }
    
    private static class CookieHelper extends SQLiteOpenHelper {

        CookieHelper(Context context) {
        	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CookieStore.TABLE_CREATE);
		}

		/**
		 * Raising DATABASE_VERSION runs this, which discards all stored cookies.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        Log.w("CookieHelper#onUpgrade", "Upgrading database; This will drop tables and recreate.");
	        db.execSQL(CookieStore.TABLE_DROP);
	        onCreate(db);
	    }
    }
}
