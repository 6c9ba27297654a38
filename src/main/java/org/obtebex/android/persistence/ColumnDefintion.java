package org.obtebex.android.persistence;

/**
 * A key column of an AbstractObjectStore: its name and SQLite type.
 */
public class ColumnDefintion {

	private final String name;
	private final ColumnType type;

	public ColumnDefintion(String name, ColumnType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public ColumnType getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ColumnDefintion && ((ColumnDefintion) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
