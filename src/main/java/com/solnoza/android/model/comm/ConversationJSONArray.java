/*
 * Builds a JSON array holding one object per given conversation id, each shaped as
 * {"conversationId": id}, in argument order; with no arguments the array stays empty.
 */
package com.solnoza.android.model.comm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationJSONArray extends JSONArray {
	
	public static final String KEY_CONVERSATIONS = "conversations";
	private static final String KEY_CONVERSATION_ID = "conversationId";
	
	public ConversationJSONArray(String ... conversationIds) throws JSONException {
		for (int i=0; i < conversationIds.length; i++) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ConversationJSONArray.KEY_CONVERSATION_ID, conversationIds[i]);
			this.put(jsonObject);
		}
	}

}
