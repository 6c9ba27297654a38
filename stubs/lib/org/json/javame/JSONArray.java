/*
 * Stand-in for org.json.javame, the Java ME port of the json.org classes that the app's framework
 * was written against; no registry serves it. It hands the work on to Android's org.json.
 */
package org.json.javame;

public class JSONArray {

	final org.json.JSONArray array;

	public JSONArray() {
		array = new org.json.JSONArray();
	}

	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	public Object get(int index) throws JSONException {
		try {
			return JSONObject.wrap(array.get(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray put(Object value) {
		array.put(JSONObject.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
