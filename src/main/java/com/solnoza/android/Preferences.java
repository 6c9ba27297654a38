/*
 * Defines string keys, each built from this class's fully qualified name plus a dotted suffix, so
 * COOKIES reads "com.solnoza.android.Preferences.cookies". The keys cover session login data,
 * home-screen widget state, Facebook token data and app-rating prompt counters. Readers and
 * writers of a value must use the same constant, since only the final string is compared.
 */
package com.solnoza.android;

public class Preferences {

	/**
	 * Must stay declared above the keys, because they concatenate it during static initialization.
	 */
	public static final String PREFERENCES = Preferences.class.getName();
	public static final String COOKIES = PREFERENCES + ".cookies";
	public static final String SESSION_USERID = PREFERENCES + ".sessionUserID";
	public static final String SESSION_EMAIL = PREFERENCES + ".sessionEmail";
	public static final String SESSION_TOKEN = PREFERENCES + ".sessionToken";
	public static final String SESSION_PASSWORD = PREFERENCES + ".sessionPassword";
	public static final String SESSION_LOGON_TIME = PREFERENCES + ".sessionLogonTime";
	public static final String SESSION_URL = PREFERENCES + ".sessionURL";
	public static final String WIDGET_SESSION_START = PREFERENCES + ".sessionWidgetStart";
	public static final String WIDGET_SESSION_POSITION = PREFERENCES + ".sessionWidgetPosition";
	/**
	 * The suffix is ".sessionServiceRunning", so the stored key differs from the constant's name.
	 */
	public static final String WIDGET_SERVICES_RUNNING = PREFERENCES + ".sessionServiceRunning";
	public static final String FACEBOOK_TOKEN = PREFERENCES + ".facebookToken";
	public static final String FACEBOOK_TOKEN_EXPIRATION = PREFERENCES + ".facebookTokenExpiration";
	public static final String SHOW_HEAR_ABOUT = PREFERENCES + ".showHearAbout";
	
	public static final String SHOW_RATE_NOTIFICATION = PREFERENCES + ".showRateNotification";
	public static final String NUMBER_LOGINS = PREFERENCES + ".numberLogins";
	public static final String HAS_RATED_APP = PREFERENCES + ".hasRatedApp";
	public static final String RATE_NOTIFICATION_LOGINS = PREFERENCES + ".rateNotificationLoginInterval";
	public static final String RATE_RENOTIFY = PREFERENCES + ".rateNotificationRenotifyDurationInDays";
	public static final String RATE_LATER_PRESSED = PREFERENCES + ".rateLaterPressed";
	public static final String RATE_LATER_PRESSED_TIME = PREFERENCES + ".rateLaterPressedTime";
	
}
