/*
 * Holds the criteria for a profile search: the searcher's gender and the desired gender, age
 * range, radius, postal code, two flags, height bounds and many lists of accepted values. The
 * constructor fills defaults, taking gender and postal code from the session user that UserStore
 * loads when a Context is given and falling back to fixed values otherwise, while
 * isDefaultsFound() records which happened. setJsonField and getJsonField map one shared set of
 * string keys onto the typed setters and getters, so server data can be applied and read back
 * field by field. searchString and profileTitles sit outside that mapping and are reachable only
 * through their own accessors.
 */
package com.solnoza.android.model.search;

import android.content.Context;
import android.util.Log;

import com.solnoza.android.model.user.Height;
import com.solnoza.android.model.user.User;
import com.solnoza.android.store.UserStore;

import java.io.Serializable;
import java.util.Vector;

import org.obtebex.mobile.util.text.Text;

public class SearchParams implements Serializable {
	
	private static final long serialVersionUID = 1304705009849078202L;
	
	/**
	 * Applied by the constructor in every branch, after the gender and postal code are chosen.
	 */
	public static final String DEFAULT_SEARCH_NAME = "";
	public static final int DEFAULT_AGE_MIN = 18;
	public static final int DEFAULT_AGE_MAX = 99;
	public static final String DEFAULT_DESIRED_RADIUS = "ANYWHERE";
	
	/**
	 * Of these keys only onlineNow and hasPhotos are matched by setJsonField and getJsonField;
	 * searchText and profileTitles are not.
	 */
	public static final String KEY_SEARCH_TEXT = "searchText";
	public static final String KEY_ONLINE_NOW = "onlineNow";
	public static final String KEY_HAS_PHOTOS = "hasPhotos";
	public static final String KEY_PROFILE_TITLES = "profileTitles";
	
	/**
	 * Set to an empty string by the constructor; SavedSearch writes and reads it as searchName in
	 * its JSON.
	 */
	private String searchName;
	
	private String gender;
	private String desiredGender;
	/**
	 * The constructor sets 18 and 99; each setter accepts any int on its own, so
	 * setDesiredAgeMin(40) alone gives a range of 40 to 99.
	 */
	private int desiredAgeMin;
	private int desiredAgeMax;
	/**
	 * Any string is accepted; ANYWHERE is only the constructor's value.
	 */
	private String desiredRadius;
	private String desiredPostalCode;
	
	/**
	 * Both flags start false; the constructor leaves them alone.
	 */
	private boolean onlineNow;
	private boolean hasPhotos;

	// Basics
	private Height desiredHeightMin;
	/**
	 * Both height bounds start null, and setJsonField accepts only Height objects for them, not
	 * numbers or strings.
	 */
	private Height desiredHeightMax;
	/**
	 * Every list field starts null rather than empty and stays null until its setter or
	 * setJsonField assigns it, so readers must check for null.
	 */
	private Vector<String> desiredEthnicities;
	private Vector<String> desiredBodyTypes;
	private Vector<String> desiredEyeColors;
	private Vector<String> desiredHairColors;
	
	// Lifestyle
	private Vector<String> desiredSmokingAmounts;
	private Vector<String> desiredDrinkingAmounts;
	
	// Personal
	private Vector<String> desiredEducationLevels;
	private Vector<String> desiredOccupations;
	private Vector<String> desiredIncomeLevels;
	private Vector<String> desiredMaritalStatuses;
	private Vector<String> desiredParentalStatuses;
	private Vector<String> desiredParentalAspirations;
	private Vector<String> desiredReligions;
	private Vector<String> desiredInterests;
	private Vector<String> desiredSocialBehaviors;

	/**
	 * True only when the constructor loaded a session user; false when that user was missing, and
	 * also when context was null, through the field's default.
	 */
	private boolean defaultsFound;
	
	/**
	 * Fills in defaults, taken from the session user where one is available.
	 * 
	 * @param context
	 *  - If this is null then we have NO user and all defaults are set 
	 *    automatically by this constructor
	 */
	public SearchParams(Context context) {
		// Whichever branch runs below, the four setters at the end then apply ages 18 to 99,
		// radius ANYWHERE and an empty search name, so a user's data never affects those values.
		if(context != null) {
			// A null result sends control to setUnkowns, the same fallback a null context takes.
			User user = UserStore.instance().loadSessionUser(context);
			if(user != null) {
				setDefaultsFound(true);
				// Gender is set as an opposite pair: a male user becomes MALE seeking FEMALE, any
				// other user FEMALE seeking MALE.
				boolean isMale = user.isMale(context);
				if(isMale) {
					setGender("MALE");
					setDesiredGender("FEMALE");
				} else {
					setGender("FEMALE");
					setDesiredGender("MALE");
				}
				String postalCode = user.getPostalCode();
				// When Text.isNull reports no postal code, an empty string is stored, the same
				// value setUnkowns uses.
				if(!Text.isNull(postalCode)) {
					setDesiredPostalCode(postalCode);
				} else {
					setDesiredPostalCode("");
				}
			} else {
				// No user set unknowns
				setUnkowns();
				// Explicitly false here, matching the field default the null-context path relies
				// on.
				setDefaultsFound(false);
			}
		} else {
			setUnkowns(); // If no context no point to get a user
		}
		// Set defaults
		setDesiredAgeMin(DEFAULT_AGE_MIN);
		setDesiredAgeMax(DEFAULT_AGE_MAX);
		setDesiredRadius(DEFAULT_DESIRED_RADIUS);
		setSearchName(DEFAULT_SEARCH_NAME);
	}
	
	/**
	 * Fallback when no user is available: a MALE searcher seeking FEMALE with an empty postal
	 * code; defaultsFound is left to the caller.
	 */
	private void setUnkowns() {
		setGender("MALE");
		setDesiredGender("FEMALE");
		setDesiredPostalCode("");	
	}
	
	/**
	 * @return Saved Search Name
	 */
	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getDesiredGender() {
		return desiredGender;
	}

	public void setDesiredGender(String desiredGender) {
		this.desiredGender = desiredGender;
	}

	public int getDesiredAgeMin() {
		return desiredAgeMin;
	}

	/**
	 * Default is DEFAULT_AGE_MIN
	 */
	public void setDesiredAgeMin(int desiredAgeMin) {
		this.desiredAgeMin = desiredAgeMin;
	}

	public int getDesiredAgeMax() {
		return desiredAgeMax;
	}

	/**
	 * Default is DEFAULT_AGE_MAX
	 */
	public void setDesiredAgeMax(int desiredAgeMax) {
		this.desiredAgeMax = desiredAgeMax;
	}

	public String getDesiredRadius() {
		return desiredRadius;
	}

	/**
	 * Default is ANYWHERE
	 */
	public void setDesiredRadius(String desiredRadius) {
		this.desiredRadius = desiredRadius;
	}

	public String getDesiredPostalCode() {
		return desiredPostalCode;
	}

	/**
	 * Default is the users postalCode
	 * 
	 * @param desiredPostalCode
	 */
	public void setDesiredPostalCode(String desiredPostalCode) {
		this.desiredPostalCode = desiredPostalCode;
	}

	public void setOnlineNow(boolean onlineNow) {
		this.onlineNow = onlineNow;
	}

	public boolean isOnlineNow() {
		return onlineNow;
	}

	public void setHasPhotos(boolean hasPhotos) {
		this.hasPhotos = hasPhotos;
	}

	public boolean isHasPhotos() {
		return hasPhotos;
	}

	public void setDesiredEthnicities(Vector<String> desiredEthnicities) {
		this.desiredEthnicities = desiredEthnicities;
	}

	public Vector<String> getDesiredEthnicities() {
		return desiredEthnicities;
	}

	public void setDesiredHeightMin(Height desiredHeightMin) {
		this.desiredHeightMin = desiredHeightMin;
	}

	public Height getDesiredHeightMin() {
		return desiredHeightMin;
	}

	public void setDesiredHeightMax(Height desiredHeightMax) {
		this.desiredHeightMax = desiredHeightMax;
	}

	public Height getDesiredHeightMax() {
		return desiredHeightMax;
	}

	public void setDesiredBodyTypes(Vector<String> desiredBodyTypes) {
		this.desiredBodyTypes = desiredBodyTypes;
	}

	public Vector<String> getDesiredBodyTypes() {
		return desiredBodyTypes;
	}

	public void setDesiredEyeColors(Vector<String> desiredEyeColors) {
		this.desiredEyeColors = desiredEyeColors;
	}

	public Vector<String> getDesiredEyeColors() {
		return desiredEyeColors;
	}

	public void setDesiredHairColors(Vector<String> desiredHairColors) {
		this.desiredHairColors = desiredHairColors;
	}

	public Vector<String> getDesiredHairColors() {
		return desiredHairColors;
	}

	public void setDesiredSmokingAmounts(Vector<String> desiredSmokingAmounts) {
		this.desiredSmokingAmounts = desiredSmokingAmounts;
	}

	public Vector<String> getDesiredSmokingAmounts() {
		return desiredSmokingAmounts;
	}

	public void setDesiredDrinkingAmounts(Vector<String> desiredDrinkingAmounts) {
		this.desiredDrinkingAmounts = desiredDrinkingAmounts;
	}

	public Vector<String> getDesiredDrinkingAmounts() {
		return desiredDrinkingAmounts;
	}

	public Vector<String> getDesiredEducationLevels() {
		return desiredEducationLevels;
	}

	public void setDesiredEducationLevels(Vector<String> desiredEducationLevels) {
		this.desiredEducationLevels = desiredEducationLevels;
	}

	public Vector<String> getDesiredOccupations() {
		return desiredOccupations;
	}

	public void setDesiredOccupations(Vector<String> desiredOccupations) {
		this.desiredOccupations = desiredOccupations;
	}

	public Vector<String> getDesiredIncomeLevels() {
		return desiredIncomeLevels;
	}

	public void setDesiredIncomeLevels(Vector<String> desiredIncomeLevels) {
		this.desiredIncomeLevels = desiredIncomeLevels;
	}

	public Vector<String> getDesiredMaritalStatuses() {
		return desiredMaritalStatuses;
	}

	public void setDesiredMaritalStatuses(Vector<String> desiredMaritalStatuses) {
		this.desiredMaritalStatuses = desiredMaritalStatuses;
	}

	public Vector<String> getDesiredParentalStatuses() {
		return desiredParentalStatuses;
	}

	public void setDesiredParentalStatuses(Vector<String> desiredParentalStatuses) {
		this.desiredParentalStatuses = desiredParentalStatuses;
	}

	public void setDesiredParentalAspirations(
			Vector<String> desiredParentalAspirations) {
		this.desiredParentalAspirations = desiredParentalAspirations;
	}

	public Vector<String> getDesiredParentalAspirations() {
		return desiredParentalAspirations;
	}

	public Vector<String> getDesiredReligions() {
		return desiredReligions;
	}

	public void setDesiredReligions(Vector<String> desiredReligions) {
		this.desiredReligions = desiredReligions;
	}

	public Vector<String> getDesiredInterests() {
		return desiredInterests;
	}

	public void setDesiredInterests(Vector<String> desiredInterests) {
		this.desiredInterests = desiredInterests;
	}

	public Vector<String> getDesiredSocialBehaviors() {
		return desiredSocialBehaviors;
	}

	public void setDesiredSocialBehaviors(Vector<String> desiredSocialBehaviors) {
		this.desiredSocialBehaviors = desiredSocialBehaviors;
	}
	
	/**
	 * Starts null; the constructor does not set it.
	 */
	private String searchString;
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getSearchString() {
		return searchString;
	}

	private Vector<String> profileTitles;

	/**
	 * Used to set variables in the search params from a normalized json object from the server.
	 * 
	 * @param key
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	public void setJsonField(String key, Object value) {
		// Each value must already have the exact Java type its field takes: String, Integer for
		// desiredAgeMin and desiredAgeMax, Boolean for the two flags, Height or Vector. A wrong type is logged and
		// the field keeps its old value. Unlisted keys, among them searchText and
		// profileTitles, only log a warning. A null key throws NullPointerException.
		try {
			// Keys are compared case-sensitively, so "Gender" falls through to the warning branch.
			if(key.equals("gender")) {
				setGender((String)value);
			} else if(key.equals("desiredGender")) {
				setDesiredGender((String)value);
			} else if(key.equals("desiredPostalCode")) {
				setDesiredPostalCode((String)value);
			} else if(key.equals("desiredAgeMin")) {
				// A null value here, and for the two flag keys below, passes the cast but fails
				// when unboxed to the primitive parameter, throwing NullPointerException, which
				// the catch block does not handle.
				setDesiredAgeMin((Integer)value);
			} else if(key.equals("desiredAgeMax")) {
				setDesiredAgeMax((Integer)value);
			} else if(key.equals("desiredRadius")) {
				// Any string is stored for the radius, with no check against ANYWHERE or other
				// values.
				setDesiredRadius((String)value);
			} else if(key.equals(KEY_ONLINE_NOW)) {
				setOnlineNow((Boolean)value);
			} else if(key.equals(KEY_HAS_PHOTOS)) {
				setHasPhotos((Boolean)value);
			} else if(key.equals("desiredEthnicities")) {
				// Generic casts are unchecked, so any Vector passes here whatever its elements; a
				// Vector of Integer is stored and only fails later, where an element is read as a
				// String.
				setDesiredEthnicities((Vector<String>)value);
			} else if(key.equals("desiredHeightMin")) {
				setDesiredHeightMin((Height)value);
			} else if(key.equals("desiredHeightMax")) {
				setDesiredHeightMax((Height)value);
			} else if(key.equals("desiredBodyTypes")) {
				setDesiredBodyTypes((Vector<String>)value);
			} else if(key.equals("desiredEyeColors")) {
				setDesiredEyeColors((Vector<String>)value);
			} else if(key.equals("desiredHairColors")) {
				setDesiredHairColors((Vector<String>)value);
			} else if(key.equals("desiredSmokingAmounts")) {
				setDesiredSmokingAmounts((Vector<String>)value);
			} else if(key.equals("desiredDrinkingAmounts")) {
				setDesiredDrinkingAmounts((Vector<String>)value);
			} else if(key.equals("desiredEducationLevels")) {
				setDesiredEducationLevels((Vector<String>)value);
			} else if(key.equals("desiredOccupations")) {
				setDesiredOccupations((Vector<String>)value);
			} else if(key.equals("desiredIncomeLevels")) {
				setDesiredIncomeLevels((Vector<String>)value);
			} else if(key.equals("desiredMaritalStatuses")) {
				setDesiredMaritalStatuses((Vector<String>)value);
			} else if(key.equals("desiredParentalStatuses")) {
				setDesiredParentalStatuses((Vector<String>)value);
			} else if(key.equals("desiredParentalAspirations")) {
				setDesiredParentalAspirations((Vector<String>)value);
			} else if(key.equals("desiredReligions")) {
				setDesiredReligions((Vector<String>)value);
			} else if(key.equals("desiredInterests")) {
				setDesiredInterests((Vector<String>)value);
			} else if(key.equals("desiredSocialBehaviors")) {
				setDesiredSocialBehaviors((Vector<String>)value);
			} else {
				// An unmatched key leaves every field unchanged.
				Log.w("SearchParams#setJsonField", "Failed to match [key]:" + key);
			}
		} catch(ClassCastException e) {
			// Building this message calls value.toString(); value is non-null on this path, since
			// casting null never throws ClassCastException.
			Log.e("SearchParams#setJsonField", "Invalid cast on [key]: " + key + ", [value]: " + value.toString());
			Log.e("SearchParams#setJsonField", e.getMessage());
		}
	}
	
	/**
	 * Returns the value stored for the given json key, or null if the key is unknown.
	 * 
	 * @param key
	 * @return
	 */
	public Object getJsonField(String key) {
		// The two age bounds and the two flags come back boxed as Integer and Boolean, the types
		// setJsonField expects, so a value read here can be passed straight back. Null means
		// either an unknown key or a known field still unset.
		Object value = null;
		// A null key throws NullPointerException here, as in setJsonField.
		if(key.equals("gender")) {
			value = getGender();
		} else if(key.equals("desiredGender")) {
			value = getDesiredGender();
		} else if(key.equals("desiredPostalCode")) {
			value = getDesiredPostalCode();
		} else if(key.equals("desiredAgeMin")) {
			// Autoboxed to Integer; on a fresh instance this yields 18.
			value = getDesiredAgeMin();
		} else if(key.equals("desiredAgeMax")) {
			value = getDesiredAgeMax();
		} else if(key.equals("desiredRadius")) {
			value = getDesiredRadius();
		} else if(key.equals(KEY_ONLINE_NOW)) {
			value = isOnlineNow();
		} else if(key.equals(KEY_HAS_PHOTOS)) {
			value = isHasPhotos();
		} else if(key.equals("desiredEthnicities")) {
			value = getDesiredEthnicities();
		} else if(key.equals("desiredHeightMin")) {
			value = getDesiredHeightMin();
		} else if(key.equals("desiredHeightMax")) {
			value = getDesiredHeightMax();
		} else if(key.equals("desiredBodyTypes")) {
			value = getDesiredBodyTypes();
		} else if(key.equals("desiredEyeColors")) {
			value = getDesiredEyeColors();
		} else if(key.equals("desiredHairColors")) {
			value = getDesiredHairColors();
		} else if(key.equals("desiredSmokingAmounts")) {
			value = getDesiredSmokingAmounts();
		} else if(key.equals("desiredDrinkingAmounts")) {
			value = getDesiredDrinkingAmounts();
		} else if(key.equals("desiredEducationLevels")) {
			value = getDesiredEducationLevels();
		} else if(key.equals("desiredOccupations")) {
			value = getDesiredOccupations();
		} else if(key.equals("desiredIncomeLevels")) {
			value = getDesiredIncomeLevels();
		} else if(key.equals("desiredMaritalStatuses")) {
			value = getDesiredMaritalStatuses();
		} else if(key.equals("desiredParentalStatuses")) {
			value = getDesiredParentalStatuses();
		} else if(key.equals("desiredParentalAspirations")) {
			value = getDesiredParentalAspirations();
		} else if(key.equals("desiredReligions")) {
			value = getDesiredReligions();
		} else if(key.equals("desiredInterests")) {
			value = getDesiredInterests();
		} else if(key.equals("desiredSocialBehaviors")) {
			value = getDesiredSocialBehaviors();
		} else {
			// This warning is the only way to tell an unknown key from a known field that is
			// unset.
			Log.w("SearchParams#getJsonField", "Failed to match [key]:" + key);
		}
		return value;
	}

	/**
	 * Private, so only the constructor decides this flag.
	 */
	private void setDefaultsFound(boolean defaultsFound) {
		this.defaultsFound = defaultsFound;
	}

	/**
	 * Is a user loaded to use the defaults of the user
	 */
	public boolean isDefaultsFound() {
		return defaultsFound;
	}

	/**
	 * Starts null and has no json key in setJsonField or getJsonField.
	 */
	public void setProfileTitles(Vector<String> profileTitles) {
		this.profileTitles = profileTitles;
	}

	public Vector<String> getProfileTitles() {
		return profileTitles;
	}
}
