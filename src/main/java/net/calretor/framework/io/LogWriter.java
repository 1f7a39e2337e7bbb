/*
 * Writes debug and error lines to Android's log under one fixed tag, prefixing thread errors with
 * the thread's name.
 */
package net.calretor.framework.io;

import android.util.Log;

/**
 * android.util.Logへの出力です。
 */
public class LogWriter {

	private static final String TAG = "scrappost";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void error(Thread thread, String msg) {
		Log.e(TAG, "[" + thread.getName() + "] " + msg);
	}

	public static void error(Exception ex) {
		Log.e(TAG, String.valueOf(ex.getMessage()), ex);
	}
}
