/*
 * Base for handlers whose successful body is JSON. handleResponseStream reads the whole stream as
 * a string and passes it to the subclass's parseData. A JSONException from parsing is logged and
 * yields null, which the base handleResponse then treats as having no result. For failing
 * responses this class replaces the base behaviour: it logs the status code with the body and
 * returns the given object without showing the server dialog.
 */
package com.solnoza.android.service;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.obtebex.mobile.util.io.IOUtility;

/**
 * Captures the content of a response as a JSON string. The subclasses
 * implement the logic to parse that string.
 */
public abstract class AbstractJSONResponseHandler<T extends Response> extends AbstractResponseHandler<T> {

	private static final Logger log = Logger.getLogger(AbstractJSONResponseHandler.class);

	public AbstractJSONResponseHandler(Context context) {
		super(context);
	}

	@Override
	protected T handleResponseStream(InputStream stream) throws IOException {

		String jsonString = IOUtility.getInputStreamAsString(stream);
		T data = null;

		try {
			data = this.parseData(jsonString);
		} catch (JSONException e) {
			log.error("Error parsing JSON", e);
		}

		return data;
	}

	public abstract T parseData(String json) throws JSONException;

	@Override
	protected T handleBadResponse(HttpResponse response, T r) {

		String result = "";
		try {
			result = IOUtility.getInputStreamAsString(response.getEntity().getContent());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		log.error("Bad response. Code returned: " + response.getStatusLine().getStatusCode() + "----> " + result);

		return r;
	}
}
