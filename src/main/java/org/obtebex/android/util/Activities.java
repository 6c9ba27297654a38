package org.obtebex.android.util;

import android.app.Activity;

/**
 * Keeps the activity in front: each ObtebexActivity sets itself here when it starts.
 */
public class Activities {

	private static Activity currentActivity;

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
