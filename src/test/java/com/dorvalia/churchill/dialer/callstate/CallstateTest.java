/*
 * Checks Callstate.createCallstate, which turns a stack state and status code into a screen-state
 * object, or into null for pairs with none. A confirmed pair also sets the static is_confirmed
 * flag, and tearDown resets it so it cannot leak into other tests.
 */
package com.dorvalia.churchill.dialer.callstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallstateTest {

	@After
	public void tearDown() {
		Callstate.is_confirmed = false;
	}

	@Test
	public void stackStatesGiveScreenStates() {
		assertEquals(RingbackCallstate.class, Callstate.createCallstate(3, 183).getClass());
		// State 3 gives a ringback state only with 183; with 180 it gives null.
		assertNull(Callstate.createCallstate(3, 180));
		assertEquals(ConfirmedCallstate.class, Callstate.createCallstate(4, 200).getClass());
		assertEquals(ConfirmedCallstate.class, Callstate.createCallstate(5, 200).getClass());
		// A confirmed result sets is_confirmed, and the flag stays set after the call returns.
		assertTrue(Callstate.is_confirmed);
		assertEquals(DisconnectedCallstate.class, Callstate.createCallstate(6, 486).getClass());
		assertNull(Callstate.createCallstate(1, 0));
	}
}
