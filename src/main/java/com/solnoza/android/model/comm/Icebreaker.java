package com.solnoza.android.model.comm;

/**
 * An icebreaker question: the key sent with the message and the text shown.
 */
public class Icebreaker {

	private String uri;
	private String text;

	public Icebreaker() {
	}

	public Icebreaker(String uri, String text) {
		this.uri = uri;
		this.text = text;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
