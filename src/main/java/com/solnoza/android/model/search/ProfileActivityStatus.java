/*
 * Serializable pair of a status string and an activeWithin int, with KEY_ constants naming both;
 * activeWithin is 0 until set.
 */
package com.solnoza.android.model.search;

import java.io.Serializable;

public class ProfileActivityStatus implements Serializable {
	
	public static final String KEY_STATUS = "status";
	public static final String KEY_ACTIVE_WITHIN = "activeWithin";
	
	private String status;
	private int activeWithin;
	
	public void setActiveWithin(int activeWithin) {
		this.activeWithin = activeWithin;
	}

	public int getActiveWithin() {
		return activeWithin;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
