/*
 * Turns the body of a primary saved-search reply into a SavedSearchesResponse that holds exactly
 * one parsed SavedSearch. The base handlers read the body into a string before calling parseData
 * and set the status code afterwards.
 */
package com.solnoza.android.service.appwidget;

import com.solnoza.android.model.search.SavedSearch;
import com.solnoza.android.service.search.SavedSearchesResponse;
import com.solnoza.android.service.search.SearchResponseParser;

import org.json.JSONException;

public class WidgetSavedSearchResponseHandler extends WidgetJSONResponesHandler<SavedSearchesResponse> {

	public WidgetSavedSearchResponseHandler() {
	}

	@Override
	public SavedSearchesResponse parseData(String data) throws JSONException {
		SavedSearchesResponse savedSearchesResponse = new SavedSearchesResponse();
		// The array has a single slot because the body is parsed as one saved search, not as a
		// list.
		SavedSearch[] savedSearches = new SavedSearch[1];
		savedSearches[0] = SearchResponseParser.parseSavedSearch(data);
		savedSearchesResponse.setSaved(savedSearches);
		
		return savedSearchesResponse;
	}

	@Override
	protected SavedSearchesResponse getInstanceOfGeneric() {
		return new SavedSearchesResponse();
	}


}
