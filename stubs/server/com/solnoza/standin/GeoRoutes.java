/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Country list (GeoService.getCountryList, sent with an Authorization that is empty before login)
 * and postal-code lookup (GeoService.getZipCities, sent without Authorization). Neither needs a
 * session.
 */
public class GeoRoutes implements Routes {

	@Override
	public void register(AppServer server) {
		server.route("GET", "/public-v1/geo/countries/", this::countries);
		server.route("GET", "/public-v1/geo/countries/(?<country>[^/]+)/postal-codes/(?<code>[^/]+)", this::postalCode);
	}

	/** {"countries":[{"countryName","countryCode"}]} */
	private Reply countries(Request request) throws JSONException {
		JSONArray list = new JSONArray();
		for (Geo.Country country : request.server().geo().countries()) {
			list.put(new JSONObject().put("countryName", country.name()).put("countryCode", country.code()));
		}
		return Reply.ok(new JSONObject().put("countries", list));
	}

	/** {"cityNames":[...],"state","country"}; 404 for an unknown code (the app says "not found"). */
	private Reply postalCode(Request request) throws JSONException {
		Geo.PostalCode code = request.server().geo().postalCode(request.path("country"), request.path("code"));
		if (code == null) {
			throw HttpError.notFound("Unknown postal code " + request.path("code"));
		}
		return Reply.ok(new JSONObject()
				.put("cityNames", new JSONArray(code.cities()))
				.put("state", code.state())
				.put("country", code.country()));
	}
}
