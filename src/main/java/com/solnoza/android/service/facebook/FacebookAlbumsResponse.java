package com.solnoza.android.service.facebook;

import com.solnoza.android.model.facebook.FacebookAlbum;

import java.util.Vector;

/**
 * A page of Facebook albums with the links to the pages beside it. The albums stay null when the
 * page has none.
 */
public class FacebookAlbumsResponse {

	private Vector<FacebookAlbum> fbAlbums;
	private String nextPageURL;
	private String previousPageURL;

	public Vector<FacebookAlbum> getFbAlbums() {
		return fbAlbums;
	}

	public void setFbAlbums(Vector<FacebookAlbum> fbAlbums) {
		this.fbAlbums = fbAlbums;
	}

	public String getNextPageURL() {
		return nextPageURL;
	}

	public void setNextPageURL(String nextPageURL) {
		this.nextPageURL = nextPageURL;
	}

	public void setPreviousPageURL(String previousPageURL) {
		this.previousPageURL = previousPageURL;
	}
}
