/*
 * Lazily builds two shared SimpleDateFormat instances for user birthdates, one parsing and
 * formatting the "yyyy-MM-dd" form and one giving a display form such as "Mar 5, 1990".
 */
package com.solnoza.android.service;

import java.text.SimpleDateFormat;

public class DateFormat {
	
	private static final String USER_BIRTHDATE_JSON_FORMAT_PATTERM = "yyyy-MM-dd";
	private static final String USER_BIRTHDATE_DISPLAYABLE_FORMAT_PATTERN = "MMM d, yyyy";
	
	private static SimpleDateFormat userBirthdateJsonFormat;
	private static SimpleDateFormat userBirthdateDisplayableFormat;
	
	public static SimpleDateFormat getUserBirthdateJsonFormat() {
		// The formatter is created on the first call and the same instance is returned afterwards;
		// without a Locale argument it uses the default locale, so month names follow the device
		// language.
		if (userBirthdateJsonFormat == null) userBirthdateJsonFormat = new SimpleDateFormat(USER_BIRTHDATE_JSON_FORMAT_PATTERM);
		return userBirthdateJsonFormat;
	}
	
	public static SimpleDateFormat getUserBirthdateDisplayableFormat() {
		if (userBirthdateDisplayableFormat == null) userBirthdateDisplayableFormat = new SimpleDateFormat(USER_BIRTHDATE_DISPLAYABLE_FORMAT_PATTERN);
		return userBirthdateDisplayableFormat;
	}

}
