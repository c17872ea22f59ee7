// Stand-in for the chat service SDK, not rebuilt: a plain in-memory version for this app.
package com.quickblox.messages;

import android.os.Bundle;
import android.text.TextUtils;

import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.messages.model.QBSubscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Push subscriptions, kept in memory for the life of the process. Every call answers through its
 * callback before it returns.
 */
public class QBMessages {

	private static final List<QBSubscription> subscriptions = new ArrayList<QBSubscription>();
	private static int nextId = 1;

	/**
	 * Subscribes a device to push with its registration id. A device has at most one
	 * subscription: subscribing it again replaces the registration id and keeps the subscription's
	 * id.
	 */
	public static void subscribe(String registrationId, String deviceId,
			QBEntityCallbackImpl<QBSubscription> callback) {
		QBSubscription subscription = null;
		String error = null;

		synchronized (QBMessages.class) {
			if (TextUtils.isEmpty(registrationId) || TextUtils.isEmpty(deviceId)) {
				error = "registration id and device id are required";
			} else {
				int id = 0;
				for (int i = 0; i < subscriptions.size(); i++) {
					if (subscriptions.get(i).getDevice().getId().equals(deviceId)) {
						id = subscriptions.remove(i).getId();
						break;
					}
				}
				if (id == 0) {
					id = nextId++;
				}
				subscription = new QBSubscription(id, deviceId, registrationId);
				subscriptions.add(subscription);
			}
		}

		if (error != null) {
			callback.onError(Collections.singletonList(error));
		} else {
			callback.onSuccess(subscription, new Bundle());
		}
	}

	public static void getSubscriptions(QBEntityCallbackImpl<ArrayList<QBSubscription>> callback) {
		ArrayList<QBSubscription> result;
		synchronized (QBMessages.class) {
			result = new ArrayList<QBSubscription>(subscriptions);
		}
		callback.onSuccess(result, new Bundle());
	}

	public static void deleteSubscription(int id, QBEntityCallbackImpl<Void> callback) {
		boolean deleted = false;
		synchronized (QBMessages.class) {
			for (int i = 0; i < subscriptions.size(); i++) {
				if (subscriptions.get(i).getId() == id) {
					subscriptions.remove(i);
					deleted = true;
					break;
				}
			}
		}

		if (deleted) {
			callback.onSuccess();
		} else {
			callback.onError(Collections.singletonList("Not Found"));
		}
	}
}
