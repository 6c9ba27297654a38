/*
 * Stores session, widget, Facebook token and rate-notification values in the app's private shared
 * preferences file named Preferences.PREFERENCES, with a getter and a setter per key. Every method
 * opens the same file, so a value written by one caller is seen by every other caller in the app.
 * Each setter writes a single key with commit, which writes synchronously; its boolean result is
 * discarded. Getters never fail on a missing key and return a fixed default instead, such as an
 * empty string, 0, false or the production URL.
 */
package com.solnoza.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnoza.android.Preferences;
import com.solnoza.android.Settings;

public class SessionPreferenceService {

	/**
	 * Returns an empty string, not null, when no id was stored.
	 */
	public static String getSessionUserId(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getString(Preferences.SESSION_USERID, "");
	}
	
	/**
	 * Overwrites any earlier id; the token is kept under its own key, so the id and the token are
	 * updated by separate calls.
	 */
	public static void setSessionUserId(String id, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Preferences.SESSION_USERID, id);
		editor.commit();
	}
	
	/**
	 * Empty string when no token has been saved.
	 */
	public static String getSessionToken(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getString(Preferences.SESSION_TOKEN, "");
	}
	
	public static void setSessionToken(String token, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Preferences.SESSION_TOKEN, token);
		editor.commit();
	}
	
	/**
	 * 0 means no logon time was ever recorded; any other value is milliseconds since the epoch, as
	 * written by setSessionLogonTime.
	 */
	public static long getSessionLogonTime(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getLong(Preferences.SESSION_LOGON_TIME, 0);
	}
	
	/**
	 * Takes no time argument: it always stores System.currentTimeMillis, so getSessionLogonTime
	 * later returns the moment this was called.
	 */
	public static void setSessionLogonTime(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(Preferences.SESSION_LOGON_TIME, System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Falls back to Settings.PRODUCTION_URL, so an unset URL behaves exactly like production;
	 * FlurryTracker.startSession depends on this to choose the production key.
	 */
	public static String getSessionURL(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getString(Preferences.SESSION_URL, Settings.PRODUCTION_URL);
	}
	
	public static void setSessionURL(String url, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Preferences.SESSION_URL, url);
		editor.commit();
	}
	
	/**
	 * Both widget values default to 0 when unset.
	 */
	public static int getWidgetPosition(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getInt(Preferences.WIDGET_SESSION_POSITION, 0);
	}
	
	public static void setWidgetPosition(int position, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Preferences.WIDGET_SESSION_POSITION, position);
		editor.commit();
	}
	
	public static int getWidgetStartPosition(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getInt(Preferences.WIDGET_SESSION_START, 0);
	}
	
	/**
	 * Writes the key that getWidgetStartPosition reads, although the two method names differ.
	 */
	public static void setStartPosition(int start, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Preferences.WIDGET_SESSION_START, start);
		editor.commit();
	}
	
	/**
	 * False until some caller stores true; the flag reflects only the last
	 * setWidgetServicesRunning call.
	 */
	public static boolean isWidgetServicesRunning(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(Preferences.WIDGET_SERVICES_RUNNING, false);
	}
	
	public static void setWidgetServicesRunning(boolean isRunning, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(Preferences.WIDGET_SERVICES_RUNNING, isRunning);
		editor.commit();
	}
	
	/**
	 * Empty string when no Facebook token has been saved.
	 */
	public static String getFBToken(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getString(Preferences.FACEBOOK_TOKEN, "");
	}
	
	public static void setFBToken(String accessToken, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Preferences.FACEBOOK_TOKEN, accessToken);
		editor.commit();
	}
	
	/**
	 * The stored long is boxed on return, so the result is never null; 0 means no expiration was
	 * saved.
	 */
	public static Long getFBExpiration(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getLong(Preferences.FACEBOOK_TOKEN_EXPIRATION, 0);
	}
	
	/**
	 * expires is unboxed for putLong, so a null argument throws NullPointerException before
	 * anything is written.
	 */
	public static void setFBExpiration(Long expires, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(Preferences.FACEBOOK_TOKEN_EXPIRATION, expires);
		editor.commit();
	}	
	
	/**
	 * Defaults to false, so this returns false until setShouldShowHear(true) has been called.
	 */
	public static boolean shouldShowHear(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(Preferences.SHOW_HEAR_ABOUT, false);
	}
	
	public static void setShouldShowHear(boolean showAgain, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(Preferences.SHOW_HEAR_ABOUT, showAgain);
		editor.commit();
	}
	
	/**
	 * Also false by default; this flag and hasRatedApp are separate keys, and no setter clears the
	 * other.
	 */
	public static boolean shouldShowRateNotification(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(Preferences.SHOW_RATE_NOTIFICATION, false);
	}
	
	public static void setShowRateNotification(boolean showAgain, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(Preferences.SHOW_RATE_NOTIFICATION, showAgain);
		editor.commit();
	}
	
	public static boolean hasRatedApp(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(Preferences.HAS_RATED_APP, false);
	}
	
	public static void setRatedApp(boolean hasRated, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(Preferences.HAS_RATED_APP, hasRated);
		editor.commit();
	}
	
	/**
	 * Defaults to 3 when no interval was stored; getRenotifyInterval below defaults to 7.
	 */
	public static int getRateLoginsInterval(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getInt(Preferences.RATE_NOTIFICATION_LOGINS, 3);
	}
	
	public static void setRateLoginsInterval(int interval, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Preferences.RATE_NOTIFICATION_LOGINS, interval);
		editor.commit();
	}
	
	public static int getRenotifyInterval(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getInt(Preferences.RATE_RENOTIFY, 7);
	}
	
	public static void setRenotifyInterval(int interval, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Preferences.RATE_RENOTIFY, interval);
		editor.commit();
	}
	
	/**
	 * Starts at 0; no method here increments it, so the value changes only through
	 * setNumberLogins.
	 */
	public static int getNumberLogins(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getInt(Preferences.NUMBER_LOGINS, 0);
	}
	
	public static void setNumberLogins(int numLogins, Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(Preferences.NUMBER_LOGINS, numLogins);
		editor.commit();
	}
	
	/**
	 * 0 until setTimeLaterPressed has run once.
	 */
	public static long getTimeLaterPressed(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getLong(Preferences.RATE_LATER_PRESSED_TIME, 0);
	}
	
	/**
	 * Like setSessionLogonTime, records System.currentTimeMillis at call time instead of taking a
	 * value.
	 */
	public static void setTimeLaterPressed(Context context){
		SharedPreferences prefs = context.getSharedPreferences(Preferences.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(Preferences.RATE_LATER_PRESSED_TIME, System.currentTimeMillis());
		editor.commit();
	}
}
