package com.solnoza.android.service.appwidget;

import com.solnoza.android.service.Response;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns an HTTP response into a T. Any 2xx status is parsed from the body; every other status goes
 * to handleBadResponse.
 */
public abstract class WidgetResponseHandler<T extends Response> implements ResponseHandler<T> {
	
    public static final int NO_CONTENT = 204;
    /**
     * The Logger instance used by this class
     */
    private static final Logger log = LoggerFactory.getLogger(WidgetResponseHandler.class);

	@Override
	public T handleResponse(HttpResponse response) {	
		int responseCode = response.getStatusLine().getStatusCode();
		T parsedResponse = null;
		
		// The range is 200 through 299 inclusive: 201 is parsed, 300 is not.
		if(responseCode >= 200 && responseCode < 300)
		{
			InputStream inputStream = null;
	
	        try {
	        	// For 204 (NO_CONTENT) the entity is never opened, and handleResponseStream is
	        	// passed a null stream.
	        	if(responseCode != 204){
	        		inputStream = response.getEntity().getContent();
	        	}
	        	
	        	parsedResponse = handleResponseStream(inputStream);
	        	// The status is recorded only when parsing produced an object.
	        	if(parsedResponse != null){
	        		parsedResponse.setResponseCode(responseCode);
	        	}
	        } catch (IllegalStateException e) {
	            log.error("IllegalStateException while opening stream", e);
	        } catch (IOException e) {
	            log.error("IOException while opening stream", e);
	        } finally {
	            // Runs on every path, including the null stream left by a 204.
	            IOUtility.safeClose(inputStream);
	        }
		}else{
			// parsedResponse is always null here, so an override must create its own object if it
			// wants to return one.
			parsedResponse = handleBadResponse(response, parsedResponse);
		}
        
        return parsedResponse;
	}
	
	/**
	 * Do any response handling when the response code received was not valid
	 * The default implementation returns the given parsed response unchanged
	 * 
	 * @param response The response received from the backend
	 * @param parsedResponse the parsed response, may be null
	 * @return the parsed response
	 */
	protected T handleBadResponse(HttpResponse response, T parsedResponse){
		return parsedResponse;
	}

    protected abstract T getInstanceOfGeneric();
    
    /**
     * Handles the given {@link InputStream} to create a {@code T}. 
     * 
     * @param inputStream The stream representing the data returned by the server.
     * @return {@code T}
     * @throws IOException 
     */
    protected abstract T handleResponseStream(InputStream inputStream) throws IOException;
}
