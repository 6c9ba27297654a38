/*
 * Handles the plan-page request. A successful body is not parsed but stored as HTML text in a
 * SelectPlanResponse. For a failing reply the status code is recorded and the body is read, with
 * any read or parse failure only logged. The response is then returned with no error list.
 */
package com.solnoza.android.service.subscribe;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectPlanResponseHandler extends AbstractJSONResponseHandler<SelectPlanResponse> {

	private static final Logger log = LoggerFactory.getLogger(SelectPlanResponseHandler.class);

	public SelectPlanResponseHandler(Context context) {
		super(context);
	}
	
	@Override
	public SelectPlanResponse parseData( String json ) throws JSONException {
		SelectPlanResponse planResponse = getInstanceOfGeneric();
		planResponse.setPlanSelectionsHTML( json );
		return planResponse;
	}
	
	@Override
	protected SelectPlanResponse handleBadResponse(HttpResponse response, SelectPlanResponse selectPlanResponse) {
		// A null response is replaced so the status code can always be recorded.
		if(selectPlanResponse == null){
			selectPlanResponse = getInstanceOfGeneric();
		}

		int statusCode = response.getStatusLine().getStatusCode();
		// Callers learn of the failure only through this status code, since no error list is
		// filled in here.
		selectPlanResponse.setResponseCode(statusCode);

		try {
			InputStream contentStream = response.getEntity().getContent();
		    	String jSONString = IOUtility.getInputStreamAsString(contentStream);
			// the error body is only parsed so that malformed content gets logged
		    	JSONObject errorResponseObject = new JSONObject(jSONString);
		} catch (IllegalStateException e) {
			log.error("IllegalStateException logging in --->", e);
		} catch (IOException e) {
			log.error("IOException logging in --->", e);
		} catch (JSONException e) {
			log.error("Error parsing registration errors", e);
		}
		
		return selectPlanResponse;
	}
	
	@Override
	protected SelectPlanResponse getInstanceOfGeneric() {
		return new SelectPlanResponse();
	}
}
