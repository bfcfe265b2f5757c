/*
 * Ended-call state that hides the end button and the other buttons, keeps the timer visible, and
 * is not in call.
 */
package com.dorvalia.churchill.dialer.callstate;

import android.view.View;

import com.dorvalia.churchill.R;

public class DisconnectedCallstate extends Callstate {

	@Override
	public int getColor() {
		return R.color.calling_info_disconnected;
	}

	@Override
	public int getInfo() {
		return R.string.calling_info_disconnected;
	}

	@Override
	public int getEndButtonVisibility() {
		return View.GONE;
	}

	@Override
	public int getOtherButtonsVisibility() {
		return View.GONE;
	}
}
