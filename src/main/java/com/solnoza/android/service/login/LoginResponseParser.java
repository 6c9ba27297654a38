/*
 * Parses server JSON for login and configuration calls. parse returns a LoginResponse holding
 * either validation errors or session credentials, never both. parseConfigurations reads four
 * optional flags into a ConfigurationResponse.
 */
package com.solnoza.android.service.login;

import android.util.Log;

import com.solnoza.android.model.SessionInfo;
import com.solnoza.android.service.ErrorParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseParser {

	private static final String TOKEN = "token";
	private static final String USER_ID = "userId";
	private static final String COMPATIBLE_LOCALE = "en_US_10";
    private static final String HEAR_ABOUT_US_ENABLED = "onboardingHowHearAboutUsEnabled";
    private static final String RATE_NOTIFICATION_ENABLED = "rateNotificationEnabled";
    private static final String RATE_NOTIFICATION_RENOTIFY_DURATION_IN_DAYS = "rateNotificationRenotifyDurationInDays";
    private static final String RATE_NOTIFICATION_LOGIN_INTERVAL = "rateNotificationLoginInterval";

	/**
	 * Chooses a branch by the presence of "fieldValidationErrors". With errors, no SessionInfo is
	 * set. Without them, userId and token are required, and a missing one throws JSONException to
	 * the caller.
	 */
	public static LoginResponse parse(final String response )
			throws JSONException {
		final LoginResponse loginResponse= new LoginResponse();
		final JSONObject json = new JSONObject(response);

		JSONArray jsonArray =  null;
		// getJSONArray throws when the key is absent or not an array. The catch turns that into a
		// null jsonArray, which marks a successful login, and logs the message even in this normal
		// case.
		try{
			jsonArray= json.getJSONArray("fieldValidationErrors");
		}catch(JSONException e){
			Log.e("LoginResponseParser", e.toString());
		}
		
		if(jsonArray != null){
			loginResponse.setErrors(ErrorParser.parseErrors(json.getJSONArray("fieldValidationErrors")));
		}else{
			final SessionInfo info = parseUserProfile(json);
			loginResponse.setSessionInfo(info);
		}

		return loginResponse;
	}

	/**
	 * getString throws when "userId" or "token" is absent, so a success body without both fails
	 * the whole parse.
	 */
	private static SessionInfo parseUserProfile(final JSONObject jsonObject) throws JSONException {
		final SessionInfo sessionInfo=new SessionInfo();
		sessionInfo.setUserID(jsonObject.getString(USER_ID));
		sessionInfo.setToken(jsonObject.getString(TOKEN));


		return sessionInfo;
	}
	private static List<String> parseRoles(JSONArray jsonArray)
			throws JSONException {
		List<String> roles = new ArrayList<String>();
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			roles.add(jsonArray.getString(i));
		}
		return roles;
	}

	/**
	 * Every key is optional. For example, a body of {} gives false, 0, 0 and false.
	 */
	public static ConfigurationResponse parseConfigurations(String response) throws JSONException{
		ConfigurationResponse configurationResponse= new ConfigurationResponse();
		final JSONObject configObject = new JSONObject(response);
		configurationResponse.setShowHearAboutUs(configObject.optBoolean(HEAR_ABOUT_US_ENABLED));
		configurationResponse.setRenotifiyInDays(configObject.optInt(RATE_NOTIFICATION_RENOTIFY_DURATION_IN_DAYS));
		configurationResponse.setNotificationLoginsInterval(configObject.optInt(RATE_NOTIFICATION_LOGIN_INTERVAL));
		configurationResponse.setShowRateNotification(configObject.optBoolean(RATE_NOTIFICATION_ENABLED));
		return configurationResponse;
	}
}
