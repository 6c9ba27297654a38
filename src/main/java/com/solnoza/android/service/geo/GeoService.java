/*
 * Fetches geographic data from the app's server. getZipCities resolves a country and postal code
 * to city names, returning them as Location objects and also broadcasting them in a GEO_INTENT.
 * getCountryList downloads the country list and stores each entry through CountriesStore instead
 * of returning it. Each call makes its own DefaultHttpClient and shuts its connection manager down
 * in finally. Every exception is logged and swallowed.
 */
package com.solnoza.android.service.geo;

import android.content.Context;
import android.content.Intent;

import com.solnoza.android.Settings;
import com.solnoza.android.model.CountryCode;
import com.solnoza.android.model.Location;
import com.solnoza.android.store.CountriesStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.obtebex.mobile.util.io.IOUtility;

public class GeoService {

	private static final Logger log = Logger
			.getLogger(GeoService.class);

	/**
	 * Builds a URL such as base + GEO_URL + "US/postal-codes/" + zip and sends it without an
	 * Authorization header, unlike getCountryList. The returned vector is empty on a non-2xx
	 * status or an early failure.
	 */
	public static Vector<Location> getZipCities(String country, String zip,
			Context context) {
		String url = Settings.getCorrectUrl(context) + Settings.GEO_URL
				+ country + "/postal-codes/" + zip;
		HttpGet request = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		Vector<Location> locations = new Vector<Location>();
		try {
			HttpResponse response = httpclient.execute(request);
			InputStream contentStream = response.getEntity().getContent();

			int code = response.getStatusLine().getStatusCode();
			// Only 2xx statuses are parsed. Anything else leads to the else branch's broadcast,
			// which carries an empty state and no city list.
			if (code >= 200 && code < 300) {
				ArrayList<String> cityNames = new ArrayList<String>();

				JSONObject jsonObject = new JSONObject(
						IOUtility.getInputStreamAsString(contentStream));

				// getJSONArray and getString throw when a key is missing. The catch below then
				// logs the error, no broadcast is sent, and the returned vector stays empty.
				JSONArray cityJson = jsonObject.getJSONArray("cityNames");
				String stateParsed = jsonObject.getString("state");
				String countryParsed = jsonObject.getString("country");

				for (int i = 0; i < cityJson.length(); i++) {
					String cityString = cityJson.getString(i);

					cityNames.add(cityString);
					// Every Location shares the single state and country read above; only the city
					// name differs.
					locations.add(new Location(cityString, stateParsed,
							countryParsed));
				}

				// send the broadcast
				Intent boxIntent = new Intent(Settings.GEO_INTENT);
				boxIntent.putExtra(Settings.GEO_STATE, stateParsed);
				boxIntent.putExtra(Settings.GEO_COUNTRY, countryParsed);
				// The ArrayList goes in as a Serializable extra, so receivers read it back as a
				// serializable value.
				boxIntent.putExtra(Settings.GEO_CITY_VECTOR, cityNames);
				context.sendBroadcast(boxIntent);
			} else {
				// send the broadcast
				Intent boxIntent = new Intent(Settings.GEO_INTENT);
				boxIntent.putExtra(Settings.GEO_STATE, "");
				context.sendBroadcast(boxIntent);
			}

		} catch (Exception e) {
			log.error("Error retriving country list", e);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		// If a city entry fails partway through the loop, the Locations added before it are still
		// returned, but no broadcast is sent.
		return locations;

	}

	/**
	 * Unlike getZipCities, this sends basic-auth credentials. Results reach callers only through
	 * CountriesStore.
	 */
	public static void getCountryList(Context context) {

		String url = Settings.getCorrectUrl(context) + Settings.GEO_URL;
		HttpGet request = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", Settings.getBasicAuthString(context));

		try {
			HttpResponse response = httpclient.execute(request);
			InputStream contentStream = response.getEntity().getContent();

			int code = response.getStatusLine().getStatusCode();
			// A non-2xx status is ignored silently, with nothing logged and nothing persisted.
			if (code >= 200 && code < 300) {

				JSONObject jsonObject = new JSONObject(
						IOUtility.getInputStreamAsString(contentStream));

				JSONArray countriesJSON = jsonObject
						.getJSONArray("countries");
				for (int i = 0; i < countriesJSON.length(); i++) {
					JSONObject countryJSON = countriesJSON.getJSONObject(i);
					// Each country is persisted as soon as it is parsed. A bad entry at index i
					// therefore leaves entries 0 to i-1 stored.
					CountriesStore.instance().persistCountry(
							new CountryCode(countryJSON
									.getString("countryName"), countryJSON
									.getString("countryCode")), context);
				}
			}
		} catch (Exception t) {
			log.error("Error retriving country list", t);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

	}
}
