/*
 * Drives the sign-up screen. The create-account button checks each form field, copies valid values
 * into a RegistrationInformation, rejects users under 18, and then registers on a background
 * thread. The result is stored in the loginResponse field and announced by a registration
 * broadcast. RegistrationReciever reads that field and either shows the server errors or stores
 * the session token and user id and broadcasts the onboarding start. StartOnboardingReciever then
 * closes the progress dialog, opens OnboardingActivity and finishes this screen. The gender and
 * birthday buttons open dialogs built in onCreateDialog, and the choice becomes the button text
 * that validation reads.
 */
package com.solnoza.android.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.SessionInfo;
import com.solnoza.android.model.registration.RegistrationInformation;
import com.solnoza.android.service.DateFormat;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.ErrorResponse;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.geo.GeoService;
import com.solnoza.android.service.login.LoginResponse;
import com.solnoza.android.service.registration.RegistrationService;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.utilities.BrowserUtility;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaActivity;
import com.solnoza.android.widgets.listeners.ShowDialogOnInteractionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterActivity extends SolnozaActivity
{
	private static final Logger log = LoggerFactory.getLogger(RegisterActivity.class);

	/**
	 * Dialog IDs handed to the interaction listeners and matched in onCreateDialog; each value
	 * must stay distinct.
	 */
	private static final int MY_GENDER_DIALOG_ID = 0;
	private static final int THEIR_GENDER_DIALOG_ID = 1;
	private static final int BIRTHDAY_DIALOG_ID = 2;

	/**
	 * Parallel to FIELD_ERROR_TEXTVIEWS: entry i of each array belongs to the same field, so both
	 * arrays must keep the same length and order. Buttons are included because their text holds
	 * the chosen gender or birthday.
	 */
	private static final int[] VALIDATED_REGISTRATION_FORM_FIELD_IDS = {
			R.id.register_mygender_button, 
			R.id.register_theirgender_button, 
			R.id.register_zipcode_edittext,
			R.id.register_birthdate_button, 
			R.id.register_email_edittext,
			R.id.register_password_edittext};

	/**
	 * Error labels indexed like the field array. An entry of 0 or less means no label; both the
	 * validation loop and clearErrorFields skip it.
	 */
	private static final int[] FIELD_ERROR_TEXTVIEWS = {
			R.id.register_error_mygender, 
			R.id.register_error_theirgender,
			R.id.register_error_zip, 
			R.id.register_error_birthday,
			R.id.register_error_email, R.id.register_error_password };

	/**
	 * Holds the receivers registered in onCreate, so onDestroy can unregister those same
	 * instances.
	 */
	private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();
	/**
	 * Written by the registration worker thread before it sends the registration broadcast, and
	 * read by RegistrationReciever when that broadcast arrives.
	 */
	private LoginResponse loginResponse;
	/**
	 * Progress dialog shown while registering. It is dismissed in the worker thread's finally
	 * block and again by StartOnboardingReciever.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onDestroy() 
	{ 
		super.onDestroy();
		// Unregisters the exact receiver objects registered at the end of onCreate.
		for (RecieverFilterPair pair : receivers) 
			unregisterReceiver(pair.getBroadcastReceiver());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);

		registerEvents();

		// Inflated once at startup and hidden. The banner methods later look it up by ID and only
		// toggle its visibility.
		ViewStub stub = (ViewStub) findViewById(R.id.register_error_banner_stub);
		View errorBanner = stub.inflate();
		errorBanner.setVisibility(View.INVISIBLE);
		
		TextView errorTextView2 = (TextView)findViewById(R.id.error_TextView2);
		TextView startTextView = (TextView)findViewById(R.id.startnow_TextView);
		
		errorTextView2.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/desyrel.ttf"));
		startTextView.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/desyrel.ttf"));
		
		TextView memberTextView = (TextView)findViewById(R.id.register_member_login);
		ImageView memberArrow = (ImageView)findViewById(R.id.arrow_ImageView);
		
		// Both the arrow and the member text close this screen, handing control back to the
		// activity that launched it.
		View.OnClickListener memeberOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		};
		
		memberArrow.setOnClickListener(memeberOnClickListener);
		memberTextView.setOnClickListener(memeberOnClickListener);
		
		TextView disclaimer = (TextView)findViewById(R.id.register_disclaimer);
		String termsString = "Terms";
		String privacyString = "Privacy Policy";
		String disclaimerText = "By choosing to continue, I certify I have read and agree to the "
									+  termsString
									+ " and "
									+ privacyString
									+ ".";
		// Span ranges come from locating each label inside the built text. For Terms, the span
		// runs from termsIndex to termsIndex + 5, the label's length, so it stays aligned if the
		// surrounding wording changes.
		int termsIndex = disclaimerText.indexOf(termsString);		
		int privacyIndex = disclaimerText.indexOf(privacyString);
		Spannable s =  Spannable.Factory.getInstance().newSpannable(disclaimerText);		
		s.setSpan(new LegalClickableSpan("http://www.sparkr.example/terms/"), termsIndex, termsIndex+termsString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new LegalClickableSpan("http://www.sparkr.example/privacy/"), privacyIndex, privacyIndex+privacyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		disclaimer.setText(s);
		// ClickableSpan taps reach onClick only with LinkMovementMethod set; without it the text
		// renders but cannot be tapped.
		disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
		disclaimer.setLinkTextColor(Color.rgb(255, 255, 255));
		
		// Load the country list
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				GeoService.getCountryList(RegisterActivity.this);
			}
		}).start();
		
		// Registered last in onCreate, so a broadcast reaches these receivers only after the views
		// above are set up.
		receivers.add(new RecieverFilterPair(new RegistrationReciever(), new IntentFilter(Settings.REGISTRATION_BROADCAST)));
		receivers.add(new RecieverFilterPair(new StartOnboardingReciever(), new IntentFilter(Settings.REGISTRATION_STARTBOARDING_BROADCAST)));
		
      for (RecieverFilterPair pair : receivers) 
          registerReceiver(pair.getBroadcastReceiver(), pair.getIntentFilter());
	}

	private class RegistrationReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context,final Intent intent)
		{
			
			// The worker stored this response before sending the broadcast, so it belongs to the
			// latest attempt. A null response does nothing.
			final LoginResponse localResponse = getLoginResponse();

			if (localResponse != null) 
			{
				if (localResponse.hasErrors()) 
				{
					reportErrorOnRegistration(localResponse.getErrors());
				} 
				else 
				{
					// Session storage, the user info request and the next broadcast run off the
					// main thread, which is where onReceive runs.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// The flag comes from the worker's broadcast, defaulting to true if
							// absent. It is passed on unchanged to the onboarding broadcast.
							boolean emailChecked  = intent.getBooleanExtra(Settings.EMAIL_UPDATES, true);
							// Registration successful
							SessionInfo sessionInfo = localResponse.getSessionInfo();
		
							if (sessionInfo != null)
							{
								// Set the session information for API calls
								SessionPreferenceService.setSessionToken(sessionInfo.getToken(), getApplicationContext());
								// Token and user id are both stored before getInfoMe and before
								// the onboarding broadcast, so they are saved by the time
								// onboarding starts.
								SessionPreferenceService.setSessionUserId(sessionInfo.getUserID(), getApplicationContext());
								
								UserService.instance().getInfoMe(null, RegisterActivity.this);	
								
								// If there is no session info, this broadcast is skipped,
								// onboarding never starts, and the screen stays open.
								Intent sendBroadCastIntent = new Intent(Settings.REGISTRATION_STARTBOARDING_BROADCAST);
								sendBroadCastIntent.putExtra(Settings.EMAIL_UPDATES, emailChecked);
								sendBroadcast(sendBroadCastIntent);
							}
						}
					}).start();
				}
			}
		}
	}

	private void registerEvents()
	{
		// Hook up buttons to launch dialog boxes

		Button myGenderButton = (Button) findViewById(R.id.register_mygender_button);
		// Each picker button gets one listener for both touch and click, carrying the dialog ID
		// that onCreateDialog turns into a dialog. Being focusable in touch mode lets a failed
		// validation move focus to it through requestFocusFromTouch.
		myGenderButton.setFocusableInTouchMode(true);
		ShowDialogOnInteractionListener listener = new ShowDialogOnInteractionListener(
				MY_GENDER_DIALOG_ID, this, myGenderButton);
		myGenderButton.setOnTouchListener(listener);
		myGenderButton.setOnClickListener(listener);

		Button theirGenderButton = (Button) findViewById(R.id.register_theirgender_button);
		theirGenderButton.setFocusableInTouchMode(true);
		ShowDialogOnInteractionListener theirGenderListener = new ShowDialogOnInteractionListener(
				THEIR_GENDER_DIALOG_ID, this, theirGenderButton);
		theirGenderButton.setOnTouchListener(theirGenderListener);
		theirGenderButton.setOnClickListener(theirGenderListener);

		Button birthdayButton = (Button) findViewById(R.id.register_birthdate_button);
		birthdayButton.setFocusableInTouchMode(true);
		ShowDialogOnInteractionListener birthdayListener = new ShowDialogOnInteractionListener(
				BIRTHDAY_DIALOG_ID, this, birthdayButton);
		birthdayButton.setOnTouchListener(birthdayListener);
		birthdayButton.setOnClickListener(birthdayListener);

		// Edit Texts

		// Hook up the edit texts so they can clear the error fields on touches
		OnEditTextTouchListener touchListener = new OnEditTextTouchListener();

		EditText zipEditText = (EditText) findViewById(R.id.register_zipcode_edittext);
		zipEditText.setOnTouchListener(touchListener);

		EditText emailEditText = (EditText) findViewById(R.id.register_email_edittext);
		emailEditText.setOnTouchListener(touchListener);

		EditText passwordEditText = (EditText) findViewById(R.id.register_password_edittext);
		passwordEditText.setOnTouchListener(touchListener);

		Button createButton = (Button) findViewById(R.id.register_createaccount_button);
		createButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Built fresh on each tap. Only fields that pass are copied in, and any failure
				// stops the request from being sent.
				final RegistrationInformation information = new RegistrationInformation();
				
				CheckBox emailMeBox = (CheckBox) findViewById(R.id.register_emailresults_checkbox);
				final boolean emailChecked = emailMeBox.isChecked();
				// The mailing list value is DEFAULT when the box is checked and NONE otherwise.
				information.setMatchesMailingList(emailChecked?"DEFAULT":"NONE");

				boolean registrationValid = true;

				// Visits every field in one pass, so all invalid fields are marked at once, not
				// just the first.
				for (int i = 0; i < VALIDATED_REGISTRATION_FORM_FIELD_IDS.length; i++)
				{
					boolean fieldValid = true;

					int fieldId = VALIDATED_REGISTRATION_FORM_FIELD_IDS[i];
					int errorId = FIELD_ERROR_TEXTVIEWS[i];

					TextView textView = (TextView) findViewById(fieldId);
					TextView errorView = null;

					if (errorId > 0)
					{
						errorView = (TextView) findViewById(errorId);
					}

					String text = textView.getText().toString();

					if (Text.isNullOrWhiteSpace(text))
						fieldValid = false;

					// Passwords need at least six characters: a five-character password fails here
					// even though it is not blank.
					if (textView.getId() == R.id.register_password_edittext && textView.getText().length() < 6) 
					{
						fieldValid = false;
					}

					if (fieldValid) 
					{
						setRegistrationInformationForFieldId(information, text, fieldId);
					} 
					else 
					{
						registrationValid = false;
						handleInvalidRegistrationData(textView, errorView);
					}
				}

				// The age check runs only when every field passed, because it parses the birth
				// date copied in by setRegistrationInformationForFieldId.
				if (registrationValid && !hasRegistrationErrors(information)) 
				{
					// The progress dialog is posted to the UI thread's queue, while the worker
					// thread below is started straight away.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							dialog = ProgressDialog.show(RegisterActivity.this, "Sparkr", "Creating your account...");
			                
						}
						
					});
					new Thread(new Runnable() 
					{
						@Override
						public void run() 
						{
							try {
								// register blocks, so it runs here. The response is stored before
								// the broadcast so that RegistrationReciever can read it.
								setLoginResponse(RegistrationService.instance().register(information, RegisterActivity.this));
								Intent sendBroadcast = new Intent(Settings.REGISTRATION_BROADCAST);
								// The extra carries the negation of the checkbox state, and
								// RegistrationReciever forwards it to onboarding as received.
								sendBroadcast.putExtra(Settings.EMAIL_UPDATES, !emailChecked);
								sendBroadcast(sendBroadcast);
							}
							finally{
								// The finally block dismisses the progress dialog even when
								// register throws.
								dialog.dismiss();
							}
				
						}
					}).start();
				}
			}

			// Returns true, after showing an alert, only when the birth date falls after the
			// cutoff. A parse failure is printed and counts as no error, so registration goes
			// ahead.
			private boolean hasRegistrationErrors(
					RegistrationInformation information)
			{
				SimpleDateFormat dateFormat = DateFormat.getUserBirthdateJsonFormat();

				try
				{
					Date date = dateFormat.parse(information.getBirthDate());
					GregorianCalendar today = (GregorianCalendar) Calendar.getInstance();
					// The deprecated Date constructor takes years since 1900, so subtracting 1918
					// from year Y gives (Y - 18) - 1900, which is 18 years back. Month and day
					// match today, so the cutoff is today's date 18 years earlier.
					Date eighteenDate = new Date(today.get(Calendar.YEAR) - 1918, today.get(Calendar.MONTH), today.get(Calendar.DATE));

					// A birth date after the cutoff day is under 18; one on the cutoff day itself
					// is 18 today.
					if (date.after(eighteenDate))
					{
						new AlertDialog.Builder(RegisterActivity.this)
							.setTitle("Error!")
							.setIcon(
								android.R.drawable.ic_dialog_alert)
							.setMessage(
								"You must be 18 years of age or older to register for Sparkr")
							.setNeutralButton("OK", null).show();

						return true;
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}

				return false;
			}
		});
	}

	/**
	 * Builds one line per error from the first message in its errors array. An error whose array
	 * cannot be read is logged and left out, so the list may be empty.
	 */
	private void reportErrorOnRegistration(final List<ErrorResponse> errors)
	{
		String errorString = "\n";
		
		for (int k = 0; k < errors.size(); k++)
		{
			ErrorResponse error = errors.get(k);
			try
			{
				errorString += "- " + error.getErrorsArray().getString(0) + "\n";
			}
			catch (Exception e)
			{
				log.error("Error parsing errors", e);
			}
		}

		final String displayString = errorString;

		// runOnUiThread lets this be called from any thread; on the main thread it runs
		// immediately.
		runOnUiThread(new Runnable() 
		{ 
			public void run() 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
				builder.setMessage("Please correct the following:\n" + displayString)
				  .setCancelable(false)
				  .setIcon(R.drawable.dialog_error_icon)
				  .setTitle("Registration Failed")
				  .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				       @Override
				      public void onClick(DialogInterface arg0, int arg1) {
				     	arg0.dismiss();
				      }  
				  });
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Managed-dialog callback: the activity calls it the first time an ID is shown and reuses the
	 * dialog afterwards, so the choices loaded here stay fixed for the activity's life.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case MY_GENDER_DIALOG_ID:
			{
				CharSequence[] choices = EnumFieldsHelper.getDisplayables("gender",
						getApplicationContext());

				// Passing -1 leaves no item preselected. The boolean tells the handler which
				// button to update.
				dialog = new AlertDialog.Builder(this)
						.setTitle("I am a")
						.setSingleChoiceItems(choices, -1, 
								new GenderSelectionClickHander(choices, false))
						.create();
			} break;

			case THEIR_GENDER_DIALOG_ID:
			{
				CharSequence[] choices = EnumFieldsHelper.getDisplayables("desiredGender",
						getApplicationContext());

				dialog = new AlertDialog.Builder(this)
						.setTitle("seeking")
						.setSingleChoiceItems(choices, -1, new GenderSelectionClickHander(
								choices, true)).create();
			} break;

			case BIRTHDAY_DIALOG_ID:
			{
				Calendar date = Calendar.getInstance();
				// The picker opens on today's date, so the user must move back at least 18 years
				// to pass the age check.
				dialog = new DatePickerDialog(this, new BirthdaySelectionHandler(),
													date.get(Calendar.YEAR),
													date.get(Calendar.MONTH),
													date.get(Calendar.DATE));
			} break;

			default:
			{
				log.error("Failed to launch a dialog box. No matching IDs.");
			}
		}
		return dialog;
	}

	public class BirthdaySelectionHandler implements
			DatePickerDialog.OnDateSetListener
	{
		/**
		 * Writes the date in the displayable format. setRegistrationInformationForFieldId parses
		 * that same format back, so the two must stay in step.
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			Button birthdayButton = (Button) findViewById(R.id.register_birthdate_button);
			GregorianCalendar date = new GregorianCalendar(year, monthOfYear,
					dayOfMonth);

			birthdayButton.setText(DateFormat.getUserBirthdateDisplayableFormat().format(date.getTime()));
		}
	}

	public class GenderSelectionClickHander implements DialogInterface.OnClickListener
	{
		private CharSequence[] choices;
		private boolean desiredGenderDialog;

		public GenderSelectionClickHander(CharSequence[] choices, boolean isDesiredGenderDialog)
		{
			this.setChoices(choices);
			this.setDesiredGenderDialog(isDesiredGenderDialog);
		}

		public void onClick(DialogInterface dialog, int which)
		{
			// The constructor flag picks which button gets the label. That text is what validation
			// later sends as the gender value.
			int i = isDesiredGenderDialog() ? R.id.register_theirgender_button
					: R.id.register_mygender_button;

			Button button = (Button) findViewById(i);

			CharSequence[] choices = getChoices();

			// which indexes the same array the dialog displayed, so it is within range.
			button.setText(choices[which]);
			dialog.dismiss();
		}

		private void setChoices(CharSequence[] choices)
		{
			this.choices = choices;
		}

		private CharSequence[] getChoices()
		{
			return choices;
		}

		private void setDesiredGenderDialog(boolean desiredGenderDialog)
		{
			this.desiredGenderDialog = desiredGenderDialog;
		}

		private boolean isDesiredGenderDialog()
		{
			return desiredGenderDialog;
		}
	}

	/**
	 * Shows the banner only when it is not already visible, and only in that case moves focus. The
	 * first invalid field of a pass therefore gets focus, while later ones are only selected.
	 */
	private void handleInvalidRegistrationData(TextView invalidField, TextView errorField)
	{
		boolean firstErroredField = false;

		final RelativeLayout errorBanner = (RelativeLayout) findViewById(R.id.register_error_banner);

		// The error banner is not visible, so the register button has not
		// created an error banner already.
		if (errorBanner.getVisibility() != View.VISIBLE)
		{
			// Slides from one banner height above its place down into position over 500 ms.
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, -0.0f);

			translateAnimation.setDuration(500);

			errorBanner.setAnimation(translateAnimation);

			errorBanner.setVisibility(View.VISIBLE);

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Waits 3 seconds on a background thread, then slides the banner back up
						// on the UI thread, the only thread allowed to change views. Until it
						// hides, new failures skip both the animation and the focus move.
						Thread.sleep(3000);
						final TranslateAnimation reverseAnimation = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, -0.0f,
								Animation.RELATIVE_TO_SELF, -1.0f);

						reverseAnimation.setDuration(500);

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								errorBanner.setAnimation(reverseAnimation);
								errorBanner.setVisibility(View.INVISIBLE);
							}
						});
					}
					catch (InterruptedException e)
					{
						log.error("Error animation interrupted", e);
					}
				}
			}).start();

			firstErroredField = true;
		}

		if (firstErroredField)
			invalidField.requestFocusFromTouch();

		// The selected state is the error marker that clearErrorFields resets.
		invalidField.setSelected(true);

		if (errorField != null)
			errorField.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on every text field touch. It hides the banner with GONE, which still passes the
	 * not-visible check in handleInvalidRegistrationData. It also shows the member login link and
	 * resets every field's selection and error label.
	 */
	public void clearErrorFields()
	{
		findViewById(R.id.register_error_banner).setVisibility(View.GONE);
		View memberLoginBanner = findViewById(R.id.register_member_login);
		memberLoginBanner.setVisibility(View.VISIBLE);
		for (int fieldId : VALIDATED_REGISTRATION_FORM_FIELD_IDS)
		{
			findViewById(fieldId).setSelected(false);
		}

		for (int errorId : FIELD_ERROR_TEXTVIEWS)
		{
			if (errorId > 0)
				findViewById(errorId).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Routes a validated value by field ID and ignores unknown IDs. Birthday text is converted
	 * from the display format to the JSON format; if parsing fails, the birth date stays unset.
	 */
	private void setRegistrationInformationForFieldId(RegistrationInformation info,	String value, int fieldId)
	{
		switch (fieldId)
		{
			case R.id.register_mygender_button:
				info.setGender(value);
				break;
			case R.id.register_theirgender_button:
				info.setDesiredGender(value);
				break;
			case R.id.register_zipcode_edittext:
				info.setPostalCode(value);
				break;
			case R.id.register_birthdate_button:
				try
				{
					Date date = DateFormat.getUserBirthdateDisplayableFormat().parse(value);
					info.setBirthDate(DateFormat.getUserBirthdateJsonFormat().format(date));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				break;
			case R.id.register_email_edittext:
				info.setEmail(value);
				break;
			case R.id.register_password_edittext:
				info.setPassword(value);
				break;
		}
	}

	/**
	 * Used to clear field error indicators when a user clicks on fields
	 * 
	 */
	public class OnEditTextTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			clearErrorFields();
			// Returning false lets the text field keep its normal touch handling, such as gaining
			// focus.
			return false;
		}
	}

	/**
	 * Called only from the registration worker thread; getLoginResponse reads the value in
	 * RegistrationReciever.
	 */
	private void setLoginResponse(LoginResponse loginResponse)
	{
		this.loginResponse = loginResponse;
	}

	private LoginResponse getLoginResponse()
	{
		return loginResponse;
	}

	/**
	 * Opens its URL in a browser when its part of the disclaimer is tapped.
	 */
	public class LegalClickableSpan extends ClickableSpan{
		String url;
		
		public LegalClickableSpan(String url){
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			BrowserUtility.launchBrowser(this.url, RegisterActivity.this);
		}
		
	}

	/**
	 * Final step after a successful registration. It records the registration event inside a short
	 * tracking session, closes the progress dialog, starts onboarding with the email flag, and
	 * finishes this screen so Back does not return to it.
	 */
	private class StartOnboardingReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			FlurryTracker.startSession(context);
			
			FlurryTracker.track("none", "reg");
		    
			dialog.dismiss();
		    // Defaults to true if missing; otherwise it holds the value RegistrationReciever
		    // forwarded.
		    boolean emailUpdates = intent.getBooleanExtra(Settings.EMAIL_UPDATES, true);
		    Intent i = new Intent(RegisterActivity.this, OnboardingActivity.class);
		    i.putExtra(Settings.EMAIL_UPDATES, emailUpdates);
			startActivity(i);
			
			FlurryTracker.endSession(context);
			finish();
		}
	}

	private Vector<RecieverFilterPair> getReceivers() {
		return this.receivers;
	}
}
