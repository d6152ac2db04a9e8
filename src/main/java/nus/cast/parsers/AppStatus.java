/*
 * Asks ConnectivityManager for the active network on each call, so the answer reflects the moment
 * of asking. Callers check it before starting a request.
 */
package nus.cast.parsers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online: an active network exists, is available and is connected.
 * No request is made to check reachability.
 */
public class AppStatus {
	private Context context;

	public AppStatus(Context con) {
		context = con;
	}

	public boolean isOnline() {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		// No active network gives null and counts as offline; Harness.offline sets up exactly this
		// case.
		return info != null && info.isAvailable() && info.isConnected();
	}
}
