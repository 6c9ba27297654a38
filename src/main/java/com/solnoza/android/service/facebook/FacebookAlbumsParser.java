/*
 * Turns a JSON album-list response into a FacebookAlbumsResponse. parse builds one JSONObject,
 * fills the album vector from its "data" array, and then copies the paging links. Each album is
 * read with opt accessors, so a missing key becomes "" or 0 rather than an error. Only malformed
 * JSON, or a "data" element that is not an object, raises JSONException.
 */
package com.solnoza.android.service.facebook;

import com.solnoza.android.model.facebook.FacebookAlbum;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumsParser {

	public static FacebookAlbumsResponse parse(String response ) throws JSONException {
		FacebookAlbumsResponse facebookAlbumsResponse= new FacebookAlbumsResponse(); 
		final JSONObject albumsResponseObject = new JSONObject(response);			
		parseAlbumsArray(facebookAlbumsResponse, albumsResponseObject);
		// "paging" is optional here; optJSONObject returns null when it is absent, which
		// parsePagingLinks skips.
		parsePagingLinks(facebookAlbumsResponse, albumsResponseObject.optJSONObject("paging"));
		return facebookAlbumsResponse;
	}

	/**
	 * Collects every element of "data" in order. When "data" is absent or empty, setFbAlbums is
	 * never called and the response keeps its default album value.
	 */
	private static void parseAlbumsArray(
			FacebookAlbumsResponse facebookAlbumsResponse, final JSONObject albumsResponseObject)
			throws JSONException {
		JSONArray albumsDataArray=albumsResponseObject.optJSONArray("data");
		Vector<FacebookAlbum> fbAlbums = new Vector<FacebookAlbum>();
		int numberOfAlbums=albumsDataArray!=null?albumsDataArray.length():0;
		// The null test repeats the one on the line above, since numberOfAlbums is 0 whenever the
		// array is null. Only a non-empty array enters the loop.
		if(albumsDataArray!=null&&numberOfAlbums>0){
			for(int k=0;k<numberOfAlbums;k++){
				// getJSONObject throws when an element is not a JSON object, which aborts the
				// whole parse instead of skipping that entry.
				JSONObject currentAlbum=albumsDataArray.getJSONObject(k);
				fbAlbums.add(parseAlbum(currentAlbum));
			}
			facebookAlbumsResponse.setFbAlbums(fbAlbums);
		}
	}

	private static FacebookAlbum parseAlbum(JSONObject currentAlbum)
			throws JSONException {
		FacebookAlbum facebookAlbum= new FacebookAlbum();
		facebookAlbum.setId(currentAlbum.optString("id"));
		// optInt yields 0 for a missing or non-numeric "count", so an album without a count reads
		// as empty.
		facebookAlbum.setCount(currentAlbum.optInt("count"));
		facebookAlbum.setCoverPhotoID(currentAlbum.optString("cover_photo"));
		facebookAlbum.setDesciption(currentAlbum.optString("description"));
		facebookAlbum.setLink(currentAlbum.optString("link"));
		facebookAlbum.setName(currentAlbum.optString("name"));
		facebookAlbum.setCreatedDate(currentAlbum.optString("created_time"));
		facebookAlbum.setUpdatedDate(currentAlbum.optString("updated_time"));
		return facebookAlbum;
	}
	
	private static void parsePagingLinks(FacebookAlbumsResponse facebookAlbumsResponse,JSONObject pagingObject) throws JSONException{
		if(pagingObject!=null){
			// "next" and "previous" both fall back to "" when absent.
			facebookAlbumsResponse.setNextPageURL(pagingObject.optString("next"));
			facebookAlbumsResponse.setPreviousPageURL(pagingObject.optString("previous"));
		}
	
	}

}
