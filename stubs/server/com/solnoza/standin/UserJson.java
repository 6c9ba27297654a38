/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.ToIntFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the member JSON the app parses: the session member's private user (UserResponseParser),
 * another member's public user, and the short BasicUser of lists and search (SearchResponseParser).
 * Later routes plug in counts (setCounter) and extra keys (addDecorator).
 */
public class UserJson {

	public enum View { PRIVATE, PUBLIC, BASIC }

	/** Adds or changes keys of a member's JSON; viewer is the session member. */
	public interface Decorator {
		void decorate(View view, Member member, Member viewer, JSONObject json) throws JSONException;
	}

	/** The six counts of "aggregateStatistics"; all are required by the app's parser. */
	public static final List<String> COUNTS = List.of(
			"unreadIcebreakers", "unreadMessages", "unreadNudges", "unreadLikes", "savedBy", "viewedBy");

	/** Stored but never sent back. */
	private static final Set<String> HIDDEN = Set.of("password", "iovationId", "clientAttributes");

	/** Only the member sees these. */
	private static final Set<String> PRIVATE_ONLY = Set.of(
			"email", "birthDate", "postalCode", "desiredPostalCode", "mbmFrequency", "onboardingStatus",
			"howHearAboutUs", "knowSuccessOnlineDating", "usedOnlineDatingSite", "lookingLongTermRelationship",
			"subscriber", "profileVisibility");

	/** Keys of a BasicUser (plus computed ones). */
	private static final List<String> BASIC = List.of(
			"id", "firstName", "city", "gender", "headline", "description", "photosCount", "userStatus", "primaryPhoto");

	/** Fields that make up "Profile N% complete". */
	private static final List<String> PROGRESS = List.of(
			"firstName", "city", "headline", "description", "height", "bodyType", "ethnicity", "eyeColor",
			"hairColor", "educationLevel", "occupation", "incomeLevel", "maritalStatus", "parentalStatus",
			"parentalAspiration", "religion", "smokingAmount", "drinkingAmount", "interests", "socialBehaviors",
			"aboutMeQuestions", "movieTypes", "vacationType", "openQuestions");

	private final AppServer server;
	private final Map<String, ToIntFunction<Member>> counters = new ConcurrentHashMap<>();
	private final List<Decorator> decorators = new CopyOnWriteArrayList<>();

	UserJson(AppServer server) {
		this.server = server;
		for (String name : COUNTS) {
			counters.put(name, member -> 0);
		}
	}

	/** Replaces how one aggregateStatistics count is computed, e.g. setCounter("unreadMessages", ...). */
	public void setCounter(String name, ToIntFunction<Member> counter) {
		if (!COUNTS.contains(name)) {
			throw new IllegalArgumentException("Unknown count " + name);
		}
		counters.put(name, counter);
	}

	public void addDecorator(Decorator decorator) {
		decorators.add(decorator);
	}

	/** The member's own full user, as GET users/me/private and PUT users/{id} answer. */
	public JSONObject privateJson(Member member) {
		try {
			JSONObject json = common(member);
			json.put("percentageProgress", progress(json));
			json.put("subscriber", member.isSubscriber());
			if (!member.isSubscriber()) {
				json.put("paywallLink", new JSONObject()
						.put("text", "Upgrade to communicate")
						.put("url", server.getUrl() + "/public-v1/users/" + member.id() + "/subscription/select-plans"));
			}
			JSONObject stats = new JSONObject();
			for (String name : COUNTS) {
				stats.put(name, new JSONObject().put("count", counters.get(name).applyAsInt(member)));
			}
			json.put("aggregateStatistics", stats);
			return decorate(View.PRIVATE, member, member, json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Another member's profile as the viewer may see it (GET users/{id}/public). */
	public JSONObject publicJson(Member member, Member viewer) {
		try {
			JSONObject json = common(member);
			for (String key : PRIVATE_ONLY) {
				json.remove(key);
			}
			json.put("interactions", interactions());
			return decorate(View.PUBLIC, member, viewer, json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The short user of search results and lists; always has age, city, firstName, id, gender, publicUserUrl. */
	public JSONObject basicJson(Member member, Member viewer) {
		try {
			JSONObject all = common(member);
			JSONObject json = new JSONObject();
			for (String key : BASIC) {
				if (all.has(key)) {
					json.put(key, all.get(key));
				}
			}
			json.put("age", all.getInt("age"));
			json.put("city", all.optString("city", ""));
			json.put("firstName", all.optString("firstName", ""));
			json.put("gender", all.optString("gender", ""));
			json.put("publicUserUrl", all.getJSONObject("publicUserUrl"));
			json.put("interactions", interactions());
			return decorate(View.BASIC, member, viewer, json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject common(Member member) throws JSONException {
		JSONObject json = member.profile();
		for (String key : HIDDEN) {
			json.remove(key);
		}
		json.put("id", member.id());
		json.put("age", Math.max(member.age(), 0));
		json.put("photosCount", json.optInt("photosCount", 0));
		json.put("userStatus", json.optString("userStatus", "OPEN"));
		json.put("publicUserUrl", new JSONObject()
				.put("href", server.getUrl() + "/public-v1/users/" + member.id() + "/public"));
		return json;
	}

	/** Defaults until the saved-list and mailbox routes decorate them. */
	private static JSONObject interactions() throws JSONException {
		return new JSONObject()
				.put("savedStatus", "NOT_SAVED")
				.put("canViewDetails", "ALLOWED")
				.put("canCommunicateWithUser", "ALLOWED");
	}

	private JSONObject decorate(View view, Member member, Member viewer, JSONObject json) throws JSONException {
		for (Decorator decorator : decorators) {
			decorator.decorate(view, member, viewer, json);
		}
		return json;
	}

	/** Share of PROGRESS fields answered (a skipped TELL_YOU_LATER does not count), 0-100. */
	static int progress(JSONObject json) {
		int answered = 0;
		for (String key : PROGRESS) {
			if (isAnswered(json.opt(key))) {
				answered++;
			}
		}
		return Math.round(100f * answered / PROGRESS.size());
	}

	private static boolean isAnswered(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return false;
		}
		if (value instanceof JSONArray array) {
			return array.length() > 0 && !"TELL_YOU_LATER".equals(array.optString(0));
		}
		if (value instanceof JSONObject object) {
			return object.length() > 0 && !object.has("TELL_YOU_LATER") && object.optInt("feet", 0) >= 0;
		}
		String text = value.toString();
		return !text.isBlank() && !"TELL_YOU_LATER".equals(text);
	}
}
