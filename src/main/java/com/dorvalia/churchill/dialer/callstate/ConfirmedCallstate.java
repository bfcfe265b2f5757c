/*
 * Connected-call state that counts as in call, keeps the base defaults showing the timer and
 * buttons, and sets the shared is_confirmed flag when created.
 */
package com.dorvalia.churchill.dialer.callstate;

import com.dorvalia.churchill.R;

public class ConfirmedCallstate extends Callstate {

	protected ConfirmedCallstate() {
		is_confirmed = true;
	}

	@Override
	public int getColor() {
		return R.color.calling_info_confirmed;
	}

	@Override
	public int getInfo() {
		return R.string.calling_info_confirmed;
	}

	@Override
	public boolean isInCall() {
		return true;
	}
}
