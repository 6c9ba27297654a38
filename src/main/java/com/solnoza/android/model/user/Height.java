/*
 * Stores a height as feet and inches, plus a centimeters value that only its own setter and getter
 * use. isValid accepts at least 3 feet and non-negative inches. toString relies on isValid: 5 feet
 * 10 inches prints as 5' 10", and any invalid height prints as "Select".
 */
package com.solnoza.android.model.user;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds the height of a user in feet and inches, with an optional
 * value in centimeters.
 */
public class Height implements Serializable {

	public static final String KEY_FEET = "feet";
	public static final String KEY_INCHES = "inches";
	public static final String KEY_CENTIMETERS = "cm";

	private int feet;

	private int inches;

	private int centimeters;

	public Height(int feet, int inches) {
		this.setFeet(feet);
		this.setInches(inches);
	}

	public void setFeet(int feet) {
		this.feet = feet;
	}

	public int getFeet() {
		return this.feet;
	}

	public void setInches(int inches) {
		this.inches = inches;
	}

	public int getInches() {
		return this.inches;
	}

	public void setCentimeters(int centimeters) {
		this.centimeters = centimeters;
	}

	public int getCentimeters() {
		return this.centimeters;
	}

	public boolean isValid() {

		// Only lower bounds are tested, so 2 feet 11 inches is invalid while 3 feet 0 inches is
		// valid.
		return ((this.getFeet() >= 3) && (this.getInches() >= 0));
	}

	public JSONObject toJSONObject() throws JSONException {

		JSONObject heightObj = new JSONObject();

		// Writes only feet and inches; centimeters is not included, and KEY_CENTIMETERS is not
		// used here.
		heightObj.put(KEY_FEET, this.getFeet());
		heightObj.put(KEY_INCHES, this.getInches());

		return heightObj;
	}

	@Override
	public String toString() {

		String heightString = null;

		if (this.isValid()) {
			heightString = this.getFeet() + "' " + this.getInches() + "\"";
		} else {
			heightString = "Select";
		}

		return heightString;
	}
}
