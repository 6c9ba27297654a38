/*
 * Reads the reply to the order-confirmation request into a ConfirmOrderResponse. That response
 * holds a CompleteOrder with expiry, confirmation number, total charges and the product list. The
 * products are parsed with BillingInformationResponseParser.parseProducts.
 */
package com.solnoza.android.service.subscribe;

import com.solnoza.android.model.subscription.CompleteOrder;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ConfirmOrderParser.
 * 
 * 
 */
public class ConfirmOrderParser {
    private static final Logger log = LoggerFactory.getLogger(ConfirmOrderParser.class);

    /**
     * Malformed JSON or a missing key is logged instead of thrown, and the response is left with a
     * null complete order.
     */
    public static ConfirmOrderResponse parse(String response) {
	ConfirmOrderResponse confirmOrderResponse = new ConfirmOrderResponse();
	try {
	    JSONObject confirObjectm = new JSONObject(response);
	    confirmOrderResponse.setCompleteOrder(parseCompleteOrder(confirObjectm));

	} catch (JSONException e) {
	    log.error("JSON error parsing order response", e);
	}
	return confirmOrderResponse;
    }

    public static CompleteOrder parseCompleteOrder(JSONObject confirObjectm) throws JSONException {

	CompleteOrder completeOrder = new CompleteOrder();
	// All three strings are required, and expiresAt is stored exactly as received, without
	// parsing.
	completeOrder.setEpiration(confirObjectm.getString("expiresAt"));
	completeOrder.setConfirmationNumber(confirObjectm.getString("confirmationNumber"));
	completeOrder.setFormattedTotalCharges(confirObjectm.getString("formattedTotalCharges"));

	completeOrder.setProducts(BillingInformationResponseParser.parseProducts(confirObjectm.getJSONArray("products")));

	return completeOrder;
    }
}
