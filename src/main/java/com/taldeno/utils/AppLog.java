/*
 * Static facade whose methods each forward straight to android.util.Log with the tag and message
 * unchanged.
 */
package com.taldeno.utils;

import android.util.Log;

/**
 * The app's log, on top of android.util.Log. log() writes at info level.
 */
public final class AppLog {

	private AppLog() {
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * Same level as warn; the two are interchangeable.
	 */
	public static void warning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Logs the throwable's stack trace along with the message.
	 */
	public static void exception(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
