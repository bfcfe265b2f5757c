package com.dorvalia.churchill.util;

import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.persistence.ContactsRepository;

public class MessageUtils {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.equals("");
	}

	/** Milliseconds as "m:ss", or "h:mm:ss" from an hour, e.g. 65000 gives "1:05". */
	public static String formatElapsedTime(long ms) {
		long seconds = ms / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds / 60) % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format("%d:%02d", minutes, seconds % 60);
	}

	/** The name of the contact with this number, else the number itself. */
	public static String overwriteWithUserName(String number) {
		Contact contact = ContactsRepository.getInstance().fetch(number);
		if (contact != null && !isNullOrEmpty(contact.getName())) {
			return contact.getName();
		}
		return number;
	}
}
