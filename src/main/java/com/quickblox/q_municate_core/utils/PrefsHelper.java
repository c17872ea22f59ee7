/*
 * Wraps one private SharedPreferences file, app_prefs, behind a static instance set by init;
 * getPrefsHelper returns null until init has run.
 */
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
		// Each call replaces the instance, but every instance reads the same file, so saved values
		// survive the swap.
		instance = new PrefsHelper(context);
	}

	public static synchronized PrefsHelper getPrefsHelper() {
		return instance;
	}

	/** Saves a Boolean as it is and any other value as its text, at once with commit(). */
	public void savePref(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Non-Boolean values are stored as strings, so getPref reads them back as text; for
			// example, 42 is stored as "42".
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}

	public String getPref(String key, String defValue) {
		return prefs.getString(key, defValue);
	}
}
