package com.solnoza.android.model.user;

/**
 * This class represents a user that may have a "New" badge: a basic user with
 * an additional isNew flag.
 */
public class NewBadgeUser extends BasicUser {

	/**
	 * Hides BasicUser's isNew field; setIsNew and getIsNew still read and write the other field.
	 */
	private boolean isNew;

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isNew() {
		return this.isNew;
	}
}
