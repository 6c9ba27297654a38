/*
 * Stand-in for the Facebook class of Facebook's old Android SDK (an outside sign-in and Graph API
 * service that is not rebuilt here): it holds an access token and its expiry, and authorize signs
 * in at once with a token made here instead of showing Facebook's login dialog.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.security.SecureRandom;

public class Facebook {

	/** Bundle key of the access token handed to DialogListener.onComplete. */
	private static final String TOKEN = "access_token";
	/** Bundle key of the token's lifetime in seconds, as a string. */
	private static final String EXPIRES = "expires_in";

	/** Lifetime of a token made by authorize: two hours, in seconds. */
	private static final long TOKEN_LIFETIME_SECONDS = 2 * 60 * 60;
	private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	private final String appId;
	private String accessToken;
	/** Expiry in epoch milliseconds; 0 means the token does not expire. */
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		this.accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		this.accessExpires = time;
	}

	/**
	 * Signs in at once: makes a random access token valid for two hours, stores it and its expiry
	 * on this object, then calls listener.onComplete on the calling thread with a Bundle holding
	 * the token and its lifetime in seconds. No activity is started, so no result comes back
	 * through authorizeCallback.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < 64; i++) {
			token.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
		}
		setAccessToken(token.toString());
		setAccessExpires(System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000L);

		Bundle values = new Bundle();
		values.putString(TOKEN, getAccessToken());
		values.putString(EXPIRES, String.valueOf(TOKEN_LIFETIME_SECONDS));
		listener.onComplete(values);
	}

	/**
	 * Takes an activity result meant for sign-in. authorize finishes without starting an activity,
	 * so there is never a pending sign-in to complete and the result is ignored.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Receives the outcome of authorize.
	 */
	public static interface DialogListener {

		/** Sign-in succeeded; values holds the access token and its lifetime. */
		public void onComplete(Bundle values);

		/** Facebook answered the sign-in with an error. */
		public void onFacebookError(FacebookError e);

		/** The sign-in dialog itself failed, e.g. it could not be loaded. */
		public void onError(DialogError e);

		/** The user cancelled the sign-in. */
		public void onCancel();
	}
}
