/*
 * Hands a search reply body to SearchResponseParser.parse, which returns null instead of throwing
 * when the JSON can't be read. getInstanceOfGeneric supplies an empty SearchResponse.
 */
package com.solnoza.android.service.search;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;

import org.json.JSONException;

public class SearchResponseHandler extends AbstractJSONResponseHandler<SearchResponse> {

	public SearchResponseHandler(final Context context) {
		super(context);
	}

	@Override
	public SearchResponse parseData(final String serializedData) throws JSONException {
		return SearchResponseParser.parse(serializedData);
	}
	
	@Override
	protected SearchResponse getInstanceOfGeneric() {
		return new SearchResponse();
	}
	
}
