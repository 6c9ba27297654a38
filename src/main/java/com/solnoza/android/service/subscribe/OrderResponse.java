package com.solnoza.android.service.subscribe;

import com.solnoza.android.model.subscription.Order;
import com.solnoza.android.service.Response;

/**
 * The order created for a chosen plan; null when the reply could not be parsed.
 */
public class OrderResponse extends Response {

	private Order order;

	public void setOrder(Order order) {
		this.order = order;
	}

	public Order getOrder() {
		return order;
	}
}
