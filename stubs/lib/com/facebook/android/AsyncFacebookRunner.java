/*
 * Stand-in for the AsyncFacebookRunner class of Facebook's old Android SDK (an outside Graph API
 * service that is not rebuilt here): request makes a real HTTP GET to the Graph API on a worker
 * thread. The Graph base URL comes from the system property "facebook.graph.url" and defaults to
 * https://graph.facebook.com.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	/** System property that names the Graph base URL. */
	private static final String GRAPH_URL_PROPERTY = "facebook.graph.url";
	private static final String DEFAULT_GRAPH_URL = "https://graph.facebook.com";

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	/**
	 * GETs <graph base>/<graphPath>?<params>&access_token=<token> on a new thread, or graphPath
	 * as it is when it is already an absolute URL (the paging links Graph returns). A 2xx body goes
	 * to listener.onComplete. Any other status goes to onFacebookError when the body is a Graph
	 * error object, else to onFileNotFoundException for 404 and onIOException otherwise. A bad URL
	 * goes to onMalformedURLException and a failed connection to onIOException. The state passed
	 * to the listener is always null.
	 */
	public void request(final String graphPath, final Bundle params, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				final Object state = null;
				try {
					String url = buildUrl(graphPath, params);
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						connection.setRequestMethod("GET");
						int status = connection.getResponseCode();
						if (status >= 200 && status < 300) {
							listener.onComplete(read(connection.getInputStream()), state);
							return;
						}
						String body = read(connection.getErrorStream());
						String graphError = graphErrorMessage(body);
						if (graphError != null) {
							listener.onFacebookError(new FacebookError(graphError), state);
						} else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
							listener.onFileNotFoundException(new FileNotFoundException(url), state);
						} else {
							listener.onIOException(new IOException("HTTP " + status + " from " + url), state);
						}
					} finally {
						connection.disconnect();
					}
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				}
			}
		}.start();
	}

	private String buildUrl(String graphPath, Bundle params) throws UnsupportedEncodingException {
		if (graphPath.startsWith("http://") || graphPath.startsWith("https://")) {
			return graphPath;
		}

		String base = System.getProperty(GRAPH_URL_PROPERTY, DEFAULT_GRAPH_URL);
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;

		StringBuilder url = new StringBuilder(base).append('/').append(path).append('?');
		if (params != null) {
			for (String key : params.keySet()) {
				String value = params.getString(key);
				if (value != null) {
					url.append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8")).append('&');
				}
			}
		}
		String token = facebook.getAccessToken();
		url.append("access_token=").append(URLEncoder.encode(token == null ? "" : token, "UTF-8"));
		return url.toString();
	}

	/**
	 * Reads a whole response body as UTF-8; a null stream (no body) reads as "".
	 */
	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the message of a Graph error body {"error":{"message":...}}, or null when the body
	 * is not one.
	 */
	private static String graphErrorMessage(String body) {
		try {
			JSONObject error = new JSONObject(body).optJSONObject("error");
			if (error != null) {
				return error.optString("message", "Facebook error");
			}
		} catch (JSONException e) {
			// not JSON, so not a Graph error
		}
		return null;
	}

	/**
	 * Receives the outcome of request on the worker thread.
	 */
	public static interface RequestListener {

		/** The request succeeded; response is the body as Graph sent it. */
		public void onComplete(String response, Object state);

		/** Graph answered with an error object. */
		public void onFacebookError(FacebookError e, Object state);

		/** The requested object does not exist (HTTP 404). */
		public void onFileNotFoundException(FileNotFoundException e, Object state);

		/** The request failed on the network or with an unexpected status. */
		public void onIOException(IOException e, Object state);

		/** The URL could not be built. */
		public void onMalformedURLException(MalformedURLException e, Object state);
	}
}
