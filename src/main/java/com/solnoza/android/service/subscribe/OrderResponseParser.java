/*
 * Parses the reply to the order-selection request into an OrderResponse holding one Order. The top
 * level supplies the billing URL. The nested order object supplies status, URIs, id, items and
 * grand total, and each item becomes an OrderItem. Key names come from the constants, so order and
 * item parsing share them.
 */
package com.solnoza.android.service.subscribe;

import com.solnoza.android.model.subscription.Order;
import com.solnoza.android.model.subscription.OrderItem;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class OrderResponseParser.
 * 
 * 
 */
public class OrderResponseParser {
    private static final Logger log = LoggerFactory.getLogger(OrderResponseParser.class);

    public static final String ORDER_ID = "orderId";
    private static final String PRODUCT_URI = "productUri";
    private static final String ID = "id";
    private static final String AMOUNT = "amount";
    private static final String VALUE = "value";
    private static final String CURRENCY = "currency";
    private static final String STATUS = "status";
    private static final String ITEMS = "items";
    private static final String URI = "uri";
    private static final String ACCOUNT_URI = "accountUri";
    private static final String GRAND_TOTAL = "grandTotal";
    private static final String ADD_BILLING_URL = "addBillingUrl";

    /**
     * Any JSONException, whether from malformed text or a missing key, is logged and yields an
     * empty OrderResponse with no order set.
     */
    public static OrderResponse parse(String response) {
	OrderResponse orderResponse;
	try {
	    JSONObject orderResponseObject = new JSONObject(response);
	    orderResponse = parseOrder(orderResponseObject);

	} catch (JSONException e) {
	    log.error("JSON error parsing order response", e);
	    orderResponse = new OrderResponse();
	}
	return orderResponse;
    }

    private static OrderResponse parseOrder(JSONObject orderResponseObject) throws JSONException {
	OrderResponse orderResponse = new OrderResponse();
	Order order = new Order();

	// This is the URL that SubscribeService.addBillingInformation later posts billing details to,
	// read back through Order.getBillingURL.
	order.setBillingURL(orderResponseObject.getString(ADD_BILLING_URL));

	JSONObject orderObject = orderResponseObject.getJSONObject("order");
	order.setStatus(orderObject.getString(STATUS));
	// The currency read here is overwritten below when a grandTotal object is present.
	order.setCurrency(orderObject.getString(CURRENCY));
	order.setUri(orderObject.getString(URI));
	order.setAccountUri(orderObject.getString(ACCOUNT_URI));
	order.setId(orderObject.getString(ID));

	JSONArray itemsArray = orderObject.getJSONArray(ITEMS);
	// An empty items array leaves the order's item list unset instead of setting an empty Vector.
	if (itemsArray != null && itemsArray.length() > 0) {
	    order.setOrderItems(parseItems(itemsArray));
	}

	// grandTotal is optional. With {"value":12.5,"currency":"USD"} the total becomes 12.5 and the
	// currency USD.
	JSONObject amountObject = orderObject.optJSONObject(GRAND_TOTAL);
	if (amountObject != null) {
	    order.setTotalAmount(amountObject.getDouble(VALUE));
	    order.setCurrency(amountObject.getString(CURRENCY));
	}

	orderResponse.setOrder(order);
	return orderResponse;
    }

    private static Vector<OrderItem> parseItems(JSONArray itemsArray) throws JSONException {
	Vector<OrderItem> itemsVector = new Vector<OrderItem>();
	int jsonLength = itemsArray.length();

	for (int i = 0; i < jsonLength; i++) {
	    itemsVector.add(parseOrderItem(itemsArray.getJSONObject(i)));
	}

	return itemsVector;
    }

    private static OrderItem parseOrderItem(JSONObject itemObject) throws JSONException {
	OrderItem orderItem = new OrderItem();
	orderItem.setOrderID(itemObject.getString(ORDER_ID));
	orderItem.setProductUri(itemObject.getString(PRODUCT_URI));
	orderItem.setId(itemObject.getString(ID));
	// amount is optional; without it the item's amount and currency are left unset.
	JSONObject amountObject = itemObject.optJSONObject(AMOUNT);
	if (amountObject != null) {
	    orderItem.setAmount(amountObject.getDouble(VALUE));
	    orderItem.setCurrency(amountObject.getString(CURRENCY));
	}
	return orderItem;
    }
}
