package com.solnoza.android.utilities;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen facts that decide which image size to fetch.
 */
public class ImageUtility {

	/**
	 * True on high-density screens and denser, which get the larger images.
	 */
	public static boolean dertermineIsHiDPI(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
	}
}
