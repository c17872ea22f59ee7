// Stand-in for Google Play services, not rebuilt: only what this app calls.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Always returns SUCCESS whatever the context, unlike the real method, which checks the device's
 * installed Play services.
 */
public class GooglePlayServicesUtil {

	/** Play services are always available here. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
