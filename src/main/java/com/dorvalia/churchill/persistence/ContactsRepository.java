package com.dorvalia.churchill.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.dorvalia.churchill.util.MessageUtils;

import java.util.Vector;

/**
 * Looks up and stores contacts by combining a local SQLite table of SIP numbers and logins, keyed
 * by the Android contact id, with the platform address book. Subclasses supply the address-book
 * side for the older People API or the ContactsContract API, and getInstance picks one by SDK
 * level on first use and then reuses it. Fetches read the local row first and then fill in the
 * name, photo and phone numbers from Android; saves touch only the local table.
 */
public abstract class ContactsRepository {

	private static ContactsRepository sInstance;

	private static final String TABLE_CONTACTS = "contacts";

	private static final String KEY_SIP_LOGIN = "sip_login";
	public static final String KEY_SIP_NUMBER = "sip_number";
	public static final String KEY_ID = "_id";

	/**
	 * Used for every local query. _id holds the Android contact id, which getSipValues also
	 * writes.
	 */
	private static final String[] ALL_COLUMNS = new String[] { KEY_ID, KEY_SIP_NUMBER, KEY_SIP_LOGIN };

	protected SQLiteDatabase mDb;

	public static ContactsRepository getInstance() {
		if (sInstance == null) {
			// Build.VERSION.SDK is the API level as a string. Levels below Eclair lack
			// ContactsContract, so the People-based repository is chosen for them.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR)
				sInstance = new OldContactsRepository();
			else
				sInstance = new NewContactsRepository();
		}
		return sInstance;
	};

	protected ContactsRepository() {
		// The database handle is read once here, so DatabaseHelper.init must have run before the
		// first getInstance call, or mDb stays null.
		mDb = DatabaseHelper.getDb();
	}

	public Contact fetch(long id) {
		// A missing local row still yields an empty Contact, and setId makes sure the id is
		// present even then.
		Contact result = fetchByQuery(KEY_ID + "=" + id, null);
		result = fetchFromAndroid(id, result);
		result.setId(id);
		return result;
	}

	public Contact fetch(String sipNumber) {
		Contact result = fetchByQuery(KEY_SIP_NUMBER + "=?", new String[] { String.valueOf(sipNumber) });
		// Tries the SIP number column first, then the SIP login column with the same value. Only
		// if both miss does it ask the address book by phone number, and that lookup can return
		// null.
		if (result.getId() == null) 
			result = fetchByQuery(KEY_SIP_LOGIN + "=?", new String[] { String.valueOf(sipNumber) });
		if (result.getId() == null)
			result = findNameForNumber(sipNumber);
		else
			result = fetchFromAndroid(result.getId(), result);
		return result;
	}
	
	/**
	 * Assumes the provider's default ordering puts the newest id last. An empty result throws.
	 */
	public long getLastId() {
		Cursor cursor = 
			AndroidContentHelper.getContentResolver().query(getContactsContentUri(),
				     null, 
				     null,
				     null, 
				     null);
		try {
			cursor.moveToLast();
			return cursor.getLong(cursor.getColumnIndex(getIdColumn()));
		} finally {
			cursor.close();
		}
	}
	
	private Contact fetchByQuery(String query, String[] queryArgs) {
		// Runs a distinct query and reads only the first matching row. With no rows, the returned
		// Contact has a null id.
		Cursor cursor = mDb.query(true, TABLE_CONTACTS, ALL_COLUMNS,
				query, queryArgs, null, null, null, null);
		Contact result = new Contact();
		if (cursor.getCount() <= 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			result.setSipNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SIP_NUMBER)));
			result.setSipLogin(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SIP_LOGIN)));
			result.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
			cursor.close();
		}
		return result;
	}

	public void save(Contact contact) {
		// Contacts without a non-empty SIP number are not stored at all. Otherwise the row is
		// updated when one exists for the id, and inserted if not.
		if (contact.containsSipData()) {
			if (exists(contact))
				update(contact);
			else
				create(contact);
		}
	}

	private void create(Contact contact) {
		mDb.insert(TABLE_CONTACTS, null, getSipValues(contact));
	}

	private void update(Contact contact) {
		mDb.update(TABLE_CONTACTS, getSipValues(contact), KEY_ID + "="
				+ contact.getId(), null);
	}

	private boolean exists(Contact contact) {
		boolean result;
		if (contact.getId() == null)
			result = false;
		else {
			Cursor cursor = mDb.query(true, TABLE_CONTACTS, ALL_COLUMNS, KEY_ID
					+ "=" + contact.getId(), null, null, null, null, null);
			if (cursor.getCount() <= 0) {
				cursor.close();
				result = false;
			} else {
				cursor.close();
				result = true;
			}
		}
		return result;
	}

	private ContentValues getSipValues(Contact contact) {
		ContentValues values = new ContentValues();
		// The id is written too, so the local row takes the Android contact id as its primary key.
		values.put(KEY_ID, contact.getId());
		values.put(KEY_SIP_NUMBER, contact.getSipNumber());
		values.put(KEY_SIP_LOGIN, contact.getSipLogin());
		return values;
	}

	protected abstract Contact fetchFromAndroid(long id, Contact contact);

	protected abstract Contact findNameForNumber(String sipNumber);
	
	public Cursor fetchAll() {
		return AndroidContentHelper.getContentResolver().query(getContactsContentUri(),
				null, 
				null,
				null, 
				getNameColumn());
	}

	public abstract Uri getContactsContentUri();
	
	protected abstract String getIdColumn();
	protected abstract String getNameColumn();

	/**
	 * Returns the number of entries added; rows with a blank name are skipped.
	 */
	public int fetchIDsAndNames(Vector<Long> contactIds, Vector<String> contactNames) {
        int size = 0;
        Cursor cursor = fetchAll();
        while (cursor.moveToNext())
        {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(getNameColumn()));
                if (MessageUtils.isNullOrEmpty(name)){
                        continue;
                }

                contactIds.add(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(getIdColumn()))));
                contactNames.add(name);
        }

        // The count is the vector size after the loop, so entries already in contactIds are
        // included in it.
        size = contactIds.size();
        cursor.close();

        return size;
	}

	public int fetchIDsAndNames(Vector<Long> contactIds, Vector<String> contactNames,	String filter) {
        int size = 0;
        Cursor cursor = fetchFilter(filter);
        while (cursor.moveToNext())
        {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(getNameColumn()));
                if (MessageUtils.isNullOrEmpty(name)){
                        continue;
                }

                contactIds.add(Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(getIdColumn()))));
                contactNames.add(name);
        }

        size = contactIds.size();
        cursor.close();

        return size;
	}

	public Cursor fetchFilter(String filter) {
		return AndroidContentHelper.getContentResolver().query(getContactsContentUri(),
				null, 
				getNameColumn() + " LIKE ? OR " + getNameColumn() + " LIKE ?",
				new String[] {filter + "%", "% " + filter + "%"},
				getNameColumn());
	}

	/**
	 * Drops the local SIP row for an id. NewContactsRepository calls it when the Android contact
	 * is gone.
	 */
	protected void remove(long id) {
		mDb.delete(TABLE_CONTACTS, "_id=" + id, null);
		
	}
}
