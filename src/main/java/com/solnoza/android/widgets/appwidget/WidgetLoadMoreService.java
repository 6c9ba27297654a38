/*
 * Fetches the next page of widget search results and refreshes the widgets. onStart launches a
 * worker thread unless one is already running. run advances the stored widget position and start
 * position, searches with the stored primary search, and updates the widgets on a 2xx response.
 * The static isThreadRunning flag is shared by every instance in the process and is cleared just
 * before the service stops itself.
 */
package com.solnoza.android.widgets.appwidget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.appwidget.WidgetService;
import com.solnoza.android.service.search.SearchResponse;
import com.solnoza.android.store.SessionPrimarySearchStore;

import org.obtebex.android.util.text.Text;

public class WidgetLoadMoreService extends Service implements Runnable
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	/**
	 * Static, so a load-more request that arrives while a fetch is still in flight is dropped
	 * instead of starting a parallel fetch.
	 */
	private static boolean isThreadRunning =  false;
	
	@Override
	public void run()
	{		
		// Check for Not Logged IN
		String myToken  = SessionPreferenceService.getSessionToken(this);
		if(Text.isNull(myToken))
		{
			SolnozaAppWidgetProvider.showError(this, "You are not logged in", "Log in by launching the Solnoza application on your Android phone.");
		} else
		{
			int tempPosition = SessionPreferenceService.getWidgetPosition(this);
			SessionPreferenceService.setWidgetPosition(++tempPosition, this);
			int newStartPosition = SessionPreferenceService.getWidgetStartPosition(this);
			// The start position advances by the page size, so 0 becomes 8 with NUM_TO_RETURN at 8.
			newStartPosition += WidgetResultsService.NUM_TO_RETURN;
			SessionPreferenceService.setStartPosition(newStartPosition, this);
			
			SearchResponse response = WidgetService.instance().widgetSearch(SessionPreferenceService.getWidgetStartPosition(this),  WidgetResultsService.NUM_TO_RETURN, SessionPrimarySearchStore.instance(WidgetLoadMoreService.this).load(), false, this);
	
			if(response != null)
			{
				int responseCode = response.getResponseCode();
				// Accepts 200 through 299; a non-null response with any other code leaves the
				// widgets as they are and shows no error.
				if(responseCode > 199 && responseCode < 300)
				{
					// Update the Widgets
					SolnozaAppWidgetProvider.updateWidgets(this);
				}
			} else if(response == null || response.getErrors() != null)
			{
				SolnozaAppWidgetProvider.showError(this, "There was an error in the widget", "Launch the Solnoza application on your Android phone for details.");
			}
		}
		// Cleared on every path, the not-logged-in one included, so the next onStart can launch a
		// thread.
		isThreadRunning = false;
		stopSelf();
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		if(!isThreadRunning)
		{
			isThreadRunning = true;
			new Thread(this).start();
		}
	}
}
