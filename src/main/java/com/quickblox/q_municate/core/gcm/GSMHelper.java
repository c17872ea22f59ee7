/*
 * Checks for Google Play services, reads the stored registration id, and registers for push in a
 * background task. registerInBackground reads the device id on the calling thread. Then, on a
 * worker thread, it gets a GCM registration id, saves it through PrefsHelper and passes both ids
 * to QBMessages.subscribe, whose callback only logs. Nothing here checks Play services or an
 * earlier id before registering; the caller decides that.
 */
package com.quickblox.q_municate.core.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.q_municate_core.utils.PrefsHelper;

import java.util.List;

/**
 * Push registration: gets a GCM registration id, keeps it in the app's preferences and subscribes
 * this device to push on the chat service with it.
 */
public class GSMHelper {

	private static final String TAG = "GSMHelper";

	/** Preference key of the stored registration id. */
	public static final String PREF_REG_ID = "registration_id";

	/** The push project's sender id. */
	static final String SENDER_ID = "000000000000";

	private final Context context;

	/**
	 * context: the calling screen. Its TelephonyManager gives the device id, as it does for
	 * AlangMainActivity's logout.
	 */
	public GSMHelper(Context context) {
		this.context = context;
	}

	/**
	 * True only for ConnectionResult.SUCCESS; any other status, even one the user could resolve,
	 * counts as unavailable.
	 */
	public boolean checkPlayServices() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	/** The stored registration id, "" when there is none. */
	public String isDeviceRegistered() {
		// Returns the id text, not a flag, so callers test it for emptiness. PrefsHelper.init must
		// have run first.
		return PrefsHelper.getPrefsHelper().getPref(PREF_REG_ID, "");
	}

	/**
	 * Off the main thread: registers with GCM, stores the id, then subscribes this device (its
	 * telephony device id, which logout matches) to push on the chat service.
	 */
	public void registerInBackground() {
		// Read here, on the calling thread and through the given context, before the task starts.
		// It can be null, and that null then reaches subscribe.
		final String deviceId = getDeviceId();
		// The task keeps only the application context, so it does not hold the calling screen
		// while it waits on the network.
		final Context appContext = context.getApplicationContext();

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// register blocks until GCM answers, which is why this runs in an AsyncTask. A
					// failure throws and skips both saving and subscribing.
					String regId = GoogleCloudMessaging.getInstance(appContext).register(SENDER_ID);
					// Saved before subscribing, so the id stays stored even when the chat service
					// rejects the subscription.
					PrefsHelper.getPrefsHelper().savePref(PREF_REG_ID, regId);

					// Without a device id the chat service refuses the subscription (onError).
					QBMessages.subscribe(regId, deviceId,
							new QBEntityCallbackImpl<QBSubscription>() {
								@Override
								public void onSuccess(QBSubscription subscription, Bundle args) {
									Log.i(TAG, "subscribed to push, subscription "
											+ subscription.getId());
								}

								@Override
								public void onError(List<String> errors) {
									Log.e(TAG, "push subscription failed: " + errors);
								}
							});
				} catch (Exception e) {
					// Any failure is only logged: nothing retries and no caller is told.
					Log.e(TAG, "push registration failed", e);
				}
				return null;
			}
		}.execute();
	}

	/** This device's telephony id; null when it cannot be read. Needs READ_PHONE_STATE. */
	private String getDeviceId() {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
		} catch (SecurityException e) {
			Log.e(TAG, "cannot read the device id", e);
			return null;
		}
	}
}
