/*
 * Sends the subscription requests to the server and returns their parsed results. The flow runs in
 * four steps: fetch the plan page HTML, post the chosen product to create an order, post billing
 * details to the order's billing URL, then confirm with a PUT to a caller-given URL. Each request
 * goes through the base class's authorized request helpers, with a handler that parses its reply.
 * The one shared instance also stores a cached response handler and an activity class for callers.
 */
package com.solnoza.android.service.subscribe;

import android.content.Context;

import com.solnoza.android.Settings;
import com.solnoza.android.model.subscription.Order;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.user.UserService;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.android.util.text.Text;

/**
 * The Class SubscribeService.
 * 
 * 
 */
public class SubscribeService extends AbstractBaseService {

    /**
     * Keys for JSON data
     */
    private static final String PRODUCT_ID = "productId";

    /** The log. */
    private static final Logger log = Logger.getLogger(SubscribeService.class);

    /** The instance. */
    private static SubscribeService instance;

    /**
     * Only stored and returned through its accessors; nothing in this class reads it.
     */
    private ResponseHandler cachedResponseHandler;

    private Class activityClass;

    /**
     * Gets the single instance of SubscribeService.
     * 
     * @return single instance of SubscribeService
     */
    public static SubscribeService instance() {
	// The first check skips locking once the instance exists. The second check, inside the lock,
	// keeps two racing threads from each creating one.
	if (instance == null) {
	    synchronized (SubscribeService.class) {
		if (instance == null) {
		    instance = new SubscribeService();
		}
	    }
	}
	return instance;
    }

    /**
     * This will return the Html from the plans page that is sent from server.
     * 
     * @param context
     *            the context passed in from calling activity
     * @param URL
     *            the url sent to server to get plans HTML
     * @param runnable
     *            the runnable
     * @return SelectPlanResponse
     */
    public SelectPlanResponse getPlansHTML(Context context, final String URL, Runnable runnable) {
	// Uses makeAuthorizedRequest, not the JSON variant that the other three requests use.
	HttpGet request = new HttpGet(URL);

	return this.makeAuthorizedRequest(request, new SelectPlanResponseHandler(context), runnable, context);
    }

    /**
     * This method sends order information and products ID to the server.
     * 
     * @param planID
     * @param runnable
     * @param context
     * @return OrderResponse
     */
    public OrderResponse sendOrderSelection(String planID, Context context, Runnable runnable) {
	// The path joins the base URL, the users path, the session user id and the orders path.
	String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context)
		+ Settings.ORDERS_URL;

	HttpPost request = new HttpPost(url);
	// The request body is the single object {"productId": planID}.
	JSONObject productObject = new JSONObject();
	try {
	    productObject.put(PRODUCT_ID, planID);
	} catch (JSONException e1) {
	    log.error("JSON error sending order", e1);
	}
	StringEntity se = null;
	try {
	    // StringEntity(String) encodes with its default charset, ISO-8859-1, and a text/plain
	    // content type.
	    se = new StringEntity(productObject.toString());
	} catch (UnsupportedEncodingException e) {
	    log.error("Error adding productID JSON", e);
	}
	request.setEntity(se);

	return this.makeAuthorizedJSONRequest(request, new OrderResponseHandler(context), runnable, context);
    }

    /**
     * Add the billing information to the order.
     * 
     * @param order
     *            the order
     * @param runnable
     *            the runnable
     * @return the billing information response
     */
    public BillingInformationResponse addBillingInformation(Context context, Order order, Runnable runnable) {

	// The target is the order's billing URL, which OrderResponseParser takes from addBillingUrl.
	// The Order used here must therefore carry that URL from the sendOrderSelection reply.
	HttpPost request = new HttpPost(order.getBillingURL());
	JSONObject billingInfoObject = new JSONObject();
	try {

	    // Android's JSONObject.put removes a key whose value is null, so absent order fields are
	    // left out of the body.
	    billingInfoObject.put("firstName", order.getFirstName());
	    billingInfoObject.put("lastName", order.getLastName());
	    billingInfoObject.put("email", order.getEmail());
	    billingInfoObject.put("address1", order.getAddress1());
	    billingInfoObject.put("city", order.getCity());
	    billingInfoObject.put("country", order.getCountry());
	    billingInfoObject.put("postalCode", order.getPostalCode());

	    String phoneNumber = order.getPhoneNumber();
	    // The phone key is always sent: when Text.isNull accepts the number, an empty string goes
	    // in its place.
	    if (!Text.isNull(phoneNumber)) {
		billingInfoObject.put("phoneNumber", phoneNumber);
	    } else {
		billingInfoObject.put("phoneNumber", "");
	    }

	    // confirmOrder also sends this same iovationId value from UserService.
	    billingInfoObject.put("iovationId", UserService.instance().getIovationValue(context));
	    billingInfoObject.put("creditCardNumber", order.getCreditCardNumber());
	    billingInfoObject.put("creditCardType", order.getCreditCardType());
	    billingInfoObject.put("creditCardExpirationMonth", order.getCreditCardExpirationMonth());
	    billingInfoObject.put("creditCardExpirationYear", order.getCreditCardExpirationYear());
	    billingInfoObject.put("cvn", order.getCvn());
	} catch (JSONException e1) {
	    log.error("JSON error sending billing information", e1);
	}
	StringEntity se = null;
	try {
	    se = new StringEntity(billingInfoObject.toString());
	} catch (UnsupportedEncodingException e) {
	    log.error("Error adding billing information JSONObject", e);
	}
	request.setEntity(se);
	// Replies go to BillingInformationResponseHandler, which also turns a 400 body into field
	// errors.
	return makeAuthorizedJSONRequest(request, new BillingInformationResponseHandler(context), runnable, context);
    }

    /**
     * Sends a PUT to the given URL with a body that holds only the iovationId. The caller supplies
     * the URL; the ConfirmedOrder parsed from the billing reply has a confirmationUrl field.
     */
    public ConfirmOrderResponse confirmOrder(Context context, String url, Runnable runnable) {
	HttpPut request = new HttpPut(url);
	JSONObject confirmObject = new JSONObject();
	try {
	    confirmObject.put("iovationId", UserService.instance().getIovationValue(context));
	} catch (JSONException e1) {
	    log.error("JSON error confirming order", e1);
	}
	StringEntity se = null;
	try {
	    se = new StringEntity(confirmObject.toString());
	} catch (UnsupportedEncodingException e) {
	    log.error("Error confirming order JSONObject", e);
	}
	request.setEntity(se);
	return makeAuthorizedJSONRequest(request, new ConfirmOrderResponseHandler(context), runnable, context);
    }

    public void setCachedResponseHandler(ResponseHandler cachedResponseHandler) {
	this.cachedResponseHandler = cachedResponseHandler;
    }

    public ResponseHandler getCachedResponseHandler() {
	return cachedResponseHandler;
    }

    /**
     * Like the cached handler, this is only stored for callers of the shared instance.
     */
    public void setActivityClass(Class activityClass) {
	this.activityClass = activityClass;
    }

    public Class getActivityClass() {
	return activityClass;
    }
}
