/*
 * Opens the search results screen when the device search key is pressed, unless this activity is
 * already a SearchResultsActivity; other keys get the default handling.
 */
package com.solnoza.android.widgets;

import android.content.Intent;
import android.view.KeyEvent;

import com.solnoza.android.ui.SearchResultsActivity;

public class SolnozaContentActivity extends SolnozaActivity {
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Show search results when search key pressed
		if (KeyEvent.KEYCODE_SEARCH == keyCode && !(this instanceof SearchResultsActivity)) {
			Intent searchActivity = new Intent(this, SearchResultsActivity.class);
			startActivity(searchActivity);
		    // Returning true consumes the key, so the default search handling does not also run.
		    return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
