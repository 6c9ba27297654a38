/*
 * Routes every HTTP response by status code before any subclass sees it. A 2xx body goes to
 * handleResponseStream, and a 401 wipes the stored session and closes open activities. A 403 body
 * is read as a JSON reason and message, which may show an upgrade dialog, open SelectPlanActivity,
 * or come back as errors on an empty result from getInstanceOfGeneric. Other codes go to
 * handleBadResponse. Along the way, most paths clear the cached response handler on the
 * SubscribeService singleton, except the subscription steps that must keep it.
 */
package com.solnoza.android.service;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.solnoza.android.Settings;
import com.solnoza.android.service.subscribe.BillingInformationResponse;
import com.solnoza.android.service.subscribe.ConfirmOrderResponse;
import com.solnoza.android.service.subscribe.OrderResponse;
import com.solnoza.android.service.subscribe.SelectPlanResponse;
import com.solnoza.android.service.subscribe.SubscribeService;
import com.solnoza.android.ui.subscription.SelectPlanActivity;
import com.solnoza.android.utilities.CloseUtility;
import com.solnoza.android.utilities.NotificationUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.android.util.text.Text;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs preliminary handling of the response by extracting out the stream of
 * the content of the response. Also verifies the status code (2xx) of the
 * response before passing the stream to subclasses to parse the data.
 * 
 * @param <T>
 *            The type of the generated Response
 */
public abstract class AbstractResponseHandler<T extends Response> implements ResponseHandler<T>

{
	/**
	 * A 2xx response with this code has no entity to read, so handleResponseStream receives a null
	 * stream.
	 */
	public static final int NO_CONTENT = 204;
	private static final Logger log = LoggerFactory.getLogger(AbstractResponseHandler.class);

	private Context context;

	public AbstractResponseHandler(Context context) {
		this.setContext(context);
	}

	@Override
	public T handleResponse(final HttpResponse response) {
		// Clear any cached tasks because they were only cached for this success type.
		boolean canClear = true;
		T returnObject = null;

		int responseCode = response.getStatusLine().getStatusCode();
		SubscribeService service = SubscribeService.instance();

		if ((responseCode >= 200) && (responseCode < 300)) {
			InputStream stream = null;

			try {
				if (responseCode != NO_CONTENT) {
					stream = response.getEntity().getContent();
				}

				// The subclass must accept the null stream of a 204. The status code is stored
				// only on a non-null result, so a failed parse leaves no code.
				returnObject = this.handleResponseStream(stream);
				if (returnObject != null) {
					returnObject.setResponseCode(responseCode);
				}
			}

			catch (IllegalStateException e) {
				log.error("AbstractResponseHandler: IllegalStateException while opening stream", e);
			} catch (IOException e) {
				log.error("AbstractResponseHandler: IOException while opening stream", e);
			} finally {
				// If opening or reading the stream failed, returnObject is still null, so no
				// subscription type matches and the cache is cleared.
				IOUtility.safeClose(stream);

				// check if the return type is one that requires the cachedResponseHandler to not be
				// cleared yet for the efficacy of the subscription process
				if ((returnObject instanceof BillingInformationResponse) || (returnObject instanceof ConfirmOrderResponse)
						|| (returnObject instanceof OrderResponse) || (returnObject instanceof SelectPlanResponse)) {
					canClear = false;
				}

				// clear the cached responser handler
				if (canClear) {
					// Both values live on the SubscribeService singleton, so clearing them here
					// affects every later handler, not only this one.
					service.setCachedResponseHandler(null);
					service.setActivityClass(null);
				}
			}
		} else if (responseCode == 401) {
			String error = "";

			try {
				error = IOUtility.getInputStreamAsString(response.getEntity().getContent());
				log.warn("Closing app because --->" + error);
			} catch (IllegalStateException e) {
				log.error("IllegalStateException parsing response string");
			} catch (IOException e) {
				log.error("IOException parsing response string");
			}

			// Blanking the token and user id and then closing activities signs the user out.
			// returnObject stays null and is returned by the final return, and the activity class
			// is left unchanged.
			SessionPreferenceService.setSessionToken("", this.getContext());
			SessionPreferenceService.setSessionUserId("", this.getContext());
			CloseUtility.closeCurrentActivites(this.getContext());

			// clear the cached responser handler
			service.setCachedResponseHandler(null);
		} else if (responseCode == 403) {
			String responseString = null;
			String errorToDisplay = null;
			List<ErrorResponse> errors = null;

			try {
				responseString = IOUtility.getInputStreamAsString(response.getEntity().getContent());
			} catch (IllegalStateException e) {
				log.error("IllegalStateException logging in --->", e);
			} catch (IOException e) {
				log.error("IOException logging in --->", e);
			}

			// The 403 body is expected as JSON with "reason" and "message". optString yields an
			// empty string for a missing field, so a body like {"message":"x"} still gives one
			// ErrorResponse, with an empty first argument.
			if (!Text.isNull(responseString)) {
				try {
					JSONObject errorObject = new JSONObject(responseString);

					errors = new Vector<ErrorResponse>();
					errors.add(new ErrorResponse(errorObject.optString("reason"), null, errorObject.optString("message")));
				} catch (JSONException e) {
					log.error("JSONException logging in --->", e);
				}
			}

			// With no readable JSON body, returnObject is still null here, so handleBadResponse
			// receives null.
			if (errors == null) {
				service.setCachedResponseHandler(null);

				return handleBadResponse(response, returnObject);
			} else {
				ErrorResponse error = errors.get(0);

				errorToDisplay = error.getMessage();

				// Only the single error built above is checked. Its code chooses between the
				// upgrade dialog, the plan screen and a plain error result.
				if (error.getCode().equals("upgradeClient")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

					builder.setMessage(errorToDisplay).setCancelable(false).setTitle("Go to Market").setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int id) {
							// Pressing OK opens the store page. If no app can handle the link, the
							// exception is ignored, and the current activities are closed either
							// way.
							Intent getApp = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.solnoza.android"));
							if (AbstractResponseHandler.this.getContext() != null) {
								try {
									AbstractResponseHandler.this.getContext().startActivity(getApp);
								} catch (ActivityNotFoundException e) {
									// no app on the device can open the store link
								}
								CloseUtility.closeCurrentActivites(AbstractResponseHandler.this.getContext());
							}
						}
					});

					// The dialog is created and shown by posting to the context's main looper, so
					// it runs on the UI thread whichever thread calls handleResponse. The method
					// itself returns null at once.
					Handler uiHandler = new Handler(this.getContext().getMainLooper());

					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							AlertDialog alert = builder.create();
							alert.show();
						}
					});

					service.setCachedResponseHandler(null);

					return returnObject;
				} else if (error.getCode().equals("subscription.required")) {
					try {
						JSONObject errorObject = new JSONObject(responseString);

						String selectPlanUrl = errorObject.optString("selectPlanUrl");

						// FLAG_ACTIVITY_NEW_TASK lets the start work when the stored Context is
						// not an Activity. An optional selectPlanUrl from the body is passed along
						// as an extra.
						Intent intent = new Intent(this.getContext(), SelectPlanActivity.class);

						if (!Text.isNull(selectPlanUrl)) {
							intent.putExtra(Settings.SUBSCRIPTION_SP_URL, selectPlanUrl);
						}

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						this.getContext().startActivity(intent);

						// This branch does not clear the cached response handler. If re-reading
						// the body as JSON fails, the catch returns the same empty result with
						// errors and code.
						returnObject = this.getInstanceOfGeneric();								
						returnObject.setErrors(errors);
						returnObject.setResponseCode(responseCode);

						return returnObject;
					} catch (JSONException e) {
						log.error("Error parsing subscription required");

						returnObject = this.getInstanceOfGeneric();								
						returnObject.setErrors(errors);
						returnObject.setResponseCode(responseCode);

						return returnObject;
					}
				}

				// Any other 403 code returns an empty result carrying the error and the 403
				// status, and clears the cache.
				returnObject = this.getInstanceOfGeneric();								
				returnObject.setErrors(errors);
				returnObject.setResponseCode(responseCode);

				service.setCachedResponseHandler(null);

				return returnObject;
			}
		} else {
			service.setCachedResponseHandler(null);

			return handleBadResponse(response, returnObject);
		}

		return returnObject;
	}

	/**
	 * Static helper for use outside handleResponse. It always copies the status code onto the
	 * response, then adds one ErrorResponse from the body's reason and message when the body
	 * parses as JSON. Otherwise the response's errors are left unchanged.
	 */
	public static void addCauseErrorToResponse(HttpResponse httpResponse, Response response) {

		String responseString = null;
		int responseCode = httpResponse.getStatusLine().getStatusCode();

		try {
			responseString = IOUtility.getInputStreamAsString(httpResponse.getEntity().getContent());
		} catch (IllegalStateException e) {
			log.error("IllegalStateException logging in --->", e);
		} catch (IOException e) {
			log.error("IOException logging in --->", e);
		}

		response.setResponseCode(responseCode);

		if (!Text.isNull(responseString)) {
			try {
				JSONObject errorObject = new JSONObject(responseString);

				Vector<ErrorResponse> errors = new Vector<ErrorResponse>();
				errors.add(new ErrorResponse(errorObject.optString("reason"), null, errorObject.optString("message")));

				response.setErrors(errors);
			} catch (JSONException e) {
				log.error("JSONException logging in --->", e);
			}
		}
	}

	/**
	 * Every call from handleResponse passes a null r. The server dialog is shown unless a subclass
	 * makes suppressErrorDialogs return true, and r is returned unchanged.
	 */
	protected T handleBadResponse(HttpResponse response, T r) {
		if (!this.suppressErrorDialogs()) {
			NotificationUtility.showServerDialog(this.getContext());
		}

		return r;
	}

	protected boolean suppressErrorDialogs() {
		return false;
	}

	protected abstract T handleResponseStream(InputStream stream) throws IOException;

	private void setContext(Context context) {
		this.context = context;
	}

	private Context getContext() {
		return this.context;
	}

	/**
	 * Must return a fresh, non-null result, because the 403 paths call setErrors and
	 * setResponseCode on it directly.
	 */
	protected abstract T getInstanceOfGeneric();
}
