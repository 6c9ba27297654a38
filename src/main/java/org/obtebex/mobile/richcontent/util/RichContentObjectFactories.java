package org.obtebex.mobile.richcontent.util;

import org.obtebex.android.util.RichContentObjectFactory;

/**
 * Holds the factory that rich content objects are made with.
 */
public class RichContentObjectFactories {

	private static RichContentObjectFactory objectFactory;

	public static RichContentObjectFactory getObjectFactory() {
		return objectFactory;
	}

	public static void setObjectFactory(RichContentObjectFactory objectFactory) {
		RichContentObjectFactories.objectFactory = objectFactory;
	}
}
