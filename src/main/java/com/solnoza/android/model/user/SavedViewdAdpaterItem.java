package com.solnoza.android.model.user;

/**
 * Pairs a user with a checked flag. The flag starts false, and the user is fixed at construction
 * because its setter is private.
 */
public class SavedViewdAdpaterItem {
	private boolean isChecked;
	private BasicUser basicUser;
	
	public SavedViewdAdpaterItem(BasicUser basicUser){
		this.setBasicUser(basicUser);
	}

	/**
	 * @param basicUser the basicUser to set
	 */
	private void setBasicUser(BasicUser basicUser) {
		this.basicUser = basicUser;
	}

	/**
	 * @return the basicUser
	 */
	public BasicUser getBasicUser() {
		return basicUser;
	}

	/**
	 * @param isChecked the isChecked to set
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * @return the isChecked
	 */
	public boolean isChecked() {
		return isChecked;
	}
	
}
