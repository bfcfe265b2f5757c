/*
 * Fills contacts from the older People and Contacts.Phones providers used below Eclair. Phone rows
 * are mapped into the four number slots of Contact the same way as in the newer repository. Here,
 * a missing Android contact leaves the local SIP row in place. Number lookup uses the Phones
 * filter URI.
 */
package com.dorvalia.churchill.persistence;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.People;

import com.dorvalia.churchill.R;

public class OldContactsRepository extends ContactsRepository {
	
	protected OldContactsRepository() {
		super();
	}
	
	@Override
	protected Contact fetchFromAndroid(long id, Contact contact) {
		if (contact == null)
			contact = new Contact();
		Uri uri = ContentUris.withAppendedId(People.CONTENT_URI, id);
		ContentResolver resolver = AndroidContentHelper.getContentResolver();
		Cursor c = resolver.query(uri, null, null,
				null, null);
		if (c.moveToNext()) {
			Cursor numbers = resolver.query(Contacts.Phones.CONTENT_URI, 
					null, Contacts.Phones.PERSON_ID + " = " + id, null, null);
			contact.setName(c.getString(c.getColumnIndexOrThrow(People.NAME)));
			// Falls back to the bundled default contact image when the person has no photo.
			contact.setImage(People.loadContactPhoto(AndroidContentHelper.getContext(), uri, R.drawable.contact_default_image, null));
			while(numbers.moveToNext()) {
				String number = numbers.getString(numbers.getColumnIndex(Contacts.Phones.NUMBER));
				int type = numbers.getInt(numbers.getColumnIndex(Contacts.Phones.TYPE));
				if (number != null)
					switch (type) {
						case Contacts.PhonesColumns.TYPE_HOME:
							contact.setHomeNumber(number);
							break;
						case Contacts.PhonesColumns.TYPE_MOBILE:
							contact.setMobileNumber(number);
							break;
						case Contacts.PhonesColumns.TYPE_WORK:
							contact.setWorkNumber(number);
							break;
						case Contacts.PhonesColumns.TYPE_OTHER:
							contact.setOtherNumber(number);
							break;
						}
			}
			numbers.close();
		}
		c.close();
		return contact;
	}

	@Override
	public Uri getContactsContentUri() {
		return People.CONTENT_URI;
	}

	@Override
	protected String getIdColumn() {
		// These are raw column names of the People table, used by the base class for listing and
		// filtering.
		return "_id";
	}

	@Override
	protected String getNameColumn() {
		return "name";
	}
	
	@Override
	protected Contact findNameForNumber(String sipNumber) {
		// Returns null when no phone row matches. Otherwise it returns a Contact with the first
		// match's name, the given number as its SIP number, and no id.
		Contact result = null;
		
		String[] projection = new String[] {
    	        People.DISPLAY_NAME,
    	    };
		    	Uri contactUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(sipNumber));
		    	ContentResolver resolver = AndroidContentHelper.getContentResolver();
		    	Cursor c = resolver.query(contactUri, projection, null, null, null);

		    	// If the cursor returned is valid, get the contact name
		    	if (c != null && c.moveToFirst()) {

		    	    result = new Contact();
		    	    result.setSipNumber(sipNumber);
		    	    result.setName(c.getString(0));
		    	    c.close();
		    	}
		    	else if (c != null)
		    		c.close();
		    	
		    	return result;
	}
	
	
	
}
