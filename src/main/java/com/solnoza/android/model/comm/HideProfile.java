/*
 * Extends the org.json JSONObject and meets the SerialObject contract with empty bodies:
 * deserialize ignores its input, and serialize and getSerialId both return null.
 */
package com.solnoza.android.model.comm;

import org.json.JSONObject;
import org.obtebex.mobile.persistence.mako.SerialObject;

public class HideProfile extends JSONObject implements SerialObject {

	
	public HideProfile() {	}

	public void deserialize(org.json.javame.JSONObject map) throws Exception {
	
	}

	public String getSerialId() {
		return null;
	}

	public org.json.javame.JSONObject serialize() throws Exception {
		return null;
	}

	public void setSerialId(String id) {
	}
	
}
