/*
 * Reads a reply that holds a single saved search and wraps it in a SavedSearchesResponse, so
 * callers can read it the same way as a list of saved searches.
 */
package com.solnoza.android.service.search;

import android.content.Context;

import com.solnoza.android.model.search.SavedSearch;
import com.solnoza.android.service.AbstractJSONResponseHandler;

import org.json.JSONException;

public class SavedSearchResponseHandler extends AbstractJSONResponseHandler<SavedSearchesResponse> {
	
	public SavedSearchResponseHandler(Context context) {
		super(context);
	}

	@Override
	public SavedSearchesResponse parseData(final String serializedData) throws JSONException {
		final SavedSearchesResponse response = new SavedSearchesResponse();
		// If parsing fails, the array still has one element, which is null, rather than being
		// empty.
		final SavedSearch[]  searchSaveds= {SearchResponseParser.parseSavedSearch(serializedData)};
		response.setSaved(searchSaveds);
		return response;
	}
	
	@Override
	protected SavedSearchesResponse getInstanceOfGeneric() {
		return new SavedSearchesResponse();
	}
}
