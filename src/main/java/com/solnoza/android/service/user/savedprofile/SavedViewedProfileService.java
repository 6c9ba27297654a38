/*
 * Sends authorized HTTP requests for three user lists (profiles the session user saved, users who
 * saved them, users who viewed them), and for adding, removing and resetting saved entries. One
 * lazily created shared instance remembers which list was fetched last in currentType. Each list
 * fetch sets it after its request returns, even when the response is null. List fetches replace a
 * null user vector with an empty one, so a non-null response can be iterated without a null check.
 * A successful removal also drops the id from SavedProfilesSingleton.
 */
package com.solnoza.android.service.user.savedprofile;

import android.content.Context;
import android.util.Log;

import com.solnoza.android.Settings;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.NoContentResponse;
import com.solnoza.android.service.NoContentResponseHandler;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.store.SavedProfilesSingleton;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SavedViewedProfileService extends AbstractBaseService {
	
	/**
	 * These tag the list held in currentType, with values 1 to 3 as set by the three fetch
	 * methods.
	 */
	public static final int SAVED_YOU_CONSTANT=1;
	public static final int SAVES_CONSTANT=2;
	public static final int VIEWED_YOU_CONSTANT=3;
	
	/**
	 * getProfilesList hands out this same Vector as a raw type, so changes made by callers are
	 * visible to every other user of the instance.
	 */
	private Vector<BasicUser> profilesList= new Vector<BasicUser>();
	
	/**
	 * This is 0, matching no constant, until the first list fetch runs.
	 */
	private int currentType;
	//singleton
	private SavedViewedProfileService() {}

	private static SavedViewedProfileService instance;
	
	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from each creating an instance.
	 */
	public static SavedViewedProfileService instance() {
	    if ( instance == null ) {
	        synchronized (SavedViewedProfileService.class) {
		        if ( instance == null ) {
		        	instance = new SavedViewedProfileService();
		        }
	        }
	    }
	    return instance;
	}
	
	
	public NoContentResponse addSavedProfile(String userId, Context context) {
		// A PUT to the profile URL ending in the user id marks that profile as saved.
		String url = Settings.getCorrectUrl(context) + Settings.PROFILES_URL + "/" + userId;
		HttpPut request = new HttpPut(url);
		NoContentResponse reponse=super.makeAuthorizedRequest(request, new NoContentResponseHandler(context), null, context);
		
		// The analytics event is sent only for a present, successful response; otherwise a warning
		// is logged and the response, possibly null, is still returned.
		if(reponse != null && reponse.isSuccess()) {
			FlurryTracker.track("yourprofile", "saved");
		} else {
			Log.w("SavedViewedProfileService", "Reponse null when adding saved profile");
		}
		
		return reponse;
	}
	
	public SavedViewedReponse getSavedProfiles(int start, int count, Runnable noConnectionRunnable, Context context){
		String url = Settings.getCorrectUrl(context) + Settings.PROFILES_URL;

		ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
		parameterList.add(new BasicNameValuePair("start", Integer.toString(start)));
		parameterList.add(new BasicNameValuePair("count", Integer.toString(count)));
		// This gives the encoded query; for example, start=0 and count=20 give "start=0&count=20",
		// appended after "?".
		String parameters = URLEncodedUtils.format(parameterList, "UTF-8");
		url += "?"+parameters;

		HttpGet request = new HttpGet(url);
        // Only this fetch uses the JSON request path with SavedProfileResponseHandler; the
        // saved-me and viewed-me fetches use SavesAndViewsHandler through makeAuthorizedRequest.
        SavedViewedReponse savedResponse = makeAuthorizedJSONRequest(request, new SavedProfileResponseHandler(context),noConnectionRunnable, context);
        if (savedResponse != null && savedResponse.getUsers() == null){ 
        	savedResponse.setUsers(new Vector<BasicUser>()); 
        }
        // The type is recorded even if the request failed and savedResponse is null.
        setCurrentType(SAVES_CONSTANT);
        
        return savedResponse;
	}
	
	public SavedViewedReponse getUsersWhoSavedMe(int start, int count, Runnable noConnectionRunnable, Context context){
		// USERS_URL is followed directly by the session user id with no slash added here, then
		// "/saved-me". The int parameters are concatenated without encoding, since digits need
		// none.
		String url = Settings.getCorrectUrl(context) + Settings.USERS_URL+SessionPreferenceService.getSessionUserId(context)+"/saved-me";
		url += "?start="+start+"&count="+count;
		HttpGet request = new HttpGet(url);
		SavedViewedReponse savedResponse = makeAuthorizedRequest(request, new SavesAndViewsHandler(context), noConnectionRunnable,context);
		if (savedResponse != null && savedResponse.getUsers() == null){ 
        	savedResponse.setUsers(new Vector<BasicUser>()); 
        }
		setCurrentType(SAVED_YOU_CONSTANT);
        return savedResponse;
	}
	
	public SavedViewedReponse getUsersWhoVieweddMe(int start, int count, Runnable noConnectionRunnable, Context context){
		// This builds the same shape as the saved-me URL but ends in "/viewed-me".
		String url = Settings.getCorrectUrl(context) + Settings.USERS_URL+SessionPreferenceService.getSessionUserId(context)+"/viewed-me";
		url += "?start="+start+"&count="+count;
		HttpGet request = new HttpGet(url);
		SavedViewedReponse viewedResponse = makeAuthorizedRequest(request, new SavesAndViewsHandler(context), noConnectionRunnable,context);
		if (viewedResponse != null && viewedResponse.getUsers() == null){ 
        	viewedResponse.setUsers(new Vector<BasicUser>()); 
        }
        setCurrentType(VIEWED_YOU_CONSTANT);
		return viewedResponse;
	}
	/**
	 * resetUrl is used as given with no base URL prepended, so it must already be a full URL.
	 */
	public NoContentResponse resetList( String resetUrl, Context context ){
		HttpPost request = new HttpPost(resetUrl);
		return super.makeAuthorizedRequest(request, new NoContentResponseHandler(context), null, context);
	}
	
	/**
	 * Removes a saved pofile. This request is actually a POST to 
	 * http://.../profiles/<id>/delete
	 */
	public NoContentResponse removeSavedProfile(String userIdToRemove, Context context){
		String url = Settings.getCorrectUrl(context) + Settings.PROFILES_URL+"/"+userIdToRemove+"/delete";
		HttpPost request = new HttpPost(url);
		
		NoContentResponse reponse = super.makeAuthorizedRequest(request, new NoContentResponseHandler(context), null, context);
		// The local saved-profile cache changes only on success, so a failed or null response
		// leaves it as it was.
		if (reponse != null && reponse.isSuccess()) {
			SavedProfilesSingleton.instance().remove(userIdToRemove);
		}
		return reponse;
	}
	
	/**
	 * Being private, it lets only the three fetch methods change the recorded list type.
	 */
	private void setCurrentType(int i) {
		currentType=i;
	}

	public int getCurrentType() {      
		return currentType;
	}

	public Vector getProfilesList() {
		return profilesList;
	}
}
