/*
 * Mirrors the album parser for picture listings: the "data" array becomes a vector of
 * FacebookPicture objects, and the "paging" block supplies the next-page link. Missing fields
 * default to "" or 0 through the opt accessors. Invalid JSON, or a non-object element in "data",
 * throws JSONException out of parse.
 */
package com.solnoza.android.service.facebook;

import com.solnoza.android.model.facebook.FacebookPicture;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPicturesParser {

	public static FacebookPicturesResponse parse(String response ) throws JSONException {
		FacebookPicturesResponse facebookPicutresResponse= new FacebookPicturesResponse(); 
		final JSONObject picturesResponseObject = new JSONObject(response);			
		parsePictureArray(facebookPicutresResponse, picturesResponseObject);
		// optJSONObject returns null when "paging" is absent, and parsePagingLinks then leaves the
		// next-page URL unset.
		parsePagingLinks(facebookPicutresResponse, picturesResponseObject.optJSONObject("paging"));
		return facebookPicutresResponse;
	}

	private static void parsePictureArray(
			FacebookPicturesResponse facebookPicutresResponse, final JSONObject picturesResponseObject)
			throws JSONException {
		JSONArray picturesDataArray=picturesResponseObject.optJSONArray("data");
		Vector<FacebookPicture> fbPictures = new Vector<FacebookPicture>();
		int numberOfPics=picturesDataArray!=null?picturesDataArray.length():0;
		// setFbPictures runs only for a non-empty array, so an empty page leaves the response's
		// picture vector null.
		if(picturesDataArray!=null&&numberOfPics>0){
			for(int k=0;k<numberOfPics;k++){
				JSONObject currentAlbum=picturesDataArray.getJSONObject(k);
				fbPictures.add(parseAlbum(currentAlbum));
			}
			facebookPicutresResponse.setFbPictures(fbPictures);
		}
	}

	/**
	 * Despite its name, this builds a FacebookPicture; width, height and position default to 0
	 * when absent.
	 */
	private static FacebookPicture parseAlbum(JSONObject currentPicture)
			throws JSONException {
		FacebookPicture facebookPicture= new FacebookPicture();
		facebookPicture.setId(currentPicture.optString("id"));
		facebookPicture.setWidth(currentPicture.optInt("width"));
		facebookPicture.setHeight(currentPicture.optInt("height"));
		facebookPicture.setPosition(currentPicture.optInt("position"));
		facebookPicture.setSourceLink(currentPicture.optString("source"));
		facebookPicture.setCreatedDate(currentPicture.optString("created_time"));
		facebookPicture.setUpdatedDate(currentPicture.optString("updated_time"));
		return facebookPicture;
	}
	
	/**
	 * Only "next" is copied, because FacebookPicturesResponse has no previous-page field; a
	 * missing "next" becomes "".
	 */
	private static void parsePagingLinks(FacebookPicturesResponse facebookPicutresResponse,JSONObject pagingObject) throws JSONException{
		if(pagingObject!=null){
			facebookPicutresResponse.setNextPageURL(pagingObject.optString("next"));
		}
	
	}
}
