package com.solnoza.android.ui.profile.editprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.ErrorResponse;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.user.ImageFieldsHelper;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.utilities.NotificationUtility;
import com.solnoza.android.widgets.SolnozaContentActivity;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.text.Text;

public class EditGetToKnowMeActivity extends SolnozaContentActivity implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Set true by each movie tile click and false after a successful save.
	 */
	private boolean selectionsChanged = false;
	/**
	 * Every real vacation tile, so that a tile click or a radio check can deselect all of them in
	 * one pass.
	 */
	private Vector<View> vacationViews = new Vector<View>();
	/**
	 * JSON values of the selected movie tiles, in click order, sent as "movieTypes".
	 */
	private JSONArray movieSelections = new JSONArray();
	/**
	 * Starts as TELL_YOU_LATER, the value that leaves the radio button checked when no vacation
	 * tile was preselected.
	 */
	private String vacationSelection = "TELL_YOU_LATER";
	/**
	 * Holds the vacation selection as it was just before the latest tile click.
	 */
	private String oldVacationSelection = "";
	/**
	 * Cleared by any tile or radio change; onBackPressed shows the save prompt while it is false.
	 */
	private boolean saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editprofile_gettoknowme_activity);

		User editUser = UserStore.instance().loadSessionUser(this);

		LinearLayout moviesLayout = (LinearLayout) findViewById(R.id.profile_movies_layout);
		LinearLayout vacationsLayout = (LinearLayout) findViewById(R.id.profile_vacations_layout);

		// Both grids are filled before the radio group is built, so a preselected vacation has
		// already replaced TELL_YOU_LATER when generateRadioGroup decides whether to check its
		// button.
		addMoviesToLayout(moviesLayout, editUser.getMovieTypes());
		addVacationsToLayout(vacationsLayout, editUser.getVacationType());

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.later_layout);
		mainLayout.addView(generateRadioGroup());

		Button saveButton = (Button) findViewById(R.id.save_Button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		
		// Must come last: checking the radio button inside generateRadioGroup fires
		// onCheckedChanged, which clears the flag, so without this an untouched screen would still
		// prompt on back.
		setSaved(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryTracker.track("myprofile", "editgettoknowme");
	}

	private void save() {
		/* Do Save of Selections */
		final JSONObject jsonObject = new JSONObject();

		// If put throws, the stack trace is printed and the request is still sent with whatever
		// keys were already set.
		try {
			jsonObject.put("movieTypes", getMovieSelections());
			jsonObject
					.put("vacationType", getVacationSelection());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Indeterminate and not cancelable, so the user cannot act on the screen while the update
		// runs.
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				"Saving profile...", true, false);

		// The update runs off the UI thread; every result is handed back through runOnUiThread
		// before any view is touched.
		new Thread(new Runnable() {
			public void run() {
				UserResponse response = null;
				try {
					response = UserService.instance().updateUserWithJson(jsonObject, null, EditGetToKnowMeActivity.this);
				} finally {
					dialog.dismiss();

					final UserResponse finalResponse = response;

					EditGetToKnowMeActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// Three outcomes: a response without errors saves and closes, a
							// response with errors shows its first error, and no response shows a
							// fixed message.
							if (finalResponse != null) {
								if (!finalResponse.hasErrors()) {
									setSelectionsChanged(false);
									FlurryTracker.track("myprofile", "editgettoknowmesaved");
									NotificationUtility.showCustomToast("Profile saved",
											EditGetToKnowMeActivity.this);
									EditGetToKnowMeActivity.this.finish();
								} else {
									final AlertDialog.Builder builder = new AlertDialog.Builder(
											EditGetToKnowMeActivity.this);
									builder
											.setMessage(
													((ErrorResponse) finalResponse.getErrors()
															.get(0)).getMessage())
											.setCancelable(false)
											.setPositiveButton(
													"OK",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.dismiss();
														}
													});

									EditGetToKnowMeActivity.this
											.runOnUiThread(new Runnable() {
												public void run() {
													AlertDialog alert = builder
															.create();
													alert.show();
												}
											});
								}
							} else {
								final AlertDialog.Builder builder = new AlertDialog.Builder(
										EditGetToKnowMeActivity.this);
								builder
										.setMessage(
												"There was a problem saving your profile.")
										.setCancelable(false)
										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.dismiss();
													}
												});

								EditGetToKnowMeActivity.this
										.runOnUiThread(new Runnable() {
											public void run() {
												AlertDialog alert = builder
														.create();
												alert.show();
											}
										});
							}
						}
					});

				}
			}
		}).start();
	}

	/**
	 * Lays tiles out two per row, each with weight 0.5 against a row weight sum of 1. With 5
	 * values, rows are added at i = 1 and i = 3; i = 4 is even and last, so an invisible filler
	 * fills the last row before it is added.
	 */
	private void addVacationsToLayout(LinearLayout layout,
			String preselectedVacation) {
		CharSequence[] vacationJsonValues = EnumFieldsHelper.getJsonValues(
				"vacationType", getApplicationContext());

		// Replaced at i = 0 on every non-empty pass; with no values nothing is added to the
		// layout.
		LinearLayout rowLayout = new LinearLayout(this);
		for (int i = 0; i < vacationJsonValues.length; i++) {
			if (i % 2 == 0) { // Create a new row LinearLayout for every two images
				rowLayout = new LinearLayout(this);
				rowLayout.setWeightSum(1);
			}

			ImageView vacationImageView = createImageView(
					"vacationType", vacationJsonValues[i]
							.toString());
			vacationImageView.setOnClickListener(new OnVacationClickListener(
					vacationJsonValues[i].toString()));

			// String.equals against the array element holds only when that element is itself an
			// equal String.
			if (preselectedVacation != null
					&& preselectedVacation.equals(vacationJsonValues[i])) {
				vacationImageView.setSelected(true);
				setVacationSelection(vacationJsonValues[i].toString());
			}

			// Only real tiles are listed here; the filler has no listener and is never deselected.
			getVacationViews().add(vacationImageView);

			rowLayout.addView(vacationImageView);

			// This is an odd amount of images so add a dummy onto the last row
			if (i % 2 == 0 && i == vacationJsonValues.length - 1) {

				// The filler reuses the last value's image so that, being INVISIBLE rather than
				// GONE, it takes up the same space and keeps the real tile at half width.
				ImageView dummyImageView = createImageView(
						"vacationType", vacationJsonValues[i]
								.toString());

				dummyImageView.setVisibility(View.INVISIBLE);

				rowLayout.addView(dummyImageView);

				layout.addView(rowLayout);
			} else if (i % 2 != 0) {
				layout.addView(rowLayout);
			}
		}
	}

	/**
	 * Same two-per-row grid as addVacationsToLayout, but any number of tiles may start selected.
	 */
	private void addMoviesToLayout(LinearLayout layout,
			String[] preselectedMovies) {
		CharSequence[] movieJsonValues = EnumFieldsHelper.getJsonValues(
				"movieTypes", getApplicationContext());

		LinearLayout rowLayout = new LinearLayout(this);
		for (int i = 0; i < movieJsonValues.length; i++) {
			if (i % 2 == 0) { // Create a new row LinearLayout for every two images
				rowLayout = new LinearLayout(this);
				rowLayout.setWeightSum(1);
			}

			ImageView movieImageView = createImageView(
					"movieTypes", movieJsonValues[i]
							.toString());
			movieImageView
					.setOnClickListener(new OnMoviesClickListener(
							movieJsonValues[i].toString()));

			if (preselectedMovies != null) {
				for (int j = 0; j < preselectedMovies.length; j++) {
					if (preselectedMovies[j].equals(movieJsonValues[i])) {
						movieImageView.setSelected(true);
						// A value listed twice in preselectedMovies is put into the array twice.
						getMovieSelections().put(movieJsonValues[i]);
					}
				}
			}

			rowLayout.addView(movieImageView);

			// This is an odd amount of images so add a dummy onto the last row
			if (i % 2 == 0 && i == movieJsonValues.length - 1) {

				ImageView dummyImageView = createImageView(
						"movieTypes", movieJsonValues[i]
								.toString());

				dummyImageView.setVisibility(View.INVISIBLE);

				rowLayout.addView(dummyImageView);

				layout.addView(rowLayout);
			} else if (i % 2 != 0) {
				layout.addView(rowLayout);
			}
		}
	}

	private ImageView createImageView(String key, String jsonValue) {
		ImageView imageView = new ImageView(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		imageView.setLayoutParams(params);

		int imageId = ImageFieldsHelper.getImageResourceFromJsonField(key,
				jsonValue);
		// A zero id means no image resource matched the key and value, so the view is left without
		// an image.
		if (imageId != 0) {
			imageView.setImageResource(imageId);
		}

		return imageView;
	}

	/**
	 * Builds a single-option group whose button carries TELL_YOU_LATER as its tag.
	 */
	protected RadioGroup generateRadioGroup() {
		CharSequence[] displayableValues = new CharSequence[1];
		displayableValues[0] = "I'll Tell You Later";

		CharSequence[] jsonValues = new CharSequence[1];
		jsonValues[0] = "TELL_YOU_LATER";

		RadioGroup radioGroup = new RadioGroup(this);

		radioGroup.setTag("movieTypes");

		for (int i = 0; i < displayableValues.length; i++) {
			RadioButton radButton = new RadioButton(this);
			radButton.setButtonDrawable(R.drawable.radiobutton);
			radButton.setPadding(33, 7, 0, 7);
			radButton.setTextColor(getResources().getColor(R.color.black));
			radButton.setText(displayableValues[i]);
			radButton.setTag(jsonValues[i]);

			// Set before the button is added and checked, so the initial check already reaches
			// onCheckedChanged.
			radioGroup.setOnCheckedChangeListener(this);

			radioGroup.addView(radButton);

			// Populate the radio buttons
			String localVacationSelection = getVacationSelection();
			// Checked unless addVacationsToLayout preselected a vacation tile and replaced the
			// default value.
			if (Text.isNull(localVacationSelection)
					|| Text.equalsIgnoreCase(localVacationSelection,
							"TELL_YOU_LATER")) {
				radButton.setChecked(true);
			}
		}

		return radioGroup;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck from a vacation tile click reports -1; skipping that keeps the tile's value
		// from being overwritten with TELL_YOU_LATER.
		if (checkedId > -1) {
			setSaved(false);
			
			// loop through image buttons and deselect any selected
			for (int i = 0; i < getVacationViews().size(); i++) {
				getVacationViews().get(i).setSelected(false);
			}

			setVacationSelection("TELL_YOU_LATER");
		}
	}

	/**
	 * Makes vacation tiles single-select: it clears every tile, marks the clicked one and stores
	 * its value.
	 */
	private class OnVacationClickListener implements View.OnClickListener {
		String jsonValue;

		public OnVacationClickListener(String jsonValue) {
			super();
			this.jsonValue = jsonValue;
		}

		public void onClick(View v) {
			setOldVacationSelection(getVacationSelection());
			
			setSaved(false);
			
			for (int i = 0; i < getVacationViews().size(); i++) {
				getVacationViews().get(i).setSelected(false);
			}
			
			v.setSelected(true);
			setVacationSelection(jsonValue);

			// Deselect the text radio group if it's active
			LinearLayout laterLayout = (LinearLayout) findViewById(R.id.later_layout);
			// Relies on the radio group being the first child of later_layout, as onCreate adds
			// it.
			RadioGroup laterGroup = (RadioGroup) laterLayout.getChildAt(0);

			laterGroup.clearCheck();
		}
	}

	private class OnMoviesClickListener implements View.OnClickListener {
		String jsonValue;

		public OnMoviesClickListener(String jsonValue) {
			super();
			this.jsonValue = jsonValue;
		}

		/**
		 * Toggles one movie tile and adds its value to, or removes it from, movieSelections.
		 */
		public void onClick(View v) {
			EditGetToKnowMeActivity.this.setSelectionsChanged(true);
			
			setSaved(false);
			
			v.setSelected(!v.isSelected());

			if (v.isSelected()) {
				getMovieSelections().put(jsonValue);
			} else {
				// Removal builds a new array of every entry not equal to jsonValue, so all copies
				// of a duplicated value are dropped.
				JSONArray newMovieSelections = new JSONArray();

				JSONArray movieSelections = getMovieSelections();

				for (int i = 0; i < movieSelections.length(); i++) {
					String selection = null;
					try {
						selection = movieSelections.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (!jsonValue.equals(selection)) {
						newMovieSelections.put(selection);
					}
				}

				setMovieSelections(newMovieSelections);
			}
		}
	}

	protected void setMovieSelections(JSONArray movieSelections) {
		this.movieSelections = movieSelections;
	}

	protected JSONArray getMovieSelections() {
		return movieSelections;
	}

	public void setSelectionsChanged(boolean selectionsChanged) {
		this.selectionsChanged = selectionsChanged;
	}

	public boolean isSelectionsChanged() {
		return selectionsChanged;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// The same id that onBackPressed passes to showDialog.
		if (id == 230984230) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Save Profile");
			builder.setMessage("Do you want to save changes to your profile?");
			builder.setPositiveButton("Save",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// On success, save() closes the screen itself.
							save();
						}
					});
			builder.setNegativeButton("Cancel",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// This will cause us to just return to previous
							// activity
							finish();
						}
					});

			dialog = builder.create();

		} else {
			return super.onCreateDialog(id);
		}

		return dialog;
	}

	public void onBackPressed() {
		// An unchanged screen goes straight back; otherwise the save prompt decides between saving
		// and leaving without saving.
		if(!isSaved()) {
			showDialog(230984230);
		} else {
			super.onBackPressed();
		}
	}

	public void setVacationSelection(String vacationSelection) {
		this.vacationSelection = vacationSelection;
	}

	public String getVacationSelection() {
		return vacationSelection;
	}

	public void setVacationViews(Vector<View> vacationViews) {
		this.vacationViews = vacationViews;
	}

	public Vector<View> getVacationViews() {
		return vacationViews;
	}

	private void setSaved(boolean saved) {
		this.saved = saved;
	}

	private boolean isSaved() {
		return saved;
	}

	private void setOldVacationSelection(String oldVacationSelection) {
		this.oldVacationSelection = oldVacationSelection;
	}

	private String getOldVacationSelection() {
		return oldVacationSelection;
	}

	private static final int SAVE_DIALOG = 777;
}
