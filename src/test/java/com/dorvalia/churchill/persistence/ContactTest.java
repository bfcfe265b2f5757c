package com.dorvalia.churchill.persistence;

import static org.junit.Assert.*;

import org.junit.Test;

/** Contact.getSingleNumber: the number a tap calls, or MORE when there is a choice. */
public class ContactTest {

	@Test
	public void singleNumberRules() {
		Contact contact = new Contact();
		assertNull(contact.getSingleNumber());

		contact.setSipNumber("2000");
		assertEquals("2000", contact.getSingleNumber());
		contact.setWorkNumber("5553001");
		assertEquals(Contact.MORE, contact.getSingleNumber());

		contact = new Contact();
		contact.setSipNumber("");
		contact.setHomeNumber("5552002");
		assertEquals("5552002", contact.getSingleNumber());
		contact.setMobileNumber("5552001");
		assertEquals(Contact.MORE, contact.getSingleNumber());

		// a number set again in the same slot still counts as one more
		contact = new Contact();
		contact.setMobileNumber("5551001");
		contact.setMobileNumber("5551002");
		assertEquals(Contact.MORE, contact.getSingleNumber());
	}
}
