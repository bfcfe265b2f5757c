/*
 * Android service whose lifetime brackets the SIP stack. onCreate sets the manager's context,
 * initializes and registers, then opens a socket it keeps for the service's life; onDestroy shuts
 * down and closes that socket. Each failure is only logged, so the service stays up even if
 * initialization or registration fails. Every bind returns the same binder instance.
 */
package com.dorvalia.churchill.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class PJSIPService extends Service {
	private static final String TAG = "PJSIPService";

	private Socket mKeepAliveSocket;
	private final PJSIPServiceBinder mBinder = new PJSIPServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i(TAG, "Creating PJSIPService...");

		PJSIPManager.setContext(this);

		try {
			PJSIPManager.initialize();
		} catch (PJSIPException e) {
			Log.e(TAG, e.getMessage());
		}

		try {
			PJSIPManager.register();
		} catch (PJSIPException e) {
			Log.e(TAG, e.getMessage());
		}

		try {
			// If the connection fails, the field stays null, which onDestroy checks before
			// closing.
			mKeepAliveSocket = new Socket("google.com", 80);
		} catch (UnknownHostException e) {
			Log.e(TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "Destroying PJSIPService...");

		try {
			PJSIPManager.shutdown();
		} catch (PJSIPException e) {
			Log.e(TAG, e.getMessage());
		}

		try {
			if (mKeepAliveSocket != null) {
				mKeepAliveSocket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
