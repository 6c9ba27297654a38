/*
 * A serializable holder for one order line: the order and product it belongs to, its id, and its
 * amount as a double in the given currency, set only through setters.
 */
package com.solnoza.android.model.subscription;

import java.io.Serializable;

/**
 * One product line of an order.
 */
public class OrderItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderID;
	private String productUri;
	private String id;
	private double amount;
	private String currency;

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setProductUri(String productUri) {
		this.productUri = productUri;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
