/*
 * Builds and sends the search-related GET requests. getSavedSearchs and getPrimarySearch build
 * URLs from the base URL and the session user id, and read replies with the list handler and the
 * single-item handler respectively. search encodes the search criteria as a JSON "query" object,
 * places it with paging values in the URL query string, and parses the reply through
 * SearchResponseHandler. Sending and authorizing the request, and any use of the runnable passed
 * in, are left to makeAuthorizedRequest from the base service.
 */
package com.solnoza.android.service.search;

import android.content.Context;

import com.solnoza.android.Settings;
import com.solnoza.android.model.search.SearchParams;
import com.solnoza.android.model.user.Height;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.SessionPreferenceService;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.android.util.text.Text;

public class SearchService extends AbstractBaseService{
	
	private static SearchService instance;
	private static final Logger log = Logger.getLogger(SearchService.class);
	
	/**
	 * Created lazily under the class lock, in the same way as the other service singletons.
	 */
	public static SearchService instance() {
		 	if(instance == null){
		 		synchronized(SearchService.class){
		 			if(instance == null){
		 				instance = new SearchService();
		 			}
		 		}
		 	}
	        return instance;
	    }

	 private SearchService() {
	        super();
	    }
	
	public SavedSearchesResponse getSavedSearchs(Runnable noConnectionRunnable, Context context) {
		// The path is SEARCH_URL, then "/", the session user id and "/saved-searches".
		String searchUrl = Settings.getCorrectUrl(context) + Settings.SEARCH_URL + "/" + SessionPreferenceService.getSessionUserId(context) + "/saved-searches";
		HttpGet request = new HttpGet(searchUrl);
		
		return makeAuthorizedRequest(request, new SavedSearchesResponseHandler(context), noConnectionRunnable, context);
	}
	public SavedSearchesResponse getPrimarySearch(Runnable noNetworkConnection, Context context) {
		// The user id is appended directly after USERS_URL with no "/" inserted, unlike
		// getSavedSearchs.
		String searchUrl = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/saved-searches/primary";
		HttpGet request = new HttpGet(searchUrl);
		
		// This endpoint returns a single object, so the single-item handler wraps it in a
		// one-element array.
		return makeAuthorizedRequest(request, new SavedSearchResponseHandler(context), noNetworkConnection, context);
		
	}

    /**
     * For example, start=20, rows=10, isSavedSearch=true and searchName "Mine" give the query
     * string searchName=Mine&start=20&rows=10, with no search parameter. A JSONException while
     * building the criteria is only logged, and the request is still sent.
     */
    public SearchResponse search(int start, int rows, SearchParams searchParams, boolean isSavedSearch, Runnable noContentRunnable, Context context) {
        JSONObject jsonRoot = new JSONObject();
        try {
        	JSONObject json = new JSONObject();
        	json.put("desiredGender", searchParams.getDesiredGender());
        	json.put("gender", searchParams.getGender());
            json.put("desiredPostalCode", searchParams.getDesiredPostalCode());
            json.put("desiredRadius", searchParams.getDesiredRadius());
            json.put("desiredAgeMin", searchParams.getDesiredAgeMin());
            json.put("desiredAgeMax", searchParams.getDesiredAgeMax());
            json.put("onlineNow", searchParams.isOnlineNow());
            json.put("hasPhotos", searchParams.isHasPhotos());

            final String searchString = searchParams.getSearchString();
            // searchText is added only when Text.isNull is false for it, so otherwise the key is
            // left out.
            if(!Text.isNull(searchString)) {
            	json.put("searchText", searchString);
            }
			// A null list leaves profileTitles out, while an empty list sends [].
			Vector<String> profileTitles = searchParams.getProfileTitles();
			if(profileTitles != null) {
				JSONArray jArray = new JSONArray();
				for(String s : profileTitles){
					jArray.put(s);
				}
				json.put("profileTitles", jArray);
			}
            // The helpers skip null values, so criteria that are not set are left out of the
            // query.
            addStringArrayToJSONObject(json, "desiredEthnicities", searchParams.getDesiredEthnicities());
            addHeightToJSONObject(json, "desiredHeightMin", searchParams.getDesiredHeightMin());
            addHeightToJSONObject(json, "desiredHeightMax", searchParams.getDesiredHeightMax());
            addStringArrayToJSONObject(json, "desiredBodyTypes", searchParams.getDesiredBodyTypes());
            addStringArrayToJSONObject(json, "desiredEyeColors", searchParams.getDesiredEyeColors());
            addStringArrayToJSONObject(json, "desiredHairColors", searchParams.getDesiredHairColors());
            addStringArrayToJSONObject(json, "desiredSmokingAmounts", searchParams.getDesiredSmokingAmounts());
            addStringArrayToJSONObject(json, "desiredDrinkingAmounts", searchParams.getDesiredDrinkingAmounts());
            addStringArrayToJSONObject(json, "desiredEducationLevels", searchParams.getDesiredEducationLevels());
            addStringArrayToJSONObject(json, "desiredOccupations", searchParams.getDesiredOccupations());
            addStringArrayToJSONObject(json, "desiredIncomeLevels", searchParams.getDesiredIncomeLevels());
            addStringArrayToJSONObject(json, "desiredMaritalStatuses", searchParams.getDesiredMaritalStatuses());
            addStringArrayToJSONObject(json, "desiredParentalStatuses", searchParams.getDesiredParentalStatuses());
            addStringArrayToJSONObject(json, "desiredParentalAspirations", searchParams.getDesiredParentalAspirations());
            addStringArrayToJSONObject(json, "desiredReligions", searchParams.getDesiredReligions());
            addStringArrayToJSONObject(json, "desiredInterests", searchParams.getDesiredInterests());
            addStringArrayToJSONObject(json, "desiredSocialBehaviors", searchParams.getDesiredSocialBehaviors());
            // The criteria sit under "query", so the server receives {"query":{...}}.
            jsonRoot.put("query", json);
        } catch (JSONException e) {
            log.error("Error creating quick search json", e);
        }
        
        // This is the last put, so if building threw earlier, jsonRoot is still empty and
        // serializes to "{}".
        final String jsonSearch = jsonRoot.toString();
        final ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();

        final String searchName = searchParams.getSearchName();
        if(!Text.isNull(searchName)) {
        	parameterList.add(new BasicNameValuePair("searchName", searchName));
        } 
          
        parameterList.add(new BasicNameValuePair("start", Integer.toString(start)));
        parameterList.add(new BasicNameValuePair("rows", Integer.toString(rows)));

        // The query JSON is attached only when no saved search is asked for. Otherwise the
        // request carries just searchName (if set), start and rows.
        if(!isSavedSearch) {
        	parameterList.add(new BasicNameValuePair("search", jsonSearch));
        }
        
        // Each name and value is URL-encoded in UTF-8 and joined with "&", so the whole JSON
        // string travels as one encoded value.
        final String urlParameters = URLEncodedUtils.format(parameterList, "UTF-8");
        // The final URL is the base URL, then SEARCH_URL, then "?" and the encoded parameters.
        final String searchUrl =  new StringBuilder().append(Settings.getCorrectUrl(context)).append(Settings.SEARCH_URL).append("?").append(urlParameters).toString();
        final HttpGet request = new HttpGet(searchUrl);
        
        return makeAuthorizedRequest(request, new SearchResponseHandler(context), noContentRunnable, context);
    }
    
    /**
     * Only feet and inches are written, and a null height leaves the key out.
     */
    public void addHeightToJSONObject(JSONObject jObj, String key, Height height) throws JSONException {
        if(height != null) {
            JSONObject heightObj = new JSONObject();
            heightObj.put("feet", height.getFeet());
            heightObj.put("inches", height.getInches());
            jObj.put(key, heightObj);
        }
    }
    /**
     * Each string in the Vector becomes one array element, and a null Vector leaves the key out.
     */
    public void addStringArrayToJSONObject(JSONObject jObj, String key, Vector<String> v) throws JSONException {
        if(v != null) {
            JSONArray jArray = new JSONArray(v);
            jObj.put(key, jArray);
        }
    }

    /**
     * Returns null for a null array. Otherwise each element is read with getString, and the first
     * one that can't be read as a string raises a JSONException to the caller.
     */
    public Vector<String> jsonArrayToVector(JSONArray jsonArray) throws JSONException {
        Vector<String> result = null;
        if(jsonArray != null) {
            result = new Vector<String>();
            for(int k=0; k<jsonArray.length(); k++) {
                result.add(jsonArray.getString(k));
            }
        }
        return result;
    }
}
