/*
 * Holds one conversation (its id, URI, status, type, correspondent, flags and a list of Message
 * objects) and converts it to and from the javame JSON map used by MakoService persistence.
 * deserialize reads the keys from a map and serialize writes them back. The correspondent crosses
 * between the org.json and org.json.javame JSONObject types by rendering it to text and reparsing
 * it. The subject and checked fields are neither read nor written by either method, so they do not
 * survive a serialize and deserialize round trip.
 */
package com.solnoza.android.model.comm;

import java.util.Vector;

import org.json.JSONObject;
import org.obtebex.mobile.persistence.mako.MakoService;
import org.obtebex.mobile.persistence.mako.SerialObject;

public class Conversation implements SerialObject {

	public static final String KEY_CONVERSATION_ID = "conversationId";
	public static final String KEY_CONVERSATION_URI = "conversationURI";
	public static final String KEY_MESSAGES = "messages";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_CORRESPONDENT = "correspondent";
	public static final String KEY_SUBJECT_SUPPRESSED = "subjectSuppressed";

	private String conversationURI;
	/**
	 * Starts as an empty vector, so getMessages returns a usable list before deserialize or
	 * setMessages runs; setMessages can later replace it with any value, null included.
	 */
	private Vector<Message> messages = new Vector<Message>();
	private JSONObject correspondent;
	private String conversationId;
	/**
	 * Changed only through setChecked and never written to or read from JSON.
	 */
	private boolean checked;
	private String subject;
	private String status;
	private String type;
	private boolean subjectSuppressed;

	/**
	 * Each key is read with a get call rather than an opt call, so the map is expected to hold all
	 * of them, unlike Message.deserialize, which tolerates missing keys.
	 */
	public void deserialize(org.json.javame.JSONObject map) throws Exception {
		this.setConversationId(map.getString(KEY_CONVERSATION_ID));
		this.setConversationURI(map.getString(KEY_CONVERSATION_URI));
		this.setStatus(map.getString(Message.KEY_STATUS));
		this.setType(map.getString(Message.KEY_TYPE));
		// The two JSON libraries' object types are not interchangeable, so the javame object is
		// turned into text and parsed again as an org.json JSONObject.
		this.setCorrespondent(new JSONObject(map.getJSONObject(KEY_CORRESPONDENT).toString()));
		// Replaces the current vector with the one MakoService builds from the messages array.
		this.setMessages(MakoService.getVector(map.getJSONArray(KEY_MESSAGES)));
		this.setSubjectSuppressed(map.getBoolean(KEY_SUBJECT_SUPPRESSED));
	}

	public String getSerialId() {
		// no serialId here
		return null;
	}

	public org.json.javame.JSONObject serialize() throws Exception {
		org.json.javame.JSONObject map = new org.json.javame.JSONObject();
		map.put(Message.KEY_STATUS, this.getStatus());
		map.put(Message.KEY_TYPE, this.getType());
		map.put(KEY_CONVERSATION_ID, getConversationId());
		map.put(KEY_SUBJECT_SUPPRESSED, this.isSubjectSuppressed());
		map.put(KEY_CONVERSATION_URI, this.getConversationURI());
		// Reverses the conversion made in deserialize; getCorrespondent must be non-null here, or
		// calling toString on it throws a NullPointerException.
		map.put(KEY_CORRESPONDENT, new org.json.javame.JSONObject(getCorrespondent().toString()));
		map.put(KEY_MESSAGES, MakoService.serialize(this.getMessages()));
		return map;
	}

	public void setSerialId(String id) {
	}

	public String getConversationURI() {
		return conversationURI;
	}

	public void setConversationURI(String conversationURI) {
		this.conversationURI = conversationURI;
	}

	public Vector<Message> getMessages() {
		return messages;
	}

	/**
	 * Keeps the given vector itself, so the caller and this object share one list.
	 */
	public void setMessages(Vector<Message> conversation) {
		this.messages = conversation;
	}

	public void setCorrespondent(JSONObject correspondent) {
		this.correspondent = correspondent;
	}

	public JSONObject getCorrespondent() {
		return correspondent;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setSubjectSuppressed(boolean subjectSuppressed) {
		this.subjectSuppressed = subjectSuppressed;
	}

	public boolean isSubjectSuppressed() {
		return subjectSuppressed;
	}

}
