/*
 * Drives outgoing calls end to end. Host.start opens Main, CallRun dials through the Dialpad,
 * CallRun.callTo finds the wrapper call for the dialed number, and Host.advance moves time so the
 * far side answers and the timer runs. The first test walks the in-call controls: speaker, mute,
 * hold and DTMF. It then checks what ending leaves behind: texts, cost, notification, Main's tab,
 * the log entry, and the audio settings once the screen is destroyed. The other tests cover a
 * remote hang-up, ending before an answer, and closing the screen before its service connects.
 */
package com.dorvalia.churchill.dialer;

import static com.dorvalia.churchill.dialer.CallRun.click;
import static com.dorvalia.churchill.dialer.CallRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.calllog.dao.impl.CallLogDaoImpl;
import com.dorvalia.churchill.dialer.calllog.model.LogEntry;
import com.voipswitch.pjsipwrapper.PJSIPWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

	@Before
	public void setUp() {
		CallRun.sounds();
	}

	@Test
	public void dialTalkAndEnd() throws Exception {
		Main main = Host.start();
		Dialpad dialpad = CallRun.dialpad(main);
		Calling calling = CallRun.dial(dialpad, "44201");
		AudioManager audio = (AudioManager) calling.getSystemService(Context.AUDIO_SERVICE);
		NotificationManager notifications = (NotificationManager) calling.getSystemService(Context.NOTIFICATION_SERVICE);

		assertEquals("44201", text(calling, R.id.calling_contact));
		assertEquals("Dialing…", text(calling, R.id.calling_info));
		// The ongoing-call notification is posted under the calling layout's id, so it is looked
		// up by R.layout.calling.
		assertNotNull(shadowOf(notifications).getNotification(R.layout.calling));
		// callTo returns the wrapper's id for the call to this number; the hold and DTMF checks
		// read that call.
		int id = CallRun.callTo("44201");
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		// The timer stays invisible until the call connects.
		assertEquals(View.INVISIBLE, calling.findViewById(R.id.calling_timer).getVisibility());

		// 2000 ms lets the call be answered. A further 5500 ms then reads 00:05, whole seconds
		// only.
		Host.advance(2000);
		assertEquals("Connected", text(calling, R.id.calling_info));
		Host.advance(5500);
		assertEquals("00:05", text(calling, R.id.calling_timer));

		click(calling, R.id.calling_speaker_toggle);
		assertTrue(audio.isSpeakerphoneOn());
		click(calling, R.id.calling_mute_toggle);
		assertTrue(muted());
		click(calling, R.id.calling_hold_toggle);
		assertTrue(PJSIPWrapper.getCall(id).isHeld());
		click(calling, R.id.calling_hold_toggle);
		assertFalse(PJSIPWrapper.getCall(id).isHeld());
		click(calling, R.id.calling_dialpad_button);
		// A key pressed on the in-call dialpad reaches the call as DTMF.
		CallRun.keys(calling, "7");
		assertEquals("7", PJSIPWrapper.getCall(id).getDtmf());

		click(calling, R.id.calling_endcall_button);
		assertEquals("Call ended", text(calling, R.id.calling_info));
		// After ending, the cost is shown with four decimals and its layout becomes visible.
		assertEquals("0.0150", text(calling, R.id.calling_cost));
		assertEquals(View.VISIBLE, calling.findViewById(R.id.calling_cost_layout).getVisibility());
		assertNull(shadowOf(notifications).getNotification(R.layout.calling));
		// Ending the call switches Main to tab index 2.
		assertEquals(2, Main.mTabHost.getCurrentTab());
		LogEntry entry = new CallLogDaoImpl().getLogEntries()[0];
		assertEquals(LogEntry.OUT, entry.getLogType());
		assertEquals("44201", entry.getLogNumber());
		assertTrue(Long.parseLong(entry.getLogDuration()) >= 5000);
		// 3.5 s after the end, the Calling screen finishes itself.
		Host.advance(3500);
		assertTrue(calling.isFinishing());
		// Audio mode and speaker go back to normal only once the screen is torn down and the
		// looper has idled.
		Host.controller(Calling.class).pause().stop().destroy();
		Host.idle();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());
	}

	@Test
	public void remoteSideHangsUp() throws Exception {
		Calling calling = CallRun.dial(CallRun.dialpad(Host.start()), "4930");
		int id = CallRun.callTo("4930");
		Host.advance(2000);
		PJSIPWrapper.remoteHangUp(id);
		Host.idle();

		assertEquals("Call ended", text(calling, R.id.calling_info));
		assertEquals(LogEntry.OUT, new CallLogDaoImpl().getLogEntries()[0].getLogType());
		Host.advance(3500);
		assertTrue(calling.isFinishing());
	}

	@Test
	public void callEndedBeforeAnswerIsLoggedWithoutDuration() throws Exception {
		Calling calling = CallRun.dial(CallRun.dialpad(Host.start()), "4930");
		CallRun.callTo("4930");
		click(calling, R.id.calling_endcall_button);

		LogEntry entry = new CallLogDaoImpl().getLogEntries()[0];
		assertEquals(LogEntry.OUT, entry.getLogType());
		assertEquals("", entry.getLogDuration());
	}

	@Test
	public void screenClosedBeforeTheServiceConnectsLetsAllGo() {
		Main main = Host.start();
		// Create then destroy with no idle between them, so the service binding has not connected
		// when the screen goes.
		Robolectric.buildActivity(Calling.class, new Intent(main, Calling.class)).create().destroy();

		for (ShadowApplication.Wrapper wrapper : shadowOf(Host.app()).getRegisteredReceivers()) {
			// Matching on the name prefix also covers Calling's inner and anonymous receiver
			// classes, and none may stay registered.
			assertFalse(wrapper.getBroadcastReceiver().getClass().getName().startsWith(Calling.class.getName()));
		}
		// The binding the screen made must have been undone.
		assertTrue(shadowOf(Host.app()).getUnboundServiceConnections().size() > 0);
	}

	/**
	 * Reads PJSIPAudio's private static sMuted flag by reflection; getBoolean(null) works because
	 * the field is static.
	 */
	private static boolean muted() throws Exception {
		java.lang.reflect.Field field = Class.forName("com.dorvalia.churchill.service.PJSIPAudio").getDeclaredField("sMuted");
		field.setAccessible(true);
		return field.getBoolean(null);
	}
}
