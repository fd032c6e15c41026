/*
 * Stand-in for the Hyphenate chat SDK's EMMessage: a text message from the signed-in user.
 */
package com.hyphenate.chat;

public class EMMessage {

	private final String from;
	private final String to;
	private final String body;

	private EMMessage(String from, String to, String body) {
		this.from = from;
		this.to = to;
		this.body = body;
	}

	public static EMMessage createTxtSendMessage(String content, String toUser) {
		return new EMMessage(EMClient.getInstance().getCurrentUser(), toUser, content);
	}

	/** The message text. */
	public String getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}
}
