/*
 * Stand-in for the FacebookError class of Facebook's old Android SDK (an outside Graph API service
 * that is not rebuilt here): an error answered by Facebook, carrying its message.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
