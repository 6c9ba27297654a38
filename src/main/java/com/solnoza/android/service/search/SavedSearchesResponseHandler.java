/*
 * Parses a JSON array of saved searches into a SavedSearchesResponse through
 * SearchResponseParser.parseSavedSearches. A top-level array that can't be read raises
 * JSONException to the base handler.
 */
package com.solnoza.android.service.search;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;

import org.json.JSONException;

public class SavedSearchesResponseHandler extends AbstractJSONResponseHandler<SavedSearchesResponse> {

	public SavedSearchesResponseHandler(Context context) {
		super(context);
	}

	@Override
	public SavedSearchesResponse parseData(final String serializedData) throws JSONException {
		return SearchResponseParser.parseSavedSearches(serializedData);
	}
	
	@Override
	protected SavedSearchesResponse getInstanceOfGeneric() {
		return new SavedSearchesResponse();
	}
}
