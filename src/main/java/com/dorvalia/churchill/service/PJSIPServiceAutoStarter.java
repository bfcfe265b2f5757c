/*
 * For any broadcast it receives, starts the SIP service through an action named after the
 * IPJSIPService interface, and starts the incoming message service by explicit class.
 */
package com.dorvalia.churchill.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvalia.churchill.dialer.sms.controller.IncomingMessageService;

public class PJSIPServiceAutoStarter extends BroadcastReceiver {
	private static final String TAG = "PJSIPServisAutoStarter";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "Starting PJSIPService...");

		// This intent names only an action, so it reaches the service only through an intent
		// filter that matches the interface's fully qualified name.
		Intent serviceIntent = new Intent(IPJSIPService.class.getName());
		context.startService(serviceIntent);
		
		Intent msgServiceIntent = new Intent(context, IncomingMessageService.class);
		context.startService(msgServiceIntent);
	}
}
