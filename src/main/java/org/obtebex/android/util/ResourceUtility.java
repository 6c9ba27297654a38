package org.obtebex.android.util;

import android.content.Context;

/**
 * Looks up a resource id by name and type at run time, in the package of the current activity.
 */
public class ResourceUtility {

	public static int getId(String name, String defType) {
		Context context = Activities.getCurrentActivity();
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
}
