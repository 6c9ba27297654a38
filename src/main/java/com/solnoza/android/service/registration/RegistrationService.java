/*
 * Sends a new-account request and turns the server's reply into a LoginResponse. register builds a
 * JSON body from the registration information with setJSONInfo, posts it to the registration
 * endpoint through the base class's authorized JSON request, and passes the reply to
 * RegistrationRequestHandler. A successful body is parsed by LoginResponseParser. A failed status
 * instead yields a response carrying the status code and any field validation errors read from the
 * body. One shared instance is created lazily through instance().
 */
package com.solnoza.android.service.registration;

import android.content.Context;

import com.solnoza.android.Settings;
import com.solnoza.android.model.registration.RegistrationInformation;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.AbstractJSONResponseHandler;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.service.ErrorParser;
import com.solnoza.android.service.login.LoginResponse;
import com.solnoza.android.service.login.LoginResponseParser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationService extends AbstractBaseService {
	
	private static RegistrationService instance;
	private static final Logger log = LoggerFactory.getLogger(RegistrationService.class);
	
	 /**
	  * The outer null check skips locking once the instance exists; the inner check under the
	  * class lock stops two threads that both saw null from each creating a service.
	  */
	 public static RegistrationService instance() {
		 	if(instance == null){
		 		synchronized(RegistrationService.class){
		 			if(instance == null){
		 				instance = new RegistrationService();
		 			}
		 		}
		 	}
	        return instance;
	    }

	    /**
	     * Private so that instances come only from instance().
	     */
	    private RegistrationService() {
	        super();
	    }

	public LoginResponse register(RegistrationInformation regInfo, Context context) {
		
		// The target is the context-dependent base URL followed by the registration path.
		HttpPost request = new HttpPost(Settings.getCorrectUrl(context) + Settings.REGISTRATION_URL);
		StringEntity se = setJSONInfo(regInfo, context);
		if(se == null) {
			// The body could not be built, so nothing is sent and an empty response is returned.
			return new LoginResponse();
		}
		// Marks the body as JSON so the server reads it as such.
		se.setContentType(new BasicHeader("Content-Type", "application/json"));
		request.setHeader("SSLClientCipher", "11111");
		request.setEntity(se);
		
		// The handler passed here decides how both good and bad replies become a LoginResponse.
		return makeAuthorizedJSONRequest(request, new RegistrationRequestHandler(context), context);
	}
	
	/**
	 * Gender and desired gender are mapped from their displayed form to their JSON form through
	 * EnumFieldsHelper with the context; the other fields are copied as they are. Any exception
	 * while building, including encoding, is caught and null is returned, which register takes as
	 * the signal to send nothing.
	 */
	private StringEntity setJSONInfo(RegistrationInformation regInfo, Context context) {
		
		StringEntity se;
		JSONObject json = new JSONObject();
		try {
			json.put("email", regInfo.getEmail());
			json.put("gender", EnumFieldsHelper.getJsonFieldFromDisplayableField("gender", regInfo.getGender(), context));
			json.put("desiredGender", EnumFieldsHelper.getJsonFieldFromDisplayableField("desiredGender", regInfo.getDesiredGender(), context));
			json.put("password", regInfo.getPassword());
			json.put("birthDate", regInfo.getBirthDate());
			json.put("desiredPostalCode", regInfo.getPostalCode());
			// The matches mailing list choice goes out under the key mbmFrequency.
			json.put("mbmFrequency", regInfo.getMatchesMailingList());
			// The body is encoded as UTF-8.
			se = new StringEntity(json.toString(), "UTF-8");
		}catch(Exception e) {
			se= null;
			e.printStackTrace();
		}
		return se;
	}
	
	private final class RegistrationRequestHandler extends AbstractJSONResponseHandler<LoginResponse> {
		
		public RegistrationRequestHandler(Context context) {
			super(context);
		}
		
		@Override
		public LoginResponse parseData(final String serializedData) throws JSONException {
			return LoginResponseParser.parse(serializedData);
		}
		
		@Override
		protected LoginResponse handleBadResponse(final HttpResponse badResponse, LoginResponse registrationResponse) {
			// A bad reply can arrive without a parsed object, so an empty LoginResponse is made to
			// hold the status and errors.
			if(registrationResponse == null) {
				registrationResponse = getInstanceOfGeneric();
			}
			
			final int responseCode = badResponse.getStatusLine().getStatusCode();
			
			// The status code is stored before the body is read, so it survives even if reading or
			// parsing the body fails below.
			registrationResponse.setResponseCode(responseCode);
			
			try {
				final String serializedErrors = IOUtility.getInputStreamAsString(badResponse.getEntity().getContent());

				final JSONObject jsonResponse = new JSONObject(serializedErrors);
				// Errors are expected under a "fieldValidationErrors" array; if that key is
				// missing, a JSONException is logged and the response keeps only its status code.
				registrationResponse.setErrors(ErrorParser.parseErrors(jsonResponse.getJSONArray("fieldValidationErrors")));
			} catch (final IllegalStateException e) {
				log.error("IllegalStateException logging in --->", e);
			} catch (final IOException ioe) {
				log.error("IOException logging in --->", ioe);
			} catch (final JSONException jsone) {
				log.error("Error parsing registration errors", jsone);
			}
			
			return registrationResponse;
		}
		@Override
		protected LoginResponse getInstanceOfGeneric() {
			return new LoginResponse();
		}
		
	}
}
