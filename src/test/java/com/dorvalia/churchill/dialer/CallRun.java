package com.dorvalia.churchill.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.voipswitch.pjsipwrapper.PJSIPWrapper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/**
 * Steps that the call runs share: dialling with the Dialpad keys, and finding the stand-in's call.
 */
public class CallRun {

	/** The phone plays the app's sounds; Robolectric plays one only when told its length. */
	public static void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
	}

	/** The Dialpad tab, a child of Main as in the TabActivity. */
	public static Dialpad dialpad(Main main) {
		Dialpad dialpad = (Dialpad) Host.launch(new Intent(main, Dialpad.class));
		shadowOf(dialpad).setParent(main);
		shadowOf(Host.app()).clearNextStartedActivities();
		return dialpad;
	}

	/** Presses the dial pad keys for the digits, * and #. */
	public static void keys(Activity activity, String keys) {
		for (char key : keys.toCharArray()) {
			String name = key == '*' ? "ast" : key == '#' ? "hash" : String.valueOf(key);
			try {
				click(activity, R.id.class.getField("dial_btn_" + name).getInt(null));
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/** Clears the number, dials it with the Dialpad keys and the call button; returns Calling. */
	public static Calling dial(Dialpad dialpad, String number) {
		dialpad.findViewById(R.id.dial_btn_c).performLongClick();
		keys(dialpad, number);
		click(dialpad, R.id.dialpad_call_button);
		return (Calling) show(Host.next());
	}

	/**
	 * Shows the activity's window as the phone does; Robolectric leaves every window GONE, so a
	 * Chronometer in it would never tick.
	 */
	public static Activity show(Activity activity) {
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		Host.idle();
		return activity;
	}

	/**
	 * Starts the next activity the app asked for, bringing Main to the front as the phone does:
	 * Robolectric gives a running activity only the new intent, without pausing and resuming it.
	 */
	public static Activity next() {
		Activity activity = Host.next();
		if (activity instanceof Main) {
			Host.controller(Main.class).pause().resume();
			Host.idle();
		}
		return activity;
	}

	/** Waits until the stack has a live call to the number, and returns its id. */
	public static int callTo(final String number) {
		final int[] id = { -1 };
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < 1000; i++) {
					PJSIPWrapper.Call call = PJSIPWrapper.getCall(i);
					if (call != null && call.getNumber().equals(number)) {
						id[0] = i;
					}
				}
				return id[0] >= 0;
			}
		});
		Host.idle();
		return id[0];
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Host.idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
