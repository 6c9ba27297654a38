package com.solnoza.android.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.comm.DisplayedNewCounts;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.model.search.SavedSearch;
import com.solnoza.android.model.search.SearchResult;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.HomeService;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.store.DisplayedNewCountsStore;
import com.solnoza.android.store.SearchDataHandler;
import com.solnoza.android.store.SessionPrimarySearchStore;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.ui.comm.MailboxActivity;
import com.solnoza.android.ui.profile.CorkboardActivity;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.utilities.BackgroundUtility;
import com.solnoza.android.utilities.BrowserUtility;
import com.solnoza.android.utilities.PhotoTask;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.dialogs.FlingableDialog;
import com.solnoza.android.widgets.dialogs.PQCompleteNoteDialog;
import com.solnoza.android.widgets.dialogs.RateUsDialog;
import com.solnoza.android.widgets.views.ActionBarView;
import com.solnoza.android.widgets.views.SearchResultView;

import java.util.ArrayList;
import java.util.Vector;

import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeActivity extends SolnozaContentActivity {

	private static final Logger log = LoggerFactory.getLogger(HomeActivity.class);

	private static final int NO_RESULTS = 0;
	private static final int NO_NETWORK = 1;
	private static final int LOADING = 2;
	private static final int SEARCH_RESULTS = 3;

	private static final int ROWS = 8;
	
	private final int MENU_ITEM_1 = 700;
	private final int MENU_ITEM_2 = 701;
	
    private  User user;
    private Intent serviceIntent;
    private Dialog alertDialog;

    private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();
    private ActionBarView actionBarView;
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
		
		for( RecieverFilterPair pair: getReceivers() ) {
			this.unregisterReceiver( pair.getBroadcastReceiver() );
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		
		setUser( UserStore.instance().loadSessionUser(this));
		
		if(getSessionUser()== null || Text.isNull(getSessionUser().getUserId()) )
		{
			this.finish();
		}else
		{
			initializeViews();
			initInfo();
	        
	        //Register Broadcast receiver
			getReceivers().add( new RecieverFilterPair ( new RefreshBroadcastReceiver(), new IntentFilter(Settings.HOME_REFRESH)));
			getReceivers().add( new RecieverFilterPair ( new PrimarySearchBroadcastReceiver(), new IntentFilter(Settings.ACTION_SAVED_SEARCH)));
			getReceivers().add( new RecieverFilterPair ( new SearchResponseBroadcastReceiver(), new IntentFilter(Settings.ACTION_SEARCH_RESPONSE)));
			
	        //Set the counts
	        setCounts();
	        
	        if(getIntent().getBooleanExtra(Settings.HOME_INTENT, false))
	        {
	        	showNoobAlert();
	        }
	        
	        getActionBarView().showProgress();
	        showSearchLayout(LOADING);
	        
	        //When done, stop progress bar, if error, go to error screen
	        BackgroundUtility.invokeGetPrimarySearchTask(new Runnable(){
	            public void run()
	            {
	            	getActionBarView().hideProgress();
	            	showSearchLayout(NO_NETWORK);
	            }},this);
	        
			String widgetClickTypeString = getIntent().getStringExtra("typeOfClick");
			
	        if(!Text.isNull(widgetClickTypeString) )
	        {
	        	if(Text.equals(widgetClickTypeString,"readMoreClick"))
	        	{
	        		Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
	        		intent.putExtra(Settings.SHOW_PROFILE_BAR, false);
	        		intent.putExtra(Settings.USER_ID, getIntent().getStringExtra(Settings.USER_ID));
	        		startActivity(intent);
	        	}else if(Text.equals(widgetClickTypeString,"emailsCountClick"))
	        	{
	        		startMailboxActivity(Settings.MAILBOX_TEXT);
	        	}else if(Text.equals(widgetClickTypeString,"icebreakersCountClick")){
	        		startMailboxActivity(Settings.MAILBOX_ICEBREAKER);
	        	}else if(Text.equals(widgetClickTypeString,"nudgesCountClick")){
	        		startMailboxActivity(Settings.MAILBOX_LIKENUDGE);
	        	}else if(Text.equals(widgetClickTypeString,"logoClick")){
	        		Intent intent = new Intent(HomeActivity.this, DashboardActivity.class);
	        		startActivity(intent);
	        	}else if(Text.equals(widgetClickTypeString,"photoClick")){
	        		Intent intent = new Intent(HomeActivity.this, CorkboardActivity.class);
	        		intent.putExtra(Settings.USER, getSessionUser());
	        		startActivity(intent);
	        	}else if(Text.equals(widgetClickTypeString,"viewPhotosClick")){
	        		Intent intent = new Intent(HomeActivity.this, CorkboardActivity.class);
	        		intent.putExtra(Settings.USER, UserService.instance().basicUserToUser((BasicUser) getIntent().getSerializableExtra(Settings.USER)));
	        		startActivity(intent);
	        	}else if(Text.equals(widgetClickTypeString,"searchClick")){
	        		startSearchResultsActivity(false, false);
	        	}
	        }
	        
			//Start Service
	        serviceIntent = new Intent(this, HomeService.class);
	        startService(serviceIntent);
		}
        
        

		//check to see if we should rate this app
        (new Thread(new Runnable(){
			public void run() {
				boolean shouldShowRateNotification = SessionPreferenceService.shouldShowRateNotification(HomeActivity.this);
				boolean hasRatedAlready = SessionPreferenceService.hasRatedApp(HomeActivity.this);
				
				int loginCount = SessionPreferenceService.getNumberLogins(HomeActivity.this);
				int loginInterval = SessionPreferenceService.getRateLoginsInterval(HomeActivity.this);
				
				long period = SessionPreferenceService.getRenotifyInterval(getApplicationContext()) * 86400000L;
				
				long timeLaterPressed = SessionPreferenceService.getTimeLaterPressed(HomeActivity.this);
				long timeShowAgain = timeLaterPressed + period;
				
				//if the timer has not been set and ready to be shown or eq. to zero
				if( (timeLaterPressed == 0 && shouldShowRateNotification && !hasRatedAlready && loginCount % loginInterval == 0)  
					  || 
					//or you want to show the alert after a certain period has been met
					//if current time > time to trigger
						(timeLaterPressed != 0 && shouldShowRateNotification && !hasRatedAlready && System.currentTimeMillis() > timeShowAgain )){
						
					FlurryTracker.track("notification", "googlerate");
		    		
		    		HomeActivity.this.runOnUiThread(new Runnable(){
		    			public void run() {
    						if (HomeActivity.this.isFinishing())
    							return;
    						RateUsDialog dialog = new RateUsDialog(HomeActivity.this, "");
    						dialog.setOnDismissListener(new FlingableDialog.OnDismissListener(){
    							public void onDismiss(View v) {
    		    					//if you press later, keep track of when so we can remind you again
    		    					SessionPreferenceService.setTimeLaterPressed(getApplicationContext());
    		    					
    		    					//Flurry Report
    		    					if( !SessionPreferenceService.hasRatedApp(HomeActivity.this))
    		    						FlurryTracker.track("notification", "googleratelater");
    		    				}});
    		    			dialog.show();
		    		}});
				}
			}})).start();
		
		
		//Register to make it live.
        for( RecieverFilterPair pair: getReceivers() ) {
        	registerReceiver( pair.getBroadcastReceiver(), pair.getIntentFilter() );
		}
    }

	//Allow callers (typically receivers) to have this view refresh itself
	public void refresh(){
		getActionBarView().showProgress();
		this.runOnUiThread(new Runnable(){
			public void run() {
				setUser( UserStore.instance().loadSessionUser(HomeActivity.this));
				initInfo();
		        setCounts();
		        getActionBarView().hideProgress();
			}});
		
	}
	
	//One time initialization for top level views
    private void initializeViews() 
    {
		setActionBarView( (ActionBarView) findViewById(R.id.home_action_bar) );
		
		//Setup all listeners
		final Button refreshButton = (Button) findViewById(R.id.no_network_button);
    	refreshButton.setOnClickListener(new View.OnClickListener()
    	{
            public void onClick(View v)
            {
            	if(AbstractBaseService.isNetworkAvailable(getApplicationContext()))
            	{
                	getActionBarView().showProgress();
                	showSearchLayout(LOADING);
                	
                	BackgroundUtility.invokeGetPrimarySearchTask(new Runnable(){
                        public void run()
                        {
                        	getActionBarView().hideProgress();
                        	showSearchLayout(NO_NETWORK);
                        }},HomeActivity.this);
            	}
            }
    	});
        
		Button showAllButton = (Button) findViewById(R.id.home_showall_button);
		showAllButton.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  				startSearchResultsActivity(false, true);
	  			} });
		
	  	Button modifySearchButton = (Button) findViewById(R.id.home_modifysearch_button);
	  	modifySearchButton.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  				startSearchResultsActivity(true, false);
	  			} });
	  	
	  	Button viewProfileButton = (Button) findViewById(R.id.viewProfile_Button);
	  	viewProfileButton.setOnClickListener( new OnMyProfileClickListener() );
	  	
	  	RelativeLayout emailPaper = (RelativeLayout) findViewById(R.id.home_email_paper);
	  	emailPaper.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  				startMailboxActivity(Settings.MAILBOX_TEXT);
	  			} });
	  	
	  	RelativeLayout likesNudgesPaper = (RelativeLayout) findViewById(R.id.home_nudges_paper);
	  	likesNudgesPaper.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  				startMailboxActivity(Settings.MAILBOX_LIKENUDGE);
	  			} });

	  	RelativeLayout icebreakerPaper = (RelativeLayout) findViewById(R.id.home_icebreaker_paper);
	  	icebreakerPaper.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  				startMailboxActivity(Settings.MAILBOX_ICEBREAKER);
	  			} });
	  	
	  	RelativeLayout savedPaper = (RelativeLayout) findViewById(R.id.home_saves_paper);
	  	savedPaper.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  				Intent intent = new Intent(HomeActivity.this, SavedViewedProfilesActivity.class);
	    			intent.putExtra(Settings.SAVED_VIEW_MODE, 2);
	  				startActivity(intent);
	  			} });
	  	
	  	RelativeLayout viewedPaper = (RelativeLayout) findViewById(R.id.home_viewed_paper);
	  	viewedPaper.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  				Intent intent = new Intent(HomeActivity.this, SavedViewedProfilesActivity.class);
	    			intent.putExtra(Settings.SAVED_VIEW_MODE, 3);
	  				startActivity(intent);
	  			} });
	  	
	  	//Rotate the views
        rotateView(savedPaper, -5);
        rotateView(viewedPaper, -4);
        rotateView(likesNudgesPaper, -3);
        rotateView(icebreakerPaper, 2);
        rotateView(emailPaper, 6);
	}

    //Rotate view by the specified amount
    private void rotateView(View toTilt, int tiltAmount)
    {
        // Set up an animation to display rotation
        RotateAnimation rotater = new RotateAnimation(0, tiltAmount);

        // Set animation duration in milliseconds
        rotater.setDuration(1);

        // Persist rotation after animation
        rotater.setFillEnabled(true);
        rotater.setFillAfter(true);

        // Start the animation 
        toTilt.startAnimation(rotater);
    }
    
	protected void startMailboxActivity(int filter)
	{
        Intent intent = new Intent(HomeActivity.this, MailboxActivity.class);
    	intent.putExtra(Settings.MAIL_TYPE, filter);
    	
    	startActivity(intent);
	}  
	
	protected void startSearchResultsActivity(boolean goToRefine, boolean showResults)
	{
        Intent intent = new Intent(HomeActivity.this, SearchResultsActivity.class);
        intent.putExtra(Settings.GO_TO_REFINE, goToRefine);
        intent.putExtra(Settings.SHOW_RESULTS, showResults);
    	startActivity(intent);
	}
	
	//Adds the search results as widgets
    protected void populateSearchResults(SearchResult searchResult)
    {
    	if(searchResult != null && searchResult.getTotalRows() != 0){
    		LinearLayout searchResultsLayout = (LinearLayout) findViewById(R.id.search_results_layout);
    		searchResultsLayout.removeAllViews();

    		Vector<BasicUser> searchUsers = searchResult.getUsers();
	        Vector<String> searchUserIDs = getIDsFromSearchUsers(searchUsers);
	        
	        SearchResultView currentSearchResultView;
    		BasicUser currentSearchUser;
	        for(int i=0; i < searchUsers.size() ; i++)
	        {
	        	currentSearchUser  = searchUsers.get(i);
	        	currentSearchResultView = addUserToLayout(currentSearchUser, searchResultsLayout);
	            registerEventsOnSearchResultView(currentSearchResultView, currentSearchUser, i, searchUserIDs);
	        }
	        
	        //Show the see all button
	        Button showAllButton = (Button) findViewById(R.id.home_showall_button);
	        showAllButton.setVisibility(View.VISIBLE);
	        
	        showSearchLayout(SEARCH_RESULTS);
	        
    	}else
    	{
    		Log.e("HomeActivity$SearchResponseBroadcastReceiver", "Search result is null");
    		showSearchLayout(NO_RESULTS);
    	}
    	
    }
    
    private void showSearchLayout(final int id){
    	this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				View progressBar = findViewById(R.id.home_progressbar);
	    		View noNetwork = findViewById(R.id.no_network_layout);
	    		View noResults = findViewById(R.id.home_noresults_layout);
	    		View searchResults =  findViewById(R.id.search_results_layout);
	    		
	    		progressBar.setVisibility(id == LOADING ?View.VISIBLE:View.GONE);
	    		noNetwork.setVisibility(id == NO_NETWORK    ?View.VISIBLE:View.GONE);
	    		noResults.setVisibility(id == NO_RESULTS    ?View.VISIBLE:View.GONE);
	    		searchResults.setVisibility(id == SEARCH_RESULTS?View.VISIBLE:View.GONE);
			}});
    }

	//Register an onClick for a search result view
	private void registerEventsOnSearchResultView(SearchResultView searchResultView, final BasicUser searchUser, 
			final int index, final Vector<String> searchUserIDs) 
	{
		searchResultView.setOnProfileClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (searchUser.canBeViewed() ) {
					Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
					intent.putExtra(Settings.USER_ID, searchUser.getUserId());
					intent.putExtra(Settings.CURRENT_USER_INDEX, index);
					intent.putExtra(Settings.SEARCH_RESULT_IDS, new ArrayList<String>(searchUserIDs));
					
					startActivity(intent);
				}
			}
		});
		
	}

	//Get all the ID's into a vector for sending to next activity
	private Vector<String> getIDsFromSearchUsers(Vector<BasicUser> searchUsers) 
	{
		Vector<String> searchUserIDs = new Vector<String>();
		
		for(BasicUser searchUser : searchUsers){
			searchUserIDs.add(searchUser.getUserId());
		}
		
		return searchUserIDs;
	}

	private SearchResultView addUserToLayout(BasicUser currentUser, LinearLayout searchResultsLayout) 
	{
		SearchResultView searchResultView = new SearchResultView(this);
		searchResultView.initializeData(currentUser,false);
		searchResultsLayout.addView(searchResultView);
		return searchResultView;
	}

	private void showNoobAlert()
	{
		PQCompleteNoteDialog dialog = new PQCompleteNoteDialog(this, getSessionUser().getFirstName() );
		dialog.setOnDismissListener(new FlingableDialog.OnDismissListener(){
			public void onDismiss(View v) {
				//Do nothing
			}});
		dialog.show();
	}

	private void initInfo() {
		final User user = getSessionUser();
		
		//Grab profile picture
        final ImageView pictureImageView = (ImageView) findViewById(R.id.user_picture);
        
		//Name & age & location
		TextView nameTextView = (TextView) findViewById(R.id.name_Textview);
		TextView ageLocationTextView = (TextView) findViewById(R.id.ageLocation_Textview);
		TextView completion_Textview = (TextView) findViewById(R.id.completion_Textview);
		
		TextView photoCountTextView = (TextView) findViewById(R.id.photocount);
		
        PhotoData primaryPhoto = user.getPrimaryPhoto();

        if( primaryPhoto != null)
        {
			PhotoTask task = new PhotoTask(this, user.getUserId(), false )
	        {
	            @Override
	            protected void onPostExecute(Bitmap result)
	            {
	                super.onPostExecute(result);
	                if (result != null)
	                	pictureImageView.setImageBitmap(result);
	                else 
	                {
	                	if(getSessionUser().isMale(HomeActivity.this))
	                		pictureImageView.setImageResource(R.drawable.man_profile);
	                	else
	                		pictureImageView.setImageResource(R.drawable.woman_profile);
	                }
	            }
	
	        };
	        
	        task.execute(new PhotoTaskParams(primaryPhoto, ImageTypeEnum.THUMB));
        }else
        {
        	if(getSessionUser().isMale(this))
        		pictureImageView.setImageResource(R.drawable.man_profile);
        	else
        		pictureImageView.setImageResource(R.drawable.woman_profile);
        }
        
        //Open the corkboard when the picture is tapped
        pictureImageView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, CorkboardActivity.class);
				intent.putExtra(Settings.USER, user);
				startActivity(intent);
			}});
		
        //Set photocount
        photoCountTextView.setText(Integer.toString(user.getPhotosCount()));
        
        //Set the description info
		String name = user.getFirstName();
		int age = user.getAge();
		String city = user.getCity();
		String ageLocation = "";
		
		if( !Text.isNull(name))
			nameTextView.setText(name);
		
		if(age != 0)
			ageLocation += age;

		if(!Text.isNull(city))
		{
			ageLocation +=", ";
			ageLocation += city;
		}
		
		ageLocationTextView.setText(ageLocation);
		
		int percentageProgress = user.getPercentageProgress();
		
		//Set completion info
		if (percentageProgress == 0)				
			percentageProgress = 87;
		
		completion_Textview.setText( "Profile " + percentageProgress + "% complete");
	}
	
	//Shows the dialog asking the user to rate the app
	private void showRateAlert() 
	{
		LayoutInflater inflater = (LayoutInflater) HomeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_rate_alert_layout,
		                               (ViewGroup) findViewById(R.id.alert_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.customRateText1);
		text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/desyrel.ttf"));

		//Setup the listeners for the dialog
		Button yesButton = (Button)layout.findViewById(R.id.rate_yes_Button);
		Button laterButton = (Button)layout.findViewById(R.id.rate_later_Button);

		yesButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//When the user hits rate me, redirect them to the app page
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
		        .setData(Uri.parse("market://details?id=com.solnoza.android"));
				startActivity(goToMarket);
				
				getAlertDialog().dismiss();
				setAlertDialog(null);
			
				//They've rated, we don't need to remind them anymore
				SessionPreferenceService.setRatedApp(true, getApplicationContext());
			}});

		laterButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				getAlertDialog().dismiss();
				setAlertDialog(null);
				SessionPreferenceService.setTimeLaterPressed(getApplicationContext());
			}});
		
		setAlertDialog(new Dialog(this,R.style.custom_dialog_theme));
		getAlertDialog().setContentView(layout);
		getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				setAlertDialog(null);
				SessionPreferenceService.setTimeLaterPressed(getApplicationContext());
			}});
		
		//Make the dialog span the width of parent and add a margin from parent
		Window window = getAlertDialog().getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		WindowManager wm = (WindowManager)this.getSystemService("window");
		window.setLayout(wm.getDefaultDisplay().getWidth()-44, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		getAlertDialog().show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//Flurry reporting
		FlurryTracker.track("dashboard", "dashboard");
		setCounts();
	}

	//Called on create, on refresh and when resumed
	private void setCounts()
	{
    	this.runOnUiThread( new Runnable(){
			public void run() 
    		{
				//Get current counts
				DisplayedNewCounts displayCounts = DisplayedNewCountsStore.instance(HomeActivity.this).load();
				int newTextCount= displayCounts.getTextCount();
				int newIcebreakerCount = displayCounts.getIcebreakerCount();
				int newLikesNudgesCount = displayCounts.getNudgeCount() + displayCounts.getLikesCount();
				int newSavesCount = displayCounts.getSavedCount();
				int newViewsCount = displayCounts.getViewedCount();
				
	        	TextView text_Textview = (TextView) findViewById(R.id.text_count);
	        	TextView icebreakers_Textview = (TextView) findViewById(R.id.icebreakers_count);
	        	TextView nudgesLikes_Textview = (TextView) findViewById(R.id.nudgesLikes_count);
	        	TextView saves_Textview = (TextView) findViewById(R.id.saves_count);
	        	TextView views_Textview = (TextView) findViewById(R.id.views_count);

	        	text_Textview.setText(Integer.toString(newTextCount));
	        	icebreakers_Textview.setText(Integer.toString(newIcebreakerCount));
	        	nudgesLikes_Textview.setText(Integer.toString(newLikesNudgesCount));
	        	saves_Textview.setText(Integer.toString(newSavesCount));
	        	views_Textview.setText(Integer.toString(newViewsCount));

	    		//After we save the new "seen" values
	    		getActionBarView().setCounts();
    		}});

	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, MENU_ITEM_1, 0, "Help").setIcon(R.drawable.help_icon);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

		switch (item.getItemId())
        {
        case MENU_ITEM_1:
            BrowserUtility.launchBrowser("http://help.example/app/answers/list/c/8464/", this);
            break;
		default:
			result = super.onOptionsItemSelected(item);
        }

		return result;
	}
	
	private void setUser(User user) 
	{
		this.user = user;
	}
	
	private User getSessionUser() 
	{
		return user;
	}
	
	
	
	private class OnMyProfileClickListener implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			Intent intent = new Intent(HomeActivity.this, ProfileActivity.class);
			intent.putExtra(Settings.USER_ID, getSessionUser().getUserId());
			startActivity(intent);
		}
	}
	
	private class RefreshBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			refresh();		
		}
	}
	
	//Called after search response comes in, find the items
	private class SearchResponseBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			getActionBarView().hideProgress();
			
			SearchResult result = SearchDataHandler.instance().getSearchResult();
			
			String myShortName = getComponentName().getShortClassName();
			String targetClass = intent.getStringExtra(Settings.ACTIVITY_ID);
			if ( targetClass.equals(myShortName) ) 
			{
				populateSearchResults(result);
				getActionBarView().hideProgress();
			}
		}
	}
	
	private class PrimarySearchBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			getActionBarView().hideProgress();
			
			SavedSearch savedSearch = (SavedSearch)intent.getSerializableExtra(Settings.SAVED_SEARCH);
			
			if(savedSearch != null)
			{
				//0.) Store it's search values in store
				SessionPrimarySearchStore.instance(context).persist(savedSearch);
				
				//1.) show that its loading
				getActionBarView().showProgress();

				//2.) do the search
				SearchDataHandler.instance().setSavedSearch(true);
				SearchDataHandler.instance().loadNewResults(getComponentName().getShortClassName(), ROWS, savedSearch, new Runnable(){
		            public void run()
		            {
		            	getActionBarView().hideProgress();
		            	showSearchLayout(NO_NETWORK);
		            }}, context);

			} else 
			{
				getActionBarView().hideProgress();
				showSearchLayout(NO_NETWORK);
				log.warn("savedSearch was null in PrimarySearchBroadcastReceiver");
			}
		}
	}
	
	private Vector<RecieverFilterPair> getReceivers(){
		return this.receivers;
	}
	
	public void setActionBarView(ActionBarView actionBarView) {
		this.actionBarView = actionBarView;
	}

	public ActionBarView getActionBarView() {
		return actionBarView;
	}
	
	private void setAlertDialog(Dialog alertDialog) {
		this.alertDialog = alertDialog;
	}

	private Dialog getAlertDialog() {
		return alertDialog;
	}
	
}
