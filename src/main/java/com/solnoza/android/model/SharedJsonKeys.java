/*
 * Holds JSON field names as shared string constants so that parsing and writing code use the same
 * spelling; the class keeps no state and has no behaviour.
 */
package com.solnoza.android.model;

public class SharedJsonKeys {

	public static final String KEY_AGE = "age";
	public static final String KEY_CITY = "city";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_FIRST_NAME = "firstName";
	public static final String KEY_GENDER = "gender";
	public static final String KEY_HEADLINE = "headline";
	public static final String KEY_HREF = "href";
	public static final String KEY_LIKES_JSON_KEYS = "likeJSONKeys";
	public static final String KEY_PHOTOS_COUNT = "photosCount";

}
