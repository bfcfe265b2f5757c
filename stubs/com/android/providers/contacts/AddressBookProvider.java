/*
 * Stands in for the phone's address book, Android's contacts provider (ContactsContract, authority
 * com.android.contacts). A plain ContentProvider over an in-memory SQLite database that answers only
 * what the app asks of it: the contacts list (selection and sort order passed to SQLite) and one
 * contact by id, a contact's phone numbers (CommonDataKinds.Phone, selection on contact_id; columns
 * number and type), PhoneLookup by number (display_name, numbers matched loosely as the phone
 * does) and the contact photo, which no contact has. Runs add contacts, and play the phone's
 * insert screen, by inserting into Contacts.CONTENT_URI (display_name) and Phone.CONTENT_URI
 * (contact_id, number, type); the real provider takes inserts through RawContacts and Data instead.
 * Of the legacy android.provider.Contacts API (authority contacts) it answers only one person by
 * id, with its name and first number, as the phone's people picker hands it back; elsewhere the
 * app reaches ContactsContract on the SDK levels the runs use.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

public class AddressBookProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final int CONTACT_PHOTO = 3;
	private static final int PHONES = 4;
	private static final int PHONE_LOOKUP = 5;
	private static final int PERSON = 6;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
		sMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		sMatcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		sMatcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
		sMatcher.addURI("contacts", "people/#", PERSON);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
				db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, "
						+ Phone.NUMBER + " TEXT, " + Phone.TYPE + " INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		switch (sMatcher.match(uri)) {
		case CONTACTS:
			return mDb.query("contacts", projection, selection, args, null, null, sortOrder);
		case CONTACT_ID:
			return mDb.query("contacts", projection, Contacts._ID + "=?",
					new String[] { uri.getPathSegments().get(1) }, null, null, null);
		case CONTACT_PHOTO:
			return new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO });
		case PHONES:
			return mDb.query("phones", projection, selection, args, null, null, sortOrder);
		case PHONE_LOOKUP:
			return lookUp(uri.getLastPathSegment(), projection);
		case PERSON:
			return mDb.rawQuery("SELECT c._id, c.display_name AS name, (SELECT p." + Phone.NUMBER
					+ " FROM phones p WHERE p.contact_id = c._id ORDER BY p._id LIMIT 1) AS number"
					+ " FROM contacts c WHERE c._id = ?", new String[] { uri.getLastPathSegment() });
		default:
			return null;
		}
	}

	/** The contacts that have a number matching this one, as the phone's loose comparison does. */
	private Cursor lookUp(String number, String[] projection) {
		MatrixCursor result = new MatrixCursor(projection != null ? projection
				: new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER });
		Cursor c = mDb.rawQuery("SELECT c._id, c.display_name, p." + Phone.NUMBER
				+ " FROM phones p JOIN contacts c ON c._id = p.contact_id", null);
		while (c.moveToNext()) {
			if (PhoneNumberUtils.compare(number, c.getString(2))) {
				MatrixCursor.RowBuilder row = result.newRow();
				row.add(PhoneLookup._ID, c.getLong(0));
				row.add(PhoneLookup.DISPLAY_NAME, c.getString(1));
				row.add(PhoneLookup.NUMBER, c.getString(2));
			}
		}
		c.close();
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (sMatcher.match(uri)) {
		case CONTACTS:
			return ContentUris.withAppendedId(Contacts.CONTENT_URI, mDb.insert("contacts", null, values));
		case PHONES:
			return ContentUris.withAppendedId(Phone.CONTENT_URI, mDb.insert("phones", null, values));
		default:
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
