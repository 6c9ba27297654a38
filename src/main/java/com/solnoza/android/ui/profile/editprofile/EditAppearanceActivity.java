/*
 * Builds the appearance section of the profile editor: six rows (age, ethnicity, height, body
 * type, eye colour, hair colour), each with a view for the user's own value and one for the wanted
 * match. Views are made once, filled from the session user, and cached. Age fields and height
 * dialogs write changes into the shared selections JSON object under fixed keys. Each height
 * button's view id equals its dialog id, so a click opens that dialog and its OK handler can find
 * the button again.
 */
package com.solnoza.android.ui.profile.editprofile;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.user.Height;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.dialogs.HeightAnswerDialog;

import org.json.JSONException;

public class EditAppearanceActivity extends AbstractEditSectionActivity implements RadioGroup.OnCheckedChangeListener {
	
	/**
	 * Each constant serves as both a dialog id and the matching button's view id.
	 */
	private static final int MIN_HEIGHT_DIALOG = 2464598;
	private static final int MAX_HEIGHT_DIALOG = 3453448;
	private static final int MY_HEIGHT_DIALOG = 1432234;

	String[] titles;
	View[] meViews, myMatchViews;

	String[] importanceKeys, importanceValues;

	private float densityScale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The density is read before super.onCreate. The view builders multiply by densityScale,
		// so while it is still zero they would size views at zero pixels.
		DisplayMetrics dm = getResources().getDisplayMetrics();
	    densityScale = dm.density;

		super.onCreate(savedInstanceState);
	}


	@Override
	public String getHeaderTitle() {
		return "Appearance";
	}

	@Override
	protected String[] getTitles() {
		// Titles, me views, match views and importance keys all follow the same six-entry order,
		// so index i means the same row in every array.
		if(titles == null)
			titles = new String[]{"Age", "Ethnicity", "Height", "Body Type", "Eye Color", "Hair Color"};
			return titles;
	}

	@Override
	protected View[] getMeViews() {
		// The views are built only on the first call. Later calls return the same instances, so
		// edits made in them stay visible.
		if (meViews == null) {
			User user = getSessionUser();
			// The user's own age is shown but disabled and has no listener, so it never writes to
			// the selections.
			EditText ageView = createMyAgeEditText(String.valueOf(user.getAge()));
			LinearLayout ethnicityView = generateCheckBoxGroup("ethnicity", user.getEthnicity(), MATCH_PARENT);
			// The button is also kept in myHeightButton, and its view id lets the dialog's OK
			// handler update its text.
			myHeightButton = createHeightButton(user.getHeight().toString(), MY_HEIGHT_DIALOG);
			RadioGroup bodyTypeView = generateRadioGroup("bodyType", user.getBodyType(), true);
			RadioGroup eyeColorView = generateRadioGroup("eyeColor", user.getEyeColor(), true);
			RadioGroup hairColorView = generateRadioGroup("hairColor", user.getHairColor(), true);
			meViews = new View[]{ageView, ethnicityView, myHeightButton, bodyTypeView, eyeColorView, hairColorView};
		}
		return meViews;
	}

	@Override
	protected View[] getMyMatchViews() {
		if (myMatchViews == null) {
			User user = getSessionUser();
			EditText desiredAgeMinView = createAgeEditText("desiredAgeMin", String.valueOf(user.getDesiredAgeMin()));
			EditText desiredAgeMaxView = createAgeEditText("desiredAgeMax", String.valueOf(user.getDesiredAgeMax()));
			// Each range row is a horizontal LinearLayout (the default orientation) holding min,
			// the word "to", and max.
			LinearLayout ageView = createRangeLinearLayout(desiredAgeMinView, desiredAgeMaxView);
			LinearLayout ethnicityView = generateCheckBoxGroup("desiredEthnicities", user.getDesiredEthnicities(), MATCH_PARENT);
			Button desiredMinHeightButton = createHeightButton(user.getDesiredHeightMin().toString(), MIN_HEIGHT_DIALOG);
			Button desiredMaxHeightButton = createHeightButton(user.getDesiredHeightMax().toString(), MAX_HEIGHT_DIALOG);
			LinearLayout heightView = createRangeLinearLayout(desiredMinHeightButton, desiredMaxHeightButton);
			LinearLayout bodyTypeView = generateCheckBoxGroup("desiredBodyTypes", user.getDesiredBodyTypes(), MATCH_PARENT);
			LinearLayout eyeColorView = generateCheckBoxGroup("desiredEyeColors", user.getDesiredEyeColors(), MATCH_PARENT);
			LinearLayout hairColorView = generateCheckBoxGroup("desiredHairColors", user.getDesiredHairColors(), MATCH_PARENT);				
	         myMatchViews = new View[]{ageView, ethnicityView, heightView, bodyTypeView, eyeColorView, hairColorView};
		}
		return myMatchViews;
	}
	
	@Override
	protected String[] getImportanceKeys() {
		// Unlike getTitles, this builds a new array on every call.
		return new String[]{"desiredAgeImportance", "desiredEthnicitiesImportance", "desiredHeightImportance", "desiredBodyTypesImportance", "desiredEyeColorsImportance", "desiredHairColorsImportance"};
	}

	@Override
	protected String[] getImportanceValues() {
		User user = getSessionUser();
		// The values are read from the session user on each call, so they match whatever that user
		// holds at the time.
		return new String[]{user.getDesiredAgeImportance(), user.getDesiredEthnicitiesImportance(), user.getDesiredHeightImportance(), user.getDesiredBodyTypesImportance(), user.getDesiredEyeColorsImportance(), user.getDesiredHairColorsImportance()};
	}
	
	private LinearLayout createRangeLinearLayout(View v1, View v2) {
		LinearLayout ll = new LinearLayout(this);
		ll.addView(v1);
		ll.addView(createToTextView());
		ll.addView(v2);
		return ll;
	}
	
	private TextView createToTextView() {
		TextView tv = new TextView(this);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels and are not scaled by densityScale, unlike the widths and
		// padding below.
		layoutParams.setMargins(20, 0, 20, 0);
		tv.setLayoutParams(layoutParams);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tv.setText("to");
		return tv;
	}
	
	private EditText createMyAgeEditText(CharSequence text) {
		// Sizes are given in dp and converted to pixels. For example, at density 2.0 the padding
		// is 10 px and the width is 100 px.
		int pad = (int) (5 * densityScale);
		EditText et = new EditText(this);
		et.setBackgroundResource(R.drawable.height_button);
		et.setLayoutParams(new FrameLayout.LayoutParams((int) (50 * densityScale), WRAP_CONTENT));
		et.setGravity(Gravity.CENTER);
		et.setPadding(pad, pad, pad, pad);
		et.setText(text);
		et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		et.setEnabled(false);
		return et;
		
	}

	private EditText createAgeEditText(final String key, CharSequence text) {
		int pad = (int) (5 * densityScale);

		EditText et = new EditText(this);
		// The length filter allows at most two characters, and the number input type limits them
		// to digits, so stored ages range from 0 to 99.
		et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
		et.setBackgroundResource(R.drawable.height_button);
		et.setLayoutParams(new FrameLayout.LayoutParams((int) (50 * densityScale), WRAP_CONTENT));
		et.setGravity(Gravity.CENTER);
		et.setPadding(pad, pad, pad, pad);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		et.setText(text);
		et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int age = 0;
				
				try {
					// Empty text fails to parse and returns early, so the last good value stays in
					// the selections. Deleting "35" down to "3" stores 3, and clearing the field
					// leaves 3 stored.
					age = Integer.parseInt(s.toString());
				} catch (NumberFormatException e) {
					return;
				}
				try {
					getSelections().put(key, age);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return et;
	}

	private Button createHeightButton(CharSequence text, int dialog_id) {
		int pad = (int) (5 * densityScale);

		Button b = new Button(this);
		b.setBackgroundResource(R.drawable.height_button);
		// The dialog id doubles as the view id, which is how createHeightDialog's OK handler finds
		// this button with findViewById.
		b.setId(dialog_id);
		b.setLayoutParams(new FrameLayout.LayoutParams((int) (50 * densityScale), WRAP_CONTENT));
		b.setGravity(Gravity.CENTER);
		b.setPadding(pad, pad, pad, pad);
		b.setText(text);
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		b.setOnClickListener(new OnHeightClickListener(dialog_id));
		return b;
	}
	
	Button minHeightButton, maxHeightButton, myHeightButton;
	
	private HeightAnswerDialog createHeightDialog(final String key, final int id, String title, Height height) {
		// An invalid height opens the picker at 0 feet 0 inches.
		int feet = 0;
		int inches = 0;
		if (height.isValid()) {
			feet = height.getFeet();
			inches = height.getInches();
		}
		HeightAnswerDialog hdialog = new HeightAnswerDialog(EditAppearanceActivity.this, title, feet, inches);
			hdialog.setButton("OK", new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog passed in is the HeightAnswerDialog itself, so its chosen feet
					// and inches are read straight from it.
					HeightAnswerDialog hd = (HeightAnswerDialog) dialog;
					Height height = new Height(hd.getFeet(), hd.getInches());
					Button button = (Button) findViewById(id);
					button.setText(height.toString());
					try {
						// The height is stored as a JSON object under the key given for this
						// dialog, replacing any earlier value.
						getSelections().put(key, height.toJSONObject());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		return hdialog;
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		User user = getSessionUser();
		// With the Activity dialog API, this runs only the first time an id is shown, and later
		// showDialog calls reuse that dialog. So its starting height comes from the session user
		// only once, and after that it keeps the last picked value.
		switch (id) {
			case MIN_HEIGHT_DIALOG: {
				dialog = createHeightDialog("desiredHeightMin", id, "Min Height", user.getDesiredHeightMin());
				break;
				}
			case MAX_HEIGHT_DIALOG: {
				dialog = createHeightDialog("desiredHeightMax", id, "Max Height", user.getDesiredHeightMax());
				break;
				}
			case MY_HEIGHT_DIALOG: {
				dialog = createHeightDialog("height", id, "Height", user.getHeight());
				break;
				}
			default: {
				// Any id not used here is passed to the base class.
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}
	
	private class OnHeightClickListener implements View.OnClickListener {
		
		int dialogId;

		public OnHeightClickListener(int id) {
			dialogId= id;
		}

		@Override
		public void onClick(View v) {
			v.requestFocus();
			// The id given at construction selects which of the three height dialogs
			// onCreateDialog builds.
			showDialog(dialogId);
		}
	}


	/**
	 * These fixed page-name strings are handed to the base class, one each for the main, saved and
	 * my-match cases.
	 */
	@Override
	protected String getFlurryPage() {
		return "editappearance";
	}
	
	@Override
	protected String getFlurryPageSaved() {
		return "editappearancesaved";
	}


	@Override
	protected String getFlurryPageMyMatch() {
		return "editappearancemymatch";
	}
}
