package com.solnoza.android.ui.profile.editprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.ErrorResponse;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.utilities.NotificationUtility;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.views.onboarding.multiselect.AboutMeQuestionsOnboardingView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.android.ArrayAdapter;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEditSectionActivity extends SolnozaContentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Dialog id shared by showDialog and onCreateDialog; subclasses must not reuse it for another
	 * dialog.
	 */
	public static final int SAVE_DIALOG = 230984230;
	protected static final Logger log = LoggerFactory.getLogger(AbstractEditSectionActivity.class);
	// holds generated jsonkey,value pairs to be sent to the server
	private JSONObject selections = new JSONObject();
	/**
	 * While true, onCheckedChanged skips the checkbox limit so preselected values are always
	 * restored; it is set false at the end of generateCheckBoxGroup and never set back to true in
	 * this class.
	 */
	private boolean isIntializing = true;
	/**
	 * Holds the limit from the most recent generateCheckBoxGroup call, and onCheckedChanged
	 * applies it to whichever checkbox group changed.
	 */
	private int checkboxLimit;
	private boolean saved = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abstracteditsection_activity);
		TextView titleTextView = (TextView) findViewById(R.id.abstracteditsection_title);
		titleTextView.setText(getHeaderTitle());

		// Add the me view
		FrameLayout meContentLayout = (FrameLayout) findViewById(R.id.editsection_me_content);
		meContentLayout.addView(getAboutMeView());

		View meTab = findViewById(R.id.editsection_tab_me);
		View myMatchTab = findViewById(R.id.editsection_tab_mymatch);

		if (showTabs()) {
			// Add the my match view
			FrameLayout myMatchContentLayout = (FrameLayout) findViewById(R.id.editsection_mymatch_content);
			myMatchContentLayout.addView(getAboutMyMatchView());

			meTab.setOnClickListener(this);
			myMatchTab.setOnClickListener(this);
		}
		else {
			meTab.setVisibility(View.GONE);
			myMatchTab.setVisibility(View.GONE);
		}

		findViewById(R.id.abstracteditsection_save).setOnClickListener(this);

		setTabVisible(TAG_ABOUTME);
		titleTextView.requestFocus();
		
		// Building the views calls setChecked on preselected buttons, which fires the change
		// listeners and clears the saved flag, so it is reset here to make the screen start out
		// unchanged.
		this.setSaved(true);
	}

	private View getAboutMeView() {

		// Build table row
		TableLayout layout = createTableLayout();

		// Get the data from the child
		String[] titles = getTitles();

		// Get the me views
		View[] views = getMeViews();

		// Put each about me element into a table row
		for (int i = 0; i < views.length; i++) {

			View tableRow = View.inflate(this, R.layout.edit_section_layout,
					null);

			// Container text view
			TextView categoryTitleTextView = (TextView) tableRow
					.findViewById(R.id.text);

			// If we have a title
			if (titles != null && titles.length >= i + 1 && titles[i] != null) {
				String title = titles[i];
				categoryTitleTextView.setText(title);
			} else
				((FrameLayout) categoryTitleTextView.getParent())
						.setVisibility(View.GONE);

			// Get the element view
			View view = views[i];

			FrameLayout viewLayout = (FrameLayout) tableRow
					.findViewById(R.id.view_layout);
			viewLayout.addView(view);

			// Add table cell horizontally
			layout.addView(tableRow);

			// Don't add divider if last!
			if (i < views.length - 1 && (titles == null || i < titles.length - 1)) {
				layout.addView(createDivider(2, 0));
			}
		}

		return layout;
	}

	private View getAboutMyMatchView() {
		// Build table row
		TableLayout layout = createTableLayout();

		// Get the data from the child
		String[] titles = getTitles();

		// Get the my match views
		View[] views = getMyMatchViews();

		// Get the importance info from the child
		String[] importanceKeys = getImportanceKeys();
		String[] importanceValues = getImportanceValues();

		// Put each my match element into a table row
		for (int i = 0; i < views.length && i < titles.length; i++) {

			View tableRow = View.inflate(this, R.layout.edit_section_layout,
					null);

			String title = titles[i];

			// Container text view
			TextView categoryTitleTextView = (TextView) tableRow
					.findViewById(R.id.text);
			categoryTitleTextView.setText(title);

			// Get the element view
			View view = views[i];

			FrameLayout viewLayout = (FrameLayout) tableRow
					.findViewById(R.id.view_layout);
			viewLayout.addView(view);

			// Add table cell horizontally
			layout.addView(tableRow);

			// Each my-match row is followed by an importance picker bound to the same index.
			layout.addView(createDivider(1, 30));

			layout.addView(createImportanceView(titles[i], importanceKeys[i],
					importanceValues[i]));

			// Don't add divider if last!
			if (i < views.length - 1 && i < titles.length - 1) {
				layout.addView(createDivider(2, 0));
			}
		}

		return layout;
	}

	protected View createImportanceView(final String title,
			final String key, String preselectedValue) {
		try {
			// Seeds the preselected importance so it is sent even if the button is never pressed.
			getSelections().put(key, preselectedValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);

		TextView textView = new TextView(this);
		textView.setText("How important is " + title + "?");
		textView.setPadding(0, 5, 0, 5);

		final Button importanceButton = new Button(this);
		importanceButton.setLayoutParams(new LinearLayout.LayoutParams(250,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		importanceButton.setBackgroundResource(R.drawable.height_button);
		importanceButton.setText(EnumFieldsHelper
				.getDisplayableFieldFromJsonField(key, preselectedValue, this));
		final Vector<CharSequence> displayableFieldsVector = new Vector<CharSequence>();
		final CharSequence[] jsonFields = EnumFieldsHelper.getJsonValues(key,
				this.getApplicationContext());
		final CharSequence[] displayableFields = EnumFieldsHelper
				.getDisplayables(key, this.getApplicationContext());
		Collections.addAll(displayableFieldsVector, displayableFields);

		importanceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AbstractEditSectionActivity.this);
				builder.setTitle(title);
				builder.setAdapter(
						new ArrayAdapter<CharSequence>(
								AbstractEditSectionActivity.this,
								displayableFieldsVector),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// jsonFields and the displayables are indexed by the same
									// position, so the chosen row maps straight to its server
									// value.
									getSelections().put(key,
											jsonFields[which]);
									AbstractEditSectionActivity.this.setSaved(false);
								} catch (JSONException e) {
									log.error(
											"JSONException changing importance field",
											e);
								}
								importanceButton
										.setText(displayableFieldsVector
												.get(which));
							}
						});
				builder.show();
			}
		});

		layout.addView(textView);
		layout.addView(importanceButton);

		return layout;
	}

	private LinearLayout createDivider(int height, int margin) {

		LinearLayout divider = new LinearLayout(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height);
		params.leftMargin = margin;
		params.rightMargin = margin;

		divider.setLayoutParams(params);
		divider.setBackgroundColor(getResources().getColor(R.color.grey));

		return divider;
	}

	private TableLayout createTableLayout() {
		TableLayout layout = new TableLayout(this);
		TableLayout.LayoutParams params = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setPadding(5, 5, 5, 5);
		layout.setBackgroundResource(R.drawable.rectangle_white_rounded);
		layout.setStretchAllColumns(true);

		return layout;
	}

	protected abstract String getHeaderTitle();

	/**
	 * Loads the session user from the store
	 * 
	 * @return the current user
	 */
	protected User getSessionUser() {
		return UserStore.instance().loadSessionUser(this);
	}

	protected abstract String getFlurryPage();

	protected abstract String getFlurryPageMyMatch();

	protected abstract String getFlurryPageSaved();

	/**
	 * array of titles used in header. if null will not populate
	 */
	protected abstract String[] getTitles();
	
	/**
	 * whether or not the activity should choose a random answer for multi question fields
	 * defaults to false
	 */
	protected boolean shouldSelectRandom() {
		// Returning true lets a subclass have random answers chosen for multi-question fields.
		return false;
	}

	protected abstract View[] getMeViews();

	protected abstract View[] getMyMatchViews();

	protected abstract String[] getImportanceKeys();

	protected abstract String[] getImportanceValues();

	/**
	 * generate checkbox view corresponding to the key by using the key to get
	 * values from {@link EnumFieldsHelper}
	 * 
	 * @param key
	 *            json key currently used
	 * @param preselectedValue
	 * @param selectLimit
	 *            the maximum number of selections allowed, or -1 for no limit
	 * 
	 * @return LinearLayout
	 */
	protected LinearLayout generateCheckBoxGroup(String key,
			CharSequence[] preselectedValue, int selectLimit) {
		JSONArray jsonArray = new JSONArray();

		// set the limit of number of selections allowed for this choice
		this.setCheckboxLimit(selectLimit);

		// Keys containing "desired" start with an empty array; all others start as
		// ["TELL_YOU_LATER"] so the server gets a value even if nothing is checked.
		if (!key.contains("desired")) {
			// non-desired keys start off with TELL_YOU_LATER
			jsonArray.put("TELL_YOU_LATER");
		}
		try {
			getSelections().put(key, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final CharSequence[] choices;
		final CharSequence[] jsonValues;

		choices = EnumFieldsHelper.getDisplayables(key,
				this.getApplicationContext());
		jsonValues = EnumFieldsHelper.getJsonValues(key,
				this.getApplicationContext());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setTag(key);

		for (int i = 0; i < choices.length; i++) {
			CheckBox cb = new CheckBox(this);
			cb.setButtonDrawable(R.drawable.checkbox);
			cb.setTextColor(getResources().getColor(R.color.black));
			cb.setPadding(33, 7, 0, 7);
			cb.setText(choices[i]);

			// The tag carries the server value; displayables and json values are paired by index,
			// so both arrays must be the same length and order.
			cb.setTag(jsonValues[i]);
			cb.setOnCheckedChangeListener(this);
			layout.addView(cb);

			if (preselectedValue != null) {
				for (int j = 0; j < preselectedValue.length; j++) {
					if (preselectedValue[j].equals(jsonValues[i])) {
						// Runs with the listener already attached, so each preselected value is
						// added to selections through onCheckedChanged.
						cb.setChecked(true);
						break;
					}
				}
			}
		}

		// initialization is complete
		setIntializing(false);

		return layout;
	}

	protected RadioGroup generateRadioGroup(String key,
			CharSequence preselectedValue, boolean allowTellYouLater) {

		CharSequence[] choices;
		CharSequence[] jsonValues;

		try {
			// Seeds the key so it is sent even if the user never touches the group; a preselected
			// button overrides this through the listener below.
			if (key.contains("desired")) {
				// desired keys start off with a null value
				getSelections().put(key, JSONObject.NULL);
			} else {
				// other keys start off with TELL_YOU_LATER
				getSelections().put(key, "TELL_YOU_LATER");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// get the displayable values, they are needed immediately
		choices = EnumFieldsHelper.getDisplayables(key,
				this.getApplicationContext());

		// get non displayable, server used values, they will be used when the
		// control is submitted to the server
		jsonValues = EnumFieldsHelper.getJsonValues(key,
				this.getApplicationContext());

		// append the "tell you later" option
		if (allowTellYouLater) {
			final int choiceLen = choices.length;
			final int valuesLen = jsonValues.length;

			CharSequence[] allDisplayables = new CharSequence[choiceLen + 1];
			CharSequence[] allJsonValues = new CharSequence[valuesLen + 1];

			for (int i = 0; i < choiceLen; i++) {
				allDisplayables[i] = choices[i];
			}

			allDisplayables[choiceLen] = "I'll Tell You Later";

			for (int i = 0; i < valuesLen; i++) {
				allJsonValues[i] = jsonValues[i];
			}

			allJsonValues[valuesLen] = "TELL_YOU_LATER";

			choices = allDisplayables;
			jsonValues = allJsonValues;
		}

		RadioGroup rg = new RadioGroup(this);
		rg.setTag(key);

		for (int i = 0; i < choices.length; i++) {
			RadioButton rb = new RadioButton(this);
			rb.setButtonDrawable(R.drawable.radiobutton);
			rb.setPadding(33, 7, 0, 7);
			rb.setTextColor(getResources().getColor(R.color.black));
			rb.setText(choices[i]);

			rb.setTag(jsonValues[i]);
			rg.setOnCheckedChangeListener(this);
			rg.addView(rb);
			if (preselectedValue != null) {
				if (preselectedValue.equals(jsonValues[i])) {
					// The listener is already set, so checking here stores the preselected value
					// in selections.
					rb.setChecked(true);
				}
			}
		}

		return rg;
	}

	private static final int TAG_ABOUTME = 0;
	private static final int TAG_ABOUTMYMATCH = 1;

	/**
	 * Controls visibility of the main view the toggle button and the two
	 * buttons associated with it.
	 * 
	 * @param tag
	 */
	private void setTabVisible(int tag) {
		View meTab = findViewById(R.id.editsection_tab_me);
		View myMatchTab = findViewById(R.id.editsection_tab_mymatch);

		TextView meTextView = (TextView) meTab
				.findViewById(R.id.editsection_tab_me_text);
		TextView myMatchTextView = (TextView) myMatchTab
				.findViewById(R.id.editsection_tab_mymatch_text);
		
		// Tracks a page view every time a tab is shown, including the initial call from onCreate.
		if (tag == TAG_ABOUTME) {
			FlurryTracker.track("myprofile", getFlurryPage());

			findViewById(R.id.editsection_mymatch_content).setVisibility(
					View.GONE);
			findViewById(R.id.editsection_me_content)
					.setVisibility(View.VISIBLE);

			meTab.setSelected(true);
			meTextView.setSelected(true);

			myMatchTab.setSelected(false);
			myMatchTextView.setSelected(false);
		} else if (tag == TAG_ABOUTMYMATCH) {
			FlurryTracker.track("myprofile", getFlurryPageMyMatch());

			findViewById(R.id.editsection_mymatch_content).setVisibility(
					View.VISIBLE);
			findViewById(R.id.editsection_me_content).setVisibility(View.GONE);

			meTab.setSelected(false);
			meTextView.setSelected(false);

			myMatchTab.setSelected(true);
			myMatchTextView.setSelected(true);
		}
	}

	// copies the current values of the array, or returns null if it is empty
	// or starts with TELL_YOU_LATER
	private String[] copyArrayForRemove( String jsonKey, JSONArray jsonArray ) throws JSONException {
		
		String[] choices = null;
		
		if ( jsonArray != null && jsonArray.length() > 0 )
		{
			// The cast throws ClassCastException if the first element is not a String, for example
			// JSONObject.NULL.
			if ( !((String) jsonArray.get(0)).equalsIgnoreCase("TELL_YOU_LATER"))
			{
				choices = new String[jsonArray.length()];
				for ( int i = 0; i < jsonArray.length(); i++ )
				{
					try {
						choices[i] = jsonArray.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return choices;
	}

	
	/**
	 * attempts to save the profile after checks to ensure that value will update successfully
	 */
	private void attemptToSave( ) {
			
		// A subclass returns true from beforeSave to take over saving; nothing is saved here in
		// that case.
		if( !beforeSave()) {
			if ( this instanceof EditTellMeActivity ) {
				
				final String jsonKey = "aboutMeQuestions";
				
				try {

					JSONArray localSelections = getSelections().getJSONArray( jsonKey );
					
					final String[] choices = copyArrayForRemove(jsonKey, localSelections);
					
					final int count = ( choices == null ) ? 0 : choices.length;
					
					// Tops aboutMeQuestions up to three entries. Example: one chosen question gets
					// two random ones placed before it; a TELL_YOU_LATER placeholder counts as
					// zero, so three random questions replace it.
					if ( count < 3 ) {
						
						final CharSequence[] questions = getResources().getStringArray(R.array.json_about_me_questions);
		
						final int needsCount = ( 3 - count );

						final Vector<Integer> needs = AboutMeQuestionsOnboardingView.uniqueRandoms( questions.length, needsCount + count );

						final JSONArray toSave = new JSONArray();
		
						String question = null;
						int added = 0;
						for ( int i = 0; i < needs.size() && added < needsCount; i++ ) {
							question = questions[needs.elementAt(i)].toString();
							if ( choices == null || !Arrays.asList(choices).contains(question) ) {
								toSave.put(question);
								added++;
							}
						}
						
						// make sure that any previous selections are still there
						if ( choices != null )
						{
							for ( int i = 0; i < choices.length; i++ ) {	
								toSave.put(choices[i]);
							}
						}
							
						getSelections().put( jsonKey, toSave );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			save( );
		}
	}
	
	/**
	 * sends the selections to the server and reports the result
	 */
	protected void save() {

		// Show a spinner dialog
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				"Saving profile...", true, false);

		// Save the user asynchronously so we can call a dismiss on the dialog
		// after going back to the UI thread.
		new Thread(new Runnable() {

			public void run() {
				final UserResponse response = UserService.instance()
						.updateUserWithJson(getSelections(), null,
								AbstractEditSectionActivity.this);

				// Dismiss on UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						// Dismiss the progress dialog
						dialog.dismiss();

						if (response != null) {
							if (response.hasErrors()) {
								// Only the first error is shown; if its message is blank, the
								// first entry of its errors array is used instead.
								ErrorResponse errorResponse = response
										.getErrors().get(0);

								String message = errorResponse.getMessage();
								if (Text.isNullOrWhiteSpace(message)) {
									try {
										message = errorResponse.getErrorsArray()
												.getString(0);
									} catch (JSONException e) {
										log.error(
												"JSONException when saving new user data",
												e);
									}
								}
								final AlertDialog.Builder builder = new AlertDialog.Builder(
										AbstractEditSectionActivity.this);
								builder.setMessage(message).setCancelable(
										false).setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});

								runOnUiThread(new Runnable() {

									public void run() {
										AlertDialog alert = builder.create();
										alert.show();
									}
								});
							} else {
								AbstractEditSectionActivity.this.setSaved(true);
								
								FlurryTracker.track("myprofile",
									getFlurryPageSaved());

								NotificationUtility.showCustomToast("Profile saved",
									AbstractEditSectionActivity.this);

								// The activity closes only on a successful save; on any failure it
								// stays open with the saved flag still false.
								finish();
							}
						} else {
							final AlertDialog.Builder builder = new AlertDialog.Builder(
									AbstractEditSectionActivity.this);
							builder
									.setMessage(
											"There was a problem saving your profile.")
									.setCancelable(false).setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});
							runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog alert = builder.create();
									alert.show();
								}
							});
						}
					}
				});

			}
		}).start();
	}

	/**
	 * 
	 * @return the complete representation of the updates for {@link User}
	 */
	protected JSONObject getSelections() {
		return selections;
	}

	/**
	 * 
	 * @return a flag to decide whether the super clazz should save the selections
	 */
	protected boolean beforeSave() {
		// Override to return true when the subclass saves on its own and this class should not.
		return false;
	}

	/**
	 * 
	 * @return override to disable the tabs user will only be shown the about me views
	 */
	protected boolean showTabs() {
		// When false, the tabs are hidden and only the about-me views are built.
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.abstracteditsection_save: {
			attemptToSave( );
			break;
		}
		case R.id.editsection_tab_me:
			setTabVisible(TAG_ABOUTME);
			break;
		case R.id.editsection_tab_mymatch:
			setTabVisible(TAG_ABOUTMYMATCH);
			break;
		default:
			break;
		}
	}

	/**
	 * fires when the radio group button is clicked
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Any radio change marks the form unsaved, including changes made while the views are
		// being built.
		setSaved(false);
		
		final String jsonKey = (String) group.getTag();
		// A checkedId of -1 means the group was cleared, so the key is removed and not sent at
		// all.
		if (checkedId != -1) {
			final View thisRadioButton = group.findViewById(checkedId);
			final String jsonValue = (String) thisRadioButton.getTag();
			try {
				getSelections().put(jsonKey, jsonValue);
			} catch (JSONException e) {
				log.error("Cannot add KEY["+jsonKey+"], VALUE["+jsonValue+"] pair", e);
			}
		} else {
			// remove the key from selections since it is not selected
			getSelections().remove(jsonKey);
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Any checkbox change marks the form unsaved, including a check that is then undone by the
		// limit.
		setSaved(false);
		
		JSONObject selections = getSelections();

		// get the json key from the linear layout's tag
		final String jsonKey = (String) ((LinearLayout) buttonView.getParent()).getTag();
		final String jsonValue = (String) buttonView.getTag();
		try {
			final JSONArray	jsonArray = selections.getJSONArray(jsonKey);
			// A placeholder array such as ["TELL_YOU_LATER"] copies as null, so checking "A"
			// stores ["A"] rather than ["TELL_YOU_LATER","A"].
			final String[] choices = copyArrayForRemove(jsonKey, jsonArray);
						
			final JSONArray remaining = new JSONArray();

			if (isChecked) {
				final int selectionLimit = getCheckboxLimit();

				// add the choice to the remaining
				if ( choices != null )
				{
					for ( int i = 0; i < choices.length; i++ ) {	
						remaining.put(choices[i]);
					}
				}

				// if the limit is enabled and more items are selected than the
				// limit should allow
				if ( ! ( selectionLimit == -1 || ( selectionLimit > 0 && remaining != null &&
						remaining.length() < selectionLimit )) && !isIntializing()) {
					//don't allow the checkbox to be checked, more selections than allowed
					buttonView.setChecked(!isChecked);
				}
				else
				{
					// Add the new jsonValue to the JSON array
					remaining.put(jsonValue);
				}
			} else {	
				if ( choices != null )
				{
					for ( int i = 0; i < choices.length; i++ ) {
						if ( !choices[i].equalsIgnoreCase(jsonValue))
							remaining.put(choices[i]);
					}
				}
				
				// need to keep this in sync, if array is completely empty, add
				// TELL_YOU_LATER
				if (remaining.length() == 0) 
				{
					if ( jsonKey.contains("desired") ) {
						// only desired keys need this to run
						try {
							selections.remove(jsonKey);
							selections.put(jsonKey, JSONObject.NULL);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} 
					else
					{
						// all of the other keys require this to run
						remaining.put( "TELL_YOU_LATER" );
					}
				}
			}
			// keep the json object in sync with this new array
			selections.put(jsonKey, remaining);

		} catch (JSONException e) {
			// this is just for the jsonArray object
			log.error( "JSONException in onCheckedChanged", e);
		}
	}

	/** Create the Dialog */
	protected Dialog onCreateDialog(int which) {
		Dialog dialog;
		switch(which) {
		case SAVE_DIALOG:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Save Profile");
	        builder.setMessage("Do you want to save changes to your profile?");
	        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Uses the same path as the save button, so beforeSave and the question top-up
					// still apply.
					AbstractEditSectionActivity.this.attemptToSave();					
				}
			});
	        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					AbstractEditSectionActivity.this.finish();
				}
			});
	        dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(which);
		}
		return dialog;
	}
	
	public void onBackPressed() {
		// Unsaved changes prompt before leaving: Save goes through attemptToSave and Cancel
		// finishes without saving.
		if (!this.isSaved()) {
			showDialog(SAVE_DIALOG);
		} else {
			super.onBackPressed();
		}
	}

	protected void setSaved(boolean val) {
		this.saved = val;
	}
	
	protected boolean isSaved() {
		return this.saved;
	}
	
	private void setCheckboxLimit(int checkboxLimit) {
		this.checkboxLimit = checkboxLimit;
	}

	private int getCheckboxLimit() {
		return checkboxLimit;
	}
	
	private void setIntializing(boolean isIntializing) {
		this.isIntializing = isIntializing;
	}

	private boolean isIntializing() {
		return isIntializing;
	}

}
