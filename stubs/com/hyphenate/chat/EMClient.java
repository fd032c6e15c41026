/*
 * Stand-in for the Hyphenate chat SDK's EMClient (no chat server is here): accounts, the
 * signed-in user and all messages are kept in memory in this process.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMClient {

	private static final EMClient INSTANCE = new EMClient();

	private final Map<String, String> accounts = new HashMap<String, String>();
	final List<EMMessage> messages = new ArrayList<EMMessage>();
	private final EMChatManager chatManager = new EMChatManager(this);
	private volatile String currentUser;

	private EMClient() {
	}

	public static EMClient getInstance() {
		return INSTANCE;
	}

	/** Creates a chat account; an empty or already taken user name is refused. */
	public synchronized void createAccount(String username, String password) throws HyphenateException {
		if (username == null || username.length() == 0) {
			throw new HyphenateException("user name is empty");
		}
		if (accounts.containsKey(username)) {
			throw new HyphenateException("user already exist");
		}
		accounts.put(username, password);
	}

	/** Signs in when the account exists with this password; returns whether it did. */
	public synchronized boolean login(String username, String password) {
		String known = accounts.get(username);
		if (known == null || !known.equals(password)) {
			return false;
		}
		currentUser = username;
		return true;
	}

	public void logout(boolean unbindDeviceToken) {
		currentUser = null;
	}

	/** The signed-in user name, or null. */
	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}
}
