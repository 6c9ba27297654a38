package com.solnoza.android.service.appwidget;

import com.solnoza.android.service.Response;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.obtebex.mobile.util.io.IOUtility;

/**
 * Base for handlers whose successful body is JSON text. Subclasses supply only parseData; reading
 * the stream and error handling live here.
 */
public abstract class WidgetJSONResponesHandler<T extends Response> extends
		WidgetResponseHandler<T> {

	private static final Logger log = Logger
			.getLogger(WidgetJSONResponesHandler.class);

	@Override
	protected T handleResponseStream(InputStream inputStream)
			throws IOException {
		String response = IOUtility.getInputStreamAsString(inputStream);

		// A JSONException is logged and swallowed, so a malformed body yields null rather than an
		// exception, and the caller then skips setting the response code.
		T result = null;
		try {
			result = parseData(response);

		} catch (JSONException e) {
			log.error("Error parsing JSON", e);
		}
		return result;
	}
	
	/**
	 * Override this to specify logic to perform when the response code was not successful.
	 * The default implementation returns the given parsed response unchanged.
	 * 
	 * @param response The response containing the error data
	 * @param parsedResponse A parsed response may not be available here.
	 * @return the parsed response
	 */
	@Override
	protected T handleBadResponse(HttpResponse response, T parsedResponse){
		return parsedResponse;
	}

	/**
	 * Parse the data recieved from the server. This is implemented by
	 * subclasses of this class to handle the parsing of the response.
	 * 
	 * @param response the raw JSON string
	 * @return the parsed response
	 * @throws JSONException
	 */
	public abstract T parseData(String response) throws JSONException;
}
