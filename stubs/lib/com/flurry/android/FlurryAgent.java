/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (an outside analytics service that is not
 * rebuilt here): it takes the calls the app makes and records nothing remote.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	public static void setAge(int age) {
	}

	public static void setGender(byte gender) {
	}

	public static void setUserId(String userId) {
	}

	public static void setVersionName(String versionName) {
	}

	public static void setContinueSessionMillis(long millis) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}
}
