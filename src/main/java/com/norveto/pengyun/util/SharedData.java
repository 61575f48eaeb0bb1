/*
 * Reads and writes single values in one private SharedPreferences file. Each write opens an
 * editor, changes one key and commits before returning.
 */
package com.norveto.pengyun.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences. A missing string reads as "", a missing boolean as
 * false and a missing int as 0.
 */
public class SharedData {

	private static final String NAME = "pengyun";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String readString(Context context, String key) {
		return sp(context).getString(key, "");
	}

	public static boolean readBoolean(Context context, String key) {
		return sp(context).getBoolean(key, false);
	}

	public static int readInt(Context context, String key) {
		return sp(context).getInt(key, 0);
	}

	public static void addString(Context context, String key, String value) {
		// commit stores the change before returning, on the calling thread; its boolean result is
		// not passed on.
		sp(context).edit().putString(key, value).commit();
	}

	public static void addBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static void addInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	/**
	 * After removal, reads of the key return the class defaults.
	 */
	public static void delValue(Context context, String key) {
		sp(context).edit().remove(key).commit();
	}
}
