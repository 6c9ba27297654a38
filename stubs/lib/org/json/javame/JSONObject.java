/*
 * Stand-in for org.json.javame, the Java ME port of the json.org classes that the app's framework
 * was written against; no registry serves it. It hands the work on to Android's org.json.
 */
package org.json.javame;

import java.util.Iterator;

/**
 * Keeps an Android org.json.JSONObject and passes each call to it: get and getJSONObject wrap
 * nested org.json objects and arrays in this package's types, put unwraps them back, and each
 * org.json.JSONException caught is rethrown as this package's JSONException with the same message.
 */
public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public Iterator keys() {
		return json.keys();
	}

	public Object get(String key) throws JSONException {
		try {
			return wrap(json.get(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public boolean getBoolean(String key) throws JSONException {
		try {
			return json.getBoolean(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int getInt(String key) throws JSONException {
		try {
			return json.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject optJSONObject(String key) {
		org.json.JSONObject value = json.optJSONObject(key);
		return value == null ? null : new JSONObject(value);
	}

	public String optString(String key) {
		return json.optString(key);
	}

	public JSONObject put(String key, boolean value) throws JSONException {
		return put(key, Boolean.valueOf(value));
	}

	public JSONObject put(String key, int value) throws JSONException {
		return put(key, Integer.valueOf(value));
	}

	public JSONObject put(String key, Object value) throws JSONException {
		try {
			json.put(key, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}

	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).json;
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).array;
		}
		return value;
	}
}
