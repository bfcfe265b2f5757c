/*
 * Checks the Dialpad tab: key presses, the clear key and its vibration, and refusal of an empty
 * number, a missing voice mail number or a call while unregistered. It also checks the voice mail
 * key starting an outgoing call and the menu's exit closing Main and stopping both services.
 */
package com.dorvalia.churchill.dialer;

import static com.dorvalia.churchill.dialer.CallRun.click;
import static com.dorvalia.churchill.dialer.CallRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.sms.controller.IncomingMessageService;
import com.dorvalia.churchill.service.IPJSIPService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialpadTest {

	@Before
	public void setUp() {
		// Robolectric plays the key sounds only when it is told their length.
		CallRun.sounds();
	}

	@Test
	public void keysEditTheNumber() {
		Dialpad dialpad = CallRun.dialpad(Host.start());
		CallRun.keys(dialpad, "12*#");
		// The # key is pressed last, so one press of C removes it and leaves 12*.
		click(dialpad, R.id.dial_btn_c);

		assertEquals("12*", text(dialpad, R.id.dialpad_number_edit));
		// The vibrator reports the length of the last vibration, 25 ms.
		assertEquals(25, shadowOf((Vibrator) dialpad.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		dialpad.findViewById(R.id.dial_btn_c).performLongClick();
		assertEquals("", text(dialpad, R.id.dialpad_number_edit));
	}

	@Test
	public void emptyNumberAndMissingVoiceNumberAreRefused() {
		Dialpad dialpad = CallRun.dialpad(Host.start());

		dialpad.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		assertEquals("Enter a number to call", ShadowToast.getTextOfLatestToast());
		click(dialpad, R.id.dial_btn_voice);
		assertEquals("No voice mail number is set in the settings", ShadowToast.getTextOfLatestToast());
		// CallRun.dialpad cleared the started list, so null shows that neither refusal started an
		// activity.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void voicemailKeyCallsTheVoiceNumber() {
		Main main = Host.start();
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("settings_key_voice", "5555").commit();
		Dialpad dialpad = CallRun.dialpad(main);
		click(dialpad, R.id.dial_btn_voice);

		assertEquals("5555", text(dialpad, R.id.dialpad_number_edit));
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();
		// The voice key both fills in the number and starts the outgoing call, with the number as
		// the extra.
		assertEquals("com.dorvalia.churchill.OUTGOING_CALL", intent.getAction());
		assertEquals("5555", intent.getStringExtra(Calling.EXTRA_NUMBER));
	}

	@Test
	public void callingBeforeRegistrationIsRefused() {
		// With the wrong password, registration fails, so pressing call with 4930 must show the
		// toast and start nothing.
		Dialpad dialpad = CallRun.dialpad(Host.start(Host.USER, "wrong"));
		CallRun.keys(dialpad, "4930");
		click(dialpad, R.id.dialpad_call_button);

		assertEquals("Not registered", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void exitClosesTheAppAndStopsItsServices() {
		Main main = Host.start();
		Dialpad dialpad = CallRun.dialpad(main);
		// Main must finish too; CallRun.dialpad made it the Dialpad's parent.
		shadowOf(dialpad).clickMenuItem(Menu.FIRST);

		assertTrue(main.isFinishing());
		assertTrue(dialpad.isFinishing());
		// Stops come back in order, the SIP service first, and each is named by an action equal to
		// its class name.
		assertEquals(IPJSIPService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getAction());
		assertEquals(IncomingMessageService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getAction());
	}
}
