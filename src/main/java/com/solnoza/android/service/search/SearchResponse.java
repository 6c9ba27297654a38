package com.solnoza.android.service.search;

import com.solnoza.android.model.search.SearchResult;
import com.solnoza.android.service.Response;

/**
 * This class represents the results of a search.
 */
public class SearchResponse extends Response {

	private SearchResult searchResult;

	/**
	 * Package-private so that only the parser in this package fills it in.
	 */
	void setSearchResult(SearchResult searchResult) {
		this.searchResult = searchResult;
	}

	/**
	 * This returns the SearchResult object which contains the list of 
	 * BasicUser objects and some meta information about the search.
	 * 
	 * @return the SearchResult
	 */
	public SearchResult getSearchResult() {
		return searchResult;
	}
	
}
