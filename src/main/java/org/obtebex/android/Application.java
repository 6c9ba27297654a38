package org.obtebex.android;

import org.apache.commons.threadpool.ThreadPool;

/**
 * The framework's application on Android, as ObtebexActivity creates it on a main launch. It is
 * not an android.app.Application.
 */
public class Application extends org.obtebex.mobile.Application {

	private static final int THREADS = 4;

	public Application() {
		super(new ThreadPool(THREADS));
	}
}
