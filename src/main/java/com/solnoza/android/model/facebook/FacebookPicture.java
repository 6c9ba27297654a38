/*
 * A plain mutable holder with no logic: each setter stores its argument unchanged, so width,
 * height and position stay 0 and the strings null until set.
 */
package com.solnoza.android.model.facebook;

/**
 * A picture of a Facebook album as the Graph lists it, with the caption the member gives it before
 * the upload.
 */
public class FacebookPicture {

	private String id;
	/**
	 * Width and height are plain ints as given; nothing keeps them positive.
	 */
	private int width;
	private int height;
	private int position;
	private String sourceLink;
	private String createdDate;
	private String updatedDate;
	/**
	 * savedCaption is set and read on its own, so setting the other fields leaves it untouched.
	 */
	private String savedCaption;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getSourceLink() {
		return sourceLink;
	}

	public void setSourceLink(String sourceLink) {
		this.sourceLink = sourceLink;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getSavedCaption() {
		return savedCaption;
	}

	public void setSavedCaption(String savedCaption) {
		this.savedCaption = savedCaption;
	}
}
