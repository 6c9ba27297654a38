/*
 * A plain mutable holder with no logic of its own: each setter stores its argument unchanged, so
 * every string stays null and count stays 0 until set.
 */
package com.solnoza.android.model.facebook;

/**
 * A Facebook photo album as the Graph lists it.
 */
public class FacebookAlbum {

	private String id;
	/**
	 * The count is stored as given; nothing here checks it against any list of pictures.
	 */
	private int count;
	private String coverPhotoID;
	private String description;
	private String link;
	private String name;
	/**
	 * Both dates are kept as the strings given and are never parsed.
	 */
	private String createdDate;
	private String updatedDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCoverPhotoID(String coverPhotoID) {
		this.coverPhotoID = coverPhotoID;
	}

	public void setDesciption(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
}
