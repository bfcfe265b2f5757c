/*
 * Tests several calls handled by one Calling screen. setUp dials 4930 and lets it connect.
 * invite() then adds 4420 from Main's dialpad, which puts the first call on hold. The CallsList
 * screen is opened from Calling each time it is needed. There the tests check rows and press end,
 * hold, conference or transfer. Each action returns to Calling, so Host.next runs before the
 * wrapper calls are checked. The fields keep the screens and both PJSIPWrapper.Call objects across
 * the helpers.
 */
package com.dorvalia.churchill.dialer;

import static com.dorvalia.churchill.dialer.CallRun.click;
import static com.dorvalia.churchill.dialer.CallRun.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.calllog.dao.impl.CallLogDaoImpl;
import com.dorvalia.churchill.dialer.calllog.model.LogEntry;
import com.dorvalia.churchill.dialer.callslist.CallsList;
import com.dorvalia.churchill.dialer.callslist.CallsListAdapter;
import com.voipswitch.pjsipwrapper.PJSIPWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeveralCallsTest {

	private Main mMain;
	private Dialpad mDialpad;
	private Calling mCalling;
	private PJSIPWrapper.Call mFirst;
	private PJSIPWrapper.Call mSecond;

	@Before
	public void setUp() {
		CallRun.sounds();
		mMain = Host.start();
		mDialpad = CallRun.dialpad(mMain);
		mCalling = CallRun.dial(mDialpad, "4930");
		// Looks up the wrapper call by the id callTo found; the 2000 ms that follow let it
		// connect.
		mFirst = PJSIPWrapper.getCall(CallRun.callTo("4930"));
		Host.advance(2000);
	}

	@Test
	public void inviteThenCallsListActions() {
		invite();
		assertTrue(mFirst.isHeld());
		assertTrue(mSecond.isInConference());
		assertEquals(View.VISIBLE, mCalling.findViewById(R.id.calling_calls_button).getVisibility());

		CallsList list = openList();
		// With nothing checked, all four buttons are disabled.
		assertEnabled(list, false, false, false, false);
		check(list, 0);
		// One checked call enables end and hold. Two checked calls also enable conference and
		// transfer.
		assertEnabled(list, true, false, false, true);
		check(list, 1);
		assertEnabled(list, true, true, true, true);
		// Clicking row 0 again unchecks it, so hold applies only to the second call.
		check(list, 0);
		click(list, R.id.calls_list_hold_button);
		Host.next();
		assertTrue(mSecond.isHeld());

		// Tapping a row switches to that call. The first call resumes, the second stays held, and
		// the contact shown is the resumed call's number.
		row(openList(), 0).performClick();
		Host.next();
		assertFalse(mFirst.isHeld());
		assertTrue(mSecond.isHeld());
		assertEquals("4930", text(mCalling, R.id.calling_contact));

		list = openList();
		check(list, 0);
		check(list, 1);
		click(list, R.id.calls_list_conference_button);
		Host.next();
		// Conference with both checked resumes both calls.
		assertFalse(mFirst.isHeld() || mSecond.isHeld());

		list = openList();
		check(list, 0);
		check(list, 1);
		click(list, R.id.calls_list_transfer_button);
		Host.next();
		// Transfer with both checked points each call at the other's number.
		assertEquals("4420", mFirst.getTransferTarget());
		assertEquals("4930", mSecond.getTransferTarget());
		// State 6 is the code CallstateTest maps to a disconnected screen state, and the screen
		// then reads Call ended.
		assertEquals(6, mFirst.getState());
		assertEquals("Call ended", text(mCalling, R.id.calling_info));
	}

	@Test
	public void endReachesOnlyTheCheckedCall() {
		invite();
		CallsList list = openList();
		check(list, 1);
		click(list, R.id.calls_list_endcall_button);
		Host.next();

		// Only the checked second call ends. The first stays at state 5, and the screen shows its
		// number again.
		assertEquals(6, mSecond.getState());
		assertEquals(5, mFirst.getState());
		assertEquals("4930", text(mCalling, R.id.calling_contact));
	}

	@Test
	public void blindTransferEndsTheCall() {
		click(mCalling, R.id.calling_transfer_button);
		// CallRun.next brings up Main with the transfer prompt in its info view.
		CallRun.next();
		assertEquals("Dial the number to transfer the call to", text(mMain, R.id.special_info_view));
		// Dialing while in transfer mode sends the current call to the number and ends it, instead
		// of placing a new call.
		CallRun.dial(mDialpad, "4420");

		assertEquals("4420", mFirst.getTransferTarget());
		assertEquals(6, mFirst.getState());
		assertEquals("Call ended", text(mCalling, R.id.calling_info));
	}

	@Test
	public void reusedRowChecksTheCallItShows() {
		invite();
		ListView view = (ListView) openList().findViewById(R.id.calls_list_list);
		CallsListAdapter adapter = (CallsListAdapter) view.getAdapter();
		// The row built for position 0 is reused for position 1, as ListView recycling does, so
		// its checkbox must check call 1, not call 0.
		View row = adapter.getView(1, adapter.getView(0, null, view), view);
		row.findViewById(R.id.calls_list_view_checkbox).performClick();

		assertArrayEquals(new int[] { adapter.getItem(1).getCallId() }, adapter.getCheckedCalls());
	}

	@Test
	public void callLeftRingingDuringATalkIsMissedAndTheTalkKeepsItsDuration() throws Exception {
		// A second call rings while 4930 is talking, and Host.next takes the ringing screen.
		PJSIPWrapper.ringIncoming("1234");
		Host.idle();
		Host.next();
		// The first end press rejects the ringing call, which is logged as missed; the second
		// press ends the talk.
		click(mCalling, R.id.calling_endcall_button);
		assertEquals(LogEntry.MISSED, new CallLogDaoImpl().getLogEntries()[0].getLogType());

		click(mCalling, R.id.calling_endcall_button);
		// The outgoing entry is found by number rather than by position.
		for (LogEntry entry : new CallLogDaoImpl().getLogEntries()) {
			if (entry.getLogNumber().equals("4930")) {
				assertEquals(LogEntry.OUT, entry.getLogType());
				assertFalse(entry.getLogDuration().isEmpty());
			}
		}
	}

	/** Invites 4420 into the call from the main screen, and lets it answer. */
	private void invite() {
		click(mCalling, R.id.calling_invite_button);
		CallRun.next();
		assertEquals("Dial the number to add to the call", text(mMain, R.id.special_info_view));
		CallRun.dial(mDialpad, "4420");
		mSecond = PJSIPWrapper.getCall(CallRun.callTo("4420"));
		Host.advance(2000);
	}

	private CallsList openList() {
		click(mCalling, R.id.calling_calls_button);
		CallsList list = (CallsList) Host.next();
		return list;
	}

	private static View row(CallsList list, int position) {
		ListView view = (ListView) list.findViewById(R.id.calls_list_list);
		// populateItems makes the ListView create its child rows so that getChildAt returns one.
		org.robolectric.Shadows.shadowOf(view).populateItems();
		return view.getChildAt(position);
	}

	private static void check(CallsList list, int position) {
		row(list, position).findViewById(R.id.calls_list_view_checkbox).performClick();
	}

	private static void assertEnabled(CallsList list, boolean end, boolean conference, boolean transfer, boolean hold) {
		assertEquals(end, list.findViewById(R.id.calls_list_endcall_button).isEnabled());
		assertEquals(conference, list.findViewById(R.id.calls_list_conference_button).isEnabled());
		assertEquals(transfer, list.findViewById(R.id.calls_list_transfer_button).isEnabled());
		assertEquals(hold, list.findViewById(R.id.calls_list_hold_button).isEnabled());
	}
}
