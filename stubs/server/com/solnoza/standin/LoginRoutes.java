/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import org.json.JSONObject;

/**
 * Login (LoginService.login) and the server flags (LoginService.getConfigurations). Neither needs
 * a session: the app sends its Authorization header, empty or stale before login.
 */
public class LoginRoutes implements Routes {

	@Override
	public void register(AppServer server) {
		server.route("POST", "/public-v1/login", this::login);
		server.route("GET", "/public-v1/configuration/android", this::configuration);
	}

	/** {"login","password"} -> {"userId","token"}; a wrong pair -> 403 wrongCredentials. */
	private Reply login(Request request) throws Exception {
		JSONObject body = request.json();
		Members members = request.server().members();
		Member member = members.login(body.optString("login", ""), body.optString("password", ""));
		if (member == null) {
			throw HttpError.forbidden("wrongCredentials", "Invalid username and/or password");
		}
		return Reply.ok(session(member, members.newSession(member)));
	}

	/** The reply of login and registration, as LoginResponseParser reads it. */
	static JSONObject session(Member member, String token) throws Exception {
		return new JSONObject().put("userId", member.id()).put("token", token);
	}

	/** onboardingHowHearAboutUsEnabled, rateNotification* from the data file. */
	private Reply configuration(Request request) {
		return Reply.ok(request.server().configuration());
	}
}
