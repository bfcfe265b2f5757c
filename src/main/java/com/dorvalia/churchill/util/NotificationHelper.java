/*
 * Manages a single notification slot. The constructor fixes its id, icon, ticker text and the
 * intent to launch; show posts or replaces the notification with a new title and text, and hide
 * removes it.
 */
package com.dorvalia.churchill.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Shows one ongoing notification under a fixed id; tapping it starts the given intent.
 */
public class NotificationHelper {
	
	private Context mContext;
	private NotificationManager mNotificationManager;
	private int mId;
	private int mIcon;
	private int mTicker;
	private Intent mIntent;
	
	public NotificationHelper(Context context, int id, int icon, int ticker, Intent intent) {
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mId = id;
		mIcon = icon;
		mTicker = ticker;
		mIntent = intent;
	}
	
	public void show(String title, String text) {
		Notification notification = new Notification(mIcon, mContext.getText(mTicker), System.currentTimeMillis());
		// Ongoing and no-clear, so the user cannot dismiss it; only hide removes it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		// Request code 0 and no flags; tapping the notification starts mIntent as an activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, 0);
		notification.setLatestEventInfo(mContext, title, text, pendingIntent);
		// Posting again under the same id replaces the shown notification instead of adding a
		// second one.
		mNotificationManager.notify(mId, notification);
	}
	
	public void hide() {
		// Cancels by the same id that show posts under; nothing happens if none is shown.
		mNotificationManager.cancel(mId);
	}
}
