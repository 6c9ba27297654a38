/*
 * Connects the order-selection request to OrderResponseParser, which turns successful bodies into
 * an OrderResponse. getInstanceOfGeneric supplies an empty one, and failing replies keep the base
 * class's handling.
 */
package com.solnoza.android.service.subscribe;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;

import org.json.JSONException;

/**
 * The Class OrderResponseHandler.
 * 
 * 
 */
public class OrderResponseHandler extends AbstractJSONResponseHandler<OrderResponse> {

    public OrderResponseHandler(Context context) {
	super(context);
    }

    @Override
    public OrderResponse parseData(String json) throws JSONException {
	return OrderResponseParser.parse(json);
    }

    @Override
    protected OrderResponse getInstanceOfGeneric() {
	return new OrderResponse();
    }
}
