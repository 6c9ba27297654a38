/*
 * Holds unread counts for four message types and an optional table of folders, each folder a
 * vector of conversations, and moves them to and from a javame JSON map for MakoService
 * persistence. The counts are stored under the Message type names (icebreaker, text, nudge, like),
 * not under the KEY_UNREAD_* names declared here. serialize writes folders only when they are set.
 * deserialize reads them only when the map has a folders object, and otherwise leaves the field as
 * it was.
 */
package com.solnoza.android.model.comm;

import java.util.Hashtable;
import java.util.Vector;

import org.json.javame.JSONObject;
import org.obtebex.mobile.persistence.mako.MakoService;
import org.obtebex.mobile.persistence.mako.SerialObject;

/**
 * Unread counts per message type plus optional folders of conversations. Always reported under the
 * serial id SOLNOZA_MAILBOX_OBJECT.
 */
public class Mailbox implements SerialObject {
	
	public static final String SOLNOZA_MAILBOX_OBJECT = "solnozaMailboxObject";
	
	private int newIcebreakers;
	private int newTextMessages;
	private int newNudges;
	private int newLikes;
	/**
	 * Null until deserialize finds a folders object or setFolders is called; serialize leaves the
	 * folders key out while it is null.
	 */
	private Hashtable<String, Vector<Conversation>> folders;
	
	public static final String KEY_COUNT = "count";
	public static final String FOLDER_DRAFT = "draft";
	public static final String FOLDER_SENT = "sent";
	public static final String FOLDER_INBOX = "inbox";
	public static final String FOLDER_TRASH = "trash";
	
	public static final String KEY_STATISTICS = "statistics";
	public static final String KEY_CONVERSATIONS = "conversations";
    public static final String KEY_FOLDERS = "folders";
    public static final String KEY_INBOX = "inbox";
    public static final String KEY_SENT = "sent";
    public static final String KEY_TRASH = "trash";
    public static final String KEY_SAVED_BY = "savedBy";
    public static final String KEY_VIEWED_BY = "viewedBy";
    public static final String KEY_UNREAD_ICEBREAKERS = "unreadIcebreakers";
    public static final String KEY_UNREAD_MESSAGES = "unreadMessages";
    public static final String KEY_UNREAD_NUDGES = "unreadNudges";
    public static final String KEY_UNREAD_LIKES = "unreadLikes";

	public Mailbox() { }

	/**
	 * The four counts are read with getInt, so their keys are expected in the map, while the
	 * folders object may be absent.
	 */
	public void deserialize(JSONObject map) throws Exception {
		//statistics
		this.setNewIcebreakers(map.getInt(Message.TYPE_ICEBREAKER));
		this.setNewTextMessages(map.getInt(Message.TYPE_TEXT));
		this.setNewNudges(map.getInt(Message.TYPE_NUDGE));
		this.setNewLikes(map.getInt(Message.TYPE_LIKE));
		
		//folders is optional
		JSONObject foldersMap = map.optJSONObject(KEY_FOLDERS);
		if(foldersMap != null){
			// Building the folder table from the nested object is left to
			// MakoService.getHashtable.
			this.setFolders( MakoService.getHashtable(foldersMap));
		}
	}

	public JSONObject serialize() throws Exception {
		JSONObject map = new JSONObject();
		
		// Uses the same keys deserialize reads; for example, newNudges = 3 is written as "nudge":
		// 3 and read back into newNudges.
		map.put(Message.TYPE_ICEBREAKER, this.getNewIcebreakers());
		map.put(Message.TYPE_TEXT, this.getNewTextMessages());
		map.put(Message.TYPE_NUDGE, this.getNewNudges());
		map.put(Message.TYPE_LIKE, this.getNewLikes());
		
		if(this.getFolders() != null){
			map.put(KEY_FOLDERS, MakoService.serialize(this.getFolders()));
		}
		
		return map;
	}
	
	public String getSerialId() {
		return SOLNOZA_MAILBOX_OBJECT;
	}
	/**
	 * Ignores the id, so the fixed id returned by getSerialId cannot be replaced.
	 */
	public void setSerialId(String id) {  }

	public int getNewIcebreakers() {
		return newIcebreakers;
	}

	public void setNewIcebreakers(int newIcebreakers) {
		this.newIcebreakers = newIcebreakers;
	}

	public int getNewTextMessages() {
		return newTextMessages;
	}

	public void setNewTextMessages(int newTextMessages) {
		this.newTextMessages = newTextMessages;
	}

	public int getNewNudges() {
		return newNudges;
	}

	public void setNewNudges(int newNudges) {
		this.newNudges = newNudges;
	}

	public int getNewLikes() {
		return newLikes;
	}

	public void setNewLikes(int newLikes) {
		this.newLikes = newLikes;
	}

	public Hashtable<String, Vector<Conversation>> getFolders() {
		return folders;
	}

	public void setFolders(Hashtable<String, Vector<Conversation>> folders) {
		this.folders = folders;
	}

}
