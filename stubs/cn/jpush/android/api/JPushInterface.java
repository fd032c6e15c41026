/*
 * Stand-in for the JPush SDK's JPushInterface. There is no push service here: the alias the app
 * gives is recorded (lastAlias, read by tests) and nothing is pushed; the resume/pause reports
 * have no one to go to.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

	/** Test-facing: the alias last set, or null. */
	public static volatile String lastAlias;

	private JPushInterface() {
	}

	public static void setAlias(Context context, String alias, Object callback) {
		lastAlias = alias;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
