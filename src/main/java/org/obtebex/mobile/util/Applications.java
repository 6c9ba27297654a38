package org.obtebex.mobile.util;

import org.obtebex.mobile.Application;

/**
 * Holds the one framework Application of the process.
 */
public class Applications {

	private static Application application;

	public static Application getApplication() {
		return application;
	}

	public static void setApplication(Application application) {
		Applications.application = application;
	}
}
