package com.dorvalia.churchill.dialer.sms.controller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dorvalia.churchill.dialer.sms.dao.SmsDao;
import com.dorvalia.churchill.dialer.sms.model.Message;
import com.dorvalia.churchill.persistence.DatabaseHelper;

import java.util.Date;

/**
 * Keeps a receiver for incoming SMS while it runs: each one is stored in the Inbox as not read
 * and notified.
 */
public class IncomingMessageService extends Service {

	public static final String ACTION_INCOMING_SMS = "com.dorvalia.churchill.ACTION_INCOMING_SMS";

	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = new Message(null, intent.getStringExtra("EXTRA_FROM_NUMBER"),
					intent.getStringExtra("EXTRA_MESSAGE"), Message.MESSAGE_NOT_READ,
					Message.MESSAGE_INBOX, new Date(intent.getLongExtra("EXTRA_DATE", 0)));
			new SmsDao().saveMessage(message);

			// Main creates the notice; the service may run without it, e.g. started on boot.
			if (SmsNotificationManager.getInstance() == null) {
				SmsNotificationManager.create(context);
			}
			SmsNotificationManager.getInstance().notifySms(message);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseHelper.init(getApplicationContext());
		registerReceiver(mSmsReceiver, new IntentFilter(ACTION_INCOMING_SMS));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mSmsReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
