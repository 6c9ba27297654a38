/*
 * Holds one page of parsed pictures and its next-page link, filled by FacebookPicturesParser. Both
 * fields stay null until their setters run.
 */
package com.solnoza.android.service.facebook;

import com.solnoza.android.model.facebook.FacebookPicture;

import java.util.Vector;

public class FacebookPicturesResponse {
	
	private Vector<FacebookPicture> fbPictures;
	private String nextPageURL;


	
	public Vector<FacebookPicture> getFbPictures() {
		return fbPictures;
	}
	public void setFbPictures(Vector<FacebookPicture> fbAlbums) {
		this.fbPictures = fbAlbums;
	}
	public String getNextPageURL() {
		return nextPageURL;
	}
	public void setNextPageURL(String nextPageURL) {
		this.nextPageURL = nextPageURL;
	}
	
	
}
