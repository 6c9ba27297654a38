/*
 * Holds a reply's conversations in a Response; the getter returns the very Vector last passed to
 * the setter, not a copy.
 */
package com.solnoza.android.service.communication;

import com.solnoza.android.model.comm.Conversation;
import com.solnoza.android.service.Response;

import java.util.Vector;

/**
 * The conversations of a folder or between two members.
 */
public class ConversationsVectorResponse extends Response {

	/**
	 * Null until setConversations is called.
	 */
	private Vector<Conversation> conversations;

	public void setConversations(Vector<Conversation> conversations) {
		this.conversations = conversations;
	}

	public Vector<Conversation> getConversations() {
		return conversations;
	}
}
