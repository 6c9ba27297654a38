/*
 * Base for the app's activities that ties each instance to a shared close broadcast and to
 * analytics sessions. Each instance registers its own receiver for Settings.CLOSE_ACTIVITIES in
 * onCreate and unregisters it in onDestroy, so one broadcast of that action finishes every such
 * activity still alive. onStart and onStop open and close a FlurryTracker session while the
 * activity is visible.
 */
package com.solnoza.android.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.solnoza.android.Settings;
import com.solnoza.android.service.FlurryTracker;

public abstract class SolnozaActivity extends Activity {

	public SolnozaActivity() {
		super();
	}

	/**
	 * One receiver per activity instance; the same object must reach both register and unregister,
	 * so it is kept in a field.
	 */
	private CloseActivityBrodcastReciever closeActivityBrodcastReciever = new CloseActivityBrodcastReciever();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		this.registerReceiver(closeActivityBrodcastReciever, new IntentFilter(Settings.CLOSE_ACTIVITIES));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registration in onCreate; Android reports a receiver still registered
		// when its activity is destroyed as leaked.
		this.unregisterReceiver(closeActivityBrodcastReciever);
	}
	
	/**
	 * Close all Activities when this sent to broadcast
	 *
	 */
	private class CloseActivityBrodcastReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			SolnozaActivity.this.finish();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryTracker.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryTracker.endSession(this);
	}
}
