/*
 * Every call opens the same private preferences file, "settings". Each write is committed before
 * the method returns.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int and long settings in one preferences file.
 */
public class SharedPrefsUtil {
	public static final String FILE_NAME = "settings";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static int getValue(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putValue(Context context, String key, int value) {
		// commit() writes synchronously, so a value put here can be read back straight away.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putLongValue(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/** reads a value stored either as int (putValue) or as long */
	public static long getLongValue(Context context, String key, long defValue) {
		// The raw value is read through getAll() because getLong on a key stored as an int would
		// throw. Any non-numeric value yields the default.
		Object value = prefs(context).getAll().get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return defValue;
	}
}
