package nus.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the PushNotification service when a broadcast is received.
 */
public class Autostart extends BroadcastReceiver {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action is not checked, so every broadcast delivered to this receiver starts
		// the service.
		Intent serviceIntent = new Intent(context, PushNotification.class);
		context.startService(serviceIntent);
	}

}
