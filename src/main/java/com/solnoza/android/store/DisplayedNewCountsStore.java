/*
 * Holds the device's single DisplayedNewCounts object under a fixed key and tells the app widget
 * to refresh after every save. instance is synchronized and builds the store from the first
 * caller's Context; later calls ignore their argument. Loading casts whatever object is stored
 * under the key to DisplayedNewCounts.
 */
package com.solnoza.android.store;

import android.content.Context;
import android.content.Intent;

import com.solnoza.android.model.comm.DisplayedNewCounts;
import com.solnoza.android.widgets.appwidget.SolnozaAppWidgetProvider;

import org.obtebex.mobile.persistence.UID;
import org.obtebex.mobile.rt.android.persistence.mako.AndroidMakoStore;

/**
 * Store to hold the current DisplayedNewCounts object.
 * Only one instance per device.
 * 
 * Make it a singleton.
 */
public class DisplayedNewCountsStore extends AndroidMakoStore {
	private static DisplayedNewCountsStore myself;
	private static final UID UID = new UID("com.solnoza.android.store.DisplayedNewCountStore");
	
	public static final synchronized DisplayedNewCountsStore instance(Context context) {

		if ( myself == null ) {
			myself = new DisplayedNewCountsStore(context);
		}
		return myself;
	}

	private DisplayedNewCountsStore(Context context) {
		super( UID,context);
	}
	
	public final DisplayedNewCounts load() {
		// The object is read under a fixed key, the same one persistObject is expected to write
		// under. It returns whatever the base store returns when nothing is stored yet.
		return (DisplayedNewCounts) super.loadObject("solnozaCountObject");
	}
	
	public final void persist(DisplayedNewCounts counts, Context context) {
		this.persistObject(counts);
		// An explicit intent aimed at the widget provider, with typeOfClick set to "updateCounts".
		// It is sent only after the object is persisted, so the widget reads the new counts.
		Intent i = new Intent(context, SolnozaAppWidgetProvider.class);
		i.putExtra("typeOfClick", "updateCounts");
	
		context.sendBroadcast(i);
	}
	
}
