package com.dradetro.school.app.util;

import android.util.Log;

import com.dradetro.school.app.BuildConfig;

/**
 * Logging wrapper: writes to android.util.Log under one tag, only in debug builds. A null message is
 * logged as "null" instead of throwing.
 */
public class SLog {
	private static final String TAG = "SchoolApp";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, String.valueOf(msg));
		}
	}

	public static void v(String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(TAG, String.valueOf(msg));
		}
	}
}
