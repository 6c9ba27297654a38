package org.obtebex.android.persistence;

/**
 * SQLite column types a store's key columns can have.
 */
public enum ColumnType {
	BLOB, INTEGER;
}
