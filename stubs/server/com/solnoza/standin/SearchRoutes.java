/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member search (SearchService.search, WidgetService.search) and saved searches
 * (SearchService.getSavedSearchs / getPrimarySearch, WidgetService.getWidgetPrimarySearch).
 * Each member has one saved search, the primary one, built the first time it is asked for from
 * the desired* keys of the profile (set at registration, or in the seed data) and kept from then on.
 */
public class SearchRoutes implements Routes {

	static final String PRIMARY_NAME = "My matches";

	/** Query list -> profile key it filters on (a value, or a list of values). */
	private static final Map<String, String> LISTS = Map.ofEntries(
			Map.entry("desiredEthnicities", "ethnicity"), Map.entry("desiredBodyTypes", "bodyType"),
			Map.entry("desiredEyeColors", "eyeColor"), Map.entry("desiredHairColors", "hairColor"),
			Map.entry("desiredSmokingAmounts", "smokingAmount"), Map.entry("desiredDrinkingAmounts", "drinkingAmount"),
			Map.entry("desiredEducationLevels", "educationLevel"), Map.entry("desiredOccupations", "occupation"),
			Map.entry("desiredIncomeLevels", "incomeLevel"), Map.entry("desiredMaritalStatuses", "maritalStatus"),
			Map.entry("desiredParentalStatuses", "parentalStatus"),
			Map.entry("desiredParentalAspirations", "parentalAspiration"), Map.entry("desiredReligions", "religion"),
			Map.entry("desiredInterests", "interests"), Map.entry("desiredSocialBehaviors", "socialBehaviors"),
			Map.entry("profileTitles", "profileTitles"));

	private static final Pattern RADIUS = Pattern.compile("WITHIN_(\\d+)_MILES");

	/** Member id -> saved searches, the primary first. */
	private final Map<String, List<JSONObject>> byMember = new ConcurrentHashMap<>();

	@Override
	public void register(AppServer server) {
		server.route("GET", "/public-v1/users", this::search);
		server.route("GET", "/public-v1/users/(?<id>[^/]+)/saved-searches", this::savedSearches);
		server.route("GET", "/public-v1/users/(?<id>[^/]+)/saved-searches/primary", this::primary);
	}

	/** [{"searchName","sort","primary","link","query":{...}}, ...] */
	private Reply savedSearches(Request request) {
		return Reply.ok(new JSONArray(saved(request.self(request.path("id")), request)));
	}

	private Reply primary(Request request) {
		return Reply.ok(saved(request.self(request.path("id")), request).get(0));
	}

	private List<JSONObject> saved(Member member, Request request) {
		return byMember.computeIfAbsent(member.id(), id -> {
			try {
				return Collections.singletonList(primaryOf(member, request));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static JSONObject primaryOf(Member member, Request request) throws JSONException {
		JSONObject profile = member.profile();
		JSONObject query = new JSONObject()
				.put("gender", profile.optString("gender", ""))
				.put("desiredGender", profile.optString("desiredGender", ""))
				.put("desiredPostalCode", profile.optString("desiredPostalCode", profile.optString("postalCode", "")))
				.put("desiredRadius", profile.optString("desiredRadius", "ANYWHERE"))
				.put("desiredAgeMin", profile.optInt("desiredAgeMin", 18))
				.put("desiredAgeMax", profile.optInt("desiredAgeMax", 99))
				.put("onlineNow", false)
				.put("hasPhotos", false);
		for (String key : LISTS.keySet()) {
			if (profile.optJSONArray(key) != null) {
				query.put(key, profile.getJSONArray(key));
			}
		}
		for (String key : new String[] { "desiredHeightMin", "desiredHeightMax" }) {
			if (profile.optJSONObject(key) != null) {
				query.put(key, profile.getJSONObject(key));
			}
		}
		return new JSONObject()
				.put("searchName", PRIMARY_NAME)
				.put("sort", "NEWEST")
				.put("primary", true)
				.put("link", request.url("/public-v1/users?searchName=" + PRIMARY_NAME.replace(" ", "%20")))
				.put("query", query);
	}

	/**
	 * start, rows and either search={"query":{...}} (a searchName in the query picks that saved search) or
	 * searchName (a saved search of the member) ->
	 * {"start","rows","totalRows","users":[basic user...]}, newest members first, without the members the viewer hid.
	 */
	private Reply search(Request request) throws JSONException {
		Member viewer = request.member();
		JSONObject query;
		String search = request.param("search");
		if (search != null) {
			query = new JSONObject(search).optJSONObject("query");
			if (query == null) {
				throw HttpError.badRequest("search has no query");
			}
			// The widget names the saved search inside the query (its stored copy keeps only the name).
			JSONObject named = savedQuery(viewer, request, query.optString("searchName"));
			query = named == null ? query : named;
		} else {
			query = savedQuery(viewer, request, request.param("searchName"));
			if (query == null) {
				throw HttpError.notFound("No saved search " + request.param("searchName"));
			}
		}
		AppServer server = request.server();
		Geo.PostalCode origin = server.geo().postalCode(country(viewer.profile()), query.optString("desiredPostalCode"));
		List<JSONObject> found = new ArrayList<>();
		for (Member member : server.members().all()) {
			JSONObject user = server.users().basicJson(member, viewer);
			if (member != viewer && member.isOnboardingComplete() && !server.group(HideReportRoutes.class).hides(viewer, member)
					&& matches(query, member, user, origin, server)) {
				found.add(0, user);
			}
		}
		int start = Math.max(0, request.intParam("start", 0));
		int rows = Math.max(0, request.intParam("rows", 10));
		JSONArray users = new JSONArray();
		for (int i = start; i < Math.min(found.size(), start + rows); i++) {
			users.put(found.get(i));
		}
		return Reply.ok(new JSONObject().put("start", start).put("rows", rows).put("totalRows", found.size()).put("users", users));
	}

	/** The query of the member's saved search of this name, or null. */
	private JSONObject savedQuery(Member viewer, Request request, String searchName) throws JSONException {
		for (JSONObject savedSearch : saved(viewer, request)) {
			if (savedSearch.getString("searchName").equals(searchName)) {
				return savedSearch.getJSONObject("query");
			}
		}
		return null;
	}

	private static boolean matches(JSONObject query, Member member, JSONObject user, Geo.PostalCode origin, AppServer server) {
		JSONObject profile = member.profile();
		String desiredGender = query.optString("desiredGender");
		if (!desiredGender.isEmpty() && !desiredGender.equals(profile.optString("gender"))) {
			return false;
		}
		String gender = query.optString("gender");
		if (!gender.isEmpty() && profile.has("desiredGender") && !gender.equals(profile.optString("desiredGender"))) {
			return false;
		}
		int age = user.optInt("age", -1);
		if (age < query.optInt("desiredAgeMin", 18) || age > query.optInt("desiredAgeMax", 99)) {
			return false;
		}
		Matcher radius = RADIUS.matcher(query.optString("desiredRadius"));
		if (radius.matches() && !query.optString("desiredPostalCode").isBlank()) {
			Geo.PostalCode code = server.geo().postalCode(country(profile), profile.optString("postalCode"));
			if (origin == null || code == null || origin.milesTo(code) > Integer.parseInt(radius.group(1))) {
				return false;
			}
		}
		if (query.optBoolean("hasPhotos") && user.optInt("photosCount") <= 0) {
			return false;
		}
		if (query.optBoolean("onlineNow") && !server.members().hasSession(member)) {
			return false;
		}
		String text = query.optString("searchText").trim().toLowerCase(Locale.ROOT);
		if (!text.isEmpty() && !(profile.optString("firstName") + " " + profile.optString("headline") + " "
				+ profile.optString("description")).toLowerCase(Locale.ROOT).contains(text)) {
			return false;
		}
		for (Map.Entry<String, String> list : LISTS.entrySet()) {
			JSONArray wanted = query.optJSONArray(list.getKey());
			if (wanted != null && wanted.length() > 0 && !anyOf(wanted, profile.opt(list.getValue()))) {
				return false;
			}
		}
		return within(query.optJSONObject("desiredHeightMin"), profile.optJSONObject("height"), 1)
				&& within(query.optJSONObject("desiredHeightMax"), profile.optJSONObject("height"), -1);
	}

	/** The member's value (or one of its values) is in the wanted list. */
	private static boolean anyOf(JSONArray wanted, Object value) {
		JSONArray values = value instanceof JSONArray array ? array : new JSONArray().put(value == null ? "" : value);
		for (int i = 0; i < values.length(); i++) {
			for (int j = 0; j < wanted.length(); j++) {
				if (wanted.optString(j).equals(values.optString(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** No bound, or a known height on the bound's side (sign 1: at least, -1: at most). */
	private static boolean within(JSONObject bound, JSONObject height, int sign) {
		if (bound == null) {
			return true;
		}
		if (height == null || height.optInt("feet", -1) < 0) {
			return false;
		}
		return sign * (inches(height) - inches(bound)) >= 0;
	}

	private static int inches(JSONObject height) {
		return height.optInt("feet") * 12 + height.optInt("inches");
	}

	private static String country(JSONObject profile) {
		return profile.optString("country", "US");
	}
}
