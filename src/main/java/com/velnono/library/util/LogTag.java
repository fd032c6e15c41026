/*
 * Gives logging entry points whose bodies are all empty, so every call does nothing, and
 * DEVELOP_MODE is read by none of them.
 */
package com.velnono.library.util;

public class LogTag {
	public static final boolean DEVELOP_MODE = false;

	public static void tag(String log) {
	}

	public static void e(String TAG, Object obj) {
	}

	public static void e(String TAG, Object obj, Exception e) {
	}

	public static void i(String TAG, String msg) {
	}

	public static void w(String TAG, String msg) {
	}

	public static void d(String TAG, String msg) {
	}

	public static void logEx(Throwable tr) {
	}

	public static void sysout(Object obj) {
	}

}
