/*
 * Replaces TelephonyManager in Robolectric tests so that a device id set through any instance is
 * returned by every instance.
 */
package com.example.alanginfo;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The host's telephony: one device id for the whole device, as every context's TelephonyManager
 * of a real phone reports the same one.
 */
@Implements(TelephonyManager.class)
public class DeviceShadow extends ShadowTelephonyManager {
	/**
	 * Static rather than per shadow, which is what makes the id shared across contexts.
	 */
	private static String deviceId;

	@Override
	public void setDeviceId(String id) {
		deviceId = id;
	}

	@Implementation
	@Override
	protected String getDeviceId() {
		super.getDeviceId();
		return deviceId;
	}
}
