/*
 * Base of the call screen states: subclasses supply a color and info text resource and override
 * the visibility defaults, and createCallstate maps a numeric call state to a subclass.
 */
package com.dorvalia.churchill.dialer.callstate;

import android.view.View;

public abstract class Callstate {
	/**
	 * Static flag shared by all states; constructing a ConfirmedCallstate sets it to true.
	 */
	public static boolean is_confirmed = false;

	public static final int CONFIRMED = 5;
	public static final int DISCONNECTED = 6;
	private static final int CONNECTING = 4;
	private static final int EARLY = 3;

	public abstract int getColor();
	public abstract int getInfo();
	public int getTimerVisibility() {
		return View.VISIBLE;
	}
	public int getEndButtonVisibility() {
		return View.VISIBLE;
	}
	public int getAcceptButtonVisibility() {
		return View.GONE;
	}
	public int getOtherButtonsVisibility() {
		return View.VISIBLE;
	}
	public boolean isInCall() {
		return false;
	}
	public void shutdown() {
	}
	
	
	/**
	 * Returns null for any unlisted state and for EARLY unless callStatusCode is 183; CONNECTING
	 * and CONFIRMED both give a ConfirmedCallstate.
	 */
	public static Callstate createCallstate(int state, int callStatusCode) {
		Callstate c = null;
		switch (state) {
			case CONNECTING: 
			case CONFIRMED: 
				c = new ConfirmedCallstate();
				break;
			case EARLY:
				if (callStatusCode == 183) c = new RingbackCallstate();
				break;
			case DISCONNECTED: 
				c = new DisconnectedCallstate();
				break;
		}
		return c;
	}
}
