/*
 * Drives a home-screen app widget that shows new-message counts and one search result at a time,
 * with arrows to page through stored results. onUpdate starts two background services on first run
 * and fills each widget from DisplayedNewCountsStore and WidgetUsersStore. setCommonButtonIntents
 * and setSearchUserData bind the buttons to broadcasts aimed back at this provider. Those
 * broadcasts carry no action, which is how onReceive tells them from platform broadcasts; it then
 * reads TYPE_OF_CLICK to page, refresh or open an activity. The current result index lives in
 * SessionPreferenceService and is shared by all widget instances, and showError, showLoading and
 * updateWidgets redraw every instance at once.
 */
package com.solnoza.android.widgets.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.comm.DisplayedNewCounts;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.store.DisplayedNewCountsStore;
import com.solnoza.android.store.WidgetUsersStore;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.SplashActivity;
import com.solnoza.android.utilities.CloseUtility;
import com.solnoza.android.utilities.PhotoTask;

import org.obtebex.android.util.text.Text;

public class SolnozaAppWidgetProvider extends AppWidgetProvider {
	
	/**
	 * Scheme of the data URI set on each per-widget click intent. The URI adds the widget id and
	 * the click name so each pair gets its own PendingIntent, since extras alone do not make two
	 * intents distinct.
	 */
	public static final String URI_SCHEME = "solnoza_widget";
	
	private static final String LAUNCH_BUTTON_CLICKED = "launchButtonClicked";
	
	private static final String BUTTON_LEFT_CLICKED = "buttonLeftClicked";
	
	private static final String BUTTON_RIGHT_CLICKED = "buttonRightClicked";
	
	public static final String PHOTO_CLICK = "photoClick";
	
	public static final String SEARCH_CLICK = "searchClick";

	public static final String EMAILS_COUNT_CLICK = "emailsCountClick";
	
	public static final String ICEBREAKERS_COUNT_CLICK = "icebreakersCountClick";
	
	public static final String NUDGES_COUNT_CLICK = "nudgesCountClick";
	
	public static final String MENU_CLICK = "menuClick";
	
	public static final String READ_MORE_CLICK = "readMoreClick";
	
	private static final String CLICKED_ON_ERROR = "clickedOnError";
	
	public static final String LOGO_CLICK = "logoClick";
	
	public static final String VIEW_PHOTOS_CLICK = "viewPhotosClick";
	
	public static final String UPDATE_COUNTS = "updateCounts";
	
	

	/**
	 * Extra key that onReceive switches on; launchToApp and the read-more and photo branches reuse
	 * the same key to tell HomeActivity what to open.
	 */
	public static final String TYPE_OF_CLICK = "typeOfClick";
	/**
	 * Extra holding the target click constant for LAUNCH_BUTTON_CLICKED broadcasts, which
	 * onReceive hands on to launchToApp.
	 */
	private static final String CLICK_TO_PASS = "clickToPass";

	/**
	 * Extra naming the event that onReceive tracks with FlurryTracker before it acts on the click.
	 */
	private static final String FLURRY_PAGE = "flurryPage";
	
	/**
	 * Message pairs for showError; onUpdate shows the login pair when no session token is stored.
	 */
	public static final String GENERIC_ERROR = "There was an error in the widget";
	public static final String GENERIC_DETAILS = "Launch the Solnoza application on your Android phone for details.";
	public static final String LOGIN_ERROR = "You are not logged in";
	public static final String LOGIN_DETAILS = "Log in by launching the Solnoza application on your Android phone.";
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// Runs when the last instance is removed; clearing the flag lets the next onUpdate start
		// the count and results services again.
		SessionPreferenceService.setWidgetServicesRunning(false, context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

		// Set when this call starts the services, in which case stored counts and the user are not
		// drawn in this pass.
		boolean justStarted = false;
		if(!SessionPreferenceService.isWidgetServicesRunning(context)){
			SessionPreferenceService.setWidgetServicesRunning(true, context);
			context.startService(new Intent(context, WidgetCountService.class));
			context.startService(new Intent(context, WidgetResultsService.class));
			justStarted = true;
		}
		final int N = appWidgetIds.length;
		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.solnoza_appwidget_layout);
			// Without a session token the widget draws the login error. showError posts its update
			// to the main looper, so it lands after the plain layout this loop pushes.
			if(Text.isNull(SessionPreferenceService.getSessionToken(context))){
				FlurryTracker.startSession(context);
				FlurryTracker.track("widget", "loginprompt");
				FlurryTracker.endSession(context);
				SolnozaAppWidgetProvider.showError(context, LOGIN_ERROR, LOGIN_DETAILS);
			}else{
				if(SessionPreferenceService.isWidgetServicesRunning(context) && !justStarted){
					// A null load leaves the count views as the layout defines them.
					DisplayedNewCounts counts = DisplayedNewCountsStore.instance(context).load();
					if(counts!=null){
						updateViews.setTextViewText(R.id.widget_email_count, ""+counts.getTextCount());
						updateViews.setTextViewText(R.id.widget_icebreakers_count, ""+counts.getIcebreakerCount());
						// The third count shows likes plus nudges, so 2 likes and 3 nudges display
						// as 5.
						updateViews.setTextViewText(R.id.widget_nudges_count, ""+(counts.getLikesCount()+counts.getNudgeCount()));
					}
					
					setSearchUserData(updateViews, appWidgetId, context);
					
				}
				// Buttons are wired even on the pass that starts the services, so navigation and
				// refresh are bound before any counts or user are drawn.
				setCommonButtonIntents(context, updateViews, appWidgetId);
				
				
			}
			
			
			
			// This is a full update, so it replaces whatever this widget showed, including a
			// loading or error state.
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		}
	}

	/**
	 * Per-widget buttons get request code appWidgetId plus a fixed offset and a per-widget data
	 * URI. Refresh and the arrows use fixed codes 0, 1 and 2 with no data, so one PendingIntent
	 * serves all instances and FLAG_UPDATE_CURRENT only refreshes its extras.
	 */
	private synchronized static void setCommonButtonIntents(Context context, RemoteViews updateViews, int appWidgetId) {
		///EMAILS
		Intent clickIntentEmails = new Intent(context,SolnozaAppWidgetProvider.class);
		clickIntentEmails.putExtra(TYPE_OF_CLICK, LAUNCH_BUTTON_CLICKED);
		clickIntentEmails.putExtra(CLICK_TO_PASS, EMAILS_COUNT_CLICK);
		clickIntentEmails.putExtra(FLURRY_PAGE, "emailsclicked");
		clickIntentEmails.setData(Uri.parse(URI_SCHEME + "://widget/id/" + appWidgetId + "/" + EMAILS_COUNT_CLICK));
		
		PendingIntent pendingIntentEmails = PendingIntent.getBroadcast(context,
				appWidgetId+4, clickIntentEmails,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_email_button,pendingIntentEmails);
		//ICE BREAKERS
		Intent clickIntentIcebreakers= new Intent(context,SolnozaAppWidgetProvider.class);
		clickIntentIcebreakers.putExtra(TYPE_OF_CLICK, LAUNCH_BUTTON_CLICKED);
		clickIntentIcebreakers.putExtra(CLICK_TO_PASS, ICEBREAKERS_COUNT_CLICK);
		clickIntentIcebreakers.putExtra(FLURRY_PAGE, "icebreakersclicked");
		clickIntentIcebreakers.setData(Uri.parse(URI_SCHEME + "://widget/id/" + appWidgetId + "/" + ICEBREAKERS_COUNT_CLICK));
		
		PendingIntent pendingIntentIcebreakers = PendingIntent.getBroadcast(context,
				appWidgetId+5, clickIntentIcebreakers,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_icebreakers_button,pendingIntentIcebreakers);
		
		//NUDGES
		Intent clickIntentNudges= new Intent(context,SolnozaAppWidgetProvider.class);
		clickIntentNudges.putExtra(TYPE_OF_CLICK, LAUNCH_BUTTON_CLICKED);
		clickIntentNudges.putExtra(CLICK_TO_PASS, NUDGES_COUNT_CLICK);
		clickIntentNudges.putExtra(FLURRY_PAGE, "nudgesclicked");
		clickIntentNudges.setData(Uri.parse(URI_SCHEME + "://widget/id/" + appWidgetId + "/" + NUDGES_COUNT_CLICK));
		
		PendingIntent pendingIntentNudges = PendingIntent.getBroadcast(context,
				appWidgetId+6, clickIntentNudges,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_nudges_button,pendingIntentNudges);
		
		//REFRESH
		
		Intent clickIntentRefresh = new Intent(context,SolnozaAppWidgetProvider.class);
		// This is not a launch click: onReceive restarts both services with this string as their
		// action.
		clickIntentRefresh.putExtra(TYPE_OF_CLICK, "actionUpdateOnce");
		PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context,
				0, clickIntentRefresh,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_actionbar_refresh_button,pendingIntentRefresh);
	
		//PICTURE BUTTON
		Intent clickIntentPhoto= new Intent(context,SolnozaAppWidgetProvider.class);
		clickIntentPhoto.putExtra(TYPE_OF_CLICK, LAUNCH_BUTTON_CLICKED);
		clickIntentPhoto.putExtra(CLICK_TO_PASS, PHOTO_CLICK);
		clickIntentPhoto.putExtra(FLURRY_PAGE, "cameraclicked");
		clickIntentPhoto.setData(Uri.parse(URI_SCHEME + "://widget/id/" + appWidgetId + "/" + PHOTO_CLICK));
		
		PendingIntent pendingIntentPhoto = PendingIntent.getBroadcast(context,
				appWidgetId+15, clickIntentPhoto,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_actionbar_picture_button,pendingIntentPhoto);
		
		//SEARCH
		Intent clickIntentSearch= new Intent(context,SolnozaAppWidgetProvider.class);
		clickIntentSearch.putExtra(TYPE_OF_CLICK, LAUNCH_BUTTON_CLICKED);
		clickIntentSearch.putExtra(CLICK_TO_PASS, SEARCH_CLICK);
		clickIntentSearch.putExtra(FLURRY_PAGE, "searchclicked");
		clickIntentSearch.setData(Uri.parse(URI_SCHEME + "://widget/id/" + appWidgetId + "/" + SEARCH_CLICK));
		
		PendingIntent pendingIntentSearch = PendingIntent.getBroadcast(context,
				appWidgetId+9, clickIntentSearch,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_actionbar_search_button,pendingIntentSearch);
		
		
		//LOGO CLICK
		
		Intent clickIntentLogo= new Intent(context,SolnozaAppWidgetProvider.class);
		clickIntentLogo.putExtra(TYPE_OF_CLICK, LAUNCH_BUTTON_CLICKED);
		clickIntentLogo.putExtra(CLICK_TO_PASS, LOGO_CLICK);
		clickIntentLogo.putExtra(FLURRY_PAGE, "logoclicked");
		clickIntentLogo.setData(Uri.parse(URI_SCHEME + "://widget/id/" + appWidgetId + "/" + LOGO_CLICK));
		
		PendingIntent pendingIntentLogo = PendingIntent.getBroadcast(context,
				appWidgetId+12, clickIntentLogo,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.actionbar_logo,pendingIntentLogo);
		
		//LEFT
		Intent clickIntentLeft= new Intent(context,SolnozaAppWidgetProvider.class);
		// The arrows carry no widget id because the result position is one shared value, so all
		// widgets page together.
		clickIntentLeft.putExtra(TYPE_OF_CLICK, BUTTON_LEFT_CLICKED);
		PendingIntent pendingIntentLeft = PendingIntent.getBroadcast(context,
				1, clickIntentLeft,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_leftArrow,pendingIntentLeft);
		
		//RIGHT
		Intent clickIntentRight= new Intent(context,SolnozaAppWidgetProvider.class);
		clickIntentRight.putExtra(TYPE_OF_CLICK, BUTTON_RIGHT_CLICKED);
		PendingIntent pendingIntentRight = PendingIntent.getBroadcast(context,
				2, clickIntentRight,
				PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.widget_rightArrow,pendingIntentRight);
	}

	/**
	 * Builds a fresh layout for one widget with the current result and buttons; updateWidgets then
	 * sets the visibility states on top of it.
	 */
	private static RemoteViews showUser(int widgetID, Context context) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.solnoza_appwidget_layout);
		
		setSearchUserData(updateViews, widgetID, context);
		
		setCommonButtonIntents(context, updateViews, widgetID);
		
		return updateViews;
	}

	/**
	 * Fills the result area from the user stored at the shared position. When no user is stored
	 * there, the views keep the layout's content and no result clicks are bound.
	 */
	private static void setSearchUserData(RemoteViews updateViews, int widgetID, Context context) {
		int widgetPosition = SessionPreferenceService.getWidgetPosition(context);
		BasicUser user = WidgetUsersStore.instance().loadUser(widgetPosition, context);
		
		if(user!=null){
			// The gender drawable stands in until DownloadThumbTask swaps in the primary photo's
			// thumbnail.
			int view = R.drawable.woman_results;
			if(user.isMale(context))
				view = R.drawable.man_results;
			updateViews.setImageViewResource(R.id.widget_picture, view);
			updateViews.setTextViewText(R.id.widget_photocount,""+user.getPhotosCount());
			updateViews.setTextViewText(R.id.widget_userName,user.getFirstName());
			updateViews.setTextViewText(R.id.widget_userAgeLocation,user.getAge()+", "+user.getCity());
			updateViews.setTextViewText(R.id.widget_userDescription, user.getDescription());
			PhotoData primary = user.getPrimaryPhoto();
			if(primary!=null){
				// The download runs asynchronously and later partially updates only the picture,
				// after the views built here have been pushed.
				new DownloadThumbTask(context, widgetID).execute(new PhotoTaskParams(primary, ImageTypeEnum.THUMB));
			}
			
			// This intent has neither action nor extras, so onReceive does nothing with it; it
			// only occupies clicks on the main layout.
			Intent clickIntent= new Intent(context,SolnozaAppWidgetProvider.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					99, clickIntent,
					PendingIntent.FLAG_ONE_SHOT);
			updateViews.setOnClickPendingIntent(R.id.widget_mainLayout,pendingIntent);
			
			
			Intent clickIntentReadMore= new Intent(context,SolnozaAppWidgetProvider.class);
			clickIntentReadMore.putExtra(TYPE_OF_CLICK, READ_MORE_CLICK);
			// Only the id travels with read-more, while view-photos below carries the whole user
			// object, which onReceive reads back with getSerializableExtra.
			clickIntentReadMore.putExtra(Settings.USER_ID, user.getUserId());
			clickIntentReadMore.putExtra(FLURRY_PAGE, "profileviewed");
			clickIntentReadMore.setData(Uri.parse(URI_SCHEME + "://widget/id/" + widgetID + "/" + READ_MORE_CLICK));
			
			PendingIntent pendingIntentReadmore = PendingIntent.getBroadcast(context,
					widgetID+3, clickIntentReadMore,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.widget_readMore,pendingIntentReadmore);
			// The name shares the read-more PendingIntent, so tapping either one opens the same
			// profile.
			updateViews.setOnClickPendingIntent(R.id.widget_userName,pendingIntentReadmore);
			
			Intent clickIntentViewPhotos= new Intent(context,SolnozaAppWidgetProvider.class);
			clickIntentViewPhotos.putExtra(TYPE_OF_CLICK, VIEW_PHOTOS_CLICK);
			clickIntentViewPhotos.putExtra(Settings.USER, user);
			clickIntentViewPhotos.putExtra(FLURRY_PAGE, "photosviewed");
			clickIntentViewPhotos.setData(Uri.parse(URI_SCHEME + "://widget/id/" + widgetID + "/" + VIEW_PHOTOS_CLICK));
			
			PendingIntent pendingIntentPhotos = PendingIntent.getBroadcast(context,
					widgetID+11, clickIntentViewPhotos,
					PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.searchresult_picture_layout,pendingIntentPhotos);
		}
		
	}

	@Override
	    public void onReceive(Context context, Intent intent) {
	       // Clicks built in this class carry no action. Platform broadcasts such as widget
	       // updates do carry one and go to super, which dispatches onUpdate and onDisabled.
	       if(Text.isNull(intent.getAction())){ 	
	    	   Bundle extras = intent.getExtras();
	    	   if(extras!=null){
	    		   // The tracker session opened here is closed at the end of this branch, whatever
	    		   // click type was handled.
	    		   FlurryTracker.startSession(context);
	    		   String flurryPage = extras.getString(FLURRY_PAGE);
	    		   if(!Text.isNull(flurryPage)){
	    			   FlurryTracker.track("widget", flurryPage);
	    		   }
	    		   String actionExtra = extras.getString(TYPE_OF_CLICK);
	    		   int widgetPosition = SessionPreferenceService.getWidgetPosition(context);
	    		   if(!Text.isNull(actionExtra) && actionExtra.equals(BUTTON_RIGHT_CLICKED)){
	    			   // rowCount is the last valid index. With 5 stored users it is 4, so
	    			   // positions 0 to 3 step forward, while position 4 shows loading and starts
	    			   // WidgetLoadMoreService.
	    			   long rowCount = WidgetUsersStore.instance().getRowCount(context)-1;
	    			   if(widgetPosition<rowCount){
	    					FlurryTracker.track("widget", "searchresult"+(widgetPosition+1));
	    					SessionPreferenceService.setWidgetPosition(widgetPosition+1, context);
	    					updateWidgets(context);
	    			   }else{
	    					showLoading(context, true);
	    					context.startService(new Intent(context, WidgetLoadMoreService.class));
		    			}
	    		   }else if (!Text.isNull(actionExtra) && actionExtra.equals(BUTTON_LEFT_CLICKED)){
	    			   // This is the same as widgetPosition > 0, so at the first result the left
	    			   // arrow does nothing.
	    			   if((widgetPosition>=0) && !(widgetPosition==0)){
	    					FlurryTracker.track("widget", "searchresult"+(widgetPosition-1));
	    					SessionPreferenceService.setWidgetPosition(widgetPosition-1, context);
	    					updateWidgets(context);
	    				}
	    		   }else if (!Text.isNull(actionExtra) && actionExtra.equals("actionUpdateOnce")){
	    			   // Refresh is ignored unless the running flag set in onUpdate is on.
	    			   if(SessionPreferenceService.isWidgetServicesRunning(context)){
	    				   // With loadMore false, the counts show -- and the refresh button is
	    				   // hidden while the services run again.
	    				   showLoading(context, false);
		 	    			Intent clickIntentRefreshCounts = new Intent(context,WidgetCountService.class);
		 	    			clickIntentRefreshCounts.setAction("actionUpdateOnce");
		     		   		
		 	    			Intent clickIntentRefreshResults = new Intent(context,WidgetResultsService.class);
		 	    			clickIntentRefreshResults.setAction("actionUpdateOnce");
		 	    			context.startService(clickIntentRefreshCounts);
		 	    			context.startService(clickIntentRefreshResults);
	    			   }
	    		   }else if (!Text.isNull(actionExtra) && actionExtra.equals(LAUNCH_BUTTON_CLICKED)){
	    			   launchToApp(context, extras.getString(CLICK_TO_PASS));
	    			   
	    		   }else if (!Text.isNull(actionExtra) && actionExtra.equals(READ_MORE_CLICK)){
	    			   // Open activities are closed first, then HomeActivity starts in a new task,
	    			   // which starting from a receiver's context requires.
	    			   CloseUtility.closeCurrentActivites(context);
		    			Intent clickIntentReadMore = new Intent(context, HomeActivity.class);
		    			clickIntentReadMore.putExtra(TYPE_OF_CLICK, READ_MORE_CLICK);
		    			clickIntentReadMore.putExtra(Settings.USER_ID, extras.getString(Settings.USER_ID));
		    			clickIntentReadMore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			context.startActivity(clickIntentReadMore);
	    		   }else if (!Text.isNull(actionExtra) && actionExtra.equals(VIEW_PHOTOS_CLICK)){
	    			   CloseUtility.closeCurrentActivites(context);
		    			Intent clickIntentReadMore = new Intent(context, HomeActivity.class);
		    			clickIntentReadMore.putExtra(TYPE_OF_CLICK, VIEW_PHOTOS_CLICK);
		    			clickIntentReadMore.putExtra(Settings.USER, intent.getSerializableExtra(Settings.USER));
		    			clickIntentReadMore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			context.startActivity(clickIntentReadMore);
	    		   }else if (!Text.isNull(actionExtra) && actionExtra.equals(CLICKED_ON_ERROR)){
	    			   CloseUtility.closeCurrentActivites(context);
		    			Intent clickIntentError = new Intent(context, SplashActivity.class);
		    			clickIntentError.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			context.startActivity(clickIntentError);
	    		   }else if (!Text.isNull(actionExtra) && actionExtra.equals(UPDATE_COUNTS)){
	    			   
	    			   // Only the count views are set, and partiallyUpdate merges them so each
	    			   // widget keeps its result and buttons; a null load changes nothing.
	    			   RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.solnoza_appwidget_layout);
	    			   DisplayedNewCounts counts = DisplayedNewCountsStore.instance(context).load();
	    			   if(counts!=null){
	    				updateViews.setTextViewText(R.id.widget_email_count, ""+counts.getTextCount());
	 					updateViews.setTextViewText(R.id.widget_icebreakers_count, ""+counts.getIcebreakerCount());
	 					updateViews.setTextViewText(R.id.widget_nudges_count, ""+(counts.getLikesCount()+counts.getNudgeCount()));
	 					
	 					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	 					int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SolnozaAppWidgetProvider.class));
	 					for (int i = 0; i < appWidgetIds.length; i++) {
	 						int widgetID = appWidgetIds[i];
	 						partiallyUpdate(appWidgetManager, widgetID, updateViews);
	 					}
	    			   }
	    		   }
	         
	    		   FlurryTracker.endSession(context);
		    	}
	       }else{
	    	   super.onReceive(context, intent);
	       }
	       
	}

	/**
	 * Opens HomeActivity with the button's CLICK_TO_PASS target placed under TYPE_OF_CLICK; the
	 * parameter carries that target, not a tracking page.
	 */
	private void launchToApp(Context context, String flurryPage) {
		CloseUtility.closeCurrentActivites(context);
		Intent clickIntent = new Intent(context, HomeActivity.class);
		clickIntent.putExtra(TYPE_OF_CLICK, flurryPage);
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(clickIntent);
	}
	
	/**
	 * Switches every widget to the error panel. The work is posted to the main looper, so it can
	 * be called off the main thread, and it lands after the main thread's current work.
	 */
	public static void showError(Context context, String error, String errorDetails){
		final Context widgetContext = context;
		final String widgetError = error;
		final String widgetDetails = errorDetails;
		Looper looper = context.getMainLooper();
		
		Handler handler = new Handler(looper);
		handler.post(new Runnable(){
			@Override
			public void run() {
				RemoteViews updateViews = new RemoteViews(widgetContext.getPackageName(),R.layout.solnoza_appwidget_layout);
				updateViews.setViewVisibility(R.id.widget_line_buttons, View.INVISIBLE);
				updateViews.setViewVisibility(R.id.widget_navLayout, View.VISIBLE);
				updateViews.setViewVisibility(R.id.widget_userLayout, View.INVISIBLE);
				updateViews.setViewVisibility(R.id.widget_errorLayout, View.VISIBLE);
				updateViews.setViewVisibility(R.id.widget_loadingLayout, View.GONE);
				updateViews.setViewVisibility(R.id.widget_actionbar_refresh_button, View.VISIBLE);
				updateViews.setViewVisibility(R.id.widget_progressbar, View.GONE);
				updateViews.setTextViewText(R.id.widget_error, widgetError);
				// When Text.isNull holds for the details, the details view keeps the layout's own
				// text.
				if(!Text.isNull(widgetDetails))
					updateViews.setTextViewText(R.id.widget_error_details, widgetDetails);
				
	 			// One PendingIntent, with code 10 and no data, covers five views; clicking any of
	 			// them opens SplashActivity and tracks the login page.
	 			Intent clickIntentError = new Intent(widgetContext,SolnozaAppWidgetProvider.class);
	 			clickIntentError.putExtra(TYPE_OF_CLICK, CLICKED_ON_ERROR);
	 			clickIntentError.putExtra(FLURRY_PAGE, "login");
	 			
	 			PendingIntent pendingIntentError = PendingIntent.getBroadcast(widgetContext,
	 					10, clickIntentError,
	 					PendingIntent.FLAG_UPDATE_CURRENT);
	 			updateViews.setOnClickPendingIntent(R.id.searchresult_picture_layout,pendingIntentError);
	 			updateViews.setOnClickPendingIntent(R.id.widget_mainLayout,pendingIntentError);
	 			updateViews.setOnClickPendingIntent(R.id.widget_actionbar_picture_button,pendingIntentError);
	 			updateViews.setOnClickPendingIntent(R.id.widget_actionbar_search_button,pendingIntentError);
	 			updateViews.setOnClickPendingIntent(R.id.actionbar_logo,pendingIntentError);
	 			
	 			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(widgetContext);
	 			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(widgetContext, SolnozaAppWidgetProvider.class));
	 			for (int i = 0; i < appWidgetIds.length; i++) {
	 				int widgetID = appWidgetIds[i];
	 				// A full update replaces the earlier views, so only the click handlers set in
	 				// this RemoteViews stay bound.
	 				appWidgetManager.updateAppWidget(widgetID, updateViews);
	 			}
			}
		});
	}
	
	/**
	 * Puts every widget into the loading panel, applied at once rather than posted. With loadMore
	 * the counts keep their values and the text reads Loading data...; otherwise the counts show
	 * -- and the text reads Refreshing data....
	 */
	public static void showLoading(Context context, boolean loadMore){
		
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.solnoza_appwidget_layout);
		updateViews.setViewVisibility(R.id.widget_line_buttons, View.VISIBLE);
		updateViews.setViewVisibility(R.id.widget_navLayout, View.VISIBLE);
		updateViews.setViewVisibility(R.id.widget_userLayout, View.INVISIBLE);
		updateViews.setViewVisibility(R.id.widget_loadingLayout, View.VISIBLE);
		updateViews.setViewVisibility(R.id.widget_errorLayout, View.INVISIBLE);
		// The refresh button is hidden and the progress bar shown, the reverse of the states set
		// by updateWidgets and showError.
		updateViews.setViewVisibility(R.id.widget_actionbar_refresh_button, View.GONE);
		updateViews.setViewVisibility(R.id.widget_progressbar, View.VISIBLE);
		Intent clickIntent= new Intent(context,SolnozaAppWidgetProvider.class);
		// This uses the same code 99 and extra-less intent as setSearchUserData, so a tap on the
		// main layout reaches onReceive with nothing to act on.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				99, clickIntent,
				PendingIntent.FLAG_ONE_SHOT);
		updateViews.setOnClickPendingIntent(R.id.widget_mainLayout,pendingIntent);
		
		String loadText = "Refreshing data...";
		if(loadMore){
			loadText = "Loading data...";
		}else{
			updateViews.setTextViewText(R.id.widget_email_count, "--");
			updateViews.setTextViewText(R.id.widget_icebreakers_count, "--");
			updateViews.setTextViewText(R.id.widget_nudges_count, "--");
		}

		updateViews.setTextViewText(R.id.widget_loading_text, loadText);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, SolnozaAppWidgetProvider.class));
		for (int i = 0; i < appWidgetIds.length; i++) {
			int widgetID = appWidgetIds[i];
			appWidgetManager.updateAppWidget(widgetID, updateViews);
		}
	}
	
	/**
	 * Redraws every widget with the current result and the normal panel states. Like showError,
	 * the work is posted to the main looper; onReceive calls this after changing the position.
	 */
	public synchronized static void updateWidgets(Context context){
		final Context widgetContext = context;
		Looper looper = context.getMainLooper();
		
		Handler handler = new Handler(looper);
		handler.post(new Runnable(){
			@Override
			public void run() {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(widgetContext);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(widgetContext, SolnozaAppWidgetProvider.class));
				for (int i = 0; i < appWidgetIds.length; i++) {
					int widgetID = appWidgetIds[i];
					// Each widget gets its own RemoteViews because showUser binds the intents and
					// the thumbnail download to that widget's id.
					RemoteViews updateViews = SolnozaAppWidgetProvider.showUser(widgetID, widgetContext);
					updateViews.setViewVisibility(R.id.widget_line_buttons, View.VISIBLE);
					updateViews.setViewVisibility(R.id.widget_navLayout, View.VISIBLE);
					updateViews.setViewVisibility(R.id.widget_userLayout, View.VISIBLE);
					updateViews.setViewVisibility(R.id.widget_errorLayout, View.INVISIBLE);
					updateViews.setViewVisibility(R.id.widget_loadingLayout, View.GONE);
					updateViews.setViewVisibility(R.id.widget_actionbar_refresh_button, View.VISIBLE);
					updateViews.setViewVisibility(R.id.widget_progressbar, View.GONE);
					
					appWidgetManager.updateAppWidget(widgetID, updateViews);
				}
			}
		});
		
	}
	
	/**
	 * Merges the views into those the widget shows. Before Honeycomb the platform can only
	 * replace them all.
	 */
	static void partiallyUpdate(AppWidgetManager appWidgetManager, int widgetID, RemoteViews updateViews) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			appWidgetManager.partiallyUpdateAppWidget(widgetID, updateViews);
		} else {
			appWidgetManager.updateAppWidget(widgetID, updateViews);
		}
	}

	/**
	 * Loads a photo through PhotoTask and, on success, puts the bitmap into one widget's picture
	 * view.
	 */
	private static class DownloadThumbTask extends PhotoTask {
		private Context context;
		private int widgetID;
		public DownloadThumbTask(Context context, int widgetID) {
			super(context, "", false);
			this.context = context;
			this.widgetID = widgetID;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap leaves the gender placeholder that setSearchUserData set.
			if(result!=null){
				RemoteViews updateViews = new RemoteViews(context.getPackageName(),R.layout.solnoza_appwidget_layout);
				updateViews.setImageViewBitmap(R.id.widget_picture, result);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				// On Honeycomb and later this is a partial update, so only the picture changes and
				// the result text and click handlers stay.
				partiallyUpdate(appWidgetManager, widgetID, updateViews);
			}
		}
	}
	
	
	
}
