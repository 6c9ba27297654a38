/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thrown by a handler to end the request with an error reply.
 */
public class HttpError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Reply reply;

	public HttpError(Reply reply) {
		super("HTTP " + reply.status());
		this.reply = reply;
	}

	public Reply reply() {
		return reply;
	}

	/** No or wrong session: the app blanks its session and logs out. */
	public static HttpError unauthorized() {
		return new HttpError(Reply.reason(401, "unauthorized", "A valid session is required"));
	}

	/** 403 with {"reason","message"}, the only error body the app's base handler reads. */
	public static HttpError forbidden(String reason, String message) {
		return new HttpError(Reply.reason(403, reason, message));
	}

	public static HttpError notFound(String message) {
		return new HttpError(Reply.reason(404, "notFound", message));
	}

	public static HttpError badRequest(String message) {
		return new HttpError(Reply.reason(400, "badRequest", message));
	}

	/** 400 {"fieldValidationErrors":[{"fieldName","errorMessages":[...]}]}, read by ErrorParser. */
	public static HttpError fieldErrors(FieldErrors errors) {
		return new HttpError(Reply.json(400, errors.toJson()));
	}

	/** Collects field validation errors, one entry per field. */
	public static class FieldErrors {

		private final JSONObject byField = new JSONObject();

		public FieldErrors add(String field, String message) {
			try {
				JSONArray messages = byField.optJSONArray(field);
				if (messages == null) {
					messages = new JSONArray();
					byField.put(field, messages);
				}
				messages.put(message);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public boolean isEmpty() {
			return byField.length() == 0;
		}

		public void throwIfAny() {
			if (!isEmpty()) {
				throw fieldErrors(this);
			}
		}

		JSONObject toJson() {
			try {
				JSONArray list = new JSONArray();
				for (java.util.Iterator<String> it = byField.keys(); it.hasNext();) {
					String field = it.next();
					list.put(new JSONObject().put("fieldName", field).put("errorMessages", byField.getJSONArray(field)));
				}
				return new JSONObject().put("fieldValidationErrors", list);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
