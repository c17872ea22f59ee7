/*
 * Calls PrefsHelper.init when the process starts, so getPrefsHelper returns an instance to every
 * later screen, task or receiver.
 */
package com.quickblox.q_municate;

import android.app.Application;

import com.quickblox.q_municate_core.utils.PrefsHelper;

/**
 * The application class: makes the app's preferences helper before any screen starts.
 */
public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PrefsHelper.init(this);
	}
}
