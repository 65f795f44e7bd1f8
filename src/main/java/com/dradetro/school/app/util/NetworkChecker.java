/*
 * Reports whether the device has a connected network, using the system connectivity service.
 */
package com.dradetro.school.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

	/**
	 * True when the device has an active, connected network.
	 */
	public static boolean isNetworkOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null result means there is no active network, and it counts as offline.
		return info != null && info.isConnected();
	}
}
