/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Countries and postal codes, read-only, seeded from the data file's "countries" and "postalCodes".
 */
public class Geo {

	public record Country(String name, String code) {}

	/** A postal code of a country with its cities (first = main one), state and position. */
	public record PostalCode(String country, String code, List<String> cities, String state, double lat, double lon) {

		/** Great-circle distance in miles to another postal code. */
		public double milesTo(PostalCode other) {
			double dLat = Math.toRadians(other.lat - lat);
			double dLon = Math.toRadians(other.lon - lon);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(other.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
			return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		}
	}

	private final List<Country> countries = new ArrayList<>();
	private final Map<String, PostalCode> postalCodes = new LinkedHashMap<>();

	/** countries: [{"name","code"}]; postalCodes: [{"country","code","cities":[...],"state","lat","lon"}]. */
	Geo(JSONArray countries, JSONArray postalCodes) throws JSONException {
		for (int i = 0; countries != null && i < countries.length(); i++) {
			JSONObject c = countries.getJSONObject(i);
			this.countries.add(new Country(c.getString("name"), c.getString("code")));
		}
		for (int i = 0; postalCodes != null && i < postalCodes.length(); i++) {
			JSONObject p = postalCodes.getJSONObject(i);
			JSONArray cityArray = p.getJSONArray("cities");
			List<String> cities = new ArrayList<>();
			for (int j = 0; j < cityArray.length(); j++) {
				cities.add(cityArray.getString(j));
			}
			PostalCode code = new PostalCode(p.getString("country"), p.getString("code"), List.copyOf(cities),
					p.getString("state"), p.optDouble("lat", 0), p.optDouble("lon", 0));
			this.postalCodes.put(key(code.country(), code.code()), code);
		}
	}

	private static String key(String country, String code) {
		return country.trim().toUpperCase(Locale.ROOT) + "/" + code.trim().toUpperCase(Locale.ROOT);
	}

	public List<Country> countries() {
		return Collections.unmodifiableList(countries);
	}

	/** A country by code ("US") or by name ("United States"), or null. */
	public Country country(String codeOrName) {
		for (Country c : countries) {
			if (c.code().equalsIgnoreCase(codeOrName) || c.name().equalsIgnoreCase(codeOrName)) {
				return c;
			}
		}
		return null;
	}

	/** A postal code of a country (code or name), or null when unknown. */
	public PostalCode postalCode(String country, String code) {
		Country c = country(country);
		return c == null || code == null ? null : postalCodes.get(key(c.code(), code));
	}
}
