/*
 * Reloads the widget's search results from scratch. run clears the stored widget users and resets
 * the widget and start positions to 0. When a primary saved search is stored, it first refreshes
 * that search from the server. It then fetches the first page and updates the widgets only if the
 * session user's onboarding is COMPLETE, showing an error on the widget when a step fails. Like
 * WidgetCountService, it reschedules itself 30 minutes later unless it was started with
 * ACTION_UPDATE_ONCE. WidgetLoadMoreService continues from the positions and page size set here.
 */
package com.solnoza.android.widgets.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solnoza.android.model.search.SavedSearch;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.appwidget.WidgetService;
import com.solnoza.android.service.search.SavedSearchesResponse;
import com.solnoza.android.service.search.SearchResponse;
import com.solnoza.android.store.SessionPrimarySearchStore;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.store.WidgetUsersStore;

import org.obtebex.android.util.text.Text;

public class WidgetResultsService extends Service implements Runnable
{
	/*
	 *  Page size for widget searches; also used by WidgetLoadMoreService.
	 */
	public static final int NUM_TO_RETURN = 8;
	private boolean runOneTime = false;
	private static final int UPDATE_IN_MINS = 30;
	/**
	 * Checked by both this service and WidgetCountService to run a single update without setting
	 * the next alarm.
	 */
	public static final String ACTION_UPDATE_ONCE = "actionUpdateOnce";
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		this.setRunOneTime(false);
		
		if (intent != null)
		{
			String action = intent.getAction();
			
			if (!Text.isNull(action))
			{
				if (action.equals(WidgetResultsService.ACTION_UPDATE_ONCE))
					this.setRunOneTime(true);
			}
		}
		
		new Thread(this).start();
	}
	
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
			// Flushing the old results
			WidgetUsersStore.instance().removeAll(this);
			SavedSearch searchToPass = null;
			// Positions restart at 0 so the first page is fetched and later load-more requests
			// count on from here.
			SessionPreferenceService.setWidgetPosition(0, this);
			SessionPreferenceService.setStartPosition(0, this);
			// Reload the main saved search here
			searchToPass = SessionPrimarySearchStore.instance(this).load();
			// The server copy is fetched only when a primary search is already stored; with none
			// stored, searchToPass stays null and the error further down is shown.
			if(searchToPass != null)
			{
				SavedSearchesResponse searchResponses = WidgetService.instance().getWidgetPrimarySearch(this);
				if(searchResponses != null)
				{
					// The first saved search returned becomes both the stored primary search and
					// the one searched now; if the fetch returns null, the error is shown and the
					// stored copy is still searched.
					SessionPrimarySearchStore.instance(this).persist((searchResponses.getSaved())[0]);
					searchToPass = (searchResponses.getSaved())[0];
				} else if(searchResponses == null || searchResponses.getErrors() != null)
				{
					SolnozaAppWidgetProvider.showError(this, "There was an error in the widget", "Launch the Solnoza application on your Android phone for details.");
				}
			}
			if(searchToPass != null)
			{
				SearchResponse response = WidgetService.instance().widgetSearch(SessionPreferenceService.getWidgetStartPosition(this), NUM_TO_RETURN, searchToPass, true, this);
		
				if(response != null)
				{
					int responseCode = response.getResponseCode();
					// Accepts 200 through 299; any other code on a non-null response shows
					// nothing.
					if(responseCode > 199 && responseCode < 300)
					{
						User myUser = UserStore.instance().loadSessionUser(this);
						if (myUser.getOnboardingStatus().equalsIgnoreCase("COMPLETE"))
						{
							SolnozaAppWidgetProvider.updateWidgets(this);
						}
					}
				} else if(response == null || response.getErrors() != null)
				{
					SolnozaAppWidgetProvider.showError(this, "There was an error in the widget", "Launch the Solnoza application on your Android phone for details.");
				}
			} else
			{
				SolnozaAppWidgetProvider.showError(this, "There was an error in the widget", "Launch the Solnoza application on your Android phone for details.");
			}
			
			//Set Alarm that repeats 
			if (SessionPreferenceService.isWidgetServicesRunning(this) && !isRunOneTime())
			{
				// No action is set, so when the alarm restarts the service, onStart sees a null
				// action and keeps the repeating schedule.
				Intent updateIntent = new Intent();
				updateIntent.setClass(WidgetResultsService.this, WidgetResultsService.class);
	
				PendingIntent pendingIntent = PendingIntent.getService(WidgetResultsService.this, 0, updateIntent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				long now = System.currentTimeMillis();
				alarmManager.set(AlarmManager.RTC, now+(UPDATE_IN_MINS*60*1000), pendingIntent);
			}
		}
		stopSelf();
	}

	/**
	 * @return the runOneTime
	 */
	private boolean isRunOneTime()
	{
		return runOneTime;
	}

	/**
	 * @param runOneTime the runOneTime to set
	 */
	private void setRunOneTime(boolean runOneTime)
	{
		this.runOneTime = runOneTime;
	}
}
