/*
 * Turns a JSON body holding a "users" array into a SavedViewedReponse by parsing each array
 * element as a BasicUser with the search parser, keeping the array order.
 */
package com.solnoza.android.service.user.savedprofile;

import android.content.Context;

import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.AbstractJSONResponseHandler;
import com.solnoza.android.service.search.SearchResponseParser;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedProfileResponseHandler extends AbstractJSONResponseHandler<SavedViewedReponse>{
	
   public SavedProfileResponseHandler(Context context){super(context);
    }

	@Override
	public SavedViewedReponse parseData(String data) throws JSONException {
		
		Vector<BasicUser> savedUsers = new Vector<BasicUser>();
		// A body without a "users" array, or one that is not a JSON object, throws JSONException
		// instead of giving an empty list.
		JSONArray jsonArray = new JSONObject(data).getJSONArray("users");
		
		for ( int i = 0; i < jsonArray.length(); i++ ) {
			BasicUser chat = SearchResponseParser.parseBasicUser( jsonArray.getJSONObject( i ) );
			savedUsers.add( chat );
		}
		
		// The URL string is passed as empty and hasNew keeps its default of false.
		return new SavedViewedReponse(savedUsers,"");
	}

	@Override
	protected SavedViewedReponse getInstanceOfGeneric() {
		return new SavedViewedReponse();
	}
	
}
