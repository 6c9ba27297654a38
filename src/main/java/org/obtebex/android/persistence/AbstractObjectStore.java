/*
 * Subclasses supply the database name, its version and the key columns. persist writes one row of
 * key values plus the serialized object, and get and loadAllAndOrderBy read rows back through
 * query, which deserializes the object column. Every operation reaches the database through
 * getDatabase, which builds the schema from keyColumns when the database is first created.
 */
package org.obtebex.android.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Keeps Java-serialized objects in one SQLite database per store, in a table keyed by the store's
 * declared columns. Writing under existing key values replaces the row. A new database version
 * drops the old rows.
 */
public abstract class AbstractObjectStore<T extends Serializable> {

	private static final String TABLE = "objects";
	private static final String OBJECT_COLUMN = "object";

	/**
	 * Used only when the table is created, as both the leading columns and the composite primary
	 * key; changing it takes effect on existing installs only after a version change recreates the
	 * table.
	 */
	private final Set<ColumnDefintion> keyColumns;
	private SQLiteOpenHelper helper;
	private Context helperContext;

	protected AbstractObjectStore(Set<ColumnDefintion> keyColumns) {
		this.keyColumns = keyColumns;
	}

	protected abstract String getDatabaseName();

	protected abstract int getDatabaseVersion();

	protected void persist(String keyColumn, Object keyValue, T object, Context context) {
		persist(Collections.singletonMap(keyColumn, keyValue), object, context);
	}

	protected void persist(Map<String, Object> keyValues, T object, Context context) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Object> key : keyValues.entrySet()) {
			// Every key value is stored as its text form; for example, the number 42 is written as
			// "42".
			values.put(key.getKey(), String.valueOf(key.getValue()));
		}
		values.put(OBJECT_COLUMN, toBytes(object));
		// CONFLICT_REPLACE deletes any row with the same primary key before inserting, which is
		// why a second persist under the same keys overwrites the first.
		getDatabase(context).insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The object stored under the key value, or null.
	 */
	protected T get(String keyColumn, String keyValue, Context context) {
		// When keyColumn is the only primary key column, at most one row can match; with several
		// key columns, the first row the query returns wins.
		Vector<T> found = query(context, keyColumn + " = ?", new String[] { keyValue }, null);
		return found.isEmpty() ? null : found.firstElement();
	}

	protected Vector<T> loadAllAndOrderBy(String column, Context context) {
		return query(context, null, null, column);
	}

	public long getRowCount(Context context) {
		return DatabaseUtils.queryNumEntries(getDatabase(context), TABLE);
	}

	public void removeAll(Context context) {
		getDatabase(context).delete(TABLE, null, null);
	}

	private Vector<T> query(Context context, String where, String[] args, String orderBy) {
		Vector<T> objects = new Vector<T>();
		Cursor cursor = getDatabase(context).query(TABLE, new String[] { OBJECT_COLUMN }, where, args, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				objects.add(fromBytes(cursor.getBlob(0)));
			}
		} finally {
			cursor.close();
		}
		return objects;
	}

	private synchronized SQLiteDatabase getDatabase(Context context) {
		// A helper is kept per application context: a call with a different application context
		// gets a new helper, and any other call reuses the existing helper and its database.
		if (helper == null || helperContext != context.getApplicationContext()) {
			helperContext = context.getApplicationContext();
			helper = new SQLiteOpenHelper(helperContext, getDatabaseName(), null, getDatabaseVersion()) {

				@Override
				public void onCreate(SQLiteDatabase db) {
					StringBuilder columns = new StringBuilder();
					StringBuilder keys = new StringBuilder();
					for (ColumnDefintion column : keyColumns) {
						columns.append(column.getName()).append(' ').append(column.getType().name()).append(", ");
						keys.append(keys.length() == 0 ? "" : ", ").append(column.getName());
					}
					db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + columns + OBJECT_COLUMN + " BLOB, PRIMARY KEY (" + keys + "))");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					// Any version change throws away all stored objects and recreates an empty
					// table, because no rows are migrated.
					db.execSQL("DROP TABLE IF EXISTS " + TABLE);
					onCreate(db);
				}

				@Override
				public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					// Downgrades take the same drop-and-recreate path; without this override,
					// SQLiteOpenHelper throws on a lower version.
					onUpgrade(db, oldVersion, newVersion);
				}
			};
		}
		return helper.getWritableDatabase();
	}

	private static byte[] toBytes(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T fromBytes(byte[] bytes) {
		try {
			// The cast is unchecked, so a blob holding another class fails only later, where the
			// caller uses it as T.
			return (T) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
