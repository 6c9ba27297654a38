package com.solnoza.android.model;

/**
 * The session a login or registration reply hands out: the member's id and token.
 */
public class SessionInfo {

	private String userID;
	private String token;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
