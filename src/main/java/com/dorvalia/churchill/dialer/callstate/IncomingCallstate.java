/*
 * Incoming-call state that shows the accept button, hides the timer and other buttons, and rings
 * the ringtone chosen in settings on a background thread until shutdown.
 */
package com.dorvalia.churchill.dialer.callstate;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.util.SettingsManager;

public class IncomingCallstate extends Callstate {

	private Ringtone mRingtone;
	private volatile boolean isRinging = true;

	public IncomingCallstate(Context ctx) {
		// Start ringtone
		SettingsManager settings = new SettingsManager(ctx);
		Uri ringtoneUri = settings.getRingtoneUri();
		// No ringtone setting, or one RingtoneManager cannot load, means a silent call with no
		// thread started.
		if (ringtoneUri != null) {
			mRingtone = RingtoneManager.getRingtone(ctx, ringtoneUri);
			if (mRingtone != null) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						// Replays the ringtone each time it ends, polling isPlaying every 100 ms,
						// until isRinging turns false.
						while (isRinging) {
							try {
								// Checking isRinging under the same lock that shutdown holds keeps
								// play from starting after shutdown has stopped the ringtone.
								synchronized (IncomingCallstate.this) {
									if (isRinging) mRingtone.play();
								}
								while (mRingtone.isPlaying()) {
									try {
										Thread.sleep(100);
									}
									catch (InterruptedException e) { e.printStackTrace(); }
								}
							}
							catch (IllegalStateException e) { e.printStackTrace(); }
						}
					}
				});
				t.start();
			}
		}
	}

	@Override
	public int getColor() {
		return R.color.calling_info_incoming;
	}

	@Override
	public int getInfo() {
		return R.string.calling_info_incoming;
	}

	@Override
	public int getTimerVisibility() {
		return View.INVISIBLE;
	}

	@Override
	public int getAcceptButtonVisibility() {
		return View.VISIBLE;
	}

	@Override
	public synchronized void shutdown() {
		isRinging = false;
		if (mRingtone != null)
			mRingtone.stop();
	}

	@Override
	public int getOtherButtonsVisibility() {
		return View.GONE;
	}
}
