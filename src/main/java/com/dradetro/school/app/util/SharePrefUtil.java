package com.dradetro.school.app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradetro.school.app.api.GlobalApplication;

/**
 * Static access to the app's default SharedPreferences, taken from GlobalApplication when first
 * needed. put* calls collect in one shared Editor; commit() writes them.
 */
public class SharePrefUtil {
	private static SharedPreferences.Editor editor;

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getInstance());
	}

	private static SharedPreferences.Editor getEditor() {
		if (editor == null) {
			editor = getPreferences().edit();
		}
		return editor;
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void putString(String key, String value) {
		getEditor().putString(key, value);
	}

	public static void putBoolean(String key, boolean value) {
		getEditor().putBoolean(key, value);
	}

	/**
	 * Writes the pending put* values. Does nothing when there are none.
	 */
	public static void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
