/*
 * Pairs a correspondent user with a single message; the constructor routes both values through the
 * setters, so any logic later added to a setter also applies at construction.
 */
package com.solnoza.android.model;

import com.solnoza.android.model.comm.Message;
import com.solnoza.android.model.user.BasicUser;

public class Email {

	private BasicUser correspondent;
	private Message message;

	public Email(BasicUser correspondent, Message message) {
		setCorrespondent(correspondent);
		setMessage(message);
	}

	public BasicUser getCorrespondent() {
		return correspondent;
	}

	public void setCorrespondent(BasicUser correspondent) {
		this.correspondent = correspondent;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

}
