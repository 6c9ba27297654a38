/*
 * Carries one page of users returned by the saved and viewed list requests, together with a URL
 * string and a "has new" flag that response handlers can fill in.
 */
package com.solnoza.android.service.user.savedprofile;

import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.Response;

import java.util.Vector;

public class SavedViewedReponse extends Response{
	/**
	 * This is null after the no-argument constructor until set; the service's fetch methods
	 * replace null with an empty Vector.
	 */
	private Vector<BasicUser> users;
	private String restURL;
	private boolean hasNew;

	public Vector<BasicUser> getUsers() {
		return users;
	}

	public SavedViewedReponse() {}
	
	/**
	 * hasNew is not set here and stays false.
	 */
	public SavedViewedReponse(Vector<BasicUser> savedUsers, String restUrl) {
		this.users=savedUsers;
		this.restURL = restUrl;		
	}
	public void setUsers(Vector<BasicUser> users) {
		this.users = users;
	}

	public String getRestURL() {
		return restURL;
	}
	public void setRestURL(String restURL) {
		this.restURL = restURL;
	}
	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public boolean isHasNew() {
		return hasNew;
	}
	
}
