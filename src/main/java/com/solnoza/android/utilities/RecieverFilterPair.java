/*
 * Holds a broadcast receiver and the intent filter it goes with as one mutable value, so both can
 * be passed around or replaced together; the constructor and setters store the given references as
 * they are, with no checks, so either may be null.
 */
package com.solnoza.android.utilities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * meant for packages broadcast reciever and intent filter together
 * 
 * 
 */
public class RecieverFilterPair {
	private BroadcastReceiver broadcastReceiver;
	private IntentFilter intentFilter;

	public RecieverFilterPair(BroadcastReceiver br, IntentFilter i) {
		broadcastReceiver = br;
		intentFilter = i;
	}

	public BroadcastReceiver getBroadcastReceiver() {
		return broadcastReceiver;
	}

	public void setBroadcastReceiver(BroadcastReceiver broadcastReceiver) {
		this.broadcastReceiver = broadcastReceiver;
	}

	public IntentFilter getIntentFilter() {
		return intentFilter;
	}

	public void setIntentFilter(IntentFilter intentFilter) {
		this.intentFilter = intentFilter;
	}
}
