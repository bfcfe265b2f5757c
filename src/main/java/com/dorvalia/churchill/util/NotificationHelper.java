package com.dorvalia.churchill.util;

import android.content.Context;
import android.content.Intent;

// PLACEHOLDER
public class NotificationHelper {
	public NotificationHelper(Context context, int id, int icon, int ticker, Intent intent) {}
	public void show(String title, String text) {}
	public void hide() {}
}
