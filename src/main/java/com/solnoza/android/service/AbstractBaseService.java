package com.solnoza.android.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.solnoza.android.Settings;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The request plumbing every service shares: a new client per call with the app's timeouts, the
 * User-Agent and Authorization headers from Settings, and the network check. Calls run on the
 * calling thread and return the handler's result, or null when offline or on a transport error.
 */
public abstract class AbstractBaseService {

	/**
	 * Executes a {@link HttpUriRequest} with the provided {@link ResponseHandler}. This method does not add
	 * the authorization header. The context is used for setting the User-Agent.
	 * @param request - the request to execute
	 * @param responseHandler - the response handler
	 * @param noNetworkRunnable - run on the calling thread when the network is unavailable; may be null
	 * @param context the application context
	 * @return the handled response or null if there was a problem executing
	 */
	protected <T> T execute(HttpUriRequest request, ResponseHandler<T> responseHandler, Runnable noNetworkRunnable, Context context) {
		// No request is made when offline, and null is returned, the same as for a failed request.
		if (!isNetworkAvailable(context)) {
			Log.e("AbstractBaseService", "Network connection is not available.");
			if (noNetworkRunnable != null) {
				noNetworkRunnable.run();
			}
		} else {	
			// A new client is built for every call, with a 10 s connect timeout and a 20 s read
			// timeout.
			HttpClient client = new DefaultHttpClient(getDefaultHttpParams());
			request.addHeader("User-Agent", Settings.getUserAgentString(context));
			T response = null;
			// Transport errors are logged and leave response null, so callers cannot tell them
			// apart from being offline.
			try {
				// The handler's result is returned as is. It may itself be null when the body
				// failed to parse.
				response = client.execute(request, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.e("ClientProtocolException", e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("IOException", e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
			return response;
		}
		return null;
	}
	
	/**
	 * This method will execute the provided {@link HttpUriRequest} after adding the authorization
	 * header to the request. 
	 * 
	 * @param request - the request to execute
	 * @param responseHandler - the response handler
	 * @param context the application context
	 * @return the handled response or null if there was a problem executing
	 */
	protected <T> T makeAuthorizedRequest(HttpUriRequest request, ResponseHandler<T> responseHandler, Context context) {
		return makeAuthorizedRequest(request, responseHandler, null, context);
	}

	/**
	 * As makeAuthorizedRequest, running noNetworkRunnable when the network is unavailable.
	 */
	protected <T> T makeAuthorizedRequest(HttpUriRequest request, ResponseHandler<T> responseHandler, Runnable noNetworkRunnable, Context context) {
		// The header must be set before execute, because execute sends the request as it stands.
		addAuthorizationHeader(request, context);
		return execute(request, responseHandler, noNetworkRunnable, context);
	}
	
	/**
	 * This method will execute the provided {@link HttpUriRequest} after adding the 'content-type: application/json'
	 * and the authorization headers to the request. 
	 * 
	 * @param request - the request to execute
	 * @param responseHandler - the response handler
	 * @param context the application context
	 * @return the handled response or null if there was a problem executing
	 */
	protected <T> T makeAuthorizedJSONRequest(HttpUriRequest request, ResponseHandler<T> responseHandler, Context context) {
		return makeAuthorizedJSONRequest(request, responseHandler, null, context);
	}

	/**
	 * As makeAuthorizedJSONRequest, running noNetworkRunnable when the network is unavailable.
	 */
	protected <T> T makeAuthorizedJSONRequest(HttpUriRequest request, ResponseHandler<T> responseHandler, Runnable noNetworkRunnable, Context context) {
		addAuthorizationHeader(request, context);
		addJSONContentType(request);
		return execute(request, responseHandler, noNetworkRunnable, context);
	}
	
	/**
	 * Configure the HTTPClient connection parameters to set connection and socket timeouts
	 * 
	 * @return HTTPParams with the new connection and socket timeout values
	 */
	private HttpParams getDefaultHttpParams() {
		// Values are in milliseconds: 10 s to establish a connection and 20 s waiting for data.
		HttpParams params = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);

		return params;
	}
	
	/**
	 * Add the content-type: application/json header to a HttpUriRequest
	 * 
	 * @param request request to add the content-type header to
	 */
	private void addJSONContentType(HttpUriRequest request) {
		request.setHeader("Content-Type", "application/json");
	}

	/**
	 * Add the authorization header to a HttpUriRequest
	 * 
	 * @param request request to add the authorization header to
	 * @param context the application context
	 */
	private void addAuthorizationHeader(HttpUriRequest request, Context context) {
		// setHeader replaces any earlier Authorization value, so repeated calls never add a second
		// header.
		request.setHeader("Authorization", Settings.getBasicAuthString(context));
	}
	
	/**
	 * Check to make sure we can access the internet before performing the requested
	 * action.  If were not able to access the internet, return false.
	 * 
	 * @return true if the device can access the internet, false if not
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    // if no network is available networkInfo will be null, otherwise check if we are connected
	    if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
	        return true;
	    } 
	    return false;
	}
}
