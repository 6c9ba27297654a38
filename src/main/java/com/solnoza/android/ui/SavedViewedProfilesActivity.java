/*
 * Shows a paged list of user profiles in one of three modes taken from an intent extra: profiles
 * the user saved, users who saved the user, or users who viewed the user. onCreate clears the
 * service's shared profile list, registers two subscription receivers, builds the views and calls
 * refresh(0). refresh fetches one page of COUNT users on a background thread, appends it to
 * masterList and the service list, and advances start. updateList then rebuilds the adapter on the
 * UI thread, and scrolling to the last row requests the next page. In the saved-profiles mode, an
 * edit mode lets checked rows be removed and deleted through SavedProfileTask.
 */
package com.solnoza.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.adapters.SavedProfilesAdapter;
import com.solnoza.android.model.comm.DisplayedNewCounts;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.model.user.SavedViewdAdpaterItem;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.user.savedprofile.SavedViewedProfileService;
import com.solnoza.android.service.user.savedprofile.SavedViewedReponse;
import com.solnoza.android.store.DisplayedNewCountsStore;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.utilities.SavedProfileTask;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.views.ActionBarView;
import com.solnoza.android.widgets.views.SolnozaProgressBar;

import java.util.Vector;

public class SavedViewedProfilesActivity extends SolnozaContentActivity {

	/**
	 * Page size requested on every refresh; a page of any other size also stops further paging.
	 */
	private static int COUNT = 8;
	/**
	 * Mode values read from the Settings.SAVED_VIEW_MODE extra. Any other value, including the
	 * default 0, takes the saved-profiles branch in refresh and initializeViews, but gets no
	 * tracking and no Edit Mode menu item.
	 */
	public final static int SAVED_PROFILES = 1;
	public final static int SAVED_ME = 2;
	public final static int VIEWED_ME = 3;
	/**
	 * Item id of the Edit Mode option, matched in onOptionsItemSelected.
	 */
	private final int MENU_ITEM_1 = 700;
	private final int MENU_ITEM_2 = 701;
	
	/**
	 * Set by the scroll listener before it requests a page and cleared in refresh's finally block,
	 * so repeated onScroll calls don't start overlapping requests.
	 */
	private boolean loadingMore;
	private SavedProfilesAdapter adapter;
	private boolean editModeEnabled;
	private int currentDisplay;
	/**
	 * Cleared once a page comes back with a size other than COUNT; the scroll listener only pages
	 * while this is true.
	 */
	private boolean loadMore = true;
	/**
	 * Offset of the next page, advanced by the number of users each page returns.
	 */
	private int start = 0;
	private int numberUserReturned;
	/**
	 * Taken from the latest response and passed to resetList after the new-count badge is zeroed.
	 */
	private String restURL;
	/**
	 * Holds every loaded row across pages; each updateList builds a fresh adapter over the whole
	 * vector.
	 */
	private Vector<SavedViewdAdpaterItem> masterList = new Vector<SavedViewdAdpaterItem>();
	private ActionBarView actionBarView;
	/**
	 * Kept so onDestroy unregisters the same receiver instances that onCreate registered.
	 */
	private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		for(RecieverFilterPair recieverFilterPair : getReceivers()) {
			this.unregisterReceiver(recieverFilterPair.getBroadcastReceiver());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service singleton keeps its list between visits; clearing it stops pages from an
		// earlier visit mixing with this one.
		SavedViewedProfileService.instance().getProfilesList().clear();
		this.setContentView(R.layout.saved_profiles_activity);
		
		// A completed subscription rebuilds the views and loads again; a cancelled one closes the
		// activity.
		getReceivers().add( new RecieverFilterPair( new CompleteOrderListener(), new IntentFilter( Settings.SUBSCRIPTION_COMPLETE) ) );
		getReceivers().add( new RecieverFilterPair( new CancelOrderListener(), new IntentFilter( Settings.SUBSCRIPTION_CANCELED) ) );
		
		for(RecieverFilterPair recieverFilterPair : getReceivers()) {
			this.registerReceiver( recieverFilterPair.getBroadcastReceiver(), recieverFilterPair.getIntentFilter() );
		}
		setCurrentDisplay(this.getIntent().getIntExtra(Settings.SAVED_VIEW_MODE, 0));
	
		// Must run before refresh, which calls showProgress on the action bar view stored here.
		initializeViews();

		refresh(0);

	}
	
   protected void onResume() {
    super.onResume();
    // Mode 0 or an unknown mode records no tracking event.
    switch (getCurrentDisplay()) {
	case SAVED_PROFILES:
			FlurryTracker.track("savedprofiles", "savedprofiles" );
			break;
		case SAVED_ME:
			FlurryTracker.track("dashboard", "profilesaves" );
			break;
		case VIEWED_ME:
			FlurryTracker.track("dashboard", "profileviews" );
			break;
		}
    }

	/**
	 * Loads the next page in the background. listPosition is the row to select once the list is
	 * rebuilt; 0 leaves the list at the top.
	 */
	private void refresh(final int listPosition){

		final SolnozaProgressBar progressbar = (SolnozaProgressBar) findViewById(R.id.savedprofiles_progressbar);
		LinearLayout noMessagesLayout = (LinearLayout) findViewById(R.id.no_messages_layout);
		// Swaps the empty or offline message for the spinner only when that message is showing.
		if(noMessagesLayout.getVisibility() == View.VISIBLE){
			noMessagesLayout.setVisibility(View.GONE);
			progressbar.setVisibility(View.VISIBLE);
		}
		getActionBarView().showProgress();

		new Thread(new Runnable(){

		@Override
		public void run() {
			// The mode is read once, so the whole request uses one mode.
			int localTypeIdentifier = SavedViewedProfilesActivity.this.getCurrentDisplay();
			try{
				SavedViewedReponse response = null;
				// Each service call gets the current offset, the page size, a runnable to run when
				// there is no connection, and this activity as context.
				if(localTypeIdentifier == SAVED_ME){
					response = SavedViewedProfileService.instance().getUsersWhoSavedMe( SavedViewedProfilesActivity.this.getStart(), COUNT, new NoConnectionSavedViewedRunnable(), SavedViewedProfilesActivity.this);
				}else if(localTypeIdentifier == VIEWED_ME){
					response = SavedViewedProfileService.instance().getUsersWhoVieweddMe( SavedViewedProfilesActivity.this.getStart(), COUNT, new NoConnectionSavedViewedRunnable(), SavedViewedProfilesActivity.this);
				}else{
					response = SavedViewedProfileService.instance().getSavedProfiles( SavedViewedProfilesActivity.this.getStart(), COUNT, new NoConnectionSavedViewedRunnable(), SavedViewedProfilesActivity.this);
				}
				// Returning here still runs the finally block, and it leaves start and the lists
				// unchanged, so a retry asks for the same page.
				if(response.hasErrors()){
					return;
				}
				Vector<BasicUser> users = response.getUsers();
				if(users != null){

					SavedViewedProfileService.instance().getProfilesList().addAll(users);
					
					setNumberUserReturned(users.size());
					
					// Example: with COUNT 8, a first page of 8 moves start from 0 to 8 and keeps
					// paging on. A second page of 5 moves start to 13 and turns paging off.
					if(SavedViewedProfilesActivity.this.getNumberUserReturned() != COUNT){
						SavedViewedProfilesActivity.this.setLoadMore(false);
					}
					
					// An empty page leaves the offset where it was.
					if(SavedViewedProfilesActivity.this.getNumberUserReturned() != 0){
						setStart(getStart() + SavedViewedProfilesActivity.this.getNumberUserReturned());
					}
					
					SavedViewedProfilesActivity.this.setRestURL(response.getRestURL());

					for(BasicUser currentUser : users){
						SavedViewedProfilesActivity.this.getMasterList().add(new SavedViewdAdpaterItem(currentUser));
					}

					// updateList hands the rebuild to the UI thread because this code runs on a
					// worker thread.
					updateList(listPosition);
				}

				//Zero out new saved and viewed count
				if((localTypeIdentifier == VIEWED_ME) || (localTypeIdentifier == SAVED_ME)){
					// The two "me" modes reset their new-item badge and persist it after every
					// page that loads without errors, even when the user list is null.
					DisplayedNewCounts displayedNewCounts = DisplayedNewCountsStore.instance(SavedViewedProfilesActivity.this).load();
					if(localTypeIdentifier == VIEWED_ME){
						displayedNewCounts.setViewedCount(0);
					}else if(localTypeIdentifier == SAVED_ME){
						displayedNewCounts.setSavedCount(0);
					}
					DisplayedNewCountsStore.instance(SavedViewedProfilesActivity.this).persist(displayedNewCounts, SavedViewedProfilesActivity.this);

					// Runs resetList on its own thread, and only once a REST URL has been received
					// from this response or an earlier one.
					new Thread(new Runnable(){

						@Override
						public void run() {
							if(SavedViewedProfilesActivity.this.getRestURL() != null){
								SavedViewedProfileService.instance().resetList(getRestURL(), SavedViewedProfilesActivity.this.getApplicationContext());
							}
						}}).start();

				}

			}finally{
				// Runs on success, on the early error return and on an exception, so the spinner
				// and the loadingMore guard never stay stuck.
				getActionBarView().hideProgress();
				setLoadingMore(false);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressbar.setVisibility(View.GONE);
					}
				});
			}

		}}).start();

	}


	
	/**
	 * Builds a new adapter over masterList and reapplies the edit-mode checkbox state, the paging
	 * scroll listener and the empty/non-empty callbacks to the list.
	 */
	private void updateList(final int listPosition)
	{
		runOnUiThread(new Runnable(){

			@Override
			public void run(){

				final SavedProfilesAdapter adapter = new SavedProfilesAdapter(SavedViewedProfilesActivity.this, SavedViewedProfilesActivity.this.getMasterList());
				// Replaces the previous adapter, so edit-mode calls act on the current rows.
				SavedViewedProfilesActivity.this.setAdapter( adapter );
				getAdapter().setCheckBoxVisible( isEditModeEnabled() );
				final ListView listView = (ListView) findViewById(R.id.savedprofiles_listview);
				listView.setAdapter( adapter );
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) { }

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						if(SavedViewedProfilesActivity.this.isLoadingMore())
							return;
						// Skips the scroll callback that an empty list can fire, which would
						// otherwise match the last-row test with 0 == 0.
						if(view.getCount() == 0)
							return;

						if(loadMore){
							// Example: firstVisibleItem 0, visibleItemCount 8, totalItemCount 8
							// gives lastInScreen 8, which equals the total, so the next page is
							// requested with position 1.
							int lastInScreen = firstVisibleItem + visibleItemCount;
							if(lastInScreen == totalItemCount){
								SavedViewedProfilesActivity.this.setLoadingMore(true);
								// A fresh adapter resets the scroll position, so the row after the
								// first visible one is passed on to be selected afterwards.
								SavedViewedProfilesActivity.this.refresh(firstVisibleItem + 1);
							}
						}
					}
				});

				final LinearLayout noMessagesLayout = (LinearLayout) findViewById(R.id.no_messages_layout);
				// The adapter reports when its rows become empty or non-empty, and the callbacks
				// switch between the message layout and the list.
				adapter.setOnDataSetEmpty(new SavedProfilesAdapter.OnDataSetChanged(){

					@Override
					public void onEmpty() {
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								noMessagesLayout.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						});
					}

					@Override
					public void onNotEmpty() {
						runOnUiThread(new Runnable(){

							@Override
							public void run() {
								noMessagesLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
						});
					}
				});
				if(listPosition > 0){
					listView.setSelection(listPosition);
				}

			}});
	}
	
	/**
	 * Stores the action bar view, wires the retry button, and sets the header and empty text for
	 * the "me" modes. Only the saved-profiles mode wires the unsave and cancel buttons.
	 * CompleteOrderListener calls it again, which replaces these listeners.
	 */
	private void initializeViews() {

		setActionBarView((ActionBarView) this.findViewById(R.id.savedprofiles_actionbar));
		
		Button savedProfilesRetry = (Button) findViewById(R.id.no_messages_button);
		savedProfilesRetry.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				refresh(0);
			}});
		TextView header = (TextView) findViewById(R.id.saved_viewed_header);
		TextView noFavs = (TextView) findViewById(R.id.no_users_messages);
		if(this.getCurrentDisplay() == SAVED_ME){
			noFavs.setText("No profiles to display");
			header.setText("Saved You");
		}else if (this.getCurrentDisplay() == VIEWED_ME){
			noFavs.setText("No profiles to display");	
			header.setText("Viewed You");
		}
		else{
			Button savedProfilesDelete = (Button) findViewById(R.id.savedprofiles_unsave_button);
			savedProfilesDelete.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// removeChecked returns the users it took out of the list; each one gets its
					// own delete task, and edit mode is then switched off.
					Vector<BasicUser> removedUsers = getAdapter().removeChecked();
	
					for(BasicUser savedProfile : removedUsers){
						new SavedProfileTask(SavedProfileTask.ACTION_DELETE, SavedViewedProfilesActivity.this).execute(savedProfile.getUserId());
					}
					toggleEditMode();
				}});
	
			Button savedProfilesCancel = (Button) findViewById(R.id.savedprofiles_cancel_button);
			savedProfilesCancel.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					
					// Cancel unchecks every row before leaving edit mode.
					getAdapter().resetCheckedAll();
	
					toggleEditMode();
				}});
		}
	}

	/**
	 * Does nothing until the first page has created an adapter. Otherwise it flips the flag and
	 * shows or hides the row checkboxes and the bottom bar together.
	 */
	private void toggleEditMode() 
	{
		if(getAdapter() == null){
			return;
		}
		boolean newValue = true;
		if(isEditModeEnabled()){
			newValue = false;
		}
		
		setEditModeEnabled(newValue);
		getAdapter().setCheckBoxVisible( newValue );
		
		LinearLayout bottomBarLayout = (LinearLayout) findViewById(R.id.savedprofiles_bottombar);

		if( newValue ){
			bottomBarLayout.setVisibility(View.VISIBLE);
		}else{
			bottomBarLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is rebuilt on each prepare, so Edit Mode appears only in the saved-profiles
		// mode.
		menu.clear();
		if(getCurrentDisplay() == SAVED_PROFILES)
			menu.add(Menu.NONE, MENU_ITEM_1, Menu.NONE, "Edit Mode").setIcon(android.R.drawable.ic_menu_edit);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case MENU_ITEM_1:
			runOnUiThread( new Runnable(){

				@Override
				public void run() {
					toggleEditMode();
				}});
			break;

		default: 
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	public SavedProfilesAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(SavedProfilesAdapter adapter) {
		this.adapter = adapter;
	}
	
	public boolean isEditModeEnabled() {
		return editModeEnabled;
	}

	public void setEditModeEnabled(boolean editModeEnabled) {
		this.editModeEnabled = editModeEnabled;
	}

	private void setCurrentDisplay(int currentDisplay) {
		this.currentDisplay = currentDisplay;
	}

	private int getCurrentDisplay() {
		return currentDisplay;
	}
	
	private void setStart(int start){
		this.start = start;
	}
	private int getStart(){
		return this.start;
	}

	private void setNumberUserReturned(int numberUserReturned) {
		this.numberUserReturned = numberUserReturned;
	}

	private int getNumberUserReturned() {
		return numberUserReturned;
	}

	private void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	private boolean isLoadMore() {
		return loadMore;
	}

	/**
	 * Passed to the service for the no-connection case. It shows an offline message in place of
	 * the list. The first retry click reloads and restores the mode's empty text, then swaps in a
	 * listener that only reloads.
	 */
	private class NoConnectionSavedViewedRunnable implements Runnable{
		@Override
		public void run() {

			final LinearLayout noMessagesLayout = (LinearLayout) findViewById(R.id.no_messages_layout);
			final ListView lv = (ListView) findViewById(R.id.savedprofiles_listview);
			final Button savedProfilesRetry = (Button) findViewById(R.id.no_messages_button);
			final TextView noProfilesTextview = (TextView) findViewById(R.id.no_users_messages);
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
	
					noProfilesTextview.setText("No network connection. Please connect your phone and try again");
					noMessagesLayout.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}});
			savedProfilesRetry.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					SavedViewedProfilesActivity.this.refresh(0);
					// The text depends on the mode: the "me" modes get the same text that
					// initializeViews sets, and the saved-profiles mode gets its own.
					noProfilesTextview.setText((getCurrentDisplay() == SAVED_ME || getCurrentDisplay() == VIEWED_ME) ? "No profiles to display" : "No saved profiles");
					savedProfilesRetry.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							SavedViewedProfilesActivity.this.refresh(0);
							
						}});
				}});
		
		}
	}

	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}
	
	private void setMasterList(	Vector<SavedViewdAdpaterItem> masterList) {
		this.masterList = masterList;
	}

	private Vector<SavedViewdAdpaterItem> getMasterList() {
		return masterList;
	}
	
	private void setRestURL(String restURL) {
		this.restURL = restURL;
	}

	private String getRestURL() {
		return restURL;
	}




	public void setActionBarView(ActionBarView actionBarView) {
		this.actionBarView = actionBarView;
	}

	public ActionBarView getActionBarView() {
		return actionBarView;
	}


	private void setReceivers(Vector<RecieverFilterPair> receivers) {
		this.receivers = receivers;
	}

	private Vector<RecieverFilterPair> getReceivers() {
		return receivers;
	}
	
	/**
	 * Closes the list when a subscription cancelled broadcast arrives.
	 */
	private class CancelOrderListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {    
			SavedViewedProfilesActivity.this.finish();
		}
	}
	
	/**
	 * Reloads with refresh(0), but refresh uses the current start, so it requests the page after
	 * those already loaded.
	 */
	private class CompleteOrderListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {    
			initializeViews();
			refresh(0);
		}
	}
}
