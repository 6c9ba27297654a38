/*
 * Stand-in for the DialogError class of Facebook's old Android SDK (an outside sign-in service that
 * is not rebuilt here): a failure of the sign-in dialog itself, carrying its message.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
