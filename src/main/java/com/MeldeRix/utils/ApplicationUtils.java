/*
 * Asks the ConnectivityManager for the active network and keeps the answer in netOK for later
 * reads.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApplicationUtils {
	/** the result of the last netState call */
	public static boolean netOK = false;

	/** true when the phone has a connected active network */
	public static boolean netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as offline, so netOK becomes false.
		netOK = info != null && info.isConnected();
		return netOK;
	}
}
