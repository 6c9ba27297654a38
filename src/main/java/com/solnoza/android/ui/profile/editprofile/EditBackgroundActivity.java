/*
 * Builds the editor for the "Background" profile section: a location block (a US zip code or a
 * city, plus a country spinner), radio groups for marital status, parental status with a
 * kids-count spinner, parental aspiration and religion, and checkbox groups for the matching
 * preferences. Every widget writes its choice into the shared JSON object from getSelections(),
 * keyed by the field name carried in its tag. The country list comes from the cache before
 * super.onCreate runs; if the cache is empty, it is fetched on a worker thread and the spinner is
 * refilled afterwards. beforeSave checks the location, copies the kids count, and for US zip codes
 * looks up the city and state in the background, calling save() itself once they are known.
 */
package com.solnoza.android.ui.profile.editprofile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.CountryCode;
import com.solnoza.android.model.Location;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.geo.GeoService;
import com.solnoza.android.store.CountriesStore;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.text.Text;

public class EditBackgroundActivity extends AbstractEditSectionActivity {
    /**
     * Created in createLocationView; beforeSave reads its selected item to choose the wording of
     * the error message.
     */
    private Spinner countrySpinner;

    /**
     * Either filled from the cache in onCreate or assigned later by the fetch thread; it stays
     * null when neither produced a list, and the spinner is then empty.
     */
    private Vector<CountryCode> countryCodes;

    /**
     * Cached so the "me" views are built only once; their order matches getTitles().
     */
    private View[] meViews;

    /**
     * Cached list of the five matching-preference views, in the same order as getImportanceKeys().
     */
    private View[] myMatchViews;

    private String selectedCountryName;

    /**
     * True until the country spinner fires for the first time, so that the initial selection does
     * not clear the city field or switch its input mode.
     */
    private boolean firstTimeSet = true;

    /**
     * The value -1 means the kids spinner has not fired yet; beforeSave writes kidsCount only when
     * the value is above -1.
     */
    private int numSelectedKids = -1;

    /**
     * Fixed view id given to the city/zip EditText so that beforeSave can find it again with
     * findViewById.
     */
    final int cityEditTextId = 239875234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cache is tried first; a non-empty result skips the network fetch and the progress
        // dialog.
        Vector<CountryCode> tempCountryCodes = CountriesStore.instance().loadCountries(getApplicationContext());
        if (tempCountryCodes != null && !tempCountryCodes.isEmpty()) {
            countryCodes = tempCountryCodes;
        } else {
            // Indeterminate and not cancelable, so it stays up until the fetch thread dismisses
            // it.
            final ProgressDialog dialog = ProgressDialog.show(this, "",
                    "Retrieving country list...", true, false);
            // The fetch runs off the UI thread; the spinner may already have been built with an
            // empty list and is refilled afterwards.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // fetch the country list from the geo service
                        GeoService.getCountryList(EditBackgroundActivity.this);
                        // load from store (cache) and populate the spinner
                        countryCodes = CountriesStore.instance().loadCountries(getApplicationContext());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Must run on the UI thread because it touches the spinner; it
                                // uses the field set by createLocationView.
                                initializeCountrySpinner(countrySpinner);
                            }
                        });
                    } finally {
                        // In the finally block, so the dialog closes even if the fetch throws.
                        dialog.dismiss();
                    }
                }
            }).start();
        }
        // The cache lookup and the start of the fetch happen before the base class is created.
        super.onCreate(savedInstanceState);
    }

    /**
     * Fills the spinner with the country names and selects the user's country.
     */
    private void initializeCountrySpinner(Spinner spinner) {
        // Needed only to compare each country code against the user's stored country.
        User user = getSessionUser();
        // populate spinner and set selection if possible
        String myCountryName = null;
        Vector<String> countryNames = new Vector<String>();
        if (countryCodes != null) {
            // Names are added in the order of countryCodes, so adapter positions follow the cache
            // order; the last code that matches the user's country decides the name to select.
            for (CountryCode code : countryCodes) {
                countryNames.add(code.getName());
                if (code.getCode().equals(user.getCountry())) {
                    myCountryName = code.getName();
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditBackgroundActivity.this,
                android.R.layout.simple_spinner_item, countryNames);
        spinner.setAdapter(adapter);
        // With no match (or no country list) the spinner keeps its default first position and
        // selectedCountryName is not changed.
        if (myCountryName != null) {
            int myCountryPosition = adapter.getPosition(myCountryName);
            if (myCountryPosition != -1) {
                selectedCountryName = myCountryName;
                spinner.setSelection(myCountryPosition);
            }
        }
    }

    @Override
    protected String getHeaderTitle() {
        return "Background";
    }

    @Override
    protected View[] getMeViews() {
        // Built lazily on the first call; later calls return the same array, so the listeners and
        // the spinner state survive repeated requests.
        if (meViews == null) {
            User user = getSessionUser();

            View locationView = createLocationView(user);
            RadioGroup maritalStatusLayout = generateRadioGroup("maritalStatus",
                    user.getMaritalStatus(), true);
            //create custom component for drop down to do 'If Have Kids, How Many? [Dropdown is here]
            LinearLayout customKids = (LinearLayout) ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.edit_kids_customlayout, null);
            //After inflating the custom layout, create a radiogroup
            RadioGroup haveKidsLayout = createCustomKidsDropDown("parentalStatus", user.getParentalStatus());

            if (customKids != null) {

                //add the radio group to the custom layout
                customKids.addView(haveKidsLayout, 0);
                //find the spinner for the number of kids
                final Spinner spinner = (Spinner) customKids.findViewById(R.id.kids_custom_spinner);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                        // The spinner entries must be numeric strings, because the selected item
                        // is parsed as an integer.
                        int newNumber = Integer.parseInt(adapter.getSelectedItem().toString());
                        // The first callback comes from the programmatic preselection and only
                        // records the number; later callbacks also mark the section unsaved.
                        if (getNumSelectedKids() != -1) { // ensure we don't set saved to false on initial setup of screen
                            setSaved(false);
                        }
                        setNumSelectedKids(newNumber);
                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                // pre-populate the spinner
                final String KEY_NO_CHILDREN = "NO_CHILDREN";
                int prePopulatedNumKids = 0;
                // With "NO_CHILDREN" the spinner stays at position 0 and is disabled; otherwise
                // the stored kids count is used directly as a spinner position, which assumes that
                // the entry at position n reads n.
                if (!Text.equalsIgnoreCase(user.getParentalStatus(), KEY_NO_CHILDREN)) {
                    prePopulatedNumKids = user.getKidsCount();
                } else {
                    // disable the spinner
                    spinner.setEnabled(false);
                }

                // For example, a stored count of 2 selects position 2, and the spinner listener
                // then records numSelectedKids = 2 without marking the section unsaved.
                spinner.setSelection(prePopulatedNumKids);
            }

            // These two rows use the generic radio-group builder; only parental status needs the
            // custom variant.
            RadioGroup wantLayout = generateRadioGroup("parentalAspiration", user.getParentalAspiration(), true);
            RadioGroup religionLayout = generateRadioGroup("religion", user.getReligion(), true);

            // Five views, in the same order as the titles in getTitles().
            meViews = new View[]{
                    locationView, maritalStatusLayout, customKids, wantLayout, religionLayout
            };
        }

        return meViews;
    }

    private RadioGroup createCustomKidsDropDown(final String key, CharSequence preselectedValue) {
        //we need to add a "I'll Tell You Later" to the parentalstatus/havekids options
        try {
            // A default is stored before anything is checked: JSON null for keys containing
            // "desired", otherwise "TELL_YOU_LATER", so the field is never sent empty.
            if (key.contains("desired")) {
                getSelections().put(key, JSONObject.NULL);
            }
            else {
                getSelections().put(key, "TELL_YOU_LATER"); //Avoid sending null values
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CharSequence displayableValues[] = EnumFieldsHelper.getDisplayables(key,
                getApplicationContext());
        CharSequence jsonValues[] = EnumFieldsHelper.getJsonValues(key,
                getApplicationContext());
        // Both arrays grow by one slot and get the extra option at the same index, so labels and
        // JSON values stay paired. For example, three enum values turn into four buttons, and the
        // last one carries the tag "TELL_YOU_LATER".
        CharSequence laterDisplayableValues[] = new CharSequence[displayableValues.length + 1];
        CharSequence laterJsonValues[] = new CharSequence[jsonValues.length + 1];
        for (int i = 0; i < displayableValues.length; i++) {
            laterDisplayableValues[i] = displayableValues[i];
        }
        laterDisplayableValues[displayableValues.length] = "I'll Tell You Later";
        displayableValues = laterDisplayableValues;
        for (int i = 0; i < jsonValues.length; i++) {
            laterJsonValues[i] = jsonValues[i];
        }
        laterJsonValues[jsonValues.length] = "TELL_YOU_LATER";
        jsonValues = laterJsonValues;

        RadioGroup radioGroup = new RadioGroup(this);
        // The listener reads the field key from the group's tag and the value from the checked
        // button's tag.
        radioGroup.setTag(key); //This key is used in radioGroupCheckedListener to store selections
        for (int i = 0; i < displayableValues.length; i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setButtonDrawable(R.drawable.radiobutton);
            radioButton.setPadding(33, 7, 0, 7);
            radioButton.setTextColor(getResources().getColor(R.color.black));
            radioButton.setText(displayableValues[i]);
            radioButton.setTag(jsonValues[i]);

            // listener to save user event selection to selections Map
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    final String jsonKey = (String) group.getTag();
                    final RadioButton checkedButton = (RadioButton) group.findViewById(checkedId);
                    // A checkedId of -1 means the group was cleared; the key is then removed from
                    // selections.
                    if (checkedId != -1) {
                        final String jsonValue = (String) checkedButton.getTag();
                        try {
                            getSelections().put(jsonKey, jsonValue);
                        } catch (JSONException e) {
                            log.error("Cannot add KEY[" + jsonKey + "], VALUE[" + jsonValue + "] pair", e);
                        }
                    } else { // nothing selected; remove
                        getSelections().remove(jsonKey);
                    }

                    // enable/disable the Custom spinner drop down based on have kids
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // findViewById searches the activity's view tree, so it finds the
                            // spinner only once the custom layout is attached; the null check
                            // covers earlier calls such as the preselection below.
                            Spinner customSpinner = (Spinner) findViewById(R.id.kids_custom_spinner);
                            if (customSpinner != null) {
                                // Any option whose label contains "yes" (any case) enables the
                                // spinner and moves it to position 1. Every other option disables
                                // it and moves it to 0, which fires the spinner listener and
                                // updates numSelectedKids.
                                if (Text.containsIgnoreCase(checkedButton.getText().toString(), "yes")) {
                                    customSpinner.setEnabled(true);
                                    customSpinner.setSelection(1);
                                } else {
                                    customSpinner.setEnabled(false);
                                    customSpinner.setSelection(0);
                                }
                            }
                        }
                    });
                }
            });
            radioGroup.addView(radioButton);

            // set selection if appropriate
            if (preselectedValue != null && preselectedValue.equals(jsonValues[i])) {
                radioButton.setChecked(true);
            }
        }

        return radioGroup;
    }

    @Override
    protected View[] getMyMatchViews() {
        // Built once and cached, like the "me" views; the -1 passed to each checkbox group comes
        // from the shared base-class builder.
        if (myMatchViews == null) {
            User user = getSessionUser();
            RadioGroup radiusLayout = generateRadioGroup("desiredRadius",
                    user.getDesiredRadius(), false);

            LinearLayout maritalStatusLayout = generateCheckBoxGroup(
                    "desiredMaritalStatuses",
                    user.getDesiredMaritalStatuses(), -1);

            LinearLayout haveKidsLayout = generateCheckBoxGroup(
                    "desiredParentalStatuses",
                    user.getDesiredParentalStatuses(), -1);
            LinearLayout wantLayout = generateCheckBoxGroup(
                    "desiredParentalAspirations",
                    user.getDesiredParentalAspirations(), -1);

            LinearLayout religionLayout = generateCheckBoxGroup(
                    "desiredReligions", user.getDesiredReligions(), -1);

            myMatchViews = new View[]{
                    radiusLayout, maritalStatusLayout, haveKidsLayout,
                    wantLayout, religionLayout
            };
        }

        return myMatchViews;
    }

    @Override
    protected String[] getImportanceKeys() {
        // Parallel to getImportanceValues() and in the same order as the views from
        // getMyMatchViews().
        return new String[]{
                "desiredRadiusImportance",
                "desiredMaritalStatusesImportance",
                "desiredParentalStatusesImportance",
                "desiredParentalAspirationsImportance",
                "desiredReligionsImportance"
        };
    }

    @Override
    protected String[] getImportanceValues() {
        User user = getSessionUser();
        // Read fresh from the session user on each call, in the same order as the importance keys.
        return new String[]{
                user.getDesiredRadiusImportance(), user.getDesiredMaritalStatusesImportance(),
                user.getDesiredParentalStatusesImportance(),
                user.getDesiredParentalAspirationsImportance(), user.getDesiredReligionsImportance()
        };
    }

    @Override
    protected String[] getTitles() {
        // One title for each entry of getMeViews(), in the same order.
        return new String[]{"Location",
                "Marital Status", "Have Kids",
                "Want Kids", "Religion"
        };
    }

    @Override
    protected boolean beforeSave() {
        try {
            // The "country" key is written by the country spinner listener, so the location check
            // runs only after that listener has fired.
            if (getSelections().has("country")) {
                final EditText cityZipEditText = (EditText) findViewById(cityEditTextId);

                final String zipCodeCityText = cityZipEditText.getText().toString();
                final String countryCode = getSelections().getString("country");
                // Fails on an empty field, or for a US code whose text is not exactly five
                // characters. For example, "9021" with US gives the "valid zip code" message.
                if (Text.isNull(zipCodeCityText) ||
                        (countryCode.equalsIgnoreCase("US") && zipCodeCityText.length() != 5)) {
                    String correctString = "valid zip code";
                    if (countrySpinner != null) {
                        // The wording follows the spinner's displayed name, not the stored code:
                        // any name other than "united states" asks for "your city".
                        if (!Text.equalsIgnoreCase((String) countrySpinner.getAdapter().getItem(countrySpinner.getSelectedItemPosition()),
                                "united states")) {
                            correctString = "your city";
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Save Profile");
                    builder.setMessage("Please enter " + correctString);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    // Shown through runOnUiThread, like the dialogs from the background lookup.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alert.show();
                        }
                    });
                    return true;
                }
                final String KEY_NO_CHILDREN = "NO_CHILDREN";
                // kids count only applies when the user has children
                if (!Text.equalsIgnoreCase(getSelections().getString("parentalStatus"), KEY_NO_CHILDREN)) {
                    int numKids = getNumSelectedKids();
                    if (numKids > -1) {
                        getSelections().put("kidsCount", numKids);
                    }
                } else {
                    // Dropped for parents without children, so a stale count is not sent.
                    getSelections().remove("kidsCount");
                }

                // process US zip code
                final String finalCountryCode = countryCode;
                if (countryCode.equalsIgnoreCase("US")) {
                    // The zip code is stored at once; city and state are filled in when the lookup
                    // returns.
                    getSelections().put("postalCode", zipCodeCityText);

                    // show progress dialog
                    final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                            "Locating " + zipCodeCityText, true, false);

                    // look up the cities for the zip code in the background
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Vector<Location> locations = GeoService.getZipCities(finalCountryCode, zipCodeCityText,
                                    getApplicationContext());
                            progressDialog.dismiss();
                            // If the lookup returns null or no locations, the progress dialog
                            // closes, save() is not called and the user is asked for a valid zip.
                            if (locations != null && !locations.isEmpty()) {
                                try {
                                    // The state is taken from the first location, even when
                                    // several cities come back.
                                    getSelections().put("stateProvince", locations.firstElement().getState());
                                } catch (JSONException e) {
                                    log.error("JSON exception putting KEY_STATE into selections", e);
                                }
                                // A single match is stored and saved at once; several matches open
                                // a chooser instead.
                                if (locations.size() == 1) { // one city defined for this locale; use it
                                    Location location = locations.firstElement();
                                    try {
                                        getSelections().put("city", location.getCity());
                                    } catch (JSONException e) {
                                        log.error("JSON exception putting KEY_CITY into selections", e);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            save();
                                        }
                                    });
                                } else { // ask user to select a city
                                    // For example, three locations give a three-item chooser, and
                                    // tapping index 2 stores cities[2] as the city before saving.
                                    final CharSequence[] cities = new CharSequence[locations.size()];
                                    for (int i = 0; i < cities.length; i++) {
                                        cities[i] = locations.get(i).getCity();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(EditBackgroundActivity.this);
                                            builder.setTitle("Select your city");
                                            // No item is preselected (-1); saving happens only
                                            // when the user taps a city.
                                            builder.setSingleChoiceItems(cities, -1, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // save selection
                                                    try {
                                                        getSelections().put("city", cities[which]);
                                                    } catch (JSONException e) {
                                                        log.error("JSON exception putting KEY_CITY into selections", e);
                                                    }
                                                    dialog.dismiss();
                                                    save();
                                                }
                                            });
                                            builder.show();
                                        }
                                    });
                                }
                            } else {
                                // Reached when the lookup returns null or an empty list; the user
                                // is asked again and nothing is saved.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(EditBackgroundActivity.this);
                                        builder.setTitle("Save Profile");
                                        builder.setMessage("Please enter valid zip code");
                                        builder.setPositiveButton("OK", null);
                                        builder.show();
                                    }
                                });
                            }
                        }
                    }).start();

                    return true;
                } else {
                    try {
                        // Outside the US the state is cleared with an empty string and the typed
                        // text is stored as the city, replacing the JSON null the country listener
                        // wrote.
                        getSelections().put("stateProvince", "");
                        getSelections().put("city", zipCodeCityText);
                    } catch (JSONException e) {
                        log.error("JSON exception putting KEY_POSTAL_CODE into selections", e);
                    }
                }
            }
        } catch (JSONException e) {
            log.error("JSON exception setting selections before save", e);
            // A JSON failure anywhere above also returns true.
            return true;
        }

        return false;
    }

    /**
     * Builds the vertical location block: a label and field for the city or zip, then a label and
     * spinner for the country.
     */
    private View createLocationView(User user) {
        TextView cityTextView = new TextView(this);
        final EditText cityEditText = new EditText(this);

        cityTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cityTextView.setTextColor(getResources().getColor(R.color.black));
        cityEditText.setBackgroundResource(R.drawable.height_button);
        cityEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cityEditText.setTextColor(getResources().getColor(R.color.black));
        cityEditText.setId(cityEditTextId);

        // set according to country
        if ("US".equalsIgnoreCase(user.getCountry())) {
            // set for zip code
            cityEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Holds US zip codes to five characters, matching the length check in beforeSave.
            cityEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            cityEditText.setText(user.getPostalCode());
            cityTextView.setText("Zip Code");
        } else {
            // set for city
            cityEditText.setText(user.getCity());
            cityTextView.setText("City");
        }

        // Added after the initial setText, so filling in the stored value does not mark the
        // section unsaved, but a later clear from the country listener does.
        cityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                setSaved(false);
            }
        });

        TextView countryTextView = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        countryTextView.setLayoutParams(params);
        countryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countryTextView.setTextColor(getResources().getColor(R.color.black));
        countryTextView.setText("Country");

        countrySpinner = new Spinner(this);

        // Filled before its listener is attached; the callback for the initial selection then
        // arrives while firstTimeSet is still true.
        initializeCountrySpinner(countrySpinner);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String countryName = (String) parent.getItemAtPosition(position);
                // Converts the displayed name back to a code through the store, because the
                // adapter holds only names.
                String countryCode = CountriesStore.instance().getCountry(countryName, getApplicationContext()).getCode();

                // Only changes after the first callback reconfigure the field; the first callback
                // just records the country.
                if (!isFirstTimeSet()) { // initiated by user
                    // The text is cleared only when the code really differs from the one already
                    // stored, so picking the same country again keeps the entry.
                    if (!getSelections().optString("country").equals(countryCode)) {
                        cityEditText.setText("");
                    }

                    if (countryCode.equalsIgnoreCase("US")) {
                        // set for zip code
                        cityEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        cityEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                        cityTextView.setText("Zip Code");
                    } else {
                        cityEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                        // An empty filter array lifts the five-character limit used for zip codes.
                        cityEditText.setFilters(new InputFilter[]{});
                        cityTextView.setText("City");
                    }
                }

                try {
                    // Stored on every callback, the first one included, which is what makes
                    // beforeSave validate the location.
                    getSelections().put("country", countryCode);

                    // Set state and postal code to null if country is not U.S.
                    if (!countryCode.equalsIgnoreCase("US")) {
                        // For a non-US country the US-only fields are set to JSON null. For
                        // example, switching from US to Canada clears the text, switches the field
                        // to plain text labelled "City", and nulls the state and postal code.
                        getSelections().put("stateProvince", JSONObject.NULL);
                        getSelections().put("postalCode", JSONObject.NULL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared after the first callback, so all later selections count as user changes.
                setFirstTimeSet(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cityTextView);
        layout.addView(cityEditText);
        layout.addView(countryTextView);
        layout.addView(countrySpinner);

        return layout;
    }

    @Override
    protected String getFlurryPage() {
        // Fixed page-name string requested by the base class for this section.
        return "editbackground";
    }

    @Override
    protected String getFlurryPageMyMatch() {
        // Page name used for the matching-preferences part of this section.
        return "editbackgroundmymatch";
    }

    @Override
    protected String getFlurryPageSaved() {
        // Page name used for the saved state of this section.
        return "editbackgroundsaved";
    }

    private void setFirstTimeSet(boolean firstTimeSet) {
        this.firstTimeSet = firstTimeSet;
    }

    private boolean isFirstTimeSet() {
        return firstTimeSet;
    }

    private void setNumSelectedKids(int numSelectedKids) {
        this.numSelectedKids = numSelectedKids;
    }

    private int getNumSelectedKids() {
        return numSelectedKids;
    }
}
