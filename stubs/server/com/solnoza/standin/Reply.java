/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a handler answers: a status, a content type and the body bytes (null = no body).
 */
public record Reply(int status, String contentType, byte[] body) {

	public static final String JSON = "application/json; charset=UTF-8";

	public static Reply json(int status, Object json) {
		return new Reply(status, JSON, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	public static Reply ok(JSONObject json) {
		return json(200, json);
	}

	public static Reply ok(JSONArray json) {
		return json(200, json);
	}

	/** A 2xx with an empty JSON object, for calls whose body the app ignores (never a 204 on JSON calls). */
	public static Reply done() {
		return json(200, new JSONObject());
	}

	public static Reply bytes(int status, String contentType, byte[] body) {
		return new Reply(status, contentType, body);
	}

	public static Reply text(int status, String contentType, String body) {
		return new Reply(status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Error body {"reason","message"} as AbstractResponseHandler reads it on a 403. */
	public static Reply reason(int status, String reason, String message) {
		try {
			return json(status, new JSONObject().put("reason", reason).put("message", message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
