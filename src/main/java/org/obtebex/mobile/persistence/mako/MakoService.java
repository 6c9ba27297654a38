/*
 * serialize walks a Vector or Hashtable and passes each element through toJson. toJson wraps
 * serial objects, nested vectors and nested hashtables in one-key JSON objects and returns other
 * values unchanged. getVector and getHashtable undo this through fromJson, which uses the wrapper
 * key to tell the kinds apart and recurses for nested collections.
 */
package org.obtebex.mobile.persistence.mako;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.javame.JSONArray;
import org.json.javame.JSONObject;

/**
 * Turns vectors and hashtables of serial objects, strings and numbers into JSON and back. A serial
 * object is written with its class name, so that reading it creates the same class again.
 */
public class MakoService {

	/**
	 * Key names of the one-key wrapper objects; renaming them makes JSON written earlier
	 * unreadable.
	 */
	private static final String KEY_CLASS = "class";
	private static final String KEY_OBJECT = "object";
	private static final String KEY_VECTOR = "vector";
	private static final String KEY_HASHTABLE = "hashtable";

	public static JSONArray serialize(Vector vector) throws Exception {
		JSONArray array = new JSONArray();
		for (int i = 0; i < vector.size(); i++) {
			array.put(toJson(vector.elementAt(i)));
		}
		return array;
	}

	public static JSONObject serialize(Hashtable table) throws Exception {
		JSONObject json = new JSONObject();
		Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			// Keys are written as their toString text, so after reading back every key is a
			// String; for example, an Integer key 5 comes back as "5".
			json.put(key.toString(), toJson(table.get(key)));
		}
		return json;
	}

	public static Vector getVector(JSONArray array) throws Exception {
		Vector vector = new Vector();
		for (int i = 0; i < array.length(); i++) {
			vector.addElement(fromJson(array.get(i)));
		}
		return vector;
	}

	public static Hashtable getHashtable(JSONObject json) throws Exception {
		Hashtable table = new Hashtable();
		Iterator keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			table.put(key, fromJson(json.get(key)));
		}
		return table;
	}

	private static Object toJson(Object value) throws Exception {
		// Checked first: a serial object may also be a JSON object or a collection.
		if (value instanceof SerialObject) {
			JSONObject json = new JSONObject();
			json.put(KEY_CLASS, value.getClass().getName());
			json.put(KEY_OBJECT, ((SerialObject) value).serialize());
			return json;
		}
		if (value instanceof Vector) {
			JSONObject json = new JSONObject();
			json.put(KEY_VECTOR, serialize((Vector) value));
			return json;
		}
		if (value instanceof Hashtable) {
			JSONObject json = new JSONObject();
			json.put(KEY_HASHTABLE, serialize((Hashtable) value));
			return json;
		}
		return value;
	}

	private static Object fromJson(Object value) throws Exception {
		if (!(value instanceof JSONObject)) {
			return value;
		}
		JSONObject json = (JSONObject) value;
		if (json.has(KEY_CLASS)) {
			// The named class needs an accessible no-argument constructor, because newInstance
			// creates the object before deserialize fills it.
			SerialObject object = (SerialObject) Class.forName(json.getString(KEY_CLASS)).newInstance();
			object.deserialize(json.getJSONObject(KEY_OBJECT));
			return object;
		}
		if (json.has(KEY_VECTOR)) {
			return getVector(json.getJSONArray(KEY_VECTOR));
		}
		// Any JSON object without a class or vector key is read as a hashtable wrapper.
		return getHashtable(json.getJSONObject(KEY_HASHTABLE));
	}
}
