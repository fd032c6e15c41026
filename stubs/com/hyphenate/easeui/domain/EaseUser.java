/*
 * Stand-in for the Hyphenate EaseUI EaseUser: a chat user, by user name (the app's RobotUser
 * extends it; nothing reads the name).
 */
package com.hyphenate.easeui.domain;

public class EaseUser {

	public EaseUser(String username) {
	}
}
