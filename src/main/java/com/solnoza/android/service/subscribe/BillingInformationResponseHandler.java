/*
 * Turns replies to the billing-information request into BillingInformationResponse objects.
 * Successful bodies go to BillingInformationResponseParser. A 400 reply is read here as a JSON
 * error document and turned into a list of ErrorResponse entries. Every other failing status goes
 * to the base handler.
 */
package com.solnoza.android.service.subscribe;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;
import com.solnoza.android.service.ErrorResponse;
import com.solnoza.android.service.registration.RegistrationService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingInformationResponseHandler extends AbstractJSONResponseHandler<BillingInformationResponse> {

    private final Logger log = LoggerFactory.getLogger(RegistrationService.class);

    public BillingInformationResponseHandler(Context context) {
	super(context);
    }

    @Override
    protected BillingInformationResponse getInstanceOfGeneric() {
	return new BillingInformationResponse();
    }

    @Override
    public BillingInformationResponse parseData(String json) throws JSONException {
	return BillingInformationResponseParser.parse(json);
    }

    @Override
    protected BillingInformationResponse handleBadResponse(HttpResponse httpResponse, BillingInformationResponse billingResponse) {
	int statusCode = httpResponse.getStatusLine().getStatusCode();
	BillingInformationResponse response;

	// A null response is replaced by a fresh one, so the errors below always have an object to go
	// into.
	if (billingResponse == null) {
	    billingResponse = getInstanceOfGeneric();
	}

	if (statusCode == HttpStatus.SC_BAD_REQUEST) {

	    try {
		InputStream contentStream = httpResponse.getEntity().getContent();
		String jSONString = IOUtility.getInputStreamAsString(contentStream);
		JSONObject errorResponseObject = new JSONObject(jSONString);

		List<ErrorResponse> errors = new ArrayList<ErrorResponse>();

		JSONArray jsonArray = errorResponseObject.optJSONArray("fieldValidationErrors");
		// Without field errors the body counts as one general failure. For
		// {"reason":"R","message":"M"} this yields one ErrorResponse with code "R", messages ["M"]
		// and an empty third argument.
		if (jsonArray == null || jsonArray.length() == 0) {
		    jsonArray = new JSONArray();
		    jsonArray.put(errorResponseObject.getString("message"));
		    ErrorResponse errorResponse = new ErrorResponse(errorResponseObject.getString("reason"), jsonArray, "");
		    errors.add(errorResponse);
		} else {
		    int errorCount = jsonArray.length();

		    // Each entry must carry both fieldName and errorMessages; a missing key throws
		    // JSONException and ends the loop.
		    for (int i = 0; i < errorCount; i++) {
			JSONObject error = jsonArray.getJSONObject(i);
			String code = error.getString("fieldName");
			JSONArray errorMessages = error.getJSONArray("errorMessages");
			ErrorResponse errorResponse = new ErrorResponse(code, errorMessages);
			errors.add(errorResponse);
		    }
		}

		// Errors are stored only after every entry has parsed. A stream or JSON failure therefore
		// leaves the response without them, and the failure is only logged.
		billingResponse.setErrors(errors);

	    } catch (IllegalStateException e) {
		log.error("IllegalStateException processing bad response", e);
	    } catch (IOException e) {
		log.error("IOException processing bad response", e);
	    } catch (JSONException e) {
		log.error("JSONException processing bad response", e);
	    }
	    response = billingResponse;
	    return response;
	}

	else {
	    return super.handleBadResponse(httpResponse, billingResponse);
	}
    }

}
