/*
 * Represents one message both as typed fields and as entries in the org.json object it extends.
 * Each setter stores its value in the field and also puts it under its KEY_* name in the object
 * itself, so the two views agree as long as values change only through setters. Four static
 * factories build outgoing messages of each type, with the sender set to the session user id.
 * deserialize copies a javame map in through the same setters. serialize renders this object's own
 * JSON text and reparses it as a javame object, so the output holds exactly the keys currently in
 * the object.
 */
package com.solnoza.android.model.comm;

import android.content.Context;

import com.solnoza.android.service.SessionPreferenceService;

import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.persistence.mako.SerialObject;

public class Message extends JSONObject implements SerialObject{

	public static final String DIRECTION_OUT = "out";
	public static final String DIRECTION_IN = "in";
	
	public static final String STATUS_READ = "read";
	public static final String STATUS_UNREAD = "unread";
	
	public static final String TYPE_ICEBREAKER = "icebreaker";
	public static final String TYPE_LIKE = "like";
	public static final String TYPE_NUDGE = "nudge";
	public static final String TYPE_TEXT = "text";
	
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_BODY = "body";
	public static final String KEY_TYPE = "type";
	public static final String KEY_STATUS = "status";
	public static final String KEY_FROM = "from";
	public static final String KEY_TO = "to";
	public static final String KEY_SENT_AT = "sentAt";
	public static final String KEY_ID = "id";
	public static final String KEY_BODY_KEY = "bodyKey";
	public static final String KEY_DIRECTION = "direction";
	public static final String KEY_CONVERSATIONID = "conversationId";
	public static final String KEY_USERID = "userId";

	/**
	 * Getters return these fields, not the JSON entries, so a key changed by a direct put call is
	 * not seen by the matching getter.
	 */
	private String type;
	private String body;
	private String subject;
	private String conversationId;
	private String sentAt;
	private String status;
	private String direction;
	private String id;
	private String bodyKey;
	private String from;
	private String to;

	/**
	 * Creates a basic Message object with Type "text", sent from the session user.
	 * @param to String userId for user to send message to.
	 * @param conversationID String id of the conversation the message belongs to.
	 * @param subject String subject for message
	 * @param bodyText String text of message
	 */
	public static Message createTextMessage(String to, String conversationID, String subject, String bodyText,	Context context) {
		// Status, direction, id and sentAt are left unset, so their keys are absent from the JSON
		// until set.
		Message message = new Message();
		// The sender is whatever SessionPreferenceService returns for this context; if that is
		// null, setFrom stores null and the from key ends up absent, as org.json put removes a key
		// given a null value.
		message.setFrom(SessionPreferenceService.getSessionUserId(context));
		message.setTo(to);
		message.setBody(bodyText);
		message.setSubject(subject);
		message.setConversationId(conversationID);
		message.setType(TYPE_TEXT);
		return message;
	}

	/**
	 * A nudge gets a fixed body key and no body, subject or conversation id, so those keys are
	 * absent from its JSON.
	 */
	public static Message createNudgeMessage(String to, Context context) {
		Message message = new Message();
		message.setFrom(SessionPreferenceService.getSessionUserId(context));
		message.setTo(to);
		message.setBodyKey("nudge/forPhoto");
		message.setType(TYPE_NUDGE);
		return message;
	}

	/**
	 * Unlike a nudge, the body key comes from the caller; no subject or conversation id is set.
	 */
	public static Message createIceBreakerMessage(String to, String bodyKey, Context context){
		Message message = new Message();
		message.setFrom(SessionPreferenceService.getSessionUserId(context));
		message.setTo(to);
		message.setBodyKey(bodyKey);
		message.setType(TYPE_ICEBREAKER);
		return message;
	}
	
	/**
	 * Built like the icebreaker message, but with the fixed subject "Like" and the like type.
	 */
	public static Message createLikeMessage(String to, String bodyKey, Context context){
		Message message = new Message();
		message.setFrom(SessionPreferenceService.getSessionUserId(context));
		message.setTo(to);
		message.setBodyKey(bodyKey);
		message.setSubject( "Like" );
		message.setType(TYPE_LIKE);
		return message;
	}

	public String getType() {
		return type;
	}

	/**
	 * The field is set before put runs, so it holds the new value even if put throws; the catch
	 * only prints the stack trace, and the setters below follow the same pattern.
	 */
	public void setType(String type) {
		this.type = type;
		try {
			// With a null type, org.json put removes the key instead of storing it: setType(null)
			// leaves getType() returning null and no "type" entry in the object.
			put(KEY_TYPE, type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
		try {
			put(KEY_BODY, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
		try {
			put(KEY_SUBJECT, subject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
		try {
			put(KEY_CONVERSATIONID, conversationId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setSentAt(String sentAt) {
		this.sentAt = sentAt;
		try {
			put( KEY_SENT_AT, sentAt );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSentAt() {
		return sentAt;
	}

	public void setStatus(String status) {
		this.status = status;
		try {
			put( KEY_STATUS, status );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getStatus() {
		return status;
	}

	public void setDirection(String direction) {
		this.direction = direction;
		try {
			put( KEY_DIRECTION, direction );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getDirection() {
		return direction;
	}

	public void setId(String msgId) {
		this.id = msgId;
		try {
			put( KEY_ID, msgId );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setBodyKey(String bodyKey) {
		this.bodyKey = bodyKey;
		try {
			put( KEY_BODY_KEY, bodyKey );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getBodyKey() {
		return bodyKey;
	}

	public void setFrom(String from) {
		this.from = from;
		try {
			put( KEY_FROM, from );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getFrom() {
		return from;
	}

	public void setTo(String to) {
		this.to = to;
		try {
			put( KEY_TO, to );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTo() {
		return to;
	}

	/**
	 * optString returns a default for a missing key instead of failing, so the map may lack any of
	 * these keys and every setter still runs, each replacing both its field and its JSON entry.
	 */
	public void deserialize(org.json.javame.JSONObject map) throws Exception {
		setBody(map.optString(KEY_BODY));
		setBodyKey(map.optString(KEY_BODY_KEY));
		setConversationId(map.optString(KEY_CONVERSATIONID));
		setDirection(map.optString(KEY_DIRECTION));
		setFrom(map.optString(KEY_FROM));
		setId(map.optString(KEY_ID));
		setSentAt(map.optString(KEY_SENT_AT));
		setStatus(map.optString(KEY_STATUS));
		setSubject(map.optString(KEY_SUBJECT));
		setTo(map.optString(KEY_TO));
		setType(map.optString(KEY_TYPE));
	}

	public String getSerialId() {
		// No serial id.
		return null;
	}

	public org.json.javame.JSONObject serialize() throws Exception {
		
		// toString gives this object's current JSON text, which the javame parser reads back, so a
		// key added directly with put also appears in the result even though no field holds it.
		return new org.json.javame.JSONObject( toString() );
	}

	/**
	 * Ignores the id; getSerialId keeps returning null.
	 */
	public void setSerialId(String id) {
	}
}
