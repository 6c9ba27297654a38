/*
 * Builds a UserResponse for the widget's account-details request. A successful body is parsed
 * using the Context stored at construction, because parseData receives only the string. A non-2xx
 * reply instead yields an object carrying the status code and any field validation errors read
 * from the error body.
 */
package com.solnoza.android.service.appwidget;

import android.content.Context;

import com.solnoza.android.service.ErrorParser;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserResponseHandler;
import com.solnoza.android.service.user.UserResponseParser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetUserResponseHandler extends
		WidgetJSONResponesHandler<UserResponse> {

	private Context context;
	/**
	 * The Logger instance used by this class
	 */
	private static final Logger log = LoggerFactory
			.getLogger(UserResponseHandler.class);

	public WidgetUserResponseHandler(Context context) {
		setContext(context);
	}

	@Override
	public UserResponse parseData(String data) throws JSONException {
		return UserResponseParser.parse(data, context);
	}
	
	@Override
	protected UserResponse handleBadResponse(HttpResponse response, UserResponse parsedResponse){
		// For a non-2xx status the base handler always passes null here, so a fresh UserResponse
		// is created to carry the code and errors.
		if(parsedResponse == null){
			parsedResponse = getInstanceOfGeneric();
		}
		
		parsedResponse.setResponseCode(response.getStatusLine().getStatusCode());
		
	        try {
	        	String streamString = IOUtility.getInputStreamAsString(response.getEntity().getContent());
	        	// If the error body cannot be read or is not a JSON object, the failure is logged
	        	// and skipped, so the response still returns with its status code but without
	        	// errors.
	        	parsedResponse.setErrors(ErrorParser.parseErrors(new JSONObject(streamString)
	        			.optJSONArray("fieldValidationErrors")));
	        } catch (IllegalStateException e) {
	        	log.error("IllegalStateException logging in --->", e);
	        } catch (IOException e) {
	        	log.error("IOException logging in --->", e);
	        } catch (JSONException e) {
				log.error("Error parsing registration errors", e);
			}
		return parsedResponse;
	}

	@Override
	protected UserResponse getInstanceOfGeneric() {
		return new UserResponse();
	}

	/**
	 * @param context
	 *            the context to set
	 */
	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the context
	 */
	private Context getContext() {
		return context;
	}
}
