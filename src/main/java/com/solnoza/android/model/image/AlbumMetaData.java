/*
 * Holds an album's photo metadata for Java serialization. It keeps a map from integer keys to
 * PhotoData, the user id, and the primary photo and primary candidate values, with public KEY_
 * string constants naming those values.
 */
package com.solnoza.android.model.image;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A simple serializable representation of an album's photo metadata.
 */
public class AlbumMetaData implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String KEY_PHOTOS = "photos";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_PRIMARY_PHOTO = "primaryPhoto";
	public static final String KEY_PRIMARY_CANDIDATE = "primaryCandidate";
	private HashMap<Integer, PhotoData> photoData = new HashMap<Integer, PhotoData>();
	private int primaryPhoto;
	private int primaryCandidate;
	private String userId;
	
	public HashMap<Integer, PhotoData> getPhotos() {
		return photoData;
	}
	public void setPhotos(HashMap<Integer, PhotoData> photos) {
		this.photoData = photos;
	}
	public int getPrimaryPhoto() {
		return primaryPhoto;
	}
	public void setPrimaryPhoto(int primaryPhoto) {
		this.primaryPhoto = primaryPhoto;
	}
	public int getPrimaryCandidate() {
		return primaryCandidate;
	}
	/**
	 * The stored value is one less than the argument, so setPrimaryCandidate(1) stores 0 and
	 * getPrimaryCandidate() then returns 0; feeding a getter's result back in shifts it down once
	 * more.
	 */
	public void setPrimaryCandidate(int primaryCandidate) {
		// Adjust to zero based index
		this.primaryCandidate = primaryCandidate - 1;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
