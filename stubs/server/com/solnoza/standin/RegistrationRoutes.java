/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registration (RegistrationService.register): creates a member and opens its session. Bad fields
 * answer 400 {"fieldValidationErrors":[...]}, which the registration handler lists.
 */
public class RegistrationRoutes implements Routes {

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern POSTAL_CODE = Pattern.compile("[A-Za-z0-9][A-Za-z0-9 -]{1,9}");

	@Override
	public void register(AppServer server) {
		server.route("POST", "/public-v1/users/registration", this::registration);
	}

	/** {"email","gender","desiredGender","password","birthDate","desiredPostalCode","mbmFrequency"} -> {"userId","token"}. */
	private Reply registration(Request request) throws Exception {
		JSONObject body = request.json();
		AppServer server = request.server();
		HttpError.FieldErrors errors = new HttpError.FieldErrors();

		String email = body.optString("email", "").trim();
		if (!EMAIL.matcher(email).matches()) {
			errors.add("email", "Please enter a valid email address");
		} else if (server.members().byEmail(email) != null) {
			errors.add("email", "This email address is already registered");
		}
		String password = body.optString("password", "");
		if (password.length() < 6) {
			errors.add("password", "Password must be at least 6 characters");
		}
		checkEnum(server, body, "gender", "gender", errors, "Please select your gender");
		checkEnum(server, body, "desiredGender", "gender", errors, "Please select who you are looking for");
		LocalDate birthDate = null;
		try {
			birthDate = LocalDate.parse(body.optString("birthDate", ""));
			if (Period.between(birthDate, LocalDate.now()).getYears() < 18) {
				errors.add("birthDate", "You must be 18 years of age or older to register");
			}
		} catch (DateTimeParseException e) {
			errors.add("birthDate", "Please enter your birthday");
		}
		String postalCode = body.optString("desiredPostalCode", "").trim();
		if (!POSTAL_CODE.matcher(postalCode).matches()) {
			errors.add("desiredPostalCode", "Please enter a valid postal code");
		}
		String mbm = body.optString("mbmFrequency", "DEFAULT");
		body.put("mbmFrequency", mbm);
		checkEnum(server, body, "mbmFrequency", "mbmFrequency", errors, "Please choose how often to get matches by mail");
		errors.throwIfAny();

		// New members start with the data file's defaults, then onboarding fills the rest.
		JSONObject defaults = server.data().optJSONObject("newMemberDefaults");
		JSONObject profile = defaults == null ? new JSONObject() : new JSONObject(defaults.toString());
		int age = Period.between(birthDate, LocalDate.now()).getYears();
		profile.put("gender", body.getString("gender"))
				.put("desiredGender", body.getString("desiredGender"))
				.put("birthDate", birthDate.toString())
				.put("desiredPostalCode", postalCode)
				.put("mbmFrequency", mbm)
				.put("desiredAgeMin", Math.max(18, age - 10))
				.put("desiredAgeMax", age + 10)
				.put("onboardingStatus", "INCOMPLETE");

		Member member;
		synchronized (server.members()) {
			if (server.members().byEmail(email) != null) {
				throw HttpError.fieldErrors(new HttpError.FieldErrors().add("email", "This email address is already registered"));
			}
			member = server.members().create(email, password, profile);
		}
		return Reply.ok(LoginRoutes.session(member, server.members().newSession(member)));
	}

	/** The value must be one of the data file's "enums" entry for this kind (the app's json_* values). */
	static void checkEnum(AppServer server, JSONObject body, String field, String kind, HttpError.FieldErrors errors, String message) {
		String value = body.optString(field, "");
		JSONObject enums = server.data().optJSONObject("enums");
		JSONArray allowed = enums == null ? null : enums.optJSONArray(kind);
		if (allowed == null) {
			if (value.isBlank()) {
				errors.add(field, message);
			}
			return;
		}
		for (int i = 0; i < allowed.length(); i++) {
			if (allowed.optString(i).equals(value)) {
				return;
			}
		}
		errors.add(field, message);
	}
}
