/*
 * Converts JSON search and saved-search replies into model objects. parse reads the paging fields
 * and the users array into a SearchResult, building each user with parseBasicUser and then adding
 * the photo and public profile link. parseSavedSearch and parseSavedSearches map a saved search's
 * name, sort, flags and nested query, with list-valued criteria converted by jsonArrayToVector.
 * Most errors are absorbed: a bad user is left out, and a bad saved search becomes null.
 * parseSavedSearches throws only when the outer array, or one of its elements, is not valid JSON
 * of the expected kind.
 */
package com.solnoza.android.service.search;

import android.util.Log;

import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.search.SavedSearch;
import com.solnoza.android.model.search.SearchResult;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.model.user.Height;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.user.image.ImageResponseParser;
import com.solnoza.android.utilities.DateUtility;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResponseParser {

	/**
	 * Returns null only when the text is not a JSON object; parseSearchInfo never throws, because
	 * it catches per-user errors itself.
	 */
	public static SearchResponse parse(String jsonString) {
		SearchResponse searchResponse = null;
		try {
			searchResponse = new SearchResponse();

			JSONObject jObj = new JSONObject(jsonString);
			SearchResult searchResult = parseSearchInfo(jObj);

			// Add the search result on to the search response
			searchResponse.setSearchResult(searchResult);

		} catch (final JSONException jsone) {
			Log.e("SearchResponseParser", jsone.getMessage());
			searchResponse = null;
		}
		return searchResponse;
	}

	private static SearchResult parseSearchInfo(JSONObject jObj) {
		final SearchResult result = new SearchResult();


		// optInt gives 0 for a missing or non-numeric value, so a reply without paging fields
		// reads start 0 and totalRows 0.
		result.setStart(jObj.optInt("start"));
		result.setTotalRows(jObj.optInt("totalRows"));

		final JSONArray basicUsers = jObj.optJSONArray("users");
		// The null test in the loop condition makes a missing "users" key produce an empty result
		// instead of an exception.
		for (int k = 0; basicUsers != null && k < basicUsers.length(); k++) {
			try {
				final JSONObject basicUserJSON = basicUsers.getJSONObject(k);
				final BasicUser user = parseBasicUser(basicUserJSON);
				// parseBasicUser returns null when a required field is missing, and such users are
				// left out of the result.
				if(user != null) {
					// parseBasicUser has already set the photo and link; here the photo is
					// replaced only when parsing yields a non-null PhotoData.
					final JSONObject photoData = basicUserJSON.optJSONObject("primaryPhoto");
					if(photoData != null) {
						final PhotoData newPhotoData = ImageResponseParser.parsePhotoData(photoData.toString());
						if(newPhotoData != null){
							user.setPrimaryPhoto(newPhotoData);
						}
					}
					
					final JSONObject publicUserUrl= basicUserJSON.optJSONObject("publicUserUrl");
					if(publicUserUrl != null) {
						user.setPublicUserUrl(publicUserUrl.optString("href"));
					}
					result.addUser(user);
				}
				
			} catch (JSONException e) {
				// An element of "users" that is not an object is skipped, and the loop continues
				// with the next one.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads age, city, firstName, id, gender and publicUserUrl.href with get methods, so if any of
	 * them is missing the whole method returns null. Optional fields fall back to defaults:
	 * description and headline to an empty string, photosCount to 0, and status to "OPEN". For
	 * example,
	 * {"age":30,"city":"X","firstName":"A","id":"7","gender":"M","publicUserUrl":{"href":"h"}}
	 * gives a user with status OPEN and photosCount 0.
	 */
	public static BasicUser parseBasicUser(JSONObject basicUserJSON){
		BasicUser user = null;
		try {
			user = new BasicUser();
			user.setAge(basicUserJSON.getInt("age"));
			user.setCity(basicUserJSON.getString("city"));
			user.setDescription(basicUserJSON.optString("description"));
			user.setFirstName(basicUserJSON.getString("firstName"));
			user.setHeadline(basicUserJSON.optString("headline"));
			user.setUserId(basicUserJSON.getString("id"));
			user.setPhotosCount(basicUserJSON.optInt("photosCount"));
			user.setGender(basicUserJSON.getString("gender"));
			user.setStatus(basicUserJSON.optString("userStatus","OPEN"));
			// getJSONObject throws when the key is absent, so a user without publicUserUrl makes
			// this method return null.
			final JSONObject publicUserObject = basicUserJSON.getJSONObject("publicUserUrl");
			if(publicUserObject != null){
				user.setPublicUserUrl(publicUserObject.getString("href"));
			}
			final JSONObject photoObject = basicUserJSON.optJSONObject("primaryPhoto");

			if(photoObject != null) {
				// Whatever parsePhotoData returns, null included, is stored.
				final PhotoData photoData = ImageResponseParser.parsePhotoData(photoObject.toString());
				user.setPrimaryPhoto(photoData);
			}
			final JSONObject interactions = basicUserJSON.optJSONObject("interactions");
			if(interactions != null) {
				
				JSONArray nudges = interactions.optJSONArray("nudges");
				if(nudges != null){
					// Each nudge object overwrites the nudge date, so the last object in the array
					// sets the stored value.
					for(int i=0;i<nudges.length();i++){
						JSONObject nudgeObject = nudges.optJSONObject(i);
						if(nudgeObject != null){
							user.setNudgeDate(DateUtility.getHumanDate(nudgeObject.optString("date")));
						}
					}
				}
				JSONObject likes = interactions.optJSONObject("likes");
				if(likes != null){
					// Each like is copied into the user's map under its key, with optString
					// turning non-string values into text.
					Iterator<String> keys = likes.keys();
					while(keys.hasNext()) {
						String key = keys.next();
						String value = likes.optString(key);
						user.getLikes().put(key, value);
					}
				}
				JSONArray icebreakersArray = interactions.optJSONArray("icebreakers");
				// Only the first icebreaker object is kept, and it is stored as raw JSON text.
				JSONObject icebreakers = icebreakersArray != null ? icebreakersArray.optJSONObject(0) : null;
				if(icebreakers != null){
					user.setIcebreakerObjectString(icebreakers.toString());
				}
				// optString returns an empty string when the key is absent, so equals is never
				// called on null; any value other than exactly "SAVED" leaves the saved flag
				// unchanged.
				if(interactions.optString("savedStatus").equals("SAVED")){
					user.setSaved(true);
				}
				// When the permission keys are missing, an empty string is passed to
				// EnumFieldsHelper.
				user.setCanBeViewed(EnumFieldsHelper.getBooleanFromField(interactions.optString("canViewDetails")));
				user.setcanCommWith(EnumFieldsHelper.getBooleanFromField(interactions.optString("canCommunicateWithUser")));
			}
		} catch (JSONException e) {
			Log.e("SearchResponseParser", e.getMessage());
			user = null;
		}
		return user;
	}
	
	/**
	 * Reads searchName, sort, primary and link, plus the query's gender, desiredGender,
	 * desiredPostalCode, onlineNow, hasPhotos, desiredRadius and the two age limits, with get
	 * methods, so if any is missing the result is null. The height limits and list criteria are
	 * optional.
	 */
	public static SavedSearch parseSavedSearch(String jsonString){
		SavedSearch search = null;
		try {
			JSONObject jObj = new JSONObject(jsonString);
			search = new SavedSearch();
			search.setSearchName(jObj.getString("searchName"));
			search.setSort(jObj.getString("sort"));
			search.setPrimary(jObj.getBoolean("primary"));
			search.setLink(jObj.getString("link"));
			JSONObject query = jObj.getJSONObject("query");
			search.setGender(query.getString("gender"));
			search.setDesiredGender(query.getString("desiredGender"));
			JSONObject jsonHeight = query.optJSONObject("desiredHeightMin");
			if(jsonHeight!=null){
				// Feet and inches set the height, and centimeters is stored separately; missing
				// parts become 0, so {"feet":5,"inches":10} gives 5 ft 10 in with 0 cm.
				Height height = new Height(jsonHeight.optInt("feet"),jsonHeight.optInt("inches"));
				height.setCentimeters(jsonHeight.optInt("cm"));
				search.setDesiredHeightMin(height);
			}
			jsonHeight  = query.optJSONObject("desiredHeightMax");
			if(jsonHeight!=null){
				Height height = new Height(jsonHeight.optInt("feet"),jsonHeight.optInt("inches"));
				height.setCentimeters(jsonHeight.optInt("cm"));
				search.setDesiredHeightMax(height);
			}
			search.setDesiredPostalCode(query.getString("desiredPostalCode"));
			search.setOnlineNow(query.getBoolean("onlineNow"));
			search.setHasPhotos(query.getBoolean("hasPhotos"));
			search.setDesiredRadius(query.getString("desiredRadius"));
			search.setDesiredAgeMax(query.getInt("desiredAgeMax"));
			search.setDesiredAgeMin(query.getInt("desiredAgeMin"));
			// A list that is absent becomes null rather than an empty Vector.
			search.setDesiredBodyTypes(jsonArrayToVector(query.optJSONArray("desiredBodyTypes")));
			search.setDesiredEducationLevels(jsonArrayToVector(query.optJSONArray("desiredEducationLevels")));
			search.setDesiredEthnicities(jsonArrayToVector(query.optJSONArray("desiredEthnicities")));
			search.setDesiredEyeColors(jsonArrayToVector(query.optJSONArray("desiredEyeColors")));
			search.setDesiredHairColors(jsonArrayToVector(query.optJSONArray("desiredHairColors")));
			search.setDesiredSmokingAmounts(jsonArrayToVector(query.optJSONArray("desiredSmokingAmounts")));
			search.setDesiredDrinkingAmounts(jsonArrayToVector(query.optJSONArray("desiredDrinkingAmounts")));
			search.setDesiredOccupations(jsonArrayToVector(query.optJSONArray("desiredOccupations")));
			search.setDesiredIncomeLevels(jsonArrayToVector(query.optJSONArray("desiredIncomeLevels")));
			search.setDesiredParentalStatuses(jsonArrayToVector(query.optJSONArray("desiredParentalStatuses")));
			search.setDesiredParentalAspirations(jsonArrayToVector(query.optJSONArray("desiredParentalAspirations")));
			search.setDesiredReligions(jsonArrayToVector(query.optJSONArray("desiredReligions")));
			search.setDesiredInterests(jsonArrayToVector(query.optJSONArray("desiredInterests")));
			search.setDesiredSocialBehaviors(jsonArrayToVector(query.optJSONArray("desiredSocialBehaviors")));
			search.setDesiredMaritalStatuses(jsonArrayToVector(query.optJSONArray("desiredMaritalStatuses")));
		} catch (JSONException e) {
			Log.e("SearchResponseParser", e.getMessage());
			search = null;
		}
		return search;
	}
	/**
	 * Returns null for a null array. Elements are read with getString, and an element that can't
	 * be read as a string raises a JSONException, which makes parseSavedSearch return null.
	 */
	private static Vector<String> jsonArrayToVector(JSONArray jsonArray) throws JSONException {
		Vector<String> result = null;
		if(jsonArray != null) {
			result = new Vector<String>();
			for(int k=0; k<jsonArray.length(); k++) {
				result.add(jsonArray.getString(k));
			}
		}
		return result;
	}
	/**
	 * The array has one slot per element, in order. Each element is turned back into text and
	 * parsed again, and an entry that fails to parse leaves null in its slot.
	 */
	public static SavedSearchesResponse parseSavedSearches(String jsonString) throws JSONException {
		JSONArray jArray = new JSONArray(jsonString);
		SavedSearch[] savedSearches = new SavedSearch[jArray.length()];
		for(int k = 0; k<jArray.length(); k++){
			SavedSearch savedSearch = parseSavedSearch(jArray.getJSONObject(k).toString());
			savedSearches[k] = savedSearch;
		}
		SavedSearchesResponse response = new SavedSearchesResponse();
		response.setSaved(savedSearches);
		return response;
	}
	
}
