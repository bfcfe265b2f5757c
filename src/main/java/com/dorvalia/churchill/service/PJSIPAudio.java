/*
 * Moves audio between the device and the PJSIP wrapper. startMedia spawns a starter thread that
 * builds a recorder and starts the shared player and the recorder. It then launches a capture loop
 * and a playback loop that each move one 160-sample frame and sleep 15 ms. All state is static and
 * shared: the volatile isRecording flag gates both loops, sStarted keeps start and stop from
 * repeating, and sMuted swaps captured audio for silence. stopMedia clears the flag and stops the
 * player, and the capture loop releases the recorder once it exits.
 */
package com.dorvalia.churchill.service;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Process;

import com.dorvalia.churchill.util.VersionManager;
import com.voipswitch.pjsipwrapper.PJSIPWrapper;

public class PJSIPAudio {
	/**
	 * At 8000 Hz mono 16-bit, 160 samples is 20 ms of audio, or 320 bytes per frame.
	 */
	private static final int FRAME_SIZE = 160;
	private static boolean sStarted;
	private static boolean sMuted;
	protected static volatile boolean isRecording;
	private static AudioRecord.OnRecordPositionUpdateListener mRecordListener = new AudioRecord.OnRecordPositionUpdateListener() {
		public void onPeriodicNotification(AudioRecord recorder) {
		}

		public void onMarkerReached(AudioRecord recorder) {
		}
	};
	/**
	 * Sized in bytes at twice the platform minimum, but never below 1920 bytes (960 samples, 120
	 * ms); for example a minimum of 640 gives 1280, which is raised to 1920.
	 */
	private static int sRecordBufferSize = Math.max(
			AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT) * 2, 1920);
	private static int sPlayBufferSize = Math.max(
			AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT) * 2, 1920);
	private static short[] sRecordBuffer = new short[FRAME_SIZE];
	private static short[] sPlayBuffer = new short[FRAME_SIZE];
	/**
	 * Never written, so it keeps the zeros Java gives new arrays and goes out as silence while
	 * muted.
	 */
	private static short[] sNullBuffer = new short[FRAME_SIZE];
	/**
	 * Built once when the class loads and reused by every start; stopMedia only stops it, so the
	 * next play() restarts the same track.
	 */
	private static AudioTrack sPlayer = new AudioTrack(getCallStream(), 8000,
			AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT, sPlayBufferSize,
			AudioTrack.MODE_STREAM);
	private static AudioRecord sRecorder;

	public static void startMedia() {
		// A second start while running does nothing; the flags are set before any thread starts,
		// so both loops see isRecording as true on their first check.
		if (!sStarted) {
			sStarted = true;
			sMuted = false;
			isRecording = true;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// A fresh recorder is built on every start because the capture loop releases
					// the previous one.
					initRecorder();
					sPlayer.play();
					sRecorder.startRecording();
					Thread recordThread = new Thread(new Runnable() {
						public void run() {
							Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
							while (isRecording) {
								sendAudio();
								try {
									Thread.sleep(15L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Released here, after the last read, so no read touches a released
							// recorder.
							sRecorder.release();
						}
					});
					recordThread.start();
					Thread playThread = new Thread(new Runnable() {
						public void run() {
							Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
							while (isRecording) {
								receiveAudio();
								try {
									Thread.sleep(15L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					});
					playThread.start();
				}
			});
			thread.start();
		}
	}

	/**
	 * Clears the loop flag; the capture loop then releases the recorder after its last read.
	 */
	public static void stopMedia() {
		if (sStarted) {
			sStarted = false;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// Both loops test this flag only between frames, so each finishes its current
					// read or write before exiting.
					isRecording = false;
					sPlayer.stop();
				}
			});
			thread.start();
		}
	}

	public static void adjustVolume(int speakerVolume) {
		// Maps a 0 to 100 percentage to a gain applied to both channels; for example 50 gives 0.5f
		// and 100 gives 1.0f.
		sPlayer.setStereoVolume(speakerVolume / 100.0f, speakerVolume / 100.0f);
	}
	
	public static void enableRingbackMode() {
		sPlayer.setStereoVolume(0.8f, 0.8f);
	}
	
	public static void enableInCallMode() {
		sPlayer.setStereoVolume(0.4f, 0.4f);
	}

	public static int getCallStream() {
		// On Android 2 this uses the voice call stream rather than the music stream.
		return VersionManager.isAndroid2() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
	}

	public static void setMuted(boolean value) {
		sMuted = value;
	}

	private static void initRecorder() {
		sRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, sRecordBufferSize);
		// Notifications arrive every 160 frames, but the listener's callbacks are empty.
		sRecorder.setPositionNotificationPeriod(FRAME_SIZE);
		sRecorder.setRecordPositionUpdateListener(mRecordListener);
	}

	private static void sendAudio() {
		// The recorder is read even while muted, so captured audio keeps draining instead of
		// piling up; the real sample count is what gets sent when unmuted.
		int count = sRecorder.read(sRecordBuffer, 0, FRAME_SIZE);
		if (sMuted) {
			PJSIPWrapper.sendAudio(sNullBuffer, FRAME_SIZE);
		} else {
			if (VersionManager.isAndroid2()) {
				// Attenuate the microphone signal on Android 2
				for (int i = 0; i < count; i++) {
					// Arithmetic shift by two divides each sample by four while keeping its sign:
					// 1000 becomes 250 and -1000 becomes -250.
					sRecordBuffer[i] >>= 2;
				}
			}
			PJSIPWrapper.sendAudio(sRecordBuffer, count);
		}
	}

	private static void receiveAudio() {
		PJSIPWrapper.receiveAudio(sPlayBuffer, FRAME_SIZE);
		// A full frame is always written; in stream mode this write blocks until the track has
		// room.
		sPlayer.write(sPlayBuffer, 0, FRAME_SIZE);
	}
}
