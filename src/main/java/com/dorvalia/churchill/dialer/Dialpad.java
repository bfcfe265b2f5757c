/*
 * Hosts the DTMF pad as the dialpad tab. The pad's call button and the hardware call key both read
 * the entered number from DtmfPadView and pass it to Calling.makeCall. The options menu has an
 * exit entry that finishes this activity and its parent, then stops the SIP and incoming-message
 * services.
 */
package com.dorvalia.churchill.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.sms.controller.IncomingMessageService;
import com.dorvalia.churchill.service.IPJSIPService;
import com.dorvalia.churchill.util.SettingsManager;

/**
 * Dialpad dialer view.
 * 
 */
public class Dialpad extends Activity {
	private static final int MENU_EXIT_ID = Menu.FIRST;
	private static final int MENU_SETTINGS_ID = Menu.FIRST + 1;

	private DtmfPadView mDtmfPadView;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key skips super.onKeyDown, so no default back handling runs here, and returning
		// false reports the event as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// do nothing
		} else {
			if (handleSpecialKey(keyCode)) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dtmf_pad);
		mDtmfPadView = (DtmfPadView) findViewById(R.id.dtmf_pad);
		// Passing false keeps the voicemail, backspace and call buttons visible, and the listener
		// given here becomes the call button's click handler.
		mDtmfPadView.init(false, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrateIfEnabled(v);
				call();
			}

			private void vibrateIfEnabled(View v) {
				SettingsManager settingsManager = new SettingsManager(v
						.getContext());
				Vibrator vibrator = (Vibrator) v.getContext().getSystemService(
						Context.VIBRATOR_SERVICE);
				// Vibrates for 25 ms only when key vibration is on in the settings; a new
				// SettingsManager is built on every click.
				if (settingsManager.getIsKeyVibrationEnabled()) {
					vibrator.vibrate(25);
				}
			}

		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		
		menu.add(0, MENU_EXIT_ID, 0, R.string.menu_exit).
				setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_SETTINGS_ID:
			startActivity(new Intent(this, Settings.class));
			break;

		case MENU_EXIT_ID:
			exit();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Returns true only for the call key, after starting a call, so onKeyDown consumes it; every
	 * other key falls through to the default handling.
	 */
	private boolean handleSpecialKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			call();
			break;

		default:
			return false;
		}
		
		return true;
	}

	
	private void call() {
		String destination = mDtmfPadView.getNumber();
		Calling.makeCall(this, destination);
	}
	
	
	
	/**
	 * Finishes the hosting activity (Main when this runs as a tab) and then this one, then stops
	 * both services by their class-name actions.
	 */
	private void exit() {
		getParent().finish();
		finish();
		stopService(new Intent(IPJSIPService.class.getName()));
		stopService(new Intent(IncomingMessageService.class.getName()));
	}
}
