/*
 * Holds the SessionInfo from a successful login. The setter is package-private, so only code in
 * this package, such as LoginResponseParser, can fill it.
 */
package com.solnoza.android.service.login;

import com.solnoza.android.model.SessionInfo;
import com.solnoza.android.service.Response;

public class LoginResponse extends Response {

	private SessionInfo sessionInfo;

	void setSessionInfo(final SessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

}
