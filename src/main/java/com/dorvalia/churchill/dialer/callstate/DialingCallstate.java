/*
 * Outgoing-call state shown while dialing, with the timer hidden, that can loop a dial tone until
 * shutdown is called.
 */
package com.dorvalia.churchill.dialer.callstate;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.dorvalia.churchill.R;

import java.io.IOException;

public class DialingCallstate extends Callstate {

	private MediaPlayer mMediaPlayer;

	public DialingCallstate(Context ctx, boolean playDialSound) {
		if (playDialSound) {
			mMediaPlayer = new MediaPlayer();
			// Routes the tone through the voice call stream, set before the data source and
			// prepare.
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			try {
				// Loads the bundled dialing sound by resource id; if setup throws, the error is
				// only printed and start is never reached.
				mMediaPlayer.setDataSource(ctx, Uri.parse("android.resource://com.dorvalia.churchill/" + R.raw.dialing));
				mMediaPlayer.prepare();
				mMediaPlayer.setVolume(0.8f, 0.8f);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.start();
		    }  catch (IllegalStateException e) {
		    	e.printStackTrace();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		}
	}
	@Override
	public int getColor() {
		return R.color.calling_info_dialing;
	}

	@Override
	public int getInfo() {
		return R.string.calling_info_dialing;
	}

	@Override
	public int getTimerVisibility() {
		return View.INVISIBLE;
	}
	@Override
	public boolean isInCall() {
		return false;
	}

	@Override
	public void shutdown() {
		if (mMediaPlayer != null) {
			try { 
				// Stops and releases the player, swallowing any exception; without a player
				// (playDialSound false) nothing happens.
				mMediaPlayer.stop();
				mMediaPlayer.release();
			} catch (Exception e) {}
		}
	}
}
