package com.dorvalia.churchill.dialer.sms.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// PLACEHOLDER
public class IncomingMessageService extends Service {
	@Override
	public IBinder onBind(Intent intent) { return null; }
}
