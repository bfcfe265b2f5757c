package com.dorvalia.churchill.util;

import android.content.Context;

// PLACEHOLDER
public class SoundManager {
	public SoundManager(Context context) {}
	public void setSpeakerphoneOn(boolean on) {}
	public void enableInCallMode() {}
	public void disableInCallMode() {}
}
