/*
 * Holds a start int, a totalRows int and a Vector of BasicUser entries for a search result.
 */
package com.solnoza.android.model.search;

import com.solnoza.android.model.user.BasicUser;

import java.util.Vector;

public class SearchResult {

	public static final String KEY_START = "start";
	
	public static final String KEY_TOTAL_ROWS = "totalRows";
	
	public static final String KEY_USERS = "users";

	private int start;
	private int totalRows;
	/**
	 * Starts empty so addUser works without setUsers; addUser returns Vector.add's result, which
	 * is always true.
	 */
	private Vector<BasicUser> users = new Vector<BasicUser>();

	public void setStart(int start) {
		this.start = start;
	}

	public int getStart() {
		return start;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setUsers(Vector<BasicUser> users) {
		this.users = users;
	}

	public Vector<BasicUser> getUsers() {
		return users;
	}
	
	public boolean addUser(BasicUser user) {
		return users.add(user);
	}
}
