// Stand-in for Google Play services, not rebuilt: only what this app calls.
package com.google.android.gms.common;

/**
 * Holds only the success code that the availability check returns.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
