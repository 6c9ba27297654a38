/*
 * Builds a ConfirmedOrder from the JSON reply to the billing request. parse wraps all the reading
 * in one JSONException guard. parseOrder reads the top-level charges plus the nested billingInfo
 * object. parseProducts turns the products array into ConfirmedProduct objects, and
 * ConfirmOrderParser reuses it for the confirmation reply.
 */
package com.solnoza.android.service.subscribe;

import com.solnoza.android.model.subscription.ConfirmedOrder;
import com.solnoza.android.model.subscription.ConfirmedProduct;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class BillingInformationResponseParser.
 * 
 * 
 */
public class BillingInformationResponseParser {
    private static final Logger log = LoggerFactory.getLogger(BillingInformationResponseParser.class);

    /**
     * Never throws for bad input. Malformed text or any missing required key is logged, and the
     * returned response keeps a null confirmed order.
     */
    public static BillingInformationResponse parse(String response) {
	BillingInformationResponse billingInformationResponse = new BillingInformationResponse();
	try {

	    JSONObject billingResponseObject = new JSONObject(response);

	    ConfirmedOrder parsedOrder = parseOrder(billingResponseObject);
	    billingInformationResponse.setConfirmedOrder(parsedOrder);

	}

	catch (JSONException e) {
	    log.error("JSON error parsing order response", e);

	}
	return billingInformationResponse;
    }

    /**
     * Every key is read with a required getter, so one absent field throws JSONException and no
     * partial order is returned.
     */
    public static ConfirmedOrder parseOrder(JSONObject billingResponseObject) throws JSONException {

	ConfirmedOrder confirmedOrder = new ConfirmedOrder();
	confirmedOrder.setConfirmationNumber(billingResponseObject.getString("confirmationNumber"));
	confirmedOrder.setConfirmationUrl(billingResponseObject.getString("confirmationUrl"));
	confirmedOrder.setInstallmentPlan(billingResponseObject.getString("installmentPlan"));
	confirmedOrder.setFormattedTotalCharges(billingResponseObject.getString("formattedTotalCharges"));
	confirmedOrder.setFormattedTax(billingResponseObject.getString("formattedTax"));

	// Address and card fields come from the nested billingInfo object, not from the top level.
	JSONObject tempObject = billingResponseObject.getJSONObject("billingInfo");
	confirmedOrder.setState(tempObject.getString("state"));
	confirmedOrder.setCity(tempObject.getString("city"));
	confirmedOrder.setPostalCode(tempObject.getString("postalCode"));
	confirmedOrder.setAddress1(tempObject.getString("address1"));
	confirmedOrder.setCreditCardNumber(tempObject.getString("creditCardNumber"));

	confirmedOrder.setProducts(parseProducts(billingResponseObject.getJSONArray("products")));

	return confirmedOrder;
    }

    /**
     * Products keep array order. An empty array gives an empty Vector, while a missing key or a
     * non-object element throws.
     */
    public static Vector<ConfirmedProduct> parseProducts(JSONArray productArray) throws JSONException {
	Vector<ConfirmedProduct> products = new Vector<ConfirmedProduct>();
	int jsonLength = productArray.length();

	JSONObject itemObject;
	for (int i = 0; i < jsonLength; i++) {
	    itemObject = productArray.getJSONObject(i);

	    ConfirmedProduct currentProduct = new ConfirmedProduct();
	    currentProduct.setKey(itemObject.getString("key"));
	    currentProduct.setId(itemObject.getString("id"));
	    currentProduct.setType(itemObject.getString("type"));

	    // From basePrice only the numeric value is used here; the duration count is read from the
	    // product object itself.
	    JSONObject tempObject = itemObject.getJSONObject("basePrice");
	    currentProduct.setValue(tempObject.getDouble("value"));
	    currentProduct.setCurrency(tempObject.getString("value"));
	    currentProduct.setDuration(itemObject.getInt("durationAmount"));

	    // The per-unit price is nested, so {"pricePerDurationUnit":{"value":4.99}} sets 4.99.
	    currentProduct.setPricePerDuration(itemObject.getJSONObject("pricePerDurationUnit").getDouble("value"));
	    currentProduct.setDurationUnit(itemObject.getString("durationUnit"));
	    currentProduct.setFormattedBasePrice(itemObject.getString("formattedPricePerDurationUnit"));

	    // renewal is a nested object with the same price and duration keys as the product, and it
	    // fills the renewal fields.
	    tempObject = itemObject.getJSONObject("renewal");
	    currentProduct.setRenewalPerDurationVaule(tempObject.getJSONObject("pricePerDurationUnit").getDouble("value"));
	    currentProduct.setRenewalDuration(tempObject.getInt("durationAmount"));
	    currentProduct.setRenewalDurationUnit(tempObject.getString("durationUnit"));
	    currentProduct.setRenewalFormattedPerDurationPrice(tempObject.getString("formattedPricePerDurationUnit"));

	    products.add(currentProduct);

	}
	return products;
    }

}
