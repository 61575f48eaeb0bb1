package com.norveto.pengyun.util;

import android.util.Log;

/**
 * Log output; each call prints only when its show flag is true.
 */
public class LogUtils {

	private static final String TAG = "pengyun";

	public static void e(String msg, boolean show) {
		if (show)
			Log.e(TAG, String.valueOf(msg));
	}

	public static void v(String msg, Throwable tr, boolean show) {
		if (show)
			Log.v(TAG, String.valueOf(msg), tr);
	}
}
