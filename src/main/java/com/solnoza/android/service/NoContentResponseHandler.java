/*
 * Produces a NoContentResponse that records only success or failure. The body stream is never read
 * and success is set to true, while a bad response sets success to false on the given object, or
 * on a new one when that is null.
 */
package com.solnoza.android.service;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class NoContentResponseHandler extends AbstractResponseHandler<NoContentResponse> {
	
	public NoContentResponseHandler(Context context){
		super(context);
	}

	@Override
	protected NoContentResponse handleResponseStream(InputStream response) throws IOException {
		NoContentResponse contentResponse = new NoContentResponse();
		contentResponse.setSuccess(true);
		return contentResponse;
	}

	@Override
	protected NoContentResponse handleBadResponse(HttpResponse response, NoContentResponse contentResponse) {
		if (contentResponse == null) contentResponse = new NoContentResponse();
		contentResponse.setSuccess(false);
		return contentResponse;
	}

	@Override
	protected NoContentResponse getInstanceOfGeneric() {
		return new NoContentResponse();
	}
}
