/*
 * Parses a reply that holds a conversations array into a ConversationsVectorResponse, sending each
 * element through MailboxParser.parseConversation in array order.
 */
package com.solnoza.android.service.communication;

import android.content.Context;

import com.solnoza.android.model.comm.Conversation;
import com.solnoza.android.service.AbstractJSONResponseHandler;

import java.util.Vector;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationVectorHandler extends AbstractJSONResponseHandler<ConversationsVectorResponse> {
    public ConversationVectorHandler(Context context) {
        super(context);
    }

    @Override
    public ConversationsVectorResponse parseData(String json) throws JSONException {
        Vector<Conversation> conversations = new Vector<Conversation>();
        JSONArray conversationJSONArray = new JSONObject(json).getJSONArray("conversations");
        ConversationsVectorResponse vectorResponse = new ConversationsVectorResponse();

        if (conversationJSONArray!=null){
             for (int k=0; k<conversationJSONArray.length(); k++){
                JSONObject convoParsingObject = conversationJSONArray.getJSONObject(k);
                Conversation currentConversation = MailboxParser.parseConversation(convoParsingObject);
                conversations.add(currentConversation);
             }
            vectorResponse.setConversations(conversations);
        }
        return vectorResponse;
    }

    @Override
    protected ConversationsVectorResponse handleBadResponse(HttpResponse response, ConversationsVectorResponse t) {
        ConversationsVectorResponse instanceOfGeneric = getInstanceOfGeneric();
        instanceOfGeneric.setResponseCode(response.getStatusLine().getStatusCode());
        return instanceOfGeneric;
    }

    @Override
    protected ConversationsVectorResponse getInstanceOfGeneric() {
        return new ConversationsVectorResponse();
    }
}
