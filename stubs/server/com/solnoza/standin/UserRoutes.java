/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's own user (UserService.getInfoMe), another member's public user
 * (UserService.getUserInfo PUBLIC) and profile updates (UserService.updateUserWithJson, including
 * UserManager.markOnboardingComplete). All need a session; "me" and the own id are the same.
 */
public class UserRoutes implements Routes {

	/** Computed or owned by other routes: ignored in an update. */
	private static final Set<String> READ_ONLY = Set.of(
			"id", "email", "password", "age", "aggregateStatistics", "percentageProgress", "subscriber",
			"paywallLink", "publicUserUrl", "interactions", "photosCount", "primaryPhoto", "userStatus");

	private static final Set<String> HEIGHTS = Set.of("height", "desiredHeightMin", "desiredHeightMax");

	private static final Set<String> INTS = Set.of("kidsCount", "desiredAgeMin", "desiredAgeMax", "lookingLongTermRelationship");

	private static final Set<String> OBJECTS = Set.of("openQuestions", "clientAttributes");

	private static final Set<String> ONBOARDING = Set.of("COMPLETE", "INCOMPLETE");

	/** Every match criterion has an importance (the edit sections read all of them); unset is the middle one. */
	private static final List<String> IMPORTANCES = List.of(
			"Age", "BodyTypes", "DrinkingAmounts", "EducationLevels", "Ethnicities", "EyeColors", "HairColors",
			"Height", "IncomeLevels", "Interests", "MaritalStatuses", "Occupations", "ParentalAspirations",
			"ParentalStatuses", "Radius", "Religions", "SmokingAmounts", "SocialBehaviors");

	@Override
	public void register(AppServer server) {
		server.route("GET", "/public-v1/users/(?<id>[^/]+)/private", this::privateUser);
		server.route("GET", "/public-v1/users/(?<id>[^/]+)/public", this::publicUser);
		server.route("PUT", "/public-v1/users/(?<id>[^/]+)", this::update);
		server.users().addDecorator((view, member, viewer, json) -> {
			for (String criterion : IMPORTANCES) {
				String key = "desired" + criterion + "Importance";
				if (view != UserJson.View.BASIC && json.isNull(key)) {
					json.put(key, "SOMEWHAT_IMPORTANT");
				}
			}
		});
	}

	private Reply privateUser(Request request) {
		Member member = request.self(request.path("id"));
		return Reply.ok(request.server().users().privateJson(member));
	}

	/** 404 when the id is unknown (the profile screen then shows "no profile"); records the view. */
	private Reply publicUser(Request request) {
		Member viewer = request.member();
		Member member = request.user(request.path("id"));
		request.server().group(SavedRoutes.class).viewed(viewer, member);
		return Reply.ok(request.server().users().publicJson(member, viewer));
	}

	/** Merges a partial user into the stored one and answers the updated user. */
	private Reply update(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		JSONObject changes = validate(request.server(), request.json());
		member.merge(changes);
		return Reply.ok(request.server().users().privateJson(member));
	}

	/** Checks value types and enums; answers 400 fieldValidationErrors when something is wrong. */
	private static JSONObject validate(AppServer server, JSONObject body) throws JSONException {
		HttpError.FieldErrors errors = new HttpError.FieldErrors();
		JSONObject changes = new JSONObject();
		for (Iterator<String> it = body.keys(); it.hasNext();) {
			String key = it.next();
			Object value = body.get(key);
			if (READ_ONLY.contains(key)) {
				continue;
			}
			if (value == JSONObject.NULL) {
				changes.put(key, JSONObject.NULL);
			} else if (HEIGHTS.contains(key)) {
				JSONObject height = body.optJSONObject(key);
				if (height == null || !(height.opt("feet") instanceof Number) || !(height.opt("inches") instanceof Number)) {
					errors.add(key, "Height needs feet and inches");
				} else {
					changes.put(key, height(height.getInt("feet"), height.getInt("inches")));
				}
			} else if (INTS.contains(key)) {
				try {
					changes.put(key, value instanceof Number n ? n.intValue() : Integer.parseInt(value.toString().trim()));
				} catch (NumberFormatException e) {
					errors.add(key, "Must be a number");
				}
			} else if (OBJECTS.contains(key)) {
				if (!(value instanceof JSONObject)) {
					errors.add(key, "Must be an object");
				} else {
					changes.put(key, value);
				}
			} else if (value instanceof JSONArray array) {
				for (int i = 0; i < array.length(); i++) {
					if (!(array.get(i) instanceof String)) {
						errors.add(key, "Must be a list of values");
						break;
					}
				}
				changes.put(key, array);
			} else if (value instanceof JSONObject) {
				errors.add(key, "Unexpected object");
			} else {
				changes.put(key, value.toString());
			}
		}
		String firstName = changes.optString("firstName", "");
		if (given(changes, "firstName") && (firstName.isBlank() || firstName.length() > 50)) {
			errors.add("firstName", "Please enter a first name of up to 50 characters");
		}
		if (given(changes, "onboardingStatus") && !ONBOARDING.contains(changes.optString("onboardingStatus"))) {
			errors.add("onboardingStatus", "Unknown onboarding status");
		}
		for (String key : new String[] { "gender", "desiredGender" }) {
			if (given(changes, key)) {
				RegistrationRoutes.checkEnum(server, changes, key, "gender", errors, "Unknown gender");
			}
		}
		if (given(changes, "mbmFrequency")) {
			RegistrationRoutes.checkEnum(server, changes, "mbmFrequency", "mbmFrequency", errors, "Unknown frequency");
		}
		if (given(changes, "desiredAgeMin") && changes.optInt("desiredAgeMin") < 18) {
			errors.add("desiredAgeMin", "Minimum age is 18");
		}
		errors.throwIfAny();
		return changes;
	}

	/** Present with a non-null value. */
	private static boolean given(JSONObject changes, String key) {
		return changes.has(key) && !changes.isNull(key);
	}

	/** {"feet","inches","cm"}; -1/-1 (not given) is kept as is. */
	static JSONObject height(int feet, int inches) throws JSONException {
		JSONObject height = new JSONObject().put("feet", feet).put("inches", inches);
		if (feet >= 0 && inches >= 0) {
			height.put("cm", Math.round((feet * 12 + inches) * 2.54f));
		}
		return height;
	}
}
