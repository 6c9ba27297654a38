/*
 * Drives a search screen where the user sets search criteria, runs a paged search, browses the
 * results and can start a saved search. onCreate builds the refine form (a checkbox table per enum
 * key, height buttons and single-choice dialogs) and fills it from a SearchParams object. It then
 * asks for saved searches in the background and registers two broadcast receivers. Every widget
 * listener writes straight into the one SearchParams held by the activity, and searches run
 * through the SearchDataHandler singleton. Results come back as a broadcast tagged with this
 * activity's short class name, which the response receiver checks before filling the list adapter.
 * setViews switches among the results, refine and no-content layouts, and the offline runnables
 * turn the no-content panel into a retry button.
 */
package com.solnoza.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.adapters.SearchListAdapter;
import com.solnoza.android.model.search.SavedSearch;
import com.solnoza.android.model.search.SearchParams;
import com.solnoza.android.model.search.SearchResult;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.model.user.Height;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.store.SearchDataHandler;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.utilities.BackgroundUtility;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.dialogs.HeightAnswerDialog;
import com.solnoza.android.widgets.views.ActionBarView;
import com.solnoza.android.widgets.views.SolnozaProgressBar;
import com.solnoza.android.widgets.views.SavedSearchView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View changes that may be triggered from callbacks are wrapped in runOnUiThread, so they run on
 * the main thread whichever thread calls them.
 */
public class SearchResultsActivity extends SolnozaContentActivity
{
	private static final Logger log = LoggerFactory.getLogger(RegisterActivity.class);

	/**
	 * Page size for each search request. The same value goes to loadNewResults, to
	 * loadMoreResults, and to decrementStart when a load-more attempt has no connection, so the
	 * stored start offset steps back by exactly one page.
	 */
	private final static int ROWS = 10;
	
	/**
	 * Keys for showDialog and the switch in onCreateDialog, so they must stay distinct. Android
	 * creates a managed dialog once per id and reuses it. The starting feet and inches of the
	 * height dialogs are therefore read only on first display.
	 */
	private static final int GENDER_DIALOG_ID = 0;
	private static final int DESIRED_GENDER_DIALOG_ID = 1;
	private static final int DESIRED_RADIUS_DIALOG_ID = 2;
	private static final int MIN_HEIGHT_DIALOG_ID = 3;
	private static final int MAX_HEIGHT_DIALOG_ID = 4;
	
	/**
	 * Values accepted by setViews. Any other value only hides the saved-searches section.
	 */
	private static final int LAYOUT_RESULTS = 0;
	private static final int LAYOUT_REFINE 	= 1;
	private static final int LAYOUT_NOCONTENT = 2;
	
	/**
	 * Ids of the Home item and the refine-toggle item, shared by onPrepareOptionsMenu and
	 * onOptionsItemSelected.
	 */
	private final int MENU_ITEM_1 = 700;
    private final int MENU_ITEM_2 = 701;
	
	/**
	 * Set true by loadSearchResults and cleared when a response tagged for this activity arrives.
	 * The load-more row checks it, so a second tap while a page is pending sends no new request.
	 */
	private boolean loadingResults;
	/**
	 * True in the results and no-content layouts and false in the refine layout. The refine button
	 * reads it to choose between running the search and reopening the form.
	 */
	private boolean showingResults;
	/**
	 * The one criteria object every listener writes into. It is replaced wholesale when params
	 * come from the handler or a saved search, so listeners fetch it through getSearchParams()
	 * each time instead of keeping a reference.
	 */
	private SearchParams searchParams;
	/**
	 * Maps each JSON field key (for example "desiredEthnicities") to its checkboxes in creation
	 * order. createFieldsTable and populateFieldsRow fill it; prePopulateCheckBoxFields and the
	 * clear-all button read it.
	 */
	private HashMap<String, Vector<CheckBox>> checkBoxMap = new HashMap<String, Vector<CheckBox>>();
	private SearchListAdapter adapter;
	private ActionBarView actionBarView;
	
	/**
	 * Holds the exact receiver instances registered in onCreate, so onDestroy unregisters the same
	 * objects.
	 */
	private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_results_activity);
		
		// Both extras default to false, which gives the plain search form with saved searches
		// visible.
		boolean goToRefine = getIntent().getBooleanExtra(Settings.GO_TO_REFINE, false);
		boolean showResults = getIntent().getBooleanExtra(Settings.SHOW_RESULTS, false);

	    // initializeViews must run first. It installs the adapter that registerEvents reads back
	    // from the list view, and it decides which section starts visible.
	    initializeViews(goToRefine);
	    registerEvents();
	    
	    // Starts from a fresh params object built from the context. One of the branches below may
	    // swap it for the handler's stored params.
	    setSearchParams(new SearchParams(this));
	    
	    // With SHOW_RESULTS, the stored params are reused and a new search starts at once. If the
	    // handler holds no params, the screen keeps the fresh defaults and runs no search.
	    if(showResults)
	    {
	    	SearchParams searchParams = (SearchParams) SearchDataHandler.instance().getSearchParams();
	    	if(searchParams != null)
	    	{
	    		setSearchParams(searchParams);
	    		FlurryTracker.track("search", "showall");
	    		loadSearchResults(true);
	    	}
	    }
	    else
	    {
		    // Marks the current search as not saved. The handler's stored params are used only
		    // when the fresh object reports that it found no defaults.
		    SearchDataHandler.instance().setSavedSearch(false);
		    
		    if(!getSearchParams().isDefaultsFound())
		    {
		    	SearchParams searchParams = (SearchParams) SearchDataHandler.instance().getSearchParams();
		    	if(searchParams != null)
		    	{
		    		setSearchParams(searchParams);
		    	}
		    }
	    }
	    
	    // Hidden again by the saved-searches receiver or by the offline saved-searches runnable.
	    getActionBarView().showProgress();
		
		BackgroundUtility.invokeGetSavedSearchesTask(new NoConnectionSearchesRunnable(), this);
	    // Must come after registerEvents. It looks up each key in checkBoxMap, and those entries
	    // exist only once the refine tables have been built.
	    prePopulateSearchFields();
	    
	    getReceivers().add(new RecieverFilterPair(new SavesRetrievedBroadcastReceiver(), new IntentFilter(Settings.ACTION_SAVED_SEARCHES)));
	    getReceivers().add(new RecieverFilterPair(new SearchResponseBroadcastReceiver(), new IntentFilter(Settings.ACTION_SEARCH_RESPONSE)));
		for(RecieverFilterPair pair : getReceivers())
		{
			registerReceiver(pair.getBroadcastReceiver(), pair.getIntentFilter());
		}
	
		// The excused checkbox stays visible only when the session preference says to show it;
		// otherwise it is removed from the layout.
		boolean showingHearAboutUS = SessionPreferenceService.shouldShowHear(this);
		
		if(!showingHearAboutUS)
		{
			CheckBox excused = (CheckBox) findViewById(R.id.excused_checkbox);
			excused.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters every receiver added in onCreate, one per stored pair.
		for(RecieverFilterPair pair : getReceivers())
		{
			unregisterReceiver(pair.getBroadcastReceiver());
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Records a view of the search home each time the activity returns to the foreground, not
		// only on creation.
		FlurryTracker.track("search", "searchhome");
	}
	
	/**
	 * Sets up the action bar, the empty results list and the three filter checkboxes. showRefine
	 * picks whether the refine form or the saved searches are shown first.
	 */
	private void initializeViews(boolean showRefine)
	{
		ActionBarView actionBarView = (ActionBarView) findViewById(R.id.search_results_actionbar);
		setActionBarView(actionBarView);
		actionBarView.setSelected(R.id.actionbar_search_button, true);

		ListView searchResultsListView = (ListView) this.findViewById(R.id.search_results_listview);
		// The adapter starts with no data; populateSearchResults adds users as pages arrive.
		setAdapter(new SearchListAdapter(this, null));
		searchResultsListView.setAdapter(getAdapter());
		// The list stays hidden until populateSearchResults makes it visible for the first batch
		// of results.
		searchResultsListView.setVisibility(View.GONE);

		LinearLayout savedSearchesLayout = (LinearLayout) this.findViewById(R.id.savedsearches_layout);
		LinearLayout refineResultsLayout = (LinearLayout) this.findViewById(R.id.search_refine_layout);
		TextView headerTextView = (TextView) this.findViewById(R.id.search_results_header);
		Button refineResultsButton = (Button) this.findViewById(R.id.search_refine_results_button);
		Button clearAllButton = (Button) this.findViewById(R.id.clearAll_button);
		// Opening straight into refine mode gives the same header and button text that setViews
		// sets for LAYOUT_REFINE.
		if(showRefine)
		{
			FlurryTracker.track("search", "refine");
			savedSearchesLayout.setVisibility(View.GONE);
			refineResultsLayout.setVisibility(View.VISIBLE);
			clearAllButton.setVisibility(View.VISIBLE);
			headerTextView.setText("Refine Search");
			refineResultsButton.setText(" Search Again ");
		}
		else
		{
			savedSearchesLayout.setVisibility(View.VISIBLE);
			refineResultsLayout.setVisibility(View.GONE);
			clearAllButton.setVisibility(View.GONE);
		}
		
		CheckBox onlineNow = (CheckBox) this.findViewById(R.id.onlineNow_checkbox);
		CheckBox excused = (CheckBox) this.findViewById(R.id.excused_checkbox);
		CheckBox withPhotos = (CheckBox) this.findViewById(R.id.withPhotos_checkbox);
		excused.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Follows isChecked, so the params match the box. The checked state
				// holds the single title "EXCUSED_CONTESTANT"; the other state stores null.
				Vector<String> profileTitles = getSearchParams().getProfileTitles();
				if(!isChecked)
				{
					profileTitles = null;
				}
				else
				{
					profileTitles = new Vector<String>();
					profileTitles.add("EXCUSED_CONTESTANT");
				}
				
				getSearchParams().setProfileTitles(profileTitles);
			}
		});
		
		// Writes the box state straight into the params; only a search run afterwards uses it.
		withPhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				getSearchParams().setHasPhotos(isChecked);
			}
		});

		onlineNow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				getSearchParams().setOnlineNow(isChecked);
			}
		});
		
		// Moves initial focus to the header, so no text field in the form holds focus when the
		// screen opens.
		headerTextView.requestFocus();
	}
	
	/**
	 * Wires the list, buttons and dialogs, and appends one refine section per enum field. The
	 * order of the addView calls below is the order shown on screen.
	 */
	private void registerEvents() 
	{
		ListView searchResultsListView = (ListView) this.findViewById(R.id.search_results_listview);
		LinearLayout refineResultsLayout = (LinearLayout) this.findViewById(R.id.search_refine_layout);
		
		SearchListAdapter searchListAdapter = (SearchListAdapter) searchResultsListView.getAdapter();
		// A null entry at the clicked position is the load-more row, and any other entry is a
		// user. For example, with [A, B, null] a tap on position 2 requests the next page.
		searchListAdapter.setOnProfileClickListener(new SearchListAdapter.OnProfileClickListener()
		{	
			@Override
			public void onClick(View view, int position, Vector<BasicUser> searchResults)
			{
				BasicUser basicUser = searchResults.get(position);
				if(basicUser != null)
				{					
					// Users whose canBeViewed is false ignore the tap.
					if(basicUser.canBeViewed())
					{
						// Collects the ids with nulls skipped. position is then used as an index
						// into this list, so it matches the clicked user only while no null entry
						// comes before it.
						ArrayList<String> resultIds = new ArrayList<String>(searchResults.size());
						for(BasicUser user : searchResults)
						{
							if(user != null)
							{
								resultIds.add(user.getUserId());
							}
						}
						
						loadProfileActivity(position, resultIds);
					}
				}
				else
				{
					final TextView textview = (TextView) view.findViewById(R.id.loadmore_textview);
					final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.loadmore_progressbar);
					// Switches the load-more row to its loading look before the request goes out.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							progressBar.setVisibility(View.VISIBLE);
							textview.setText("Loading...");
						}
					});
					
					// Skips the request if a page is already loading; the row keeps showing
					// "Loading..." until that request returns.
					if(!isLoadingResults())
					{
						loadSearchResults(false);
					}
				}
			}
		});
		
		
		Button refineResultsButton = (Button) this.findViewById(R.id.search_refine_results_button);
		refineResultsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// One button, two roles. It runs the search from the refine form and reopens the
				// form from the results view.
				if(!showingResults)
				{
					FlurryTracker.track("search", "search");
					// Copies the text fields into the params before searching. Checkbox and dialog
					// choices are already in the params through their listeners.
					addInputSearchParams();
					SearchDataHandler.instance().setSavedSearch(false);
					loadSearchResults(true);
				}
				else
				{
					FlurryTracker.track("search", "refine");
					setViews(LAYOUT_REFINE);
				}
			}
		});
		
		// Default action of the no-results button. The offline runnables replace this listener and
		// later restore an equivalent one.
		Button button = (Button) this.findViewById(R.id.search_results_noresults_button);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setViews(LAYOUT_REFINE);
			}
		});
		
		Button clearAllButton = (Button) this.findViewById(R.id.clearAll_button);
		clearAllButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{								
				// Unchecking each box fires its OnSearchFieldClickListener, which removes the
				// value. Once a field's list is empty it is stored as null. Gender, age, radius,
				// zip, keyword and the three top checkboxes are not in the map and are left as
				// they are.
				Collection<Vector<CheckBox>> vectorCollection = getCheckBoxMap().values();
				for(Vector<CheckBox> vector : vectorCollection)
				{
					for(CheckBox box : vector)
					{
						box.setChecked(false);
					}
				}
				
				// Height fields have no checkboxes, so they are reset here by button id and by
				// nulling both params.
				Button minHeightButton = (Button) SearchResultsActivity.this.findViewById(R.id.search_height_min);
				Button maxHeightButton = (Button) SearchResultsActivity.this.findViewById(R.id.search_height_max);
				
				minHeightButton.setText("Select Ft.");
				maxHeightButton.setText("Select Ft.");
				getSearchParams().setDesiredHeightMin(null);
				getSearchParams().setDesiredHeightMax(null);
			}
		});
		
		// Gender, desired gender and radius each open a single-choice dialog through
		// onCreateDialog.
		Button myGenderButton = (Button) this.findViewById(R.id.search_mygender_button);
		myGenderButton.setOnClickListener(new SearchFieldOnClickListener(GENDER_DIALOG_ID));
		
		Button theirGenderButton = (Button) this.findViewById(R.id.search_theirgender_button);
		theirGenderButton.setOnClickListener(new SearchFieldOnClickListener(DESIRED_GENDER_DIALOG_ID));
		
		Button radiusButton = (Button) this.findViewById(R.id.radius_search_button);
		radiusButton.setOnClickListener(new SearchFieldOnClickListener(DESIRED_RADIUS_DIALOG_ID));
		
		// Each key must match both an EnumFieldsHelper key and the JSON field name that
		// getJsonField and setJsonField use, since one string serves all three.
		refineResultsLayout.addView(createSearchFieldLayout("Ethnicity", "desiredEthnicities"));
		refineResultsLayout.addView(createHeightLayout());
		refineResultsLayout.addView(createSearchFieldLayout("Body Type", "desiredBodyTypes"));
		refineResultsLayout.addView(createSearchFieldLayout("Education", "desiredEducationLevels"));
		refineResultsLayout.addView(createSearchFieldLayout("Income", "desiredIncomeLevels"));
		refineResultsLayout.addView(createSearchFieldLayout("Marital Status", "desiredMaritalStatuses"));
		refineResultsLayout.addView(createSearchFieldLayout("Parental Status", "desiredParentalStatuses"));
		refineResultsLayout.addView(createSearchFieldLayout("Parental Aspiration", "desiredParentalAspirations"));
		refineResultsLayout.addView(createSearchFieldLayout("Eye Color", "desiredEyeColors"));
		refineResultsLayout.addView(createSearchFieldLayout("Hair Color", "desiredHairColors"));
		refineResultsLayout.addView(createSearchFieldLayout("Smoking Amount", "desiredSmokingAmounts"));
		refineResultsLayout.addView(createSearchFieldLayout("Drinking Amount", "desiredDrinkingAmounts"));
		refineResultsLayout.addView(createSearchFieldLayout("Occupation", "desiredOccupations"));
		refineResultsLayout.addView(createSearchFieldLayout("Religion", "desiredReligions"));
		refineResultsLayout.addView(createSearchFieldLayout("Interests", "desiredInterests"));
		refineResultsLayout.addView(createSearchFieldLayout("Social Behavior", "desiredSocialBehaviors"));
	}

	/**
	 * Builds the Height section in the same frame as the checkbox sections, with min and max
	 * buttons instead of a table. It adds nothing to checkBoxMap.
	 */
	private LinearLayout createHeightLayout()
	{
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout searchFieldsLayout = (LinearLayout) inflater.inflate(R.layout.extended_search_field_layout, null);

		TextView extendedSearchFieldHeader = (TextView) searchFieldsLayout.findViewById(R.id.extendedsearchfield_header);
		extendedSearchFieldHeader.setText("Height");
		
		LinearLayout heightLayout = (LinearLayout) inflater.inflate(R.layout.search_height, null);
		
		Button minHeightButton = (Button) heightLayout.findViewById(R.id.search_height_min);
		minHeightButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				showDialog(MIN_HEIGHT_DIALOG_ID);
			}
		});
		
		Button maxHeightButton = (Button) heightLayout.findViewById(R.id.search_height_max);
		maxHeightButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				showDialog(MAX_HEIGHT_DIALOG_ID);
			}
		});
		
		LinearLayout fieldsContent = (LinearLayout) searchFieldsLayout.findViewById(R.id.extendedsearchfield_content);
		fieldsContent.addView(heightLayout);
		
		return searchFieldsLayout;
	}

	/**
	 * Lookups happen on the calling thread and the visibility changes inside runOnUiThread. The
	 * saved-searches section is hidden at once for every layout, and nothing in this method shows
	 * it again.
	 */
	private void setViews(final int layout)
	{
		final ListView searchResultsListView = (ListView) this.findViewById(R.id.search_results_listview);
		final LinearLayout refineResultsLayout = (LinearLayout) this.findViewById(R.id.search_refine_layout);
		final TextView headerTextView = (TextView) this.findViewById(R.id.search_results_header);
		final Button refineResultsButton = (Button) this.findViewById(R.id.search_refine_results_button);
		final Button clearAllButton = (Button) this.findViewById(R.id.clearAll_button);
		final SolnozaProgressBar progressBar = (SolnozaProgressBar) this.findViewById(R.id.search_results_progressbar);
		final ScrollView searchParamsView = (ScrollView) this.findViewById(R.id.search_results_searchparams);
		final LinearLayout noResultsLayout = (LinearLayout) this.findViewById(R.id.search_results_noresultslayout);
		LinearLayout savedSearchesLayout = (LinearLayout) this.findViewById(R.id.savedsearches_layout);
		
		savedSearchesLayout.setVisibility(View.GONE);
		
		runOnUiThread(new Runnable()
		{	
			@Override
			public void run()
			{
				// The saved-searches spinner is hidden whichever layout is chosen.
				findViewById(R.id.search_results_saved_progressbar).setVisibility(View.GONE);
	
				// The results layout shows the spinner but leaves the list's visibility alone;
				// populateSearchResults shows the list when data arrives. The soft keyboard is
				// also closed.
				if(layout == LAYOUT_RESULTS)
				{
					showingResults = true;
					searchParamsView.setVisibility(View.GONE);
					refineResultsLayout.setVisibility(View.GONE);
					noResultsLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					headerTextView.setText("Search Results");
					refineResultsButton.setText(" Refine Search ");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(findViewById(R.id.toplevel_layout).getApplicationWindowToken(), 0);
				}
				else if(layout == LAYOUT_REFINE)
				{
					showingResults = false;
					refineResultsLayout.setVisibility(View.VISIBLE);
					clearAllButton.setVisibility(View.VISIBLE);
					searchParamsView.setVisibility(View.VISIBLE);
					searchResultsListView.setVisibility(View.GONE);
					noResultsLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					headerTextView.setText("Refine Search");
					refineResultsButton.setText(" Search Again ");
				}
				else if(layout == LAYOUT_NOCONTENT)
				{
					showingResults = true;
					searchParamsView.setVisibility(View.GONE);
					searchResultsListView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					noResultsLayout.setVisibility(View.VISIBLE);
					headerTextView.setText("Search Results");
					refineResultsButton.setText(" Refine Search ");
				}
			}
		});
	}

	/**
	 * Wraps a checkbox table for one enum key under the given header.
	 */
	private LinearLayout createSearchFieldLayout(String title, String key)
	{
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout searchFieldsLayout = (LinearLayout) inflater.inflate(R.layout.extended_search_field_layout, null);

		TextView extendedSearchFieldHeader = (TextView) searchFieldsLayout.findViewById(R.id.extendedsearchfield_header);
		extendedSearchFieldHeader.setText(title);
		
		LinearLayout fieldsContent = (LinearLayout) searchFieldsLayout.findViewById(R.id.extendedsearchfield_content);
		fieldsContent.addView(createFieldsTable(key));
		
		return searchFieldsLayout;
	}
	
	/**
	 * Lays the choices out in two columns, filled column by column. With 5 choices, iterationCount
	 * = ceil(2.5) = 3, so the rows are (0,3), (1,4) and (2, empty). The map then holds the boxes
	 * in order 0,3,1,4,2. With 0 choices the table has no rows and the vector is empty.
	 */
	private TableLayout createFieldsTable(String key)
	{
		CharSequence[] displayables = EnumFieldsHelper.getDisplayables(key, getApplicationContext());
		
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableLayout table = (TableLayout) inflater.inflate(R.layout.extended_search_field_table, null);
		
		// put replaces any earlier vector for this key, so only the boxes of the latest table are
		// tracked.
		getCheckBoxMap().put(key, new Vector<CheckBox>());
		int iterationCount = (int) Math.ceil(displayables.length / 2.0);
		for (int i = 0; i < iterationCount; i++)
		{
			CharSequence displayable1 = displayables[i];
			// When the left index plus iterationCount is past the end, the right cell gets null
			// and is hidden by populateFieldsRow.
			CharSequence displayable2 = iterationCount + i >= displayables.length ? null : displayables[iterationCount + i];
			table.addView(createFieldsRow(key, displayable1, displayable2));
		}
		
		return table;
	}
	
	private TableRow createFieldsRow(String key, CharSequence displayable1, CharSequence displayable2)
	{
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableRow row = (TableRow) inflater.inflate(R.layout.extended_search_field_row, null);

		populateFieldsRow(row, R.id.extendedsearchfieldrow_checkbox1, R.id.extendedsearchfieldrow_layout1, key, displayable1);
		populateFieldsRow(row, R.id.extendedsearchfieldrow_checkbox2, R.id.extendedsearchfieldrow_layout2, key, displayable2);
				
		return row;
	}
	
	/**
	 * A null displayable hides the cell with INVISIBLE rather than GONE, so the empty cell keeps
	 * its space and the columns stay aligned.
	 */
	private void populateFieldsRow(TableRow row, int checkBoxId, int layoutId, String key, CharSequence displayable)
	{
		if(displayable != null)
		{
			CheckBox checkBox = (CheckBox) row.findViewById(checkBoxId);
			// The listener converts the display text to its JSON value once, in its constructor.
			checkBox.setOnCheckedChangeListener(new OnSearchFieldClickListener(key, displayable));
			checkBox.setText(displayable);
			
			getCheckBoxMap().get(key).add(checkBox);
		}
		else
		{
			LinearLayout layout = (LinearLayout) row.findViewById(layoutId);
			layout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Copies the current params into every form widget. It runs at startup and again when a saved
	 * search is chosen.
	 */
	private void prePopulateSearchFields()
	{
		SearchParams theParams = getSearchParams();

		Button myGenderView = (Button) this.findViewById(R.id.search_mygender_button);
		Button theirGenderView = (Button) this.findViewById(R.id.search_theirgender_button);
		EditText minAgeView = (EditText) this.findViewById(R.id.minAge_edittext);
		EditText maxAgeView = (EditText) this.findViewById(R.id.maxAge_edittext);
		Button radiusView = (Button) this.findViewById(R.id.radius_search_button);
		EditText zipView = (EditText) this.findViewById(R.id.rangeZip_edittext);
		EditText keywordView = (EditText) this.findViewById(R.id.keyword_search_edittext);
		
		myGenderView.setText(EnumFieldsHelper.getDisplayableFieldFromJsonField("gender", theParams.getGender(), this));
		theirGenderView.setText(EnumFieldsHelper.getDisplayableFieldFromJsonField("desiredGender", theParams.getDesiredGender(), this));
		minAgeView.setText("" + theParams.getDesiredAgeMin());
		maxAgeView.setText("" + theParams.getDesiredAgeMax());
		radiusView.setText(EnumFieldsHelper.getDisplayableFieldFromJsonField("desiredRadius", theParams.getDesiredRadius(), this));
		zipView.setText(""	+ theParams.getDesiredPostalCode());

		String searchString = theParams.getSearchString();
		// The keyword box is written only when the stored string is not null by Text.isNull;
		// otherwise its current text stays.
		if (!Text.isNull(searchString))
		{
			keywordView.setText(searchString);
		}

		prePopulateCheckBoxFields("desiredEthnicities", theParams.getDesiredEthnicities());
		prePopulateHeightFields(R.id.search_height_min, theParams.getDesiredHeightMin());
		prePopulateHeightFields(R.id.search_height_max, theParams.getDesiredHeightMax());
		prePopulateCheckBoxFields("desiredBodyTypes", theParams.getDesiredBodyTypes());
		prePopulateCheckBoxFields("desiredEducationLevels", theParams.getDesiredEducationLevels());
		prePopulateCheckBoxFields("desiredIncomeLevels", theParams.getDesiredIncomeLevels());
		prePopulateCheckBoxFields("desiredMaritalStatuses", theParams.getDesiredMaritalStatuses());
		prePopulateCheckBoxFields("desiredParentalStatuses", theParams.getDesiredParentalStatuses());
		prePopulateCheckBoxFields("desiredParentalAspirations", theParams.getDesiredParentalAspirations());
		prePopulateCheckBoxFields("desiredEyeColors", theParams.getDesiredEyeColors());
		prePopulateCheckBoxFields("desiredHairColors", theParams.getDesiredHairColors());
		prePopulateCheckBoxFields("desiredSmokingAmounts", theParams.getDesiredSmokingAmounts());
		prePopulateCheckBoxFields("desiredDrinkingAmounts", theParams.getDesiredDrinkingAmounts());
		prePopulateCheckBoxFields("desiredOccupations", theParams.getDesiredOccupations());
		prePopulateCheckBoxFields("desiredReligions", theParams.getDesiredReligions());
		prePopulateCheckBoxFields("desiredInterests", theParams.getDesiredInterests());
		prePopulateCheckBoxFields("desiredSocialBehaviors", theParams.getDesiredSocialBehaviors());
	}
	
	/**
	 * Writes a height as feet and inches, for example 5'10". A null height leaves the button's
	 * current text.
	 */
	private void prePopulateHeightFields(int buttonId, Height height)
	{
		if(height != null)
		{
			Button heightButton = (Button) this.findViewById(buttonId);
			heightButton.setText(height.getFeet() + "'" + height.getInches() + "\"");
		}
	}
	
	/**
	 * Matches stored JSON values to boxes by display text. Each value is turned into its display
	 * string and looked up among the box texts, and the box at that index is checked. Values with
	 * no matching box (index -1) are skipped. This method only checks boxes; boxes already checked
	 * stay checked.
	 */
	private void prePopulateCheckBoxFields(String key, Vector<String> jsonStrings)
    {
        if (jsonStrings != null && !jsonStrings.isEmpty())
        {
            int index;

            // Get the Vector of checkbox widgets
            Vector<CheckBox> checkBoxes = getCheckBoxMap().get(key);

            // Texts are collected in map order, so each index found here points to the same box in
            // checkBoxes.
            Vector<CharSequence> checkBoxTexts = new Vector<CharSequence>(checkBoxes.size());
            for(CheckBox checkBox : checkBoxes)
            {
                checkBoxTexts.add(checkBox.getText());
            }

            for (String jsonString : jsonStrings)
            {
                index = checkBoxTexts.indexOf(EnumFieldsHelper.getDisplayableFieldFromJsonField(key, jsonString, this));
                if (index != -1)
                {
                    checkBoxes.get(index).setChecked(true);
                }
            }
        }
    }
	
	/**
	 * Opens the profile screen with the clicked index, the whole id list and the chosen id as
	 * extras. A null id at that position shows a toast instead.
	 */
	private void loadProfileActivity(int position, ArrayList<String> userIds)
	{
		String userId = userIds.get(position);
		if(userId != null)
		{
			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra(Settings.CURRENT_USER_INDEX, position);
			intent.putExtra(Settings.SEARCH_RESULT_IDS, userIds);
			intent.putExtra(Settings.USER_ID, userId);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, "Error retrieving user profile", Toast.LENGTH_SHORT).show();
			Log.e(SearchResultsActivity.class.getSimpleName(), "Error retrieving user info from ID: " + userId);
		}
	}
	
	/**
	 * Marks loading, switches to the results layout and asks the handler for data. The short class
	 * name tags the request, and the response receiver matches it against the same value. The
	 * runnable passed in handles the no-connection case.
	 */
	private void loadSearchResults(boolean isNewSearch)
	{
		getActionBarView().showProgress();
		setLoadingResults(true);
		setViews(LAYOUT_RESULTS);
		
		if(isNewSearch)
		{
			FlurryTracker.track("search", "searchresults");
			// A new search sends the current params. A load-more sends none and relies on the
			// handler's stored state.
			SearchDataHandler.instance().loadNewResults(getComponentName().getShortClassName(), ROWS, getSearchParams(), new NoConnectionSearchRunnable(isNewSearch), this);
		}
		else
		{
			SearchDataHandler.instance().loadMoreResults(getComponentName().getShortClassName(), ROWS, new NoConnectionSearchRunnable(isNewSearch), this);
		}
	}
	
	/**
	 * A new search clears the adapter first; a load-more appends to it. A null result after a new
	 * search leaves an empty, visible list.
	 */
	private void populateSearchResults(SearchResult searchResult, boolean isNewSearch)
	{ 	
		ListView searchResultsListView = (ListView) this.findViewById(R.id.search_results_listview);
		SearchListAdapter adapter = (SearchListAdapter) searchResultsListView.getAdapter();
		SolnozaProgressBar progressBar = (SolnozaProgressBar) this.findViewById(R.id.search_results_progressbar);
		
		progressBar.setVisibility(View.GONE);
		searchResultsListView.setVisibility(View.VISIBLE);

		if(isNewSearch)
		{
			adapter.removeAllUsers();
		}
		if(searchResult != null)
		{
			adapter.addUsers(searchResult.getUsers());
		}
	}

	/**
	 * Reads the age, zip and keyword fields into the params. An age that does not parse as an int
	 * leaves the previous value, with only a log line.
	 */
	protected void addInputSearchParams()
	{
		EditText minAgeEditText = (EditText) this.findViewById(R.id.minAge_edittext);
		try
		{
			int desiredAgeMin = Integer.parseInt(minAgeEditText.getText().toString());
			getSearchParams().setDesiredAgeMin(desiredAgeMin);
		}
		catch (NumberFormatException e)
		{
			Log.e(SearchResultsActivity.class.getSimpleName(),	"Unable to parse desiredMinAge");
		}

		EditText maxAgeEditText = (EditText) this.findViewById(R.id.maxAge_edittext);
		try
		{
			int desiredAgeMax = Integer.parseInt(maxAgeEditText.getText().toString());
			getSearchParams().setDesiredAgeMax(desiredAgeMax);
		}
		catch (NumberFormatException e)
		{
			Log.e(SearchResultsActivity.class.getSimpleName(),	"Unable to parse desiredMaxAge");
		}

		EditText desiredPostalCodeEditText = (EditText) this.findViewById(R.id.rangeZip_edittext);
		String desiredPostalCode = desiredPostalCodeEditText.getText().toString();
		// Only an exactly five-character entry replaces the stored postal code. "1234" or an empty
		// box keeps the old value.
		if (desiredPostalCode.length() == 5)
		{
			getSearchParams().setDesiredPostalCode(desiredPostalCode);
		}

		EditText keywordEditText = (EditText) this.findViewById(R.id.keyword_search_edittext);
		String keywords = keywordEditText.getText().toString();
		// The keyword is always written, so an empty box stores an empty string.
		getSearchParams().setSearchString(keywords);
	}
	
    /**
     * -1 leaves no item preselected. The click listener both records the choice and closes the
     * dialog.
     */
    private AlertDialog alertDialogSingleChoiceHelper(String title, CharSequence[] options, DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        	.setTitle(title)
        	.setSingleChoiceItems(options, -1, onClickListener);

        return builder.create();
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null; // default to return null

        switch (id)
        {
            case GENDER_DIALOG_ID:
                dialog = alertDialogSingleChoiceHelper("I am a", EnumFieldsHelper.getDisplayables("gender", getApplicationContext()), new SingleSelectionClickHander("gender", R.id.search_mygender_button));
                break;
                
            case DESIRED_GENDER_DIALOG_ID:
                dialog = alertDialogSingleChoiceHelper("seeking", EnumFieldsHelper.getDisplayables("desiredGender", getApplicationContext()), new SingleSelectionClickHander("desiredGender", R.id.search_theirgender_button));
                break;

            case DESIRED_RADIUS_DIALOG_ID:
                dialog = alertDialogSingleChoiceHelper("within", EnumFieldsHelper.getDisplayables("desiredRadius", getApplicationContext()), new SingleSelectionClickHander("desiredRadius", R.id.radius_search_button));
                break;
                
            // Starts the picker at the stored minimum, or at 5'0" when none is stored or its feet
            // value is 0.
            case MIN_HEIGHT_DIALOG_ID:
            	Height minHeight = getSearchParams().getDesiredHeightMin();
            	int minFeet = 5;
            	int minInches = 0;
            	if(minHeight != null && minHeight.getFeet() != 0)
            	{
            		minFeet = minHeight.getFeet();
            		minInches = minHeight.getInches();
            	}
            	
                dialog = new HeightAnswerDialog(this, "minimum height", minFeet, minInches);
                ((HeightAnswerDialog) dialog).setButton(DialogInterface.BUTTON_POSITIVE, "OK", new HeightOnClickListener(R.id.search_height_min, "desiredHeightMin"));
                break;
            

            // Same as the minimum case, but the default is 7'0".
            case MAX_HEIGHT_DIALOG_ID:
            	Height maxHeight = getSearchParams().getDesiredHeightMax();
            	int maxFeet = 7;
            	int maxInches = 0;
            	if(maxHeight != null && maxHeight.getFeet() != 0)
            	{
            		maxFeet = maxHeight.getFeet();
            		maxInches = maxHeight.getInches();
            	}
            	
                dialog = new HeightAnswerDialog(this, "maximum height", maxFeet, maxInches);
                ((HeightAnswerDialog) dialog).setButton(DialogInterface.BUTTON_POSITIVE, "OK", new HeightOnClickListener(R.id.search_height_max, "desiredHeightMax"));
                break;
                
            default:
                log.error("Failed to launch a dialog box. No matching IDs.");
        }

        return dialog;
    }
    
    /**
     * Keeps one multi-value params field in step with one checkbox. Checking adds the JSON value
     * once, and unchecking removes it. An empty list is stored as null: with desiredEyeColors
     * null, checking a color gives a one-element list, and unchecking it gives null again.
     */
    public class OnSearchFieldClickListener implements CompoundButton.OnCheckedChangeListener
    {
    	String key;
    	CharSequence jsonValue;
    	
    	public OnSearchFieldClickListener(String key, CharSequence displayable)
		{
    		this.key = key;
			this.jsonValue = EnumFieldsHelper.getJsonFieldFromDisplayableField(key, displayable, SearchResultsActivity.this);
		}
    	
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// The field is read fresh on each change, so the listener follows whichever params
			// object is current.
			Vector<String> values = (Vector<String>) getSearchParams().getJsonField(key);
			
			if(values == null)
			{
				values = new Vector<String>();
			}
			
			if(isChecked)
			{
				if(!values.contains(jsonValue))
				{
					values.add(jsonValue.toString());
				}
			}
			else
			{
				values.remove(jsonValue.toString());
			}
			
			if(values.isEmpty())
			{
				values = null;
			}
			
			getSearchParams().setJsonField(key, values);
		}
    }
    
    /**
     * Opens the managed dialog with the given id when the button is clicked.
     */
    public class SearchFieldOnClickListener implements View.OnClickListener
    {
    	int dialogId;
    	
    	public SearchFieldOnClickListener(int dialogId)
		{
    		this.dialogId = dialogId;
		}
    	
		@Override
		public void onClick(View v)
		{
			showDialog(dialogId);
		}
    }
    
    /**
     * Handles one tap in a single-choice dialog. which indexes the same displayables array that
     * built the dialog, so both arrays must list the choices in the same order. The JSON form goes
     * into the params and the display form onto the button.
     */
    public class SingleSelectionClickHander implements DialogInterface.OnClickListener
    {
    	private String key;
    	private int buttonResId;
    	
    	public SingleSelectionClickHander(String key, int buttonResId)
		{
    		this.key = key;
    		this.buttonResId = buttonResId;
		}
    	
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			CharSequence displayableField = EnumFieldsHelper.getDisplayables(key, getApplicationContext())[which];
			CharSequence jsonField = EnumFieldsHelper.getJsonFieldFromDisplayableField(key, displayableField, SearchResultsActivity.this);
	    	
			Button button = (Button) SearchResultsActivity.this.findViewById(buttonResId);
	    	
			getSearchParams().setJsonField(key, jsonField.toString());
			button.setText(displayableField);
			
	    	// Closes the dialog on the first tap, because these dialogs have no confirm button.
	    	dialog.dismiss();
		}
    }
    
    /**
     * Stores the picked height for the given key as a Height object and shows it on the button,
     * for example 6'2".
     */
    public class HeightOnClickListener implements DialogInterface.OnClickListener
    {
    	private int buttonResId;
    	private String key;
    	
    	public HeightOnClickListener(int buttonResId, String key)
    	{
    		this.buttonResId = buttonResId;
    		this.key = key;
		}
    	
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			HeightAnswerDialog heightDialog = (HeightAnswerDialog) dialog;
			Button button = (Button) SearchResultsActivity.this.findViewById(buttonResId);
			
			int feet = heightDialog.getFeet();
			int inches = heightDialog.getInches();
			
			Height height = new Height(feet, inches);
			button.setText(feet + "'" + inches + "\"");
			getSearchParams().setJsonField(key, height);
		}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	// The menu is rebuilt each time it opens. Home is always present; the toggle appears only
    	// while the refine form or the results list is visible, and its label follows the refine
    	// form's state.
    	menu.clear();
    	menu.add(Menu.NONE, MENU_ITEM_1, Menu.NONE, "Home").setIcon(R.drawable.homepage_icon);
    	
    	LinearLayout refineResultsLayout = (LinearLayout) this.findViewById(R.id.search_refine_layout);
    	
    	boolean refineShown = refineResultsLayout.getVisibility() == View.VISIBLE;
    	String refineText = "Refine Search";
    	if(refineShown)
    	{
    		refineText = "Hide Refine";
    	}
    	
    	if(refineShown || this.findViewById(R.id.search_results_listview).getVisibility() == View.VISIBLE)
    	{
    		menu.add(Menu.NONE, MENU_ITEM_2, Menu.NONE, refineText).setIcon(R.drawable.refine_search_icon);
    	}
    	
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	switch(item.getItemId())
    	{
    		case MENU_ITEM_1:
    	   		// CLEAR_TOP returns to an existing home activity in the task, and finish closes
    	   		// this screen as well.
    	   		Intent intent = new Intent(this, HomeActivity.class);
    	   		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
    			return true;
    			
    		case MENU_ITEM_2:
    			// Toggles between the refine and results layouts without sending a new search.
    			runOnUiThread(new Runnable()
    			{  				
    				@Override
    				public void run()
    				{
    					LinearLayout refineResultsLayout = (LinearLayout) SearchResultsActivity.this.findViewById(R.id.search_refine_layout);
    					boolean refineShown = refineResultsLayout.getVisibility() == View.VISIBLE;
    					if(refineShown)
    					{
    						setViews(LAYOUT_RESULTS);
    					}
    					else
    					{
    						setViews(LAYOUT_REFINE);
    					}
    				}
    			});
    			return true;
    	}

    	return super.onOptionsItemSelected(item);
    }
    
    /**
     * Fills the saved-searches section from the broadcast. Each entry gets a clickable view, with
     * a divider between entries. Tapping an entry swaps in its params, refills the form, marks the
     * search as saved and runs a new search.
     */
    private class SavesRetrievedBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			getActionBarView().hideProgress();
			
			SearchResultsActivity.this.findViewById(R.id.search_results_saved_progressbar).setVisibility(View.GONE);

			final LinearLayout layout = (LinearLayout) SearchResultsActivity.this.findViewById(R.id.savedsearches_layout);
			
			ArrayList<SavedSearch> saves = (ArrayList<SavedSearch>) intent.getSerializableExtra(Settings.SAVED_SEARCHES_VECTOR);

			if (saves != null)
			{
				for (final SavedSearch savedSearch : saves)
				{
					layout.addView(new SavedSearchView(SearchResultsActivity.this, savedSearch.getSearchName(), new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							FlurryTracker.track("search", "saved");
							// A SavedSearch replaces the params object, so later listener writes
							// go into the saved search itself.
							setSearchParams(savedSearch);
							SearchResultsActivity.this.prePopulateSearchFields();
							SearchDataHandler.instance().setSavedSearch(true);
							loadSearchResults(true);
						}
					}));

					// Skips the divider after the entry that equals the last one in the list.
					if (!savedSearch.equals(saves.get(saves.size() - 1)))
					{
						LinearLayout divider = new LinearLayout(SearchResultsActivity.this);
						// The divider is a 1-pixel-high full-width strip with 5 and 2 pixel
						// margins, colored by its background.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
						layoutParams.setMargins(5, 2, 5, 2);
						divider.setLayoutParams(layoutParams);

						divider.setBackgroundResource(R.color.lavender);
						layout.addView(divider);
					}
				}
			}
			else
			{
				log.warn("saves was null when loading Saved Searches in SavesRetrievedBroadcastReceiver");
				runOnUiThread(new Runnable()
				{						
					@Override
					public void run()
					{
						layout.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	
	/**
	 * Handles search responses for this screen only. The ACTIVITY_ID extra must equal this
	 * activity's short class name, the same tag that loadSearchResults sent. When it matches, the
	 * spinner is hidden and the loading flag is cleared, even when the result is null.
	 */
	private class SearchResponseBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getStringExtra(Settings.ACTIVITY_ID).equals(getComponentName().getShortClassName()))
			{
				getActionBarView().hideProgress();
				if(intent.getAction().equals(Settings.ACTION_SEARCH_RESPONSE))
				{
					SearchResult result = SearchDataHandler.instance().getSearchResult();
					// A missing IS_NEW_SEARCH extra is treated as a new search, so the list is
					// cleared first.
					boolean isNewSearch = intent.getBooleanExtra(Settings.IS_NEW_SEARCH, true);
					if(result != null)
					{
						// Zero total rows shows the no-results panel instead of an empty list.
						if(result.getTotalRows() != 0)
						{
							populateSearchResults(result, isNewSearch);
						}
						else
						{
							setViews(LAYOUT_NOCONTENT);
						}
					}
				}
				setLoadingResults(false);
			}
		}
	}
	
	/**
	 * Runs when a search cannot reach the network. It switches to the no-content panel with a
	 * Refresh button. Refresh retries the same kind of load, restores the no-results texts and
	 * hands the button back to opening the refine form.
	 */
	public class NoConnectionSearchRunnable implements Runnable
	{
		private boolean isFromNew;
		
		public NoConnectionSearchRunnable(boolean isFromNew)
		{
			this.isFromNew = isFromNew;
		}
		
		@Override
		public void run()
		{
			final TextView noContentTextview = (TextView) SearchResultsActivity.this.findViewById(R.id.no_messages_text);
			final Button button = (Button) SearchResultsActivity.this.findViewById(R.id.search_results_noresults_button);
			final Button refineResultsButton = (Button) SearchResultsActivity.this.findViewById(R.id.search_refine_results_button);
			
			// A failed load-more moves the handler's start back by one page of ROWS, so the retry
			// asks for the same page again.
			if(!isFromNew)
			{
				SearchDataHandler.instance().decrementStart(ROWS);
			}
			
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					getActionBarView().hideProgress();
					// The refine button stays disabled until Refresh is pressed.
					refineResultsButton.setEnabled(false);
					setViews(LAYOUT_NOCONTENT);
					noContentTextview.setText("No network connection. Please connect your phone and try again");
					button.setText("Refresh");
				}
			});
			
			// The listener is set outside runOnUiThread, on the thread that runs this runnable.
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadSearchResults(isFromNew);
					refineResultsButton.setEnabled(true);
					noContentTextview.setText("No results matched your search");
					button.setText("Search Again");
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							setViews(LAYOUT_REFINE);	
						}
					});
				}
			});
		}
	}
	
	/**
	 * Offline handler for the saved-searches request. It shows the no-content panel over the form.
	 * Refresh restores the form and requests the saved searches again with a new instance of this
	 * runnable, which applies again if that request also fails. Refresh then hands the button back
	 * to opening the refine form.
	 */
	public class NoConnectionSearchesRunnable implements Runnable
	{
		@Override
		public void run()
		{
			final TextView noContentTextview = (TextView) SearchResultsActivity.this.findViewById(R.id.no_messages_text);
			final Button button = (Button) SearchResultsActivity.this.findViewById(R.id.search_results_noresults_button);
			final Button refineResultsButton = (Button) SearchResultsActivity.this.findViewById(R.id.search_refine_results_button);
			
			runOnUiThread(new Runnable()
			{	
				@Override
				public void run()
				{
					getActionBarView().hideProgress();
					SearchResultsActivity.this.findViewById(R.id.search_results_noresultslayout).setVisibility(View.VISIBLE);
					SearchResultsActivity.this.findViewById(R.id.search_results_searchparams).setVisibility(View.GONE);
					refineResultsButton.setEnabled(false);
					noContentTextview.setText("No network connection. Please connect your phone and try again.");
					button.setText("Refresh");
				}
			});
			
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					SearchResultsActivity.this.findViewById(R.id.search_results_noresultslayout).setVisibility(View.GONE);
					SearchResultsActivity.this.findViewById(R.id.search_results_searchparams).setVisibility(View.VISIBLE);
					refineResultsButton.setEnabled(true);
					BackgroundUtility.invokeGetSavedSearchesTask(new NoConnectionSearchesRunnable(), SearchResultsActivity.this);
					noContentTextview.setText("No results matched your search.");
					button.setText("Search Again");
					button.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							setViews(LAYOUT_REFINE);	
						}
					});
				}
			});
		}
	}
	
	private boolean isLoadingResults()
	{
		return loadingResults;
	}

	private void setLoadingResults(boolean loadingResults)
	{
		this.loadingResults = loadingResults;
	}

	private SearchParams getSearchParams()
	{
		return searchParams;
	}

	private void setSearchParams(SearchParams searchParams)
	{
		this.searchParams = searchParams;
	}

	/**
	 * Returns the live map, so callers see and change the same vectors the form uses.
	 */
	public HashMap<String, Vector<CheckBox>> getCheckBoxMap()
	{
		return checkBoxMap;
	}

	public void setAdapter(SearchListAdapter adapter)
	{
		this.adapter = adapter;
	}

	public SearchListAdapter getAdapter()
	{
		return adapter;
	}

	public void setActionBarView(ActionBarView actionBarView)
	{
		this.actionBarView = actionBarView;
	}

	public ActionBarView getActionBarView()
	{
		return actionBarView;
	}
	
	private Vector<RecieverFilterPair> getReceivers()
	{
		return receivers;
	}
}
