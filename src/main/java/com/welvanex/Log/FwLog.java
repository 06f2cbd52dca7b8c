package com.welvanex.Log;

import android.util.Log;

/**
 * Library-wide logging switch: each call writes to Android's log while logging is on. It is on
 * until diable() is called.
 */
public class FwLog {
	private static boolean enabled = true;

	public static void diable() {
		enabled = false;
	}

	public static void i(String tag, String msg) {
		if (enabled) Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (enabled) Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (enabled) Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (enabled) Log.w(tag, msg);
	}
}
