/*
 * Stand-in for the Hyphenate chat SDK's EMChatManager: sending stores the message in memory,
 * where the recipient's conversation finds it.
 */
package com.hyphenate.chat;

public class EMChatManager {

	private final EMClient client;

	EMChatManager(EMClient client) {
		this.client = client;
	}

	public void sendMessage(EMMessage message) {
		synchronized (client) {
			client.messages.add(message);
		}
	}

	/** The signed-in user's conversation with the given user. */
	public EMConversation getConversation(String username) {
		return new EMConversation(client, username);
	}
}
