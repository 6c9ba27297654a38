/*
 * Parses a widget search reply by passing the whole body string to SearchResponseParser. If that
 * throws a JSONException, the parent class logs it and returns null.
 */
package com.solnoza.android.service.appwidget;

import com.solnoza.android.service.search.SearchResponse;
import com.solnoza.android.service.search.SearchResponseParser;

import org.json.JSONException;

/**
 * Class for handling search responses for use in the widget
 */
public class WidgetSearchResponseHandler extends WidgetJSONResponesHandler<SearchResponse>{
	
	/**
	 *Constructor
	 */
	public WidgetSearchResponseHandler(){
	}
	
	@Override
	public SearchResponse parseData(String data) throws JSONException {
		return SearchResponseParser.parse(data);
	}
	
	@Override
	protected SearchResponse getInstanceOfGeneric() {
		return new SearchResponse();
	}
}
