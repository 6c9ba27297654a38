package org.obtebex.mobile.persistence.mako;

import org.json.javame.JSONObject;

/**
 * An object a Mako store keeps as JSON under its serial id.
 */
public interface SerialObject {

	void deserialize(JSONObject json) throws Exception;

	JSONObject serialize() throws Exception;

	String getSerialId();

	void setSerialId(String id);
}
