package com.solnoza.android.service.user.savedprofile;

import android.content.Context;

import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.AbstractJSONResponseHandler;
import com.solnoza.android.service.search.SearchResponseParser;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavesAndViewsHandler extends AbstractJSONResponseHandler<SavedViewedReponse>{
	
   public SavesAndViewsHandler(Context context){super(context);
    }

	@Override
	public SavedViewedReponse parseData(String data) throws JSONException {
		
		SavedViewedReponse savedViewedReponse = new SavedViewedReponse();
		Vector<BasicUser> savedUser = new Vector<BasicUser>();
		JSONObject jsonObject = new JSONObject(data);
		// readStatus is matched to users by index, so it needs at least as many entries or
		// getString throws JSONException.
		JSONArray readStatusArray= jsonObject.getJSONArray("readStatus");
		JSONArray usersJsonArray = jsonObject.getJSONArray( "users" );
		
		for ( int i = 0; i < usersJsonArray.length(); i++ ) {	
			BasicUser basicUser = SearchResponseParser.parseBasicUser( usersJsonArray.getJSONObject( i ) );
			// A single entry marked "unread", in any letter case, marks both that user and the
			// whole response as new.
			if(readStatusArray.getString(i).equalsIgnoreCase("unread")){
				basicUser.setIsNew(true);
				savedViewedReponse.setHasNew(true);
			}
			savedUser.add(basicUser);
		}
     // optString yields an empty string when the reset object has no href.
     savedViewedReponse.setRestURL(jsonObject.optJSONObject("reset").optString("href"));
     savedViewedReponse.setUsers(savedUser);
		
		return savedViewedReponse;
	}

	@Override
	protected SavedViewedReponse getInstanceOfGeneric() {
		return new SavedViewedReponse();
	}
	
}
