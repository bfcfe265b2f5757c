package com.dorvalia.churchill.dialer.sms.controller;

import android.content.Context;

// PLACEHOLDER
public class SmsNotificationManager {
	public static void create(Context context) {}
}
