/*
 * Connects the confirm-order request to ConfirmOrderParser: the base JSON handler hands successful
 * bodies to parseData, and getInstanceOfGeneric supplies an empty ConfirmOrderResponse.
 */
package com.solnoza.android.service.subscribe;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;

import org.json.JSONException;

/**
 * The Class ConfirmOrderResponseHandler.
 * 
 * 
 */
public class ConfirmOrderResponseHandler extends AbstractJSONResponseHandler<ConfirmOrderResponse> {

    public ConfirmOrderResponseHandler(Context context) {
	super(context);
    }

    @Override
    public ConfirmOrderResponse parseData(String json) throws JSONException {
	return ConfirmOrderParser.parse(json);
    }

    @Override
    protected ConfirmOrderResponse getInstanceOfGeneric() {
	return new ConfirmOrderResponse();
    }
}
