package org.obtebex.mobile.persistence;

/**
 * Names a store; two UIDs with the same value name the same store.
 */
public class UID {

	private final String value;

	public UID(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UID && ((UID) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
