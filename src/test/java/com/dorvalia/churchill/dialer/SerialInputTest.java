/*
 * Checks the serial entry screen against a local LicenceServer whose URL is written into
 * preferences. An empty serial does nothing, and a refused one shows the incorrect-serial toast.
 * An unreachable server shows the no-connection toast. The screen stays open in every case.
 */
package com.dorvalia.churchill.dialer;

import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.dorvalia.licence.LicenceServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Serial activation: the licence server's answer decides, and the stand-in always refuses. */
@RunWith(RobolectricTestRunner.class)
public class SerialInputTest {

	/**
	 * Started inside the test and stopped in tearDown; the refused-serial test also stops it
	 * mid-test to make it unreachable.
	 */
	private LicenceServer mServer = new LicenceServer();

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Types the serial and presses the button, then idles so that the server's reply and its toast
	 * are handled before the caller checks.
	 */
	private static void enter(SerialInput screen, String serial) {
		((EditText) screen.findViewById(R.id.serial_input_edit)).setText(serial);
		screen.findViewById(R.id.serial_input_button).performClick();
		Host.idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void refusedSerialStaysOnTheScreen() throws Exception {
		mServer.start();
		Main main = Host.start();
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putString("licence_server_url", mServer.getUrl()).commit();
		SerialInput screen = (SerialInput) Host.launch(new Intent(main, SerialInput.class));
		// Clears toasts from startup so that only replies to entered serials are seen.
		ShadowToast.reset();

		enter(screen, "");
		// Empty input gives no toast at all.
		assertNull(toast());

		enter(screen, "ABCD-1234");
		assertEquals(main.getString(R.string.toast_serial_incorrect), toast());
		assertFalse(screen.isFinishing());
		// The back key is consumed (returns true), so the screen cannot be left that way.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		mServer.stop();
		enter(screen, "ABCD-1234");
		assertEquals(main.getString(R.string.error_no_internet_connection), toast());
		assertFalse(screen.isFinishing());
	}
}
