// Stand-in for Google Cloud Messaging (Google Play services), not rebuilt: only what this app calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/**
	 * Registers this app for push from the sender and returns a new registration id each time.
	 * Blocks, so callers make it off the main thread.
	 */
	public String register(String senderId) throws IOException {
		if (TextUtils.isEmpty(senderId)) {
			throw new IOException("INVALID_SENDER");
		}
		// Makes the id up locally, with no network call; GCM asks Google's servers for it.
		return "reg-" + UUID.randomUUID();
	}
}
