/*
 * Stand-in for the payment processor behind the billing request. It declines every charge unless
 * a test's own call has set it to accept (accept() on the server's instance); nothing in the data
 * file, the start or the environment does.
 */
package com.solnoza.standin;

/**
 * The payment answer for a billed order: declined by default.
 */
public class Billing {

	private volatile boolean accepting;

	/** From now on charges go through; for tests that take a purchase past payment. */
	public void accept() {
		accepting = true;
	}

	/** Whether the charge is accepted. */
	boolean charge() {
		return accepting;
	}
}
