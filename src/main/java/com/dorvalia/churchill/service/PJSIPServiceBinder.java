/*
 * Implements the IPJSIPService remote interface by forwarding every method to PJSIPManager, except
 * mute, volume and stopMedia, which go to PJSIPAudio. PJSIPException is caught and logged, never
 * passed back, so clients cannot tell a failed accept, reject, release or register from a success.
 * Because the manager and audio state are static, all clients of this binder drive the same SIP
 * stack and audio loops.
 */
package com.dorvalia.churchill.service;

import android.os.RemoteException;
import android.util.Log;

public class PJSIPServiceBinder extends IPJSIPService.Stub {
	private static final String TAG = "PJSIPServiceBinder";

	@Override
	public void acceptCall(int callId) throws RemoteException {
		try {
			PJSIPManager.acceptCall(callId);
		} catch (PJSIPException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void sendDTMF(int callId, String key) throws RemoteException {
		PJSIPManager.sendDTMF(callId, key);
	}

	@Override
	public void sendSMS(String body, String to) throws RemoteException {
		PJSIPManager.sendSMS(body, to);
	}

	@Override
	public void checkRate(String code) throws RemoteException {
		PJSIPManager.checkRate(code);
	}

	@Override
	public void checkSms() throws RemoteException {
		PJSIPManager.checkSms();
	}

	@Override
	public void setCallHold(int callId, boolean value) throws RemoteException {
		PJSIPManager.setCallHold(callId, value);
	}

	@Override
	public void setMuted(boolean value) throws RemoteException {
		// The capture loop checks this flag on every frame, so mute takes effect on the next 20 ms
		// frame sent.
		PJSIPAudio.setMuted(value);
	}

	@Override
	public void makeConference(int id) throws RemoteException {
		PJSIPManager.makeConference(id);
	}

	@Override
	public void transferCall(int id, String number) throws RemoteException {
		PJSIPManager.transferCall(id, number);
	}

	@Override
	public void transferCalls(int id1, int id2) throws RemoteException {
		PJSIPManager.transferCalls(id1, id2);
	}

	@Override
	public void stopMedia() throws RemoteException {
		PJSIPAudio.stopMedia();
	}

	@Override
	public int makeCall(String number) throws RemoteException {
		// Stays -1 when the manager throws, for example when no account is registered, matching
		// the wrapper's negative-id failure convention.
		int result = -1;

		try {
			result = PJSIPManager.makeCall(number);
		} catch (PJSIPException e) {
			Log.e(TAG, e.getMessage());
		}

		return result;
	}

	@Override
	public void rejectCall(int callId) throws RemoteException {
		try {
			PJSIPManager.rejectCall(callId);
		} catch (PJSIPException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void releaseCall(int callId) throws RemoteException {
		try {
			PJSIPManager.releaseCall(callId);
		} catch (PJSIPException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void register() throws RemoteException {
		try {
			PJSIPManager.register();
		} catch (PJSIPException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void adjustVolume(int speakerVolume) {
		PJSIPAudio.adjustVolume(speakerVolume);
	}

	@Override
	public boolean isTunnelEnabled() throws RemoteException {
		return PJSIPManager.isTunnelEnabled();
	}
}
