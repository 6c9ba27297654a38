package com.solnoza.android.service.search;

import com.solnoza.android.model.search.SavedSearch;
import com.solnoza.android.service.Response;

/**
 * Container object for a list of saved searches for a user.
 */
public class SavedSearchesResponse extends Response {

	/**
	 * One entry per saved search. An entry may be null when that search could not be parsed.
	 */
	private SavedSearch[] saved;

	public void setSaved(SavedSearch[] saved) {
		this.saved = saved;
	}

	public SavedSearch[] getSaved() {
		return saved;
	}
	
}
