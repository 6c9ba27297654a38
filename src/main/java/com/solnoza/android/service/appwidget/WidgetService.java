package com.solnoza.android.service.appwidget;

import android.content.Context;

import com.solnoza.android.Settings;
import com.solnoza.android.model.search.SearchParams;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.search.SavedSearchesResponse;
import com.solnoza.android.service.search.SearchResponse;
import com.solnoza.android.service.search.SearchService;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.store.WidgetUsersStore;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.android.util.text.Text;

/**
 * Runs the widget's authorized GET requests against the base URL from Settings. Each call returns
 * the handled response, or null when the network is down or the request fails.
 */
public class WidgetService extends AbstractBaseService {

	/**
	 * The Logger instance used by this class
	 */
	private static final Logger log = Logger.getLogger(WidgetService.class);
	
	/**
	 * The singleton service object instance
	 */
	private static WidgetService instance = null;
	
	/**
	 * Get the singleton WidgetService
	 * 
	 * @return WidgetService
	 */
	public static WidgetService instance() {
		// Created on first use. The second null check under the class lock stops a thread that
		// waited on the lock from building another instance.
		if (instance == null) {
			synchronized (WidgetService.class) {
				if (instance == null) {
					instance = new WidgetService();
				}
			}
		}
		return instance;
	}
	
	private WidgetService() {
		
	}

	/**
	 *  Get the widget primary search for this user.
	 */
	public SavedSearchesResponse getWidgetPrimarySearch(Context context) {
		String baseUrl = Settings.getCorrectUrl(context);
		// The session user id goes into the path: base URL, then USERS_URL, then the id, then
		// /saved-searches/primary.
		String url = baseUrl + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/saved-searches/primary";
		HttpGet request = new HttpGet(url);
		WidgetSavedSearchResponseHandler responseHandler = new WidgetSavedSearchResponseHandler();
		return makeAuthorizedRequest(request, responseHandler, context);
	}
	
	/**
	 * Do a search for the current user and store the resulting users for the widget. 
	 * 
	 * Takes start and count, which specify a particular page in the users current search.
	 * 
	 * Takes searchParams, which specify which search the user wants. 
	 * 
	 * Take getFreshResults, which determines if the search results are appended to the current set of results, or if 
	 * the results are reset to the new set.
	 * 
	 * Returns a SearchResponse with the search result.
	 * @param start
	 * @param count
	 * @param searchParams
	 * @param getFreshResults
	 * @param context
	 * @return the search response, or null if the request failed
	 */
	public SearchResponse widgetSearch(int start, int count, SearchParams searchParams, boolean getFreshResults, Context context){
		SearchResponse searchResponse = search(start, count, searchParams, context);
		if(searchResponse != null){
			Vector<BasicUser> users = searchResponse.getSearchResult().getUsers();
			
			int rowCount = 0;
	    	// When appending, row numbers continue after the rows already stored. With 10 stored
	    	// rows and 5 new users, rows 10 to 14 are written. For fresh results, writing starts
	    	// at row 0.
	    	if(!getFreshResults){
	    		rowCount = (int) WidgetUsersStore.instance().getRowCount(context);
	    	}
			
			BasicUser tempuser;
			// Users are persisted in response order, each at the next row index.
			for(int i =0; i < users.size(); i++){
				tempuser = users.elementAt(i);
				WidgetUsersStore.instance().persistUser(rowCount, tempuser, context);
				rowCount++;
			}
		}
		return searchResponse;
	}
	
	/**
	 * Do a search for the current user. 
	 * 
	 * Takes start and count, which specify a particular page in the users current search.
	 * 
	 * Takes searchParams, which specify which search the user wants. 
	 * 
	 * Returns a SearchResponse with the search result.
	 * 
	 * @param start - index to get search results from
	 * @param count - max number of search results to get
	 * @param searchParams
	 * @param context - the android Context
	 * @return the search response, or null if the request failed
	 */
	public SearchResponse search(int start, int count, SearchParams searchParams, Context context) { 
		JSONObject searchParamsJSONObject = new JSONObject();
		JSONObject params = new JSONObject();

		// A JSONException here is only logged and the request still goes out. If it happens before
		// "query" is added, the search parameter is just "{}".
		try {
			params.put("searchName", searchParams.getSearchName());
			params.put("desiredGender", searchParams.getDesiredGender());
			params.put("gender", searchParams.getGender());
			params.put("desiredPostalCode", searchParams.getDesiredPostalCode());
			params.put("desiredRadius", searchParams.getDesiredRadius());
			params.put("desiredAgeMin", searchParams.getDesiredAgeMin());
			params.put("desiredAgeMax", searchParams.getDesiredAgeMax());
			params.put("onlineNow", searchParams.isOnlineNow());
			params.put("hasPhotos", searchParams.isHasPhotos());

			String searchString = searchParams.getSearchString();
			// searchText is sent only when Text.isNull rejects the string; otherwise the key is
			// left out.
			if (!Text.isNull(searchString)) {
				params.put("searchText", searchString);
			}

			SearchService.instance().addStringArrayToJSONObject(params, "desiredEthnicities",searchParams.getDesiredEthnicities());
			
			SearchService.instance().addHeightToJSONObject(params, "desiredHeightMin", searchParams.getDesiredHeightMin());
			SearchService.instance().addHeightToJSONObject(params, "desiredHeightMax", searchParams.getDesiredHeightMax());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredBodyTypes",searchParams.getDesiredBodyTypes());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredEyeColors",searchParams.getDesiredEyeColors());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredHairColors",searchParams.getDesiredHairColors());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredSmokingAmounts",searchParams.getDesiredSmokingAmounts());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredDrinkingAmounts",searchParams.getDesiredDrinkingAmounts());

			//advanced search options
			SearchService.instance().addStringArrayToJSONObject(params, "desiredEducationLevels",searchParams.getDesiredEducationLevels());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredOccupations",searchParams.getDesiredOccupations());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredIncomeLevels",searchParams.getDesiredIncomeLevels());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredMaritalStatuses",searchParams.getDesiredMaritalStatuses());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredParentalStatuses",searchParams.getDesiredParentalStatuses());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredParentalAspirations",searchParams.getDesiredParentalAspirations());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredReligions",searchParams.getDesiredReligions());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredInterests",searchParams.getDesiredInterests());
			SearchService.instance().addStringArrayToJSONObject(params, "desiredSocialBehaviors",searchParams.getDesiredSocialBehaviors());

			// The filters are nested under "query", so the sent JSON has the form {"query":{...}}.
			searchParamsJSONObject.put("query", params);
		} catch (JSONException e) {
			log.error("Error creating quick search json", e);
		}

		String searchJsonString = searchParamsJSONObject.toString();

		ArrayList<BasicNameValuePair> params_start_rows = new ArrayList<BasicNameValuePair>();
		// For example, start=20 and count=10 give start=20&rows=10&search=... with the search JSON
		// form-encoded as UTF-8.
		params_start_rows.add(new BasicNameValuePair("start", Integer.toString(start)));
		params_start_rows.add(new BasicNameValuePair("rows", Integer.toString(count)));
		params_start_rows.add(new BasicNameValuePair("search", searchJsonString));

		String paramString = URLEncodedUtils.format(params_start_rows, "UTF-8");
		
		String baseUrl = Settings.getCorrectUrl(context);
		// This is a GET, so the whole search JSON travels in the query string.
		String url = baseUrl + Settings.SEARCH_URL + "?" + paramString;
		HttpGet request = new HttpGet(url);
		WidgetSearchResponseHandler responseHandler = new WidgetSearchResponseHandler();
		return makeAuthorizedRequest(request, responseHandler, context);
	}
	
	/**
	 * Retrieves the account details for the current user.
	 * 
	 * @return UserResponse with the user object and errors
	 */
	public UserResponse getMyInfo(Context context) {
		String baseUrl = Settings.getCorrectUrl(context);
		String url = baseUrl + Settings.USERS_URL + "me/" + UserService.InfoType.PRIVATE.getText();
		
		if (url != null) {
			HttpGet request = new HttpGet(url);
			// Unlike the other calls, this one also sets the JSON content type, and it uses a
			// handler that fills in errors on non-2xx statuses.
			return makeAuthorizedJSONRequest(request, new WidgetUserResponseHandler(context), context);
		} else {
			log.error("Could not retrieve user info because the URL is null");
			return null;
		}
	}
}
