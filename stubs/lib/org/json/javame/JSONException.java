/*
 * Stand-in for org.json.javame, the Java ME port of the json.org classes that the app's framework
 * was written against; no registry serves it. It hands the work on to Android's org.json.
 */
package org.json.javame;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}
}
