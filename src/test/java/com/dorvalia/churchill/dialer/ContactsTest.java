/*
 * Drives the Contacts tab over the address book that Host registers. It covers listing and search,
 * calling or texting from a row, and choosing among several numbers. It also covers the contact
 * view, editing a SIP number and login, adding through the insert screen, and returning a SIP
 * number to a pick request.
 */
package com.dorvalia.churchill.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.R;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.persistence.ContactsRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Contacts tab: list and search, call or choose a number, SMS, contact view, edit, add. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** Adds an address-book contact with number, type pairs. */
	public static long add(String name, Object... numbers) {
		// Inserts the contact, then one phone row for each number and type pair. Numbers must
		// alternate String and Integer, and an odd count fails on the missing type. The id parsed
		// from the returned URI links the phone rows and is returned for later lookups.
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		long id = ContentUris.parseId(Host.app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values));
		for (int i = 0; i < numbers.length; i += 2) {
			values = new ContentValues();
			values.put(Phone.CONTACT_ID, id);
			values.put(Phone.NUMBER, (String) numbers[i]);
			values.put(Phone.TYPE, (Integer) numbers[i + 1]);
			Host.app().getContentResolver().insert(Phone.CONTENT_URI, values);
		}
		return id;
	}

	private static Intent started() {
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/**
	 * Builds a fresh row view from the adapter on each call rather than reading the list's
	 * children.
	 */
	private static View row(Contacts list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void search(Contacts contacts, String text) {
		((EditText) contacts.findViewById(R.id.contact_search)).setText(text);
	}

	@Test
	public void listSearchCallAndNumbers() {
		Main main = Host.start();
		Contacts contacts = (Contacts) Host.launch(new Intent(main, Contacts.class));
		assertEquals("No contacts", text(contacts, R.id.contacts_empty_msg));
		add("Ann Smith", "5551001", Phone.TYPE_MOBILE);
		add("Bob Jones", "5552001", Phone.TYPE_MOBILE, "5552002", Phone.TYPE_HOME);
		// A contact with an empty name, which the list must leave out: the count below is 2, not
		// 3.
		add("", "5559999", Phone.TYPE_MOBILE);
		// Setting the search text, here empty, is how the test gets the list to show the rows just
		// added.
		search(contacts, "");

		assertEquals(2, contacts.getListAdapter().getCount());
		assertEquals("Ann Smith", text(row(contacts, 0), R.id.sender_address));
		assertEquals("Bob Jones", text(row(contacts, 1), R.id.sender_address));
		// Search ignores case and matches the start of a name part: jo finds Bob Jones, but ones,
		// inside Jones, finds nothing.
		search(contacts, "jo");
		assertEquals(1, contacts.getListAdapter().getCount());
		search(contacts, "ones");
		assertEquals(0, contacts.getListAdapter().getCount());
		assertEquals("No contacts match the search", text(contacts, R.id.contacts_empty_msg));
		search(contacts, "");
		// Empties the started list, so each check below sees only what its own click started.
		shadowOf(Host.app()).clearNextStartedActivities();

		row(contacts, 0).performClick();
		assertEquals("5551001", started().getStringExtra(Calling.EXTRA_NUMBER));
		row(contacts, 0).findViewById(R.id.sendBtn).performClick();
		assertEquals("5551001", started().getStringExtra("DestinationNumber"));

		// Bob has two numbers, so a click opens the chooser instead of calling; item 1 is the home
		// number, added second.
		row(contacts, 1).performClick();
		MoreNumbersDialog numbers = (MoreNumbersDialog) Host.next();
		assertEquals(2, numbers.getListAdapter().getCount());
		shadowOf(numbers.getListView()).performItemClick(1);
		assertEquals("5552002", started().getStringExtra(Calling.EXTRA_NUMBER));

		row(contacts, 1).findViewById(R.id.previewBtn).performClick();
		ContactView view = (ContactView) Host.next();
		assertEquals("Bob Jones", text(view, R.id.contact_view_name));
		assertEquals("Mobile", text(view.getListAdapter().getView(0, null, null), R.id.number_desc));
		// Choosing a number in the contact view opens a dialog whose SMS button starts a message
		// to that number.
		shadowOf(view.getListView()).performItemClick(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.sms_b).performClick();
		assertEquals("5552002", started().getStringExtra("DestinationNumber"));
	}

	@Test
	public void editSavesTheSipNumberAndAddUsesTheInsertScreen() {
		Main main = Host.start();
		long carl = add("Carl Berg", "5553001", Phone.TYPE_WORK);
		ContactView view = (ContactView) Host.launch(new Intent(main, ContactView.class).putExtra("_id", carl));
		shadowOf(Host.app()).clearNextStartedActivities();

		shadowOf(view).clickMenuItem(Menu.FIRST);
		ContactEdit edit = (ContactEdit) Host.next();
		((EditText) edit.findViewById(R.id.contact_edit_number_edit)).setText("2000");
		((EditText) edit.findViewById(R.id.contact_edit_login_edit)).setText("carl");
		edit.findViewById(R.id.confirm_done_button).performClick();
		// The edit screen's OK result is handed to the view by hand. After that, the view's list
		// must hold the SIP login and number first, then the address-book numbers.
		shadowOf(view).receiveResult(new Intent(view, ContactEdit.class), Activity.RESULT_OK, null);
		// SIP login and number come first, then the phone's numbers
		assertEquals("carl", view.getListAdapter().getItem(0));
		assertEquals("2000", view.getListAdapter().getItem(1));
		assertEquals("5553001", view.getListAdapter().getItem(2));
		assertEquals("Carl Berg", ContactsRepository.getInstance().fetch("2000").getName());

		Contacts contacts = (Contacts) Host.launch(new Intent(main, Contacts.class));
		shadowOf(contacts).clickMenuItem(Menu.FIRST);
		edit = (ContactEdit) Host.next();
		// Opening the edit screen from Contacts first asks for the address book's insert screen.
		Intent insert = started();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		// The contact is added as the insert screen would save it, and then an OK result with no
		// data is returned. The edit screen must still show the new name.
		add("Dora New", "5554001", Phone.TYPE_MOBILE);
		shadowOf(edit).receiveResult(insert, Activity.RESULT_OK, null);
		assertEquals("Dora New", text(edit, R.id.contact_edit_name));
		((EditText) edit.findViewById(R.id.contact_edit_number_edit)).setText("3000");
		edit.findViewById(R.id.confirm_done_button).performClick();
		assertEquals("Dora New", ContactsRepository.getInstance().fetch("3000").getName());
	}

	@Test
	public void pickedFromTheCallbackScreenReturnsTheSipNumber() {
		Main main = Host.start();
		long carl = add("Carl Berg", "5553001", Phone.TYPE_WORK);
		// The SIP number is stored through the repository, keyed by the address-book id.
		Contact sip = ContactsRepository.getInstance().fetch(carl);
		sip.setSipNumber("2000");
		ContactsRepository.getInstance().save(sip);
		Contacts contacts = (Contacts) Host.launch(new Intent(main, Contacts.class).setAction(Intent.ACTION_PICK));

		// Under ACTION_PICK, a row click ends the screen with OK and puts the SIP number in
		// sip_number, not the phone number.
		row(contacts, 0).performClick();
		assertTrue(contacts.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
		assertEquals("2000", shadowOf(contacts).getResultIntent().getStringExtra("sip_number"));
	}
}
