/*
 * Pairs a profile question's key and text with the user's answer, and keeps an answered flag in
 * step with that answer. Only setAnswer updates the flag, using Text.hasContent to decide it, so
 * the flag is true only when the answer has content. isValid separately rejects the
 * VALUE_TELL_YOU_LATER answer.
 */
package com.solnoza.android.model.user;

import java.io.Serializable;

import org.obtebex.mobile.util.text.Text;

public class OpenQuestion implements Serializable {

	private static final long serialVersionUID = -2202557843507699404L;

	private String question;
	private String key;
	private String answer;
	private boolean answered;

	public OpenQuestion(final String key, final String question, final String answer) {
		this.answered = false;
		this.setQuestion(question);
		this.setKey(key);
		this.setAnswer(answer);
	}

	public boolean isValid() {
		// An answer of "TELL_YOU_LATER" therefore counts as answered but not valid.
		return !this.getAnswer().equals(BasicUser.VALUE_TELL_YOU_LATER);
	}

	private void setQuestion(final String question) {
		this.question = question;
	}

	public String getQuestion() {
		return this.question;
	}

	public void setAnswer(final String answer) {
		this.answer = answer;

		if (Text.hasContent(answer)) {
			this.setAnswered(true);
		} else {
			this.setAnswered(false);
		}
	}

	public String getAnswer() {
		return this.answer;
	}

	private void setAnswered(final boolean answered) {
		this.answered = answered;
	}

	public boolean isAnswered() {
		return this.answered;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}
}
