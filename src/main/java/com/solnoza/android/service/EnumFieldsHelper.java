/*
 * Translates values of user-profile fields between the form sent as JSON and the label shown to
 * the user. A single map, built on first use from paired string-array resources, links each field
 * key to an ordered list of json/displayable pairs. Callers either fetch all labels or all JSON
 * values for a key, or convert one value to the other. The special "TELL_YOU_LATER" answer is
 * handled outside the resource arrays. Because the map is cached in a static field, the Context
 * passed to the first call is the only one whose resources are read.
 */
package com.solnoza.android.service;

import android.content.Context;
import android.content.res.Resources;

import com.solnoza.android.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.obtebex.mobile.util.unit.time.ExecutionProfile;

public class EnumFieldsHelper {
	
	/**
	 * Only KEY_ALLOWED decides getBooleanFromField; KEY_NOT_ALLOWED, like any other value, maps to
	 * false there.
	 */
	private static final String KEY_ALLOWED = "ALLOWED";
	private static final String KEY_NOT_ALLOWED = "NOT_ALLOWED";
	private static final String KEY_TELL_YOU_LATER = "TELL_YOU_LATER";
	private static final String DISPLAYABLE_TELL_YOU_LATER = "I'll tell you later";
	
	/**
	 * Stays null until getFields runs once; after that, keys registered in one initializeFields
	 * call point at the same Vector instance.
	 */
	private static HashMap<CharSequence, Vector<EnumField>> fields;

	public static CharSequence[] getDisplayables(CharSequence userFieldKey, Context context) {
		return getFieldsByKey(userFieldKey, true, context);
	}
	
	public static CharSequence[] getJsonValues(CharSequence userFieldKey, Context context) {
		return getFieldsByKey(userFieldKey, false, context);
	}
	
	/**
	 * Returns the values in resource order, and returns null rather than an empty array when the
	 * key has no entry in the map.
	 */
	private static CharSequence[] getFieldsByKey(CharSequence userFieldKey, boolean displayable, Context context) {
		CharSequence[] values = null;
		Vector<EnumField> userFields = getFields(context).get(userFieldKey);
		if (userFields != null){
			values = new CharSequence[userFields.size()];
	        for (int i=0; i<values.length; i++) {
	        	EnumField field = userFields.elementAt(i);
	            values[i] = displayable ? field.getDisplayable() : field.getJson();
	        }
		}
		
        return values;
	}
	
	/**
	 * Compares with equals, so only a userField equal to the String "ALLOWED" gives true.
	 */
	public static boolean getBooleanFromField(CharSequence userField){
		return userField.equals(KEY_ALLOWED);
	}

	/**
	 * The TELL_YOU_LATER check sits inside the null test, so for a key missing from the map even
	 * "TELL_YOU_LATER" gives null.
	 */
	public static CharSequence getJsonFieldFromDisplayableField(CharSequence userFieldKey, CharSequence displayableMatch, Context context) {
		CharSequence toReturn = null;
		Vector<EnumField> userFields = getFields(context).get(userFieldKey);
		if (userFields != null){
			if (displayableMatch.equals(KEY_TELL_YOU_LATER)) toReturn = KEY_TELL_YOU_LATER;
			else {
				EnumField enumField = findEnumByValue(userFields, displayableMatch, false);
				if (enumField != null) { toReturn = enumField.getJson(); }
			}
		}
		return toReturn;
	}
	
	/**
	 * Unlike the reverse lookup, the TELL_YOU_LATER fallback here also works for an unmapped key,
	 * and only applies when no array entry has that JSON value.
	 */
	public static CharSequence getDisplayableFieldFromJsonField(CharSequence key, CharSequence jsonMatch, Context context) {
		CharSequence toReturn = null;
		Vector<EnumField> userFields = getFields(context).get(key);
		if (userFields != null){
			EnumField enumField = findEnumByValue(userFields, jsonMatch, true);
			if (enumField != null) { toReturn = enumField.getDisplayable(); }
		}
		if (toReturn == null && jsonMatch.equals(KEY_TELL_YOU_LATER)) { toReturn = DISPLAYABLE_TELL_YOU_LATER; }
		return toReturn;
	}
	
	/**
	 * Scans in list order and returns the first match, so with duplicate values the earliest entry
	 * wins; the search value must be a String, since String.equals never matches another
	 * CharSequence type.
	 */
	private static EnumField findEnumByValue(Vector<EnumField> enumFields, CharSequence search, boolean byJsonValue){
		EnumField toReturn = null;
		Iterator<EnumField> iterator = enumFields.iterator();
		while(iterator.hasNext()){
			EnumField field = iterator.next();
			if((byJsonValue && (search.equals(field.getJson()))) 
			|| (! byJsonValue && search.equals(field.getDisplayable()))){
				toReturn = field;
				break;
			}
		}
		return toReturn;
	}
	
	/**
	 * Resource entries come back as Strings, which is what lets later equals comparisons with
	 * String arguments succeed.
	 */
	private static HashMap<CharSequence, Vector<EnumField>> getFields(Context context){
		if (fields == null) {
			// The build is bracketed by an ExecutionProfile under the name "initializeUserFields"
			// so its duration can be measured.
			ExecutionProfile profile = new ExecutionProfile("initializeUserFields");
			profile.startExecutionProfile("initializeUserFields");
			fields = new HashMap<CharSequence, Vector<EnumField>>(28);
			Resources resources = context.getResources();
			
			initializeFields( resources, fields, R.array.json_about_me_questions, R.array.displayable_about_me_questions, "aboutMeQuestions"	);
			// Keys listed together, here a profile field and its "desired" counterpart, share one
			// list, so both translate values the same way.
			initializeFields( resources, fields, R.array.json_bodytypes, R.array.displayable_bodytypes, "bodyType", "desiredBodyTypes"	);
			initializeFields( resources, fields, R.array.json_drinking_amounts, R.array.displayable_drinking_amounts, "drinkingAmount", "desiredDrinkingAmounts"	);
			initializeFields( resources, fields, R.array.json_ethnicities, R.array.displayable_ethnicities, "ethnicity", "desiredEthnicities"	);
			initializeFields( resources, fields, R.array.json_eye_colors, R.array.displayable_eye_colors, "eyeColor", "desiredEyeColors"	);
			initializeFields( resources, fields, R.array.json_hair_colors, R.array.displayable_hair_colors, "hairColor", "desiredHairColors"	);
			initializeFields( resources, fields, R.array.json_income_levels, R.array.displayable_income_levels, "incomeLevel", "desiredIncomeLevels"	);
			initializeFields( resources, fields, R.array.json_interests, R.array.displayable_interests, "interests", "desiredInterests"	);
			initializeFields( resources, fields, R.array.json_occupations, R.array.displayable_occupations, "occupation", "desiredOccupations"	);
			initializeFields( resources, fields, R.array.json_smoking_amounts, R.array.displayable_smoking_amounts, "smokingAmount", "desiredSmokingAmounts"	);
			initializeFields( resources, fields, R.array.json_parental_apsirations, R.array.displayable_parental_apsirations, "parentalAspiration", "desiredParentalAspirations"	);
			initializeFields( resources, fields, R.array.json_vacation_types, R.array.displayable_vacation_types, "vacationType"	);
			initializeFields( resources, fields, R.array.json_genders, R.array.displayable_genders, "gender", "desiredGender"	);
			initializeFields( resources, fields, R.array.json_religions, R.array.displayable_religions, "religion", "desiredReligions"	);
			initializeFields( resources, fields, R.array.json_social_behaviors, R.array.displayable_social_behaviors, "socialBehaviors", "desiredSocialBehaviors"	);
			initializeFields( resources, fields, R.array.json_marital_statuses, R.array.displayable_marital_statuses, "maritalStatus", "desiredMaritalStatuses"	);
			initializeFields( resources, fields, R.array.json_open_questions, R.array.displayable_open_questions, "openQuestions"	);
			initializeFields( resources, fields, R.array.json_education_levels, R.array.displayable_education_levels, "educationLevel", "desiredEducationLevels"	);
			initializeFields( resources, fields, R.array.json_movie_types, R.array.displayable_movie_types, "movieTypes"	);
			initializeFields( resources, fields, R.array.json_parental_statuses, R.array.displayable_parental_statuses, "parentalStatus", "desiredParentalStatuses"	);
			initializeFields( resources, fields, R.array.json_used_online_dating, R.array.displayable_used_online_dating, "usedOnlineDatingSite"	);
			initializeFields( resources, fields, R.array.json_know_success_online_dating, R.array.displayable_know_success_online_dating, "knowSuccessOnlineDating"	);
			initializeFields( resources, fields, R.array.json_looking_long_term_relationship, R.array.displayable_looking_long_term_relationship, "lookingLongTermRelationship"	);
			initializeFields( resources, fields, R.array.json_how_hear_about_us, R.array.displayable_how_hear_about_us,"howHearAboutUs"	);
			initializeFields( resources, fields, R.array.json_mbm_frequency, R.array.displayable_mbm_frequency, "mbmFrequency"	);
			initializeFields( resources, fields, R.array.json_profile_visibilities, R.array.displayable_profile_visibilities, "profileVisibility"	);
			initializeFields( resources, fields, R.array.json_radii, R.array.displayable_radii, "desiredRadius"	);
			// Pairing is purely by index, so the labels for "likeJSONKeys" are taken from the
			// open-questions displayable array.
			initializeFields( resources, fields, R.array.json_like_keys, R.array.displayable_open_questions, "likeJSONKeys"	);
			// One importance list is registered under eighteen keys, so every "...Importance"
			// field offers the same choices.
			initializeFields( resources, fields, R.array.json_importance, R.array.displayable_importance,
				"desiredAgeImportance",
				"desiredBodyTypesImportance",
				"desiredDrinkingAmountsImportance",
				"desiredEducationLevelsImportance",
				"desiredEthnicitiesImportance",
				"desiredEyeColorsImportance",
				"desiredHairColorsImportance",
				"desiredHeightImportance",
				"desiredIncomeLevelsImportance",
				"desiredInterestsImportance",
				"desiredMaritalStatusesImportance",
				"desiredOccupationsImportance",
				"desiredParentalAspirationsImportance",
				"desiredParentalStatusesImportance",
				"desiredRadiusImportance",
				"desiredReligionsImportance",
				"desiredSmokingAmountsImportance",
				"desiredSocialBehaviorsImportance"	);
			profile.endExecutionProfile("initializeUserFields");
		}
		return fields;
	}
	
	/**
	 * Pairs the arrays index by index: for json ["A","B"] and displayables ["Alpha","Beta"] it
	 * builds (A, Alpha) and (B, Beta). The displayable array must be at least as long as the json
	 * array, or an ArrayIndexOutOfBoundsException is thrown; extra labels are ignored.
	 */
	private static void initializeFields(Resources resources, HashMap<CharSequence, Vector<EnumField>> fields, int jsonArrayId, int displayableArrayId, CharSequence... key){
		CharSequence[] json = resources.getStringArray(jsonArrayId);
		CharSequence[] displayables = resources.getStringArray(displayableArrayId);
		Vector<EnumField> enumFields = new Vector<EnumField>(json.length);
        for(int i=0; i<json.length; i++) {
            enumFields.add(new EnumField(json[i], displayables[i]));
        }
        // Every key receives the same Vector, and a key already in the map is overwritten by the
        // later call.
        for (int i=0; i<key.length; i++) {
        	fields.put(key[i], enumFields);
        }
	}
	
	/**
	 * Immutable pair of a JSON value and its label, compared by the helper through equals on each
	 * side.
	 */
	private static class EnumField {
		
		private final CharSequence json;
		private final CharSequence displayable;
		
		public EnumField(CharSequence json, CharSequence displayable){
			this.json = json;
			this.displayable = displayable;
		}
		
		public CharSequence getJson(){ return json; }
		public CharSequence getDisplayable(){ return displayable; }
		
	}

}
