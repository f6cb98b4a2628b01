/*
 * Static wrappers over the default SharedPreferences of the given context, fetched again on every
 * call. Each getter returns its default when the key is absent. Each saver writes one key with
 * commit, which stores it before returning.
 */
package com.welbelio.greendriver.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences, the same values the preference screens
 * show.
 */
public class Preferences {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key) {
		// An absent key reads as the empty string, not null.
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		// A key stored under another type makes the platform getter throw ClassCastException
		// instead of returning the default.
		return prefs(context).getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getInteger(Context context, String key) {
		// An absent key reads as 0, and there is no overload that takes a different default.
		return prefs(context).getInt(key, 0);
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static float getFloat(Context context, String key, float defValue) {
		return prefs(context).getFloat(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes on the calling thread; its boolean result is not passed back.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void saveInteger(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void saveLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static void saveFloat(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).commit();
	}
}
