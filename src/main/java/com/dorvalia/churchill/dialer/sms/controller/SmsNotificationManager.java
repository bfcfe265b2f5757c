package com.dorvalia.churchill.dialer.sms.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.sms.MessagesView;
import com.dorvalia.churchill.dialer.sms.model.Message;
import com.dorvalia.churchill.util.MessageUtils;

/**
 * Tells of a received SMS with one notification, which the next SMS replaces; it plays the SMS
 * ringtone of the settings (none when set to silent) and opens the conversations list.
 */
public class SmsNotificationManager {

	private static final int SMS_NOTIFICATION_ID = 100;

	private static SmsNotificationManager sInstance;

	private Context mContext;
	private NotificationManager mNotificationManager;

	private SmsNotificationManager(Context context) {
		mContext = context.getApplicationContext();
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void create(Context context) {
		sInstance = new SmsNotificationManager(context);
	}

	/** The one made by the last create, or null before any. */
	public static SmsNotificationManager getInstance() {
		return sInstance;
	}

	public void notifySms(Message message) {
		Notification notification = new Notification(R.drawable.sms_notific,
				mContext.getText(R.string.new_single_sms), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		String ringtone = PreferenceManager.getDefaultSharedPreferences(mContext).getString(
				mContext.getString(R.string.settings_sms_key_ringtone), "");
		if (!MessageUtils.isNullOrEmpty(ringtone)) {
			notification.sound = Uri.parse(ringtone);
		}

		Intent intent = new Intent(mContext, MessagesView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		String title = mContext.getString(R.string.new_sms_header,
				MessageUtils.overwriteWithUserName(message.getAddress()));
		notification.setLatestEventInfo(mContext, title, message.getBody(), pendingIntent);
		mNotificationManager.notify(SMS_NOTIFICATION_ID, notification);
	}
}
