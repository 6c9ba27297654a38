/*
 * Holds the confirmed order that BillingInformationResponseParser builds from a billing reply,
 * alongside whatever status and error data the base Response carries.
 */
package com.solnoza.android.service.subscribe;

import com.solnoza.android.model.subscription.ConfirmedOrder;
import com.solnoza.android.service.Response;

public class BillingInformationResponse extends Response {

    private ConfirmedOrder confirmedOrder;

    public void setConfirmedOrder(ConfirmedOrder confirmedOrder) {
        this.confirmedOrder = confirmedOrder;
    }

    public ConfirmedOrder getConfirmedOrder() {
        return confirmedOrder;
    }

}
