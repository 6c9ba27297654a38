/*
 * Onboarding step that collects a country and, for the United States, a five-digit zip code that
 * is resolved to a city; for other countries the user types a city name. Countries come from
 * CountriesStore, and when that is empty a background thread fetches them through GeoService
 * behind a progress dialog before filling the spinner. Continuing with a US zip starts an
 * asynchronous lookup whose CityOptionsReceiver stores a GeoSelections and reruns the next-button
 * action, so the second onContinue passes through the citySelected branch. The dialog field
 * doubles as the marker of a lookup in progress, shared by all of these paths.
 */
package com.solnoza.android.widgets.views.onboarding;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.CountryCode;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.geo.GeoService;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.store.CountriesStore;
import com.solnoza.android.ui.OnboardingActivity;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.views.onboarding.multiselect.EthnicityOnboardingView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.android.util.text.Text;

public class LocationOnboardingView extends AbstractOnboardingView {

	/**
	 * Filled either by the zip lookup or by a typed city in onContinue. makeUserUpdateRequest
	 * reads it to build the request.
	 */
	private GeoSelections geoSelections;
	/**
	 * Set true by the receiver once a city is stored. The next onContinue consumes it and resets
	 * it to false.
	 */
	private boolean citySelected = false;
	/**
	 * Tracks whether United States is the spinner selection. It chooses the zip or city path in
	 * onContinue and decides whether postalCode is sent.
	 */
	private boolean usCountrySelected = false;
	/**
	 * True while a zip lookup is pending. It selects whether onContinue shows an error or clears
	 * it.
	 */
	boolean isLoadingCity = false;
	/**
	 * Holds the country code of the spinner selection. It is used as the country for typed-city
	 * entries.
	 */
	private String choosenCountry;
	/**
	 * The cast means this view must be built with an OnboardingActivity as its context, otherwise
	 * the constructor throws ClassCastException.
	 */
	OnboardingActivity onboardingActivity;
	/**
	 * Non-null while a progress dialog is showing. onContinue starts no second lookup then, and
	 * the receiver ignores broadcasts when it is null.
	 */
	private ProgressDialog dialog;

	public LocationOnboardingView(Context context) {
		super(context, R.string.location_note);

		onboardingActivity = (OnboardingActivity) context;
		initializeViews();
	}

	private void initializeViews() {
		CountriesStore store = CountriesStore.instance();

		Vector<CountryCode> countries = store.loadCountries(getContext());

		if (countries == null || countries.isEmpty()) {

			(new Thread(new Runnable() {

				@Override
				public void run() {

					// This code runs on the worker thread, so the dialog is created through
					// runOnUiThread.
					onboardingActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog = ProgressDialog.show(onboardingActivity, "",
									"Retrieving countries list");
						}
					});

					// This call blocks on the worker thread. Its result is not returned here but
					// read back from CountriesStore in the UI-thread step below.
					GeoService.getCountryList(getContext());

					onboardingActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Vector<CountryCode> countries = CountriesStore
									.instance().loadCountries(getContext());
							finishInitialzing(countries);
							dialog.dismiss();
							dialog = null;
						}
					});
				}
			})).start();
		} else {
			finishInitialzing(countries);
		}

	}

	/**
	 * Fills the spinner with country names in store order and reacts to each selection by
	 * switching between the zip fields and the city fields.
	 */
	private void finishInitialzing(Vector<CountryCode> countries) {

		Spinner spinner = (Spinner) getLayout().findViewById(
				R.id.location_countries_spinner);
		Vector<CharSequence> vector = new Vector<CharSequence>();

		for (CountryCode countryCode : countries) {
			String name = countryCode.getName();
			vector.add(name);
		}

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				getContext(), android.R.layout.simple_spinner_item, vector);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View v,
					int position, long id) {

				String selection = (String) adapter
						.getItemAtPosition(position);

				CountriesStore store = CountriesStore.instance();

				// The country is looked up again by its display name. Its code becomes both the
				// base-class selection data and the chosen country used for typed-city entries.
				CountryCode country = store.getCountry(selection,
						getContext());

				setSelectionData(country.getCode());
				setChoosenCountry(country.getCode());

				TextView cityHeaderTextView = (TextView) getLayout()
						.findViewById(R.id.location_city_header);
				TextView zipHeaderTextView = (TextView) getLayout()
						.findViewById(R.id.location_zip_header);
				TextView subzipTextView = (TextView) getLayout()
						.findViewById(R.id.location_zip_sub_text);
				EditText cityEditText = (EditText) getLayout().findViewById(
						R.id.location_city_edittext);
				EditText zipEditText = (EditText) getLayout().findViewById(
						R.id.location_zip_edittext);

				// United States is matched by display name, so only a country named exactly that
				// gets the zip path.
				if (!selection.equals("United States")) {

					cityHeaderTextView.setVisibility(View.VISIBLE);
					cityEditText.setVisibility(View.VISIBLE);

					setUsCountrySelected(false);

					zipHeaderTextView.setVisibility(View.GONE);
					zipEditText.setVisibility(View.GONE);
					subzipTextView.setVisibility(View.GONE);
					
				} else {

					cityEditText.setVisibility(View.GONE);
					cityHeaderTextView.setVisibility(View.GONE);

					setUsCountrySelected(true);
					zipHeaderTextView.setVisibility(View.VISIBLE);
					zipEditText.setVisibility(View.VISIBLE);
					subzipTextView.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

				setSelectionData(null);
			}

		});

		// Defaults the spinner to United States when present. The flag is also set directly so it
		// holds before the selection listener has run.
		int usindex = vector.indexOf("United States");

		if (usindex != -1) {
			spinner.setSelection(usindex);
			setUsCountrySelected(true);
		}

		String prePopulatedZipCode = null;

		User user = getUser();

		if (user != null) {
			prePopulatedZipCode = user.getPostalCode();
		}

		// Only the zip code is pre-filled; the city field is left as it is.
		if (prePopulatedZipCode != null) {
			EditText zipEditText = (EditText) getLayout().findViewById(
					R.id.location_zip_edittext);
			zipEditText.setText(prePopulatedZipCode);
		}
	}

	@Override
	public CharSequence getUserInfoKey() {
		return "country";
	}

	@Override
	public int getLayoutId() {
		return R.layout.location_onboarding_layout;
	}

	@Override
	public int getNoteId() {
		return R.string.location_note;
	}

	@Override
	public int getPercentage() {
		return 4;
	}

	@Override
	public boolean isRequired() {
		return true;
	}

	@Override
	protected boolean makeUserUpdateRequest(String key, Object data)
			throws ClientProtocolException, IOException, JSONException {

		JSONObject jsonResponse = new JSONObject();

		// For a typed city the state is the empty string set in onContinue. For a zip lookup the
		// state, city and country come from the broadcast.
		jsonResponse.put("city", getGeoSelections().getCity());
		jsonResponse.put("stateProvince", getGeoSelections().getState());
		jsonResponse.put("country", getGeoSelections().getCounrty());

		// The zip is read from the field at request time and sent only on the US path.
		if (isUsCountrySelected()) {
			jsonResponse.put("postalCode", getZipCodeText());
		}

		UserResponse uResponse = UserService.instance().updateUserWithJson(
				jsonResponse, getNoConnectionRunnable(), getContext());

		if (uResponse != null && uResponse.getUserInfo() != null) {
			return true;
		}

		return false;
	}

	@Override
	public boolean onContinue() {

		String zipCode = getZipCodeText();

		// A lookup starts only with no city chosen yet, exactly five characters, US selected and
		// no dialog open. "9021" has four characters, so it falls to the else branch and ends with
		// the error message.
		if (!isCitySelected() && zipCode.length() == 5 && isUsCountrySelected()
				&& dialog == null) {

			isLoadingCity = true;

			// onContinue returns false right away for this path. The receiver later runs the
			// next-button action, which calls onContinue again with citySelected set.
			onboardingActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialog = ProgressDialog.show(getContext(), "Solnoza",
							"Locating " + getZipCodeText());

					(new Thread(new Runnable() {
						@Override
						public void run() {

							// Each lookup registers a new receiver for Settings.GEO_INTENT and
							// records it in the activity's receiver list.
							RecieverFilterPair rec = new RecieverFilterPair(
									new CityOptionsReceiver(), new IntentFilter(
											Settings.GEO_INTENT));
							onboardingActivity.getReceivers().add(rec);
							onboardingActivity.registerReceiver(
									rec.getBroadcastReceiver(),
									rec.getIntentFilter());

							// The lookup always uses country "US", matching the only path that
							// reaches it.
							GeoService.getZipCities("US", getZipCodeText(),
									getContext());
						}
					})).start();
				}
			});
		} else {
			
			EditText editText = (EditText) getLayout().findViewById(
					R.id.location_city_edittext);
			String text = editText.getText().toString();
			
			// This is the second pass after the receiver stored a city. The flags are reset so a
			// later continue would start a new lookup.
			if(isCitySelected()) {
				setCitySelected(false);
				isLoadingCity = false;
				return true;
			} else if (!isUsCountrySelected() && !Text.isNull(text)) {
				setGeoSelections(new GeoSelections("",text, getChosenCountry()));
				return true;
			}
			
		}

		// On the pass that just started a lookup, isLoadingCity is already true, so the message is
		// cleared instead of showing an error while the lookup runs.
		if (!isLoadingCity) {
			setErrorMessage("Please enter a valid country, zip code, and city");
		} else {
			setErrorMessage(null);
		}

		return false;
	}

	private String getZipCodeText() {
		EditText editText = (EditText) getLayout().findViewById(
				R.id.location_zip_edittext);

		return editText.getText().toString();
	}

	@Override
	public int getProgressImageId() {
		return R.drawable.progress_4;
	}

	@Override
	public boolean shouldContinueOnboardingHere() {

		User user = getUser();

		if (user != null) {
			String zipCode = user.getPostalCode();
			String city = user.getCity();
			// The step is shown when either the zip or the city is missing, and always when there
			// is no user.
			return zipCode == null || city == null;
		}

		return true;
	}

	private void setGeoSelections(GeoSelections geoSelections) {
		this.geoSelections = geoSelections;
	}

	private GeoSelections getGeoSelections() {
		return geoSelections;
	}

	private void setCitySelected(boolean citySelected) {
		this.citySelected = citySelected;
	}

	private boolean isCitySelected() {
		return citySelected;
	}

	private class CityOptionsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			// A broadcast is acted on only while this view's lookup dialog is still open. Any
			// other broadcast is ignored.
			if (dialog != null) {
				final String country = intent.getStringExtra(Settings.GEO_COUNTRY);
				final String state = intent.getStringExtra(Settings.GEO_STATE);
				
				// An empty or missing state means the zip was not found, which leads to the error
				// branch below.
				if(!Text.isNull(state)) {

					@SuppressWarnings("unchecked")
					ArrayList<String> vector = (ArrayList<String>) intent
							.getSerializableExtra(Settings.GEO_CITY_VECTOR);
	
					isLoadingCity = false;
					dialog.dismiss();
					dialog = null;
	
					final int size = vector.size();
	
					// Exactly one city is accepted automatically and advances at once. Any other
					// count is offered in a single-choice dialog with nothing preselected (-1).
					if (size == 1) {
	
						setGeoSelections(new GeoSelections(state, vector.get(0), country));
						setCitySelected(true);
						onboardingActivity.getNextbuttonRunnable().run();
					} else {
						final CharSequence items[] = new CharSequence[size];
	
						for (int x = 0; x < size; x++) {
							items[x] = vector.get(x);
						}
	
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getContext());
						builder.setTitle("Select your city");
						builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int item) {
								setGeoSelections(new GeoSelections(state, (String)items[item], country));
								setCitySelected(true);
								dialog.dismiss();
								onboardingActivity.getNextbuttonRunnable().run();
							}
						});
						
						final AlertDialog alert = builder.create();
						
						// The dialog is shown through runOnUiThread.
						onboardingActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								alert.show();	
							}
						});
					}
				} else {
					dialog.dismiss();
					dialog = null;
					isLoadingCity = false;
					
					// The lookup state is cleared before reporting, so the user can edit the zip
					// and continue again.
					onboardingActivity.handleInvalidRegistrationData("Postal code not found. Please check your entry and try again");
				}
				
			}
		}
	}

	/**
	 * Holds the state, city and country values that makeUserUpdateRequest sends.
	 */
	private class GeoSelections {

		private String state;
		private String city;
		private String counrty;

		public GeoSelections(String state, String city, String counrty) {
			this.state = state;
			this.city = city;
			this.counrty = counrty;
		}

		public String getState() {
			return state;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCounrty() {
			return counrty;
		}
	}

	void setChoosenCountry(String choosenCity) {
		this.choosenCountry = choosenCity;
	}

	String getChosenCountry() {
		return choosenCountry;
	}

	private void setUsCountrySelected(boolean usCountrySelected) {
		this.usCountrySelected = usCountrySelected;
	}

	private boolean isUsCountrySelected() {
		return usCountrySelected;
	}

	@Override
	public AbstractOnboardingView getNextView() {
		// Any progress dialog still open is dismissed on the UI thread before the next view is
		// built.
		if (dialog != null) {
			onboardingActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialog.dismiss();
					dialog = null;
				}
			});
		}

		return new EthnicityOnboardingView(getContext());
	}

	@Override
	public AbstractOnboardingView getPreviousView() {
		return new FirstNameOnboardingView(getContext());
	}

	@Override
	public String getOmniturePage() {
		return "location";
	}

}
