/*
 * Refreshes the saved session user in the background and reschedules itself. Each start launches a
 * worker thread unless the static isThreadRunning flag says one is already running. The thread
 * fetches the user info, stores it and broadcasts Settings.HOME_REFRESH. It then arms an alarm
 * that starts this service again 5 minutes later, clears the flag and stops the service.
 */
package com.solnoza.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solnoza.android.Settings;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.store.UserStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeService extends Service implements Runnable {
	
	private static final Logger log = LoggerFactory.getLogger(HomeService.class);
	
	private static boolean isThreadRunning = false;
	private final int UPDATE_IN_MINS = 5;
	/**
	 * 5 * 60 * 1000 = 300 000 ms between refreshes.
	 */
	private static final int DELAY_MS = 5 * 60 * 1000;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void run() {
		UserResponse response = UserService.instance().getInfoMe(null, getApplicationContext());
		if (response != null && response.getUserInfo() != null){
			UserStore.instance().persistSessionUser(response.getUserInfo(), getApplicationContext());
			sendBroadcast(new Intent(Settings.HOME_REFRESH));
		}
		//--- Set up for the next alarm
		Intent updateIntent = new Intent();
		updateIntent.setClass(this, HomeService.class);
		// Uses the same component, request code 0 and flags every time, so the alarm set below
		// replaces any earlier one instead of stacking.
		PendingIntent pIntent = PendingIntent.getService(this, 0, updateIntent, 0);
		
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		long alarmTime = System.currentTimeMillis() + DELAY_MS;
		alarmManager.set(AlarmManager.RTC, alarmTime, pIntent);
		
		isThreadRunning = false;
		stopSelf();
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		if (!isThreadRunning){
			isThreadRunning = true;
			Thread thread = new Thread(this);
			thread.start();
		}
	}
}
