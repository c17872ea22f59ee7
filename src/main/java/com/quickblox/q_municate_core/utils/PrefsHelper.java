package com.quickblox.q_municate_core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences. App creates the one instance when the app starts.
 */
public class PrefsHelper {

	public static final String PREFS_NAME = "app_prefs";

	private static PrefsHelper instance;

	private final SharedPreferences prefs;

	private PrefsHelper(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		instance = new PrefsHelper(context);
	}

	public static synchronized PrefsHelper getPrefsHelper() {
		return instance;
	}

	/**
	 * Saves a Boolean, Integer, Long, Float or String (any other value as its string); null
	 * removes the key. Written at once with commit().
	 */
	public void savePref(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	public String getPref(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
}
