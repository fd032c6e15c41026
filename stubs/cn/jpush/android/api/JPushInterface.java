/*
 * Stand-in for the JPush SDK's JPushInterface. There is no push service here, so the alias and
 * the resume/pause reports have no one to go to: these calls do nothing and nothing is pushed.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

	private JPushInterface() {
	}

	public static void setAlias(Context context, String alias, Object callback) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
