/*
 * Stand-in for the JPush SDK's JPushInterface (no push service is here): records what the app
 * hands it; nothing is pushed.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

	/** Test-facing: whether init was called. */
	public static volatile boolean initialised;
	/** Test-facing: the alias last set ("" clears it), or null if never set. */
	public static volatile String lastAlias;
	/** Test-facing: the context between onResume and onPause, else null. */
	public static volatile Context resumed;

	private JPushInterface() {
	}

	public static void init(Context context) {
		initialised = true;
	}

	public static void setAlias(Context context, String alias, Object callback) {
		lastAlias = alias;
	}

	public static void onResume(Context context) {
		resumed = context;
	}

	public static void onPause(Context context) {
		resumed = null;
	}
}
