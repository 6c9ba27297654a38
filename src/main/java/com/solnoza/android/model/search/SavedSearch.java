/*
 * A SearchParams that also carries a link, a sort string and a primary flag, and converts to and
 * from a JSONObject through the SerialObject methods. Only link, searchName, sort and primary go
 * into that JSON, so a deserialized instance keeps the inherited criteria its constructor set.
 */
package com.solnoza.android.model.search;

import java.io.Serializable;

import org.json.javame.JSONObject;
import org.obtebex.mobile.persistence.mako.SerialObject;

public class SavedSearch extends SearchParams implements SerialObject, Serializable {

	private static final long serialVersionUID = -2445918816175724383L;
	
	public static final String SAVED_SEARCH_OBJECT = "savedSearchObject";
	
	public static final String KEY_LINK = "link";
	public static final String KEY_SEARCH_NAME = "searchName";
	public static final String KEY_SORT = "sort";
	public static final String KEY_PRIMARY = "primary";
	public static final String KEY_QUERY = "query";
	
	private String link;	
	private String sort;	
	private boolean primary;
	
	public SavedSearch() {
		// Passing null skips the session-user lookup, so the parent sets gender MALE,
		// desiredGender FEMALE, an empty postal code, ages 18 to 99, radius ANYWHERE and an empty
		// name, with isDefaultsFound() false.
		super(null);
	}
	
	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSort() {
		return sort;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	@Override
	public void deserialize(JSONObject json) throws Exception {
		setLink(json.getString(KEY_LINK));
		setSearchName(json.getString(KEY_SEARCH_NAME));
		setSort(json.getString(KEY_SORT));
		setPrimary(json.getBoolean(KEY_PRIMARY));
	}

	@Override
	public JSONObject serialize() throws Exception {
		JSONObject serializer = new JSONObject();
		serializer.put(KEY_LINK, getLink());
		serializer.put(KEY_SEARCH_NAME, getSearchName());
		serializer.put(KEY_SORT, getSort());
		serializer.put(KEY_PRIMARY, isPrimary());
		return serializer;
	}

	@Override
	public String getSerialId() {
		// Every instance returns the same id, so all saved searches share one serial id.
		return SAVED_SEARCH_OBJECT;
	}

	@Override
	public void setSerialId(String id) {
		// Not used
	}
}
