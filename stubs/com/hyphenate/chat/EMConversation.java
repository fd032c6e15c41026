/*
 * Stand-in for the Hyphenate chat SDK's EMConversation: the messages between the signed-in
 * user and one other user, oldest first.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EMConversation {

	private final EMClient client;
	private final String username;

	EMConversation(EMClient client, String username) {
		this.client = client;
		this.username = username;
	}

	public List<EMMessage> getAllMessages() {
		String me = client.getCurrentUser();
		List<EMMessage> list = new ArrayList<EMMessage>();
		synchronized (client) {
			for (EMMessage m : client.messages) {
				if ((Objects.equals(m.getFrom(), me) && Objects.equals(m.getTo(), username))
						|| (Objects.equals(m.getFrom(), username) && Objects.equals(m.getTo(), me))) {
					list.add(m);
				}
			}
		}
		return list;
	}
}
