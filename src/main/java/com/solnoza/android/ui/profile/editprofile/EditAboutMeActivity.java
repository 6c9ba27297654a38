package com.solnoza.android.ui.profile.editprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.ErrorResponse;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.utilities.NotificationUtility;
import com.solnoza.android.widgets.SolnozaContentActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edits the session user's headline and description ("Headline & About Me"). The fields follow the
 * onboarding headline step: the headline allows 100 characters on one line, the description 1000
 * characters, each with a remaining-characters counter, and at least 5 and 50 characters are
 * needed to save. Both values are sent together in one update.
 */
public class EditAboutMeActivity extends SolnozaContentActivity {

	/**
	 * Dialog id of the unsaved-changes prompt, the same id the other section screens use.
	 */
	public static final int SAVE_DIALOG = 230984230;
	private static final int HEADLINE_MAX_CHARS = 100;
	private static final int HEADLINE_MIN_CHARS = 5;
	private static final int DESCRIPTION_MAX_CHARS = 1000;
	private static final int DESCRIPTION_MIN_CHARS = 50;
	private static final Logger log = LoggerFactory.getLogger(EditAboutMeActivity.class);
	private boolean saved = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.editaboutme_layout);

		EditText headlineEditText = getHeadlineEditText();
		EditText descriptionEditText = getDescriptionEditText();

		// The watchers are attached before the stored text is set, so the counters also cover the
		// prefilled values.
		headlineEditText.addTextChangedListener(new EditTextWatcher(
				(TextView) findViewById(R.id.headline_remaining_TextView),
				headlineEditText, HEADLINE_MAX_CHARS, false));
		descriptionEditText.addTextChangedListener(new EditTextWatcher(
				(TextView) findViewById(R.id.aboutme_remaining_TextView),
				descriptionEditText, DESCRIPTION_MAX_CHARS, true));

		User user = UserStore.instance().loadSessionUser(this);

		if (user != null) {
			if (user.getHeadline() != null) {
				headlineEditText.setText(user.getHeadline());
			}
			if (user.getDescription() != null) {
				descriptionEditText.setText(user.getDescription());
			}
		}

		Button saveButton = (Button) findViewById(R.id.save_Button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				attemptToSave();
			}
		});

		// Setting the stored text fires the watchers, which clear the saved flag, so it is reset
		// here to make the screen start out unchanged.
		setSaved(true);
	}

	@Override
	protected void onStart() {
		super.onStart();

		FlurryTracker.track("myprofile", FlurryTracker.PAGE_EDITABOUTME);
	}

	/**
	 * Checks the minimum lengths, headline first so only one message shows at a time, and saves
	 * when both pass.
	 */
	private void attemptToSave() {
		if (getHeadlineEditText().getText().length() < HEADLINE_MIN_CHARS) {
			showMessage("Please enter at least 5 characters for your headline");
		} else if (getDescriptionEditText().getText().length() < DESCRIPTION_MIN_CHARS) {
			showMessage("Please enter at least 50 characters for your description");
		} else {
			save();
		}
	}

	/**
	 * Sends the headline and description to the server on a background thread behind a progress
	 * dialog. On success the screen closes; an error response shows its first error message, and a
	 * null response shows a generic message.
	 */
	private void save() {
		final JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("headline", getHeadlineEditText().getText().toString());
			jsonObject.put("description", getDescriptionEditText().getText().toString());
		} catch (JSONException e) {
			log.error("JSONException building the headline update", e);
		}

		// Not cancelable, so the user cannot leave or edit while the save is running.
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				"Saving profile...", true, false);

		new Thread(new Runnable() {
			public void run() {
				final UserResponse response = UserService.instance()
						.updateUserWithJson(jsonObject, null, EditAboutMeActivity.this);

				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();

						if (response == null) {
							showMessage("There was a problem saving your profile.");
						} else if (response.hasErrors()) {
							// Only the first error is shown; if its message is blank, the first
							// entry of its errors array is used instead.
							ErrorResponse errorResponse = response.getErrors().get(0);

							String message = errorResponse.getMessage();
							if (Text.isNullOrWhiteSpace(message)) {
								try {
									message = errorResponse.getErrorsArray().getString(0);
								} catch (JSONException e) {
									log.error("JSONException when saving new user data", e);
								}
							}
							showMessage(message);
						} else {
							setSaved(true);

							FlurryTracker.track("myprofile", FlurryTracker.PAGE_EDITABOUTMYSAVED);

							NotificationUtility.showCustomToast("Profile saved",
									EditAboutMeActivity.this);

							finish();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Shows a message with an OK button that only dismisses it.
	 */
	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Save goes through the same checks as the save button; Cancel discards the changes and
		// finishes.
		if (id == SAVE_DIALOG) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Save Profile");
			builder.setMessage("Do you want to save changes to your profile?");
			builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					attemptToSave();
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			return builder.create();
		}
		return super.onCreateDialog(id);
	}

	public void onBackPressed() {
		// Prompts only when the text has changed since the screen was built.
		if (!isSaved()) {
			showDialog(SAVE_DIALOG);
		} else {
			super.onBackPressed();
		}
	}

	private EditText getHeadlineEditText() {
		return (EditText) findViewById(R.id.headline_EditText);
	}

	private EditText getDescriptionEditText() {
		return (EditText) findViewById(R.id.aboutme_EditText);
	}

	private void setSaved(boolean saved) {
		this.saved = saved;
	}

	private boolean isSaved() {
		return saved;
	}

	/**
	 * Keeps a remaining-characters label current and marks the screen unsaved on every change.
	 * When allowNewLine is false it also removes line breaks as they are typed or pasted.
	 */
	private class EditTextWatcher implements TextWatcher {

		TextView textView;
		EditText editText;
		int maximumChars;
		boolean allowNewLine;

		public EditTextWatcher(TextView textView, EditText editText, int maximumChars, boolean allowNewLine) {
			this.textView = textView;
			this.editText = editText;
			this.maximumChars = maximumChars;
			this.allowNewLine = allowNewLine;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Goes negative once the text is longer than maximumChars, since nothing here
			// truncates.
			int remaining = maximumChars - s.length();
			textView.setText(String.valueOf(remaining));
			setSaved(false);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			if (!allowNewLine) {
				String text = editText.getText().toString();

				if (text.contains("\n")) {
					// setText calls this watcher again; that pass finds no newline, so it does not
					// loop.
					editText.setText(text.replace("\n", ""));

					// Keep the cursor at the end
					Editable eText = editText.getText();
					Selection.setSelection(eText, eText.length());
				}
			}
		}
	}
}
