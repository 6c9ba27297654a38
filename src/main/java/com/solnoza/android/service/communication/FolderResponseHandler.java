/*
 * Picks one named folder out of a mailbox reply and parses its conversations through
 * MailboxParser.parseFolder. It passes the shared mailbox from MailboxDataHandler, so an inbox
 * reply also refreshes that mailbox's unread counts.
 */
package com.solnoza.android.service.communication;

import android.content.Context;

import com.solnoza.android.service.AbstractJSONResponseHandler;
import com.solnoza.android.store.MailboxDataHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderResponseHandler extends AbstractJSONResponseHandler<ConversationsVectorResponse> {
    /**
     * Name of the folder to take from the reply's folders object, set once from the request.
     */
    String folder;
    public FolderResponseHandler(String folder, Context context){
        super(context);
        this.folder = folder;
    }

    @Override
    public ConversationsVectorResponse parseData(String response) throws JSONException {

        JSONObject object = new JSONObject(response);

        // getJSONObject throws JSONException when folders or the named folder is absent, so a
        // folder missing from the reply fails the parse.
        JSONObject folder = object.getJSONObject("folders").getJSONObject(this.folder);

        ConversationsVectorResponse vectorResponse = new ConversationsVectorResponse();
        vectorResponse.setConversations(MailboxParser.parseFolder(folder, MailboxDataHandler.instance().getMailbox()));

        return vectorResponse;
    }

    @Override
    protected ConversationsVectorResponse getInstanceOfGeneric() {
        return new ConversationsVectorResponse();
    }
}
