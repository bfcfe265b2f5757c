/*
 * Checks ContactsRepository against the address-book provider and the app's SIP table, with
 * contacts added through ContactsTest.add after Host.start. One test swaps in a provider subclass
 * that records every cursor it hands out, then requires each to be closed once fetch and getLastId
 * are done. The other covers fetching by id, by SIP number, SIP login or phone number, and listing
 * ids and names with an optional filter.
 */
package com.dorvalia.churchill.persistence;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.providers.contacts.AddressBookProvider;

import com.dorvalia.churchill.Host;
import com.dorvalia.churchill.dialer.ContactsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The repository's look-ups over the app's SIP table and the address book. */
@RunWith(RobolectricTestRunner.class)
public class ContactsRepositoryTest {

	/** The address book, keeping each cursor it hands out to see that the app closes it. */
	public static class KeptCursors extends AddressBookProvider {
		/**
		 * Static, so the test can read it without the provider instance; it is cleared before the
		 * calls under test.
		 */
		static final List<Cursor> sCursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			Cursor cursor = super.query(uri, projection, selection, args, sortOrder);
			sCursors.add(cursor);
			return cursor;
		}
	}

	@Test
	public void fetchAndLastIdCloseTheirCursors() {
		Host.start();
		// Registers the recording provider for both the ContactsContract authority and the legacy
		// contacts one.
		Robolectric.setupContentProvider(KeptCursors.class, "com.android.contacts;contacts");
		long ann = ContactsTest.add("Ann Smith", "555-1001", Phone.TYPE_MOBILE);
		// Drops the cursors opened while adding Ann, so only those of fetch and getLastId are
		// checked.
		KeptCursors.sCursors.clear();

		assertEquals("555-1001", ContactsRepository.getInstance().fetch(ann).getMobileNumber());
		assertEquals(ann, ContactsRepository.getInstance().getLastId());
		for (Cursor cursor : KeptCursors.sCursors) {
			assertTrue(cursor.isClosed());
		}
	}

	@Test
	public void lookUps() {
		Host.start();
		ContactsRepository repository = ContactsRepository.getInstance();
		long ann = ContactsTest.add("Ann Smith", "555-1001", Phone.TYPE_MOBILE, "5551003", Phone.TYPE_FAX_WORK);
		long carl = ContactsTest.add("Carl Berg", "5553001", Phone.TYPE_WORK);
		// A nameless contact, which fetchIDsAndNames leaves out: three contacts are added but two
		// are counted.
		ContactsTest.add(null, "5559999", Phone.TYPE_MOBILE);
		Contact sip = repository.fetch(carl);
		sip.setSipNumber("2000");
		sip.setSipLogin("carl");
		// Stores Carl's SIP number and login in the repository, linked to his address-book id.
		repository.save(sip);

		Contact found = repository.fetch(ann);
		assertEquals("Ann Smith", found.getName());
		assertEquals("555-1001", found.getMobileNumber());
		assertNull(found.getImage());
		// The fax number does not count as a second choice, so the mobile number is the single
		// one.
		assertEquals("555-1001", found.getSingleNumber());

		// SIP number, then SIP login, each with the address book's part; then the phone's numbers
		assertEquals("5553001", repository.fetch("2000").getWorkNumber());
		assertEquals("Carl Berg", repository.fetch("carl").getName());
		// "5551001" finds "555-1001" because the address book compares numbers loosely, with
		// PhoneNumberUtils.compare.
		assertEquals("Ann Smith", repository.fetch("5551001").getName());
		assertNull(repository.fetch("999"));

		Vector<Long> ids = new Vector<Long>();
		Vector<String> names = new Vector<String>();
		assertEquals(2, repository.fetchIDsAndNames(ids, names));
		assertEquals(2, ids.size());
		ids.clear();
		names.clear();
		// "be" must match "Carl Berg" despite the capital B, and it matches nothing in "Ann
		// Smith".
		assertEquals(1, repository.fetchIDsAndNames(ids, names, "be"));
		assertEquals(Long.valueOf(carl), ids.get(0));
	}
}
