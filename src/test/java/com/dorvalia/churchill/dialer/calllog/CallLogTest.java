/*
 * Tests the call log. log() saves LogEntry rows through CallLogDaoImpl under a parsed date, and
 * CallLogView lists them newest first. Tapping an entry opens a dialog whose buttons call, add a
 * contact or delete. The first test also uses the statistics and delete-all menu items. The second
 * checks the store's order and its per-type duration sums directly.
 */
package com.dorvalia.churchill.dialer.calllog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.Calling;
import com.dorvalia.churchill.dialer.ContactEdit;
import com.dorvalia.churchill.dialer.ContactsTest;
import com.dorvalia.churchill.dialer.Main;
import com.dorvalia.churchill.dialer.calllog.dao.impl.CallLogDaoImpl;
import com.dorvalia.churchill.dialer.calllog.model.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

/** Call log tab: entries newest first, the entry dialog, statistics and delete all. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	/**
	 * Duration is a string of milliseconds, with an empty string meaning none.
	 */
	private static void log(String number, String type, String duration, String date) throws Exception {
		new CallLogDaoImpl().saveLogEntry(new LogEntry(number, type, duration,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date)));
	}

	private static View row(CallLogView view, int position) {
		// Passing null as the convert view builds a fresh row on each call.
		return view.getListAdapter().getView(position, null, view.getListView());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static Intent started() {
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/** Taps an entry (after the last dialog's cancel has run) and returns a button of its dialog. */
	private static View tap(CallLogView view, int position, int button) {
		// Idling lets the previous dialog's cancel run, so the latest dialog is the one this tap
		// opens.
		Host.idle();
		shadowOf(view.getListView()).performItemClick(position);
		return ShadowDialog.getLatestDialog().findViewById(button);
	}

	@Test
	public void listsEntriesAndActsOnThem() throws Exception {
		Main main = Host.start();
		ContactsTest.add("Ann Smith", "5551001", Phone.TYPE_MOBILE);
		log("5551001", LogEntry.OUT, "65000", "2026-12-17 10:00");
		log("777", LogEntry.MISSED, "", "2026-12-16 08:30");
		log("2000", LogEntry.IN, "30000", "2026-12-18 09:05");
		CallLogView view = (CallLogView) Host.launch(new Intent(main, CallLogView.class));
		// Clears activities started so far so that started() returns only those the taps start.
		shadowOf(Host.app()).clearNextStartedActivities();

		assertEquals(3, view.getListAdapter().getCount());
		View first = row(view, 0);
		assertEquals("2000", text(first, R.id.log_number));
		assertEquals("2026-12-18 09:05", text(first, R.id.log_date));
		// 30000 ms shows as 0:30 and 65000 ms as 1:05, minutes then seconds.
		assertEquals("0:30", text(first, R.id.log_duration));
		assertEquals(android.R.drawable.sym_call_incoming,
				shadowOf(((ImageView) first.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		// A number found in the address book is shown by the contact's name.
		assertEquals("Ann Smith", text(row(view, 1), R.id.log_number));
		assertEquals("1:05", text(row(view, 1), R.id.log_duration));
		assertEquals("777", text(row(view, 2), R.id.log_number));
		assertEquals("", text(row(view, 2), R.id.log_duration));

		tap(view, 0, R.id.call_b).performClick();
		Intent call = started();
		// The call button starts an outgoing call intent carrying the number as an extra.
		assertEquals("com.dorvalia.churchill.OUTGOING_CALL", call.getAction());
		assertEquals("2000", call.getStringExtra(Calling.EXTRA_NUMBER));

		// a number the address book knows has nothing to add
		assertFalse(tap(view, 1, R.id.add_b).isEnabled());
		ShadowDialog.getLatestDialog().cancel();
		View add = tap(view, 2, R.id.add_b);
		// A number the address book lacks can be added.
		assertTrue(add.isEnabled());
		add.performClick();
		Intent edit = started();
		assertEquals(ContactEdit.class.getName(), edit.getComponent().getClassName());
		ContactEdit contactEdit = (ContactEdit) Host.launch(edit);
		Intent insert = started();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		// The contact is saved before the result comes back, so ContactEdit finds 777 and fills in
		// the number.
		ContactsTest.add("Bob", "777", Phone.TYPE_HOME);
		shadowOf(contactEdit).receiveResult(insert, Activity.RESULT_OK, null);
		assertEquals("777", ((TextView) contactEdit.findViewById(R.id.contact_edit_number_edit)).getText().toString());

		// Deleting the third entry leaves two.
		tap(view, 2, R.id.delete_b).performClick();
		Host.idle();
		assertEquals(2, view.getListAdapter().getCount());

		// Menu item 1 shows per-type sums; item 2 deletes all entries.
		shadowOf(view).clickMenuItem(1);
		assertEquals("0:30", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.incoming_stat_field)).getText().toString());
		assertEquals("1:05", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.outgoing_stat_field)).getText().toString());
		shadowOf(view).clickMenuItem(2);
		assertEquals(0, view.getListAdapter().getCount());
	}

	@Test
	public void storeOrdersNewestFirstAndSumsConfirmedCallsByType() throws Exception {
		Host.start();
		log("1", LogEntry.OUT, "1000", "2025-12-31 23:59");
		log("2", LogEntry.OUT, "", "2026-12-18 10:00");
		log("3", LogEntry.OUT, "2500", "2026-12-18 09:59");
		log("4", LogEntry.IN, "4000", "2026-01-02 00:00");
		log("5", LogEntry.IN, "4000", "2026-01-01 00:00");
		CallLogDaoImpl store = new CallLogDaoImpl();

		LogEntry[] entries = store.getLogEntries();
		String order = "";
		for (LogEntry entry : entries) {
			order += entry.getLogNumber();
		}
		// Newest first: 2, then 3 a minute earlier, then 4 and 5, with 1 from the year before
		// last.
		assertEquals("23451", order);
		// OUT sums to 1000+2500=3500 and skips the empty duration; IN sums to 4000+4000; no missed
		// entries gives 0.
		assertEquals(3500, store.getTotalDurationByCallType(LogEntry.OUT));
		assertEquals(8000, store.getTotalDurationByCallType(LogEntry.IN));
		assertEquals(0, store.getTotalDurationByCallType(LogEntry.MISSED));
	}
}
