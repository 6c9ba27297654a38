/*
 * Converts mailbox JSON into model objects through a fixed chain. parse builds a MailboxResponse,
 * parseMailbox walks the inbox, sent and trash folders, parseFolder reads each folder's
 * conversations, parseConversation reads a conversation's messages, and parseMessage reads one
 * message. The Mailbox passed down to parseFolder is written to only for the inbox, which is how
 * its unread counts are set. Fields read with getString or getJSONObject are required and throw
 * JSONException when missing, while those read with optString or optJSONObject fall back to an
 * empty string or null.
 */
package com.solnoza.android.service.communication;

import com.solnoza.android.model.comm.Conversation;
import com.solnoza.android.model.comm.Icebreaker;
import com.solnoza.android.model.comm.Mailbox;
import com.solnoza.android.model.comm.Message;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailboxParser {
    private static final Logger log = LoggerFactory.getLogger(MailboxParser.class);

    /**
     * A body that is not a JSON object throws here. JSON errors inside the folders are caught by
     * parseMailbox, so they do not propagate from this method.
     */
    public static MailboxResponse parse(String response) throws JSONException {
        MailboxResponse mailboxResponse = new MailboxResponse();

        JSONObject json = new JSONObject(response);

        Mailbox result = parseMailbox(json);

        mailboxResponse.setMailbox(result);

        return mailboxResponse;
    }

    /**
     * Only the three known folders are read, so any other folder in the reply is ignored and an
     * absent folder has no key in the table. setFolders runs after all three, so a JSONException
     * in any folder, or a missing folders key, leaves setFolders uncalled while any inbox counts
     * already written remain.
     */
    private static Mailbox parseMailbox(JSONObject json) {
        Mailbox mailbox = new Mailbox();
        try {
            JSONObject foldersObject = json.getJSONObject("folders");

            Hashtable<String,Vector<Conversation>> folders = new Hashtable<String,Vector<Conversation>>();

            // optJSONObject returns null for a missing folder, which lets the reply leave out any
            // of the three.
            JSONObject parsingFolderObject = foldersObject.optJSONObject(CommunicationService.KEY_INBOX);
            if (parsingFolderObject!=null){
                folders.put(CommunicationService.KEY_INBOX, parseFolder(parsingFolderObject,mailbox));
            }
            parsingFolderObject = foldersObject.optJSONObject(CommunicationService.KEY_SENT);
            if (parsingFolderObject!=null){
                folders.put(CommunicationService.KEY_SENT, parseFolder(parsingFolderObject,mailbox));
            }
            parsingFolderObject = foldersObject.optJSONObject(CommunicationService.KEY_TRASH);
            if (parsingFolderObject!=null){
                folders.put(CommunicationService.KEY_TRASH, parseFolder(parsingFolderObject,mailbox));
            }

            mailbox.setFolders(folders);
        } catch (JSONException e) {
           log.error("Error parsing mailbox", e);
        }
        return mailbox;
    }

    /**
     * Returns the folder's conversations in array order, or an empty vector when there is no
     * conversations array, and name is required. Counts are written only when mailbox is non-null
     * and the folder is named inbox. In that case all four unread statistics must be present, or
     * JSONException is thrown before any conversation is read.
     */
    public static Vector<Conversation> parseFolder(JSONObject folderJson, Mailbox mailbox) throws JSONException {
        String folderName = folderJson.getString("name");

        //Update the mailbox's unread counts from the inbox statistics
        if (mailbox!=null && Text.equals(folderName, CommunicationService.KEY_INBOX)){
            JSONObject statsObject = folderJson.getJSONObject("statistics");
            mailbox.setNewIcebreakers(statsObject.getJSONObject("unreadIcebreakers").getInt("count"));
            mailbox.setNewTextMessages(statsObject.getJSONObject("unreadMessages").getInt("count"));
            mailbox.setNewNudges(statsObject.getJSONObject("unreadNudges").getInt("count"));
            mailbox.setNewLikes(statsObject.getJSONObject("unreadLikes").getInt("count"));
        }

        JSONArray conversationArray = folderJson.optJSONArray("conversations");
        Vector<Conversation> conversations = new Vector<Conversation>();
        if (conversationArray!=null){
            for (int k=0; k<conversationArray.length(); k++){
                JSONObject convoParsingObject = conversationArray.getJSONObject(k);
                Conversation currentConversation = parseConversation(convoParsingObject);
                conversations.add(currentConversation);
            }
        }
        return conversations;
    }

    /**
     * optString yields an empty string for a missing conversationId, type, status or subject. The
     * correspondent is stored as its raw JSONObject, and only when it is present.
     */
    public static Conversation parseConversation(JSONObject messageJson) throws JSONException {
        Conversation convo = new Conversation();
        convo.setConversationId(messageJson.optString("conversationId"));
        convo.setType(messageJson.optString("type"));
        convo.setStatus(messageJson.optString("status"));
        // conversationURI with an href must be present; getJSONObject throws JSONException when
        // it is absent.
        convo.setConversationURI(messageJson.getJSONObject("conversationURI").getString("href"));
        convo.setSubject(messageJson.optString("subject"));
        convo.setSubjectSuppressed(messageJson.optBoolean("subjectSuppressed"));
        JSONObject correspondentObject = messageJson.optJSONObject("correspondent");
        if (correspondentObject!=null){
            convo.setCorrespondent(correspondentObject);
        }

        //Get the messages
        JSONArray jsonArray = messageJson.getJSONArray("messages");
        // messages is required, and each parsed message is appended in order. While the
        // conversation id is still blank it is copied from the current message, so a conversation
        // with no top-level conversationId takes the first message's id, for example c1.
        for (int i=0; i<jsonArray.length(); i++){
            Message message = parseMessage(jsonArray.getJSONObject(i));
            convo.getMessages().add(message);
            if (Text.isNullOrWhiteSpace(convo.getConversationId())){
                convo.setConversationId(message.getConversationId());
            }
        }

        return convo;
    }

    /**
     * Reads one message. type, conversationId, body, sentAt, status, id, direction, from and to
     * are required, and a missing one throws JSONException that fails the enclosing conversation
     * and folder. bodyKey and subject default to empty strings.
     */
    public static Message parseMessage(JSONObject messageJson) throws JSONException{
        Message message = new Message();
        message.setType(messageJson.getString("type"));
        message.setConversationId(messageJson.getString("conversationId"));
        message.setBody(messageJson.getString("body"));
        message.setSentAt(messageJson.getString("sentAt"));
        message.setStatus(messageJson.getString("status"));
        message.setId(messageJson.getString("id"));
        message.setDirection(messageJson.getString("direction"));
        message.setBodyKey(messageJson.optString("bodyKey"));
        message.setFrom(messageJson.getString("from"));
        message.setTo(messageJson.getString("to"));
        message.setSubject(messageJson.optString("subject"));
        return message;
    }


    /**
     * Parses a top-level JSON array of question objects. Each object needs uri and text, and the
     * vector keeps the array order.
     */
    public static Vector<Icebreaker> parseIcebreakerQuestions(String jsonString) throws JSONException {
        Vector<Icebreaker> icebreakerQuestions = new Vector<Icebreaker>();
        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i=0; i<jsonArray.length(); i++){
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Icebreaker icebreaker = new Icebreaker();
            icebreaker.setUri(jsonObject.getString("uri"));
            icebreaker.setText(jsonObject.getString("text"));
            icebreakerQuestions.add(icebreaker);
        }
        return icebreakerQuestions;
    }

}
