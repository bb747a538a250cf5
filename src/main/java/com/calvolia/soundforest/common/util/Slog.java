package com.calvolia.soundforest.common.util;

import android.util.Log;

/**
 * Log wrapper: writes through android.util.Log only while Sconfig.PRINT_LOG is on. A null message
 * is logged as "null".
 */
public class Slog {
	private static final String TAG = "SoundForest";

	public static String getLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void i(String tag, int value) {
		i(tag, String.valueOf(value));
	}

	public static void i(String tag, String msg) {
		if (Sconfig.PRINT_LOG) Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (Sconfig.PRINT_LOG) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (Sconfig.PRINT_LOG) Log.e(tag, String.valueOf(msg));
	}
}
