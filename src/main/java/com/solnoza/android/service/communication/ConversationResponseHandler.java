/*
 * Turns the reply for a single conversation into a ConversationsVectorResponse.
 * MailboxParser.parseConversation parses the whole body as one conversation object, which is
 * stored as a one-element vector.
 */
package com.solnoza.android.service.communication;

import android.content.Context;

import com.solnoza.android.model.comm.Conversation;
import com.solnoza.android.service.AbstractJSONResponseHandler;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationResponseHandler extends AbstractJSONResponseHandler<ConversationsVectorResponse>{
    public ConversationResponseHandler(Context context){
        super(context);
    }

    @Override
    public ConversationsVectorResponse parseData(String json) throws JSONException {
        ConversationsVectorResponse vectorResponse = new ConversationsVectorResponse();
        Vector<Conversation> conversations = new Vector<Conversation>();
        conversations.add(MailboxParser.parseConversation(new JSONObject(json)));
        vectorResponse.setConversations(conversations);
        return vectorResponse;
    }

    @Override
    protected ConversationsVectorResponse getInstanceOfGeneric() {
        return new ConversationsVectorResponse();
    }
}
