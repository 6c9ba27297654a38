/*
 * Runs CacheService's conditional clear when the app process starts, and a forced clear when the
 * system reports low memory.
 */
package com.solnoza.android;

import android.app.Application;

import com.solnoza.android.service.CacheService;

public class SolnozaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CacheService.clearCacheIfApplicable(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CacheService.forceClearCache(this);
	}

}
