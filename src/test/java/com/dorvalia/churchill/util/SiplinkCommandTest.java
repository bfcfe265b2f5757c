/*
 * Checks that SiplinkCommand.parse picks out the info of one command type from text that may hold
 * several commands, and that it gives null when that type is absent.
 */
package com.dorvalia.churchill.util;

import static org.junit.Assert.*;

import com.dorvalia.churchill.util.SiplinkCommand.SiplinkCommandType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiplinkCommandTest {
	/**
	 * The first command has no newline before the next prefix, so parse cannot rely on line breaks
	 * to end an info.
	 */
	private static final String JOINED = "SIPLINK_COMMAND : Call cost : 0.0200"
			+ "SIPLINK_COMMAND : Account state : 9.98\n"
			+ "SIPLINK_COMMAND : SMS : <sms_messages><sms_message><delivery_time>2026-12-18 10:00:00"
			+ "</delivery_time></sms_message></sms_messages>";

	@Test
	public void findsEachTypeInAJoinedMessage() {
		assertEquals("0.0200", SiplinkCommand.parse(JOINED, SiplinkCommandType.CALL_COST).getInfo());
		assertEquals("9.98", SiplinkCommand.parse(JOINED, SiplinkCommandType.ACCOUNT_STATE).getInfo());
		// colons inside the info belong to it
		assertEquals("<sms_messages><sms_message><delivery_time>2026-12-18 10:00:00"
				+ "</delivery_time></sms_message></sms_messages>",
				SiplinkCommand.parse(JOINED, SiplinkCommandType.SMS).getInfo());
		assertEquals("United Kingdom;0.0200;500 min", SiplinkCommand.parse(
				"SIPLINK_COMMAND : Rate : United Kingdom;0.0200;500 min", SiplinkCommandType.RATE).getInfo());
	}

	@Test
	public void givesNullWhenTheTypeIsMissing() {
		assertNull(SiplinkCommand.parse(JOINED, SiplinkCommandType.RATE));
		// Without the SIPLINK_COMMAND prefix the text is not a command.
		assertNull(SiplinkCommand.parse("Account state : 10.00", SiplinkCommandType.ACCOUNT_STATE));
		// "Check rate" is not the Rate type, even though its name ends in "rate".
		assertNull(SiplinkCommand.parse("SIPLINK_COMMAND : Check rate : 44", SiplinkCommandType.RATE));
		assertNull(SiplinkCommand.parse(null, SiplinkCommandType.SMS));
	}
}
