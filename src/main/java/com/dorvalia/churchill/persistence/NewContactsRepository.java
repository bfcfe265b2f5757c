/*
 * Fills contacts from the ContactsContract provider. The contact row gives the display name, the
 * photo comes from the contact's photo stream, and the phone rows are sorted into the home,
 * mobile, work and other slots. Number lookup goes through the PhoneLookup filter URI. When an id
 * no longer exists in the provider, the matching local SIP row is deleted.
 */
package com.dorvalia.churchill.persistence;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.io.IOException;
import java.io.InputStream;

public class NewContactsRepository extends ContactsRepository {
	
	public NewContactsRepository() {
		super();
	}
	
	@Override
	protected Contact fetchFromAndroid(long id, Contact contact) {
		if (contact == null)
			contact = new Contact();
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
		ContentResolver resolver = AndroidContentHelper.getContentResolver();
		Cursor c = resolver.query(uri, null, null,
				null, null);
		// Phone rows are queried only when the contact exists. Types other than the four handled
		// ones are skipped, and each handled row raises the contact's number count. So two mobile
		// rows keep only the last number but leave a count of 2.
		if (c.moveToFirst()) {
			Cursor numbers = resolver.query(Phone.CONTENT_URI,
					null, Phone.CONTACT_ID + " = " + id, null, null);

			contact.setName(c.getString(c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME)));
			contact.setImage(loadContactPhoto(id));
			while(numbers.moveToNext()) {
				String number = numbers.getString(numbers.getColumnIndex(Phone.NUMBER));
				int type = numbers.getInt(numbers.getColumnIndex(Phone.TYPE));
				if (number != null)
					switch (type) {
						case Phone.TYPE_HOME:
							contact.setHomeNumber(number);
							break;
						case Phone.TYPE_MOBILE:
							contact.setMobileNumber(number);
							break;
						case Phone.TYPE_WORK:
							contact.setWorkNumber(number);
							break;
						case Phone.TYPE_OTHER:
							contact.setOtherNumber(number);
							break;
						}
			}
			numbers.close();
		} else {
			// A local SIP row whose Android contact has disappeared is removed. The contact is
			// still returned, holding whatever fetchByQuery put in it.
			remove(id);
		}
		c.close();
		return contact;
	}
	
	
	private Bitmap loadContactPhoto(long contactId) {
    	Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
	    InputStream input = Contacts.openContactPhotoInputStream(AndroidContentHelper.getContentResolver(), contactUri);
	    Bitmap image = BitmapFactory.decodeStream(input);
	    try {
	    	// The stream is closed after decoding, and a failure to close is ignored.
	    	if (input != null) input.close();
	    } catch (IOException e) {}
	    return image;
	}

	@Override
	public Uri getContactsContentUri() {
		return Contacts.CONTENT_URI;
	}

	@Override
	protected String getIdColumn() {
		return Contacts._ID;
	}

	@Override
	protected String getNameColumn() {
		return Contacts.DISPLAY_NAME;
	}
	
	@Override
	protected Contact findNameForNumber(String sipNumber) {
		// Returns null when the lookup finds no match. A match yields a Contact with the display
		// name and the given number as its SIP number, but no id.
		Contact result = null;
		
		String[] projection = new String[] {
    	        PhoneLookup.DISPLAY_NAME,
    	    };
		    	Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(sipNumber));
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
