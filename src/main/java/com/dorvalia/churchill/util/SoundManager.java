package com.dorvalia.churchill.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Switches the phone's audio for a call: speakerphone, and the in-call mode while talking.
 */
public class SoundManager {
	
	private AudioManager mAudioManager;
	
	public SoundManager(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void setSpeakerphoneOn(boolean on) {
		mAudioManager.setSpeakerphoneOn(on);
	}
	
	public void enableInCallMode() {
		mAudioManager.setMode(AudioManager.MODE_IN_CALL);
	}
	
	public void disableInCallMode() {
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
