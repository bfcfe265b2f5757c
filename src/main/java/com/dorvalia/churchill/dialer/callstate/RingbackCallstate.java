/*
 * Early-call state for ringback: shows the dialing color and text with the timer hidden, yet
 * counts as in call.
 */
package com.dorvalia.churchill.dialer.callstate;

import android.view.View;

import com.dorvalia.churchill.R;

public class RingbackCallstate extends Callstate {

	@Override
	public int getColor() {
		return R.color.calling_info_dialing;
	}

	@Override
	public int getInfo() {
		return R.string.calling_info_dialing;
	}

	@Override
	public boolean isInCall() {
		return true;
	}

	@Override
	public int getTimerVisibility() {
		return View.INVISIBLE;
	}
}
