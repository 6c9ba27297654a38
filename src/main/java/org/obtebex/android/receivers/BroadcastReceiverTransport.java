package org.obtebex.android.receivers;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.solnoza.android.utilities.RecieverFilterPair;

/**
 * The framework's name for a receiver kept with its filter; the pair is RecieverFilterPair.
 */
public class BroadcastReceiverTransport extends RecieverFilterPair {

	public BroadcastReceiverTransport(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
		super(broadcastReceiver, intentFilter);
	}
}
