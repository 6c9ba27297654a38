/*
 * Carries the CompleteOrder that ConfirmOrderParser reads from a confirmation reply, in addition
 * to the base Response data; the order stays null when parsing failed.
 */
package com.solnoza.android.service.subscribe;

import com.solnoza.android.model.subscription.CompleteOrder;
import com.solnoza.android.service.Response;

/**
 * The Class ConfirmOrderResponse.
 * 
 * 
 */
public class ConfirmOrderResponse extends Response {

    private CompleteOrder completeOrder;

    public void setCompleteOrder(CompleteOrder completeOrder) {
	this.completeOrder = completeOrder;
    }

    public CompleteOrder getCompleteOrder() {
	return completeOrder;
    }
}
