/*
 * Drives incoming calls through the app under Robolectric. Each test makes 1234 ring with
 * PJSIPWrapper.ringIncoming and takes the Calling screen that starts. It then answers or ends the
 * call through buttons or the call key. Afterwards it checks the screen texts, the wrapper's call
 * state and the newest call log entry. ring() stores the call id in mId so the tests can look the
 * call up after acting on the screen, and setUp runs CallRun.sounds before any app starts.
 */
package com.dorvalia.churchill.dialer;

import static com.dorvalia.churchill.dialer.CallRun.click;
import static com.dorvalia.churchill.dialer.CallRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.calllog.dao.impl.CallLogDaoImpl;
import com.dorvalia.churchill.dialer.calllog.model.LogEntry;
import com.voipswitch.pjsipwrapper.PJSIPWrapper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

	/**
	 * Id returned by ringIncoming inside ring(); tests read it afterwards, so ring() must run
	 * before any lookup.
	 */
	private int mId;

	@Before
	public void setUp() {
		CallRun.sounds();
	}

	@Test
	public void acceptTalkAndEnd() throws Exception {
		Calling calling = ring();
		assertEquals("1234", text(calling, R.id.calling_contact));
		assertEquals("Incoming call", text(calling, R.id.calling_info));
		assertEquals(View.VISIBLE, calling.findViewById(R.id.calling_acceptcall_button).getVisibility());

		click(calling, R.id.calling_acceptcall_button);
		// After accepting, the wrapper reports state 5, the same code CallstateTest maps to a
		// confirmed screen state.
		assertEquals(5, PJSIPWrapper.getCall(mId).getState());
		assertEquals("Connected", text(calling, R.id.calling_info));
		assertEquals(View.GONE, calling.findViewById(R.id.calling_acceptcall_button).getVisibility());
		// Advancing 3500 ms reads 00:03, so the timer shows whole seconds and drops the half.
		Host.advance(3500);
		assertEquals("00:03", text(calling, R.id.calling_timer));

		click(calling, R.id.calling_endcall_button);
		LogEntry entry = new CallLogDaoImpl().getLogEntries()[0];
		assertEquals(LogEntry.IN, entry.getLogType());
		assertEquals("1234", entry.getLogNumber());
		// Duration is stored as a string of milliseconds; after 3.5 s of talk it must be at least
		// 3000.
		assertTrue(Long.parseLong(entry.getLogDuration()) >= 3000);
	}

	@Test
	public void callKeyAccepts() throws Exception {
		Calling calling = ring();
		// onKeyDown is called directly, and the idle that follows runs any work it posted before
		// the check.
		calling.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		Host.idle();

		assertEquals("Connected", text(calling, R.id.calling_info));
		click(calling, R.id.calling_endcall_button);
		// Once the call has ended the wrapper no longer knows the id, so getCall gives null.
		assertNull(PJSIPWrapper.getCall(mId));
		assertEquals(LogEntry.IN, new CallLogDaoImpl().getLogEntries()[0].getLogType());
	}

	@Test
	public void endingARingingCallRejectsItAsMissed() throws Exception {
		Calling calling = ring();
		click(calling, R.id.calling_endcall_button);

		Host.idle();
		List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
		// The last broadcast must carry 486 in EXTRA_STATUS; the default of 0 makes the check fail
		// if the extra is absent.
		assertEquals(486, sent.get(sent.size() - 1).getIntExtra("EXTRA_STATUS", 0));
		assertEquals("Call ended", text(calling, R.id.calling_info));
		LogEntry entry = new CallLogDaoImpl().getLogEntries()[0];
		assertEquals(LogEntry.MISSED, entry.getLogType());
		// A missed call is logged with an empty duration, not "0".
		assertEquals("", entry.getLogDuration());
	}

	/** Starts the app with a ringtone set and lets 1234 ring it; returns the ringing screen. */
	private Calling ring() {
		Main main = Host.start();
		// The ringtone preference points at a raw resource and is set before the call rings, so
		// the ringing screen has a sound to load.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putString("settings_key_ringtone", "android.resource://com.dorvalia.churchill/" + R.raw.dialing).commit();
		// Clears activities started so far so that Host.next returns the screen this ring starts.
		shadowOf(Host.app()).clearNextStartedActivities();
		mId = PJSIPWrapper.ringIncoming("1234");
		// Idling lets the ring event be handled and Calling be started before Host.next picks it
		// up.
		Host.idle();
		return (Calling) CallRun.show(Host.next());
	}
}
