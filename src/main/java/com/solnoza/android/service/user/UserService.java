/*
 * Fetches and updates user profiles through authorized JSON requests and converts between user
 * models. A read builds a URL from the configured base, the users path, a user id and an info
 * type, then passes a UserResponseHandler to makeAuthorizedJSONRequest. A write turns a
 * displayable field value into its JSON form and PUTs it to the session user's URL. When a write
 * returns a User, that User is persisted through UserStore as the session user. getInfoMe does the
 * same persist step after reading the private info for the id "me". instance() hands out one
 * shared UserService.
 */
package com.solnoza.android.service.user;

import android.content.Context;

import com.iovation.mobile.android.DevicePrint;
import com.solnoza.android.Settings;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.store.UserStore;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Vector;

import org.apache.log4j.Logger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends AbstractBaseService {

	/**
	 * Shared with InfoType.PUBLIC, so the constant and the enum carry the same path segment text.
	 */
	public static final String PUBLIC = "public";
	
	private static final Logger log = Logger.getLogger(UserService.class);
	
	/**
	 * Picks the last path segment of a user info URL, and getText returns that segment. For
	 * example, PRIVATE gives "private".
	 */
	public enum InfoType 
	{
		PUBLIC(UserService.PUBLIC),
		PRIVATE("private");
		
		private String text;
		
		InfoType(String text)
		{
			this.text = text;
		}
		
		public String getText()
		{
			return text;
		}
	}
	private static UserService instance;
	
	/**
	 * Creates the shared instance lazily. The second null check inside the class lock stops a
	 * caller that waited on the lock from building another one.
	 */
	public static UserService instance()
	{
		if(instance == null)
		{
			synchronized(UserService.class)
			{
				if(instance == null)
				{
					instance = new UserService();
				}
			}
		}
		
		return instance;
	}

	/**
	 * Returns null without sending any request when userUrl is null. Otherwise it returns whatever
	 * makeAuthorizedJSONRequest yields, and noNetworkRunnable is passed through for the no-network
	 * case.
	 */
	public UserResponse getUserInfoFromURL(String userUrl, Runnable noNetworkRunnable, Context context) {
		UserResponse response = null;
		if (userUrl != null) {
			HttpGet request = new HttpGet(userUrl);
			response = makeAuthorizedJSONRequest(request, new UserResponseHandler(context), noNetworkRunnable, context);
		}else {
			log.error("Could not retrieve user info because the URL is null");
		}
		return response;
	}

	public UserResponse getUserInfo(String userId, InfoType infoType, Runnable noNetworkRunnable, Context context) {
		// Example: for user id "me" and PRIVATE, the URL ends in USERS_URL + "me/private". userId
		// is appended exactly as given.
		String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + userId + "/" + infoType.getText();
		return getUserInfoFromURL(url, noNetworkRunnable, context);
	}

	/**
	 * Returns null when building the JSON body throws JSONException, so callers see the same
	 * result as a request that yielded null.
	 */
	public UserResponse updateUserField(String fieldName, Object displayableValue, Runnable networkNotAvailableRunnable, Context context) {
		UserResponse userResponse=null;
    	try {
			JSONObject json = prepareUserUpdateJson(fieldName,displayableValue,context);
			userResponse = this.updateUserWithJson(json, networkNotAvailableRunnable, context);
		} catch (JSONException e) {
			log.error("JSONException updating User with json",e);
		}
    	return userResponse;
	}
	
	/**
	 * Sends json as a UTF-8 body in a PUT to the session user's URL. The target comes from
	 * SessionPreferenceService and never from the contents of json.
	 */
	public UserResponse updateUserWithJson(JSONObject json, Runnable networkNotAvailableRunnable, Context context) {
		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(json.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
        
        HttpPut put = new HttpPut(Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context));
        put.setEntity(stringEntity);
        
        UserResponse userResponse = makeAuthorizedJSONRequest(put,new UserResponseHandler(context),networkNotAvailableRunnable,context);
        // Only a response carrying a parsed User updates the stored session user. A null response
        // or a missing User does not touch it.
        if(userResponse != null){
        	User updatedUser = userResponse.getUserInfo();
        	if(updatedUser != null){
        		UserStore.instance().persistSessionUser(updatedUser, context);
        	}
        }
        return userResponse;
	}
	
	/**
	 * @param value either a CharSequence value, or a Vector of CharSequence values 
	 */
	@SuppressWarnings("unchecked")
	private JSONObject prepareUserUpdateJson(String fieldName, Object value, Context context) throws JSONException {
		
		// Each value is mapped through EnumFieldsHelper for fieldName before it is stored. A value
		// that is neither a CharSequence nor a Vector yields an empty object.
		JSONObject json = new JSONObject();
		
		if(value instanceof CharSequence){
			CharSequence displayableValue = (CharSequence)value;
			json.put(fieldName, EnumFieldsHelper.getJsonFieldFromDisplayableField(fieldName,displayableValue,context));
		}else if(value instanceof Vector){
			Vector<CharSequence> displayableValues = (Vector<CharSequence>)value;
			Vector<CharSequence> jsonValues = new Vector<CharSequence>(displayableValues.size());
			for(int i=0;i<displayableValues.size();i++){
				CharSequence  displayableValue = (CharSequence)displayableValues.elementAt(i);
				jsonValues.add(EnumFieldsHelper.getJsonFieldFromDisplayableField(fieldName, displayableValue, context));
			}
			// Example: a Vector of two displayable values becomes {fieldName: [mapped1, mapped2]},
			// in the same order.
			JSONArray values = new JSONArray(jsonValues);
			json.put(fieldName, values);
		}
		
		return json;
	}

	/**
	 * Retrieves the session user's private data and persists the returned user.
	 * 
	 * @param runnable the runnable to use when the network is unavailable
	 * @param context the application's context
	 * @return the response of the request containing a User object if successful
	 */
	public UserResponse getInfoMe(Runnable runnable, Context context){
		// Sends the literal id "me" instead of a numeric user id, so the request URL ends in
		// "me/private".
		UserResponse userResponse = getUserInfo("me", com.solnoza.android.service.user.UserService.InfoType.PRIVATE, runnable, context);
		if(userResponse != null){
			User user = userResponse.getUserInfo();
			if(user != null){
				UserStore.instance().persistSessionUser(user, context);
			}
		}
		return userResponse;
	}
	
	/**
	 * Converts a BasicUser to a User
	 * 
	 * BasicUser and User have some things in common yet they are different
	 * objects from the json server response.  So I copy the pieces I need.
	 */
	public User basicUserToUser(BasicUser basicUser){
		// Copies only the fields listed below. Every other User field keeps the value a new User
		// starts with. basicUser must not be null, because its getters are called directly.
		User convertedUser = new User();
		convertedUser.setGender(basicUser.getGender());
		convertedUser.setAge(basicUser.getAge());
		convertedUser.setCity(basicUser.getCity());
		convertedUser.setDescription(basicUser.getDescription());
		convertedUser.setFirstName(basicUser.getFirstName());
		convertedUser.setHeadline(basicUser.getHeadline());
		convertedUser.setUserId(basicUser.getUserId());
		convertedUser.setPhotosCount(basicUser.getPhotosCount());
		convertedUser.setPrimaryPhoto(basicUser.getPrimaryPhoto());
		convertedUser.setStatus(basicUser.getStatus());
		convertedUser.setProfileActivityStatus(basicUser.getProfileActivityStatus());
		convertedUser.setPublicUserUrl(basicUser.getPublicUserUrl());
		convertedUser.setIsNew(basicUser.getIsNew());
		convertedUser.setNudgeDate(basicUser.getNudgeDate());
		convertedUser.setLikes(basicUser.getLikes());
		convertedUser.setIcebreakerObjectString(basicUser.getIcebreakerObjectString());
		convertedUser.setSaved(basicUser.isSaved());
		convertedUser.setcanCommWith(basicUser.canCommWith());
		convertedUser.setCanBeViewed(basicUser.canBeViewed());
		return convertedUser;
	}
	
	/**
	 * Get the iovation value from the device for compare with stored value
	 * @param context 
	 * 
	 * @return	the iovation value from the device
	 */
	public String getIovationValue(Context context)
	{
		// Returns the value DevicePrint.ioBegin produces for this context. Nothing is cached here,
		// so each call asks the library again.
		return DevicePrint.ioBegin(context);
	}
}
