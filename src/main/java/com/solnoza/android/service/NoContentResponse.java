package com.solnoza.android.service;

/**
 * The answer to a request whose reply has no body: whether it succeeded. False until set.
 */
public class NoContentResponse extends Response {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
