/*
 * Refreshes the three new-item counters on every placed Solnoza widget. onStart reads the intent
 * action and starts a worker thread that executes run(). run checks the session token and fetches
 * the user's info. For a user whose onboarding is COMPLETE, it posts a main-looper task that loads
 * the stored counts into one RemoteViews and applies it to each widget id; other outcomes show an
 * error on the widget instead. Unless the start was a one-time update, run then sets an alarm that
 * restarts this service 30 minutes later, and every run ends by stopping the service.
 */
package com.solnoza.android.widgets.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import com.solnoza.android.R;
import com.solnoza.android.model.comm.DisplayedNewCounts;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.appwidget.WidgetService;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.store.DisplayedNewCountsStore;

import org.obtebex.android.util.text.Text;

/**
 * Service that refreshes the new-item counts on every Solnoza app widget from a worker thread. It
 * reschedules itself every 30 minutes unless it was started for a single run.
 */
public class WidgetCountService extends Service implements Runnable
{
	/**
	 * Delay before the next refresh; 30*60*1000 gives 1,800,000 ms for the alarm.
	 */
	private static final int UPDATE_IN_MINS = 30;
	private boolean runOneTime = false;
	
	/**
	 * Action put on this service's own alarm intent, so alarm-driven starts never match
	 * ACTION_UPDATE_ONCE and keep repeating.
	 */
	public static final String ACTION_UPDATE_COUNTS = "actionUpdateCounts";
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		
		// Reset on every start, so only a start whose action is
		// WidgetResultsService.ACTION_UPDATE_ONCE skips rescheduling; a null intent or null action
		// counts as a repeating run.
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
			// Get my info
			UserResponse userResponse = WidgetService.instance().getMyInfo(this);
			
			// A response with no user info and no errors matches neither branch, so the widget is
			// left unchanged; the alarm is still set below.
			if (userResponse != null && userResponse.getUserInfo() != null)
			{
				final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.solnoza_appwidget_layout);

				User myUser = userResponse.getUserInfo();
				if (myUser != null)
				{
					if (myUser.getOnboardingStatus().equalsIgnoreCase("COMPLETE"))
					{
						// The handler is bound to the main looper, so the posted task runs on the
						// main thread; Looper.prepare only readies this fresh worker thread, which
						// gets a new thread per start.
						Looper looper = this.getApplicationContext().getMainLooper();
						Looper.prepare();
						Handler handler = new Handler(looper);
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								DisplayedNewCounts displayedNewCounts = DisplayedNewCountsStore.instance(WidgetCountService.this).load();
							
								remoteViews.setTextViewText(R.id.widget_email_count, displayedNewCounts.getTextCount()+"");
								remoteViews.setTextViewText(R.id.widget_icebreakers_count, displayedNewCounts.getIcebreakerCount()+"");
								// The third counter shows likes and nudges together, so 3 likes
								// and 2 nudges display as 5.
								remoteViews.setTextViewText(R.id.widget_nudges_count, (displayedNewCounts.getLikesCount()+displayedNewCounts.getNudgeCount())+"");
								
								// Grab an instance of the app widget manager and update all the widgets
								AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetCountService.this);
								// One RemoteViews is applied to every placed instance of
								// SolnozaAppWidgetProvider. With no instances placed, the loop does
								// nothing.
								int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(WidgetCountService.this, SolnozaAppWidgetProvider.class));
								for (int i = 0; i < ids.length; i++)
								{
									int widgetId = ids[i];
									SolnozaAppWidgetProvider.partiallyUpdate(appWidgetManager, widgetId, remoteViews);
								}
							}
						});
					}
					else
					{
						// The widget can only be used once registration is complete
						SolnozaAppWidgetProvider.showError(this, "There was an error in the widget", "The registration process must be completed for the widget can be used. Launch the Solnoza application on your Android phone to do so.");
					}
				}
			} else if(userResponse == null || userResponse.getErrors() != null)
			{
				SolnozaAppWidgetProvider.showError(this, "There was an error in the widget", "Launch the Solnoza application on your Android phone for details.");
			}
		
			//Set Alarm that repeats 
			if (SessionPreferenceService.isWidgetServicesRunning(this) && !isRunOneTime())
			{
				Intent updateIntent = new Intent(ACTION_UPDATE_COUNTS);
				updateIntent.setClass(WidgetCountService.this, WidgetCountService.class);
	
				// Request code 0 with the same explicit intent yields the same PendingIntent each
				// time, so setting it replaces the earlier alarm rather than adding a second one.
				PendingIntent pendingIntent = PendingIntent.getService(WidgetCountService.this, 0, updateIntent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				long now = System.currentTimeMillis();
				// RTC uses wall-clock time and does not wake a sleeping device.
				alarmManager.set(AlarmManager.RTC, now+(UPDATE_IN_MINS*60*1000), pendingIntent);
			}
		}
		// Reached on every path, whether the run updated the widget, showed an error or
		// rescheduled; the next run comes only from the alarm or a new start request.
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
