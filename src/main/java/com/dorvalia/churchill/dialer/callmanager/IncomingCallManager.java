/*
 * Manages one incoming call whose id and caller URI come from the intent extras. It starts in
 * IncomingCallstate and accepts on the call key. When it ends, it releases the call if it was
 * accepted and rejects it otherwise. Its log entry is IN with the elapsed time when the call was
 * confirmed, or MISSED with an empty duration.
 */
package com.dorvalia.churchill.dialer.callmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Chronometer;

import com.dorvalia.churchill.dialer.calllog.model.LogEntry;
import com.dorvalia.churchill.dialer.callstate.Callstate;
import com.dorvalia.churchill.dialer.callstate.IncomingCallstate;
import com.dorvalia.churchill.service.IPJSIPService;

import java.util.Calendar;

public class IncomingCallManager extends CallManager {
	
	private static final String TAG = "IncomingCallManager";
	/**
	 * Set by acceptCall; endCall uses it to choose between release and reject.
	 */
	private boolean mAccepted = false;
	
	protected IncomingCallManager(final Context context, final IPJSIPService service, Intent intent){
		super(context, service, false);
		
		Bundle extras = intent.getExtras();
		mCallId = extras.getInt(CallsManager.EXTRA_CALL_ID);
		
		mNumber = extractNumber(extras.getString("EXTRA_URI"));
	}

	@Override
	public Callstate createInitialCallstate(final Context context, boolean playRingtone) {
		return new IncomingCallstate(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_CALL){
			acceptCall();
			return true;
		}
		return false;
	}	
	/**
	 * Takes the text between "<sip:" and the next "@". For example, "Bob <sip:1001@host>" gives
	 * "1001". When no "@" follows, the URI is returned unchanged.
	 */
	private String extractNumber(String uri){		
		final int NOT_FOUND = -1;
		final String DELIMITER = "@";
		final int uriPrefixLength = "<sip:".length();
		 
		int numberStart = uri.indexOf("<sip:") + uriPrefixLength;
		int numberStop = uri.indexOf(DELIMITER, numberStart);
		
		if(numberStart != NOT_FOUND && numberStop != NOT_FOUND){
			return uri.substring(numberStart, numberStop);
		}
	    return uri;
	}
	
	@Override
	public void saveCallLog(Chronometer timer) {
		// Milliseconds since the chronometer base, both read on the elapsedRealtime clock. For
		// example, base 10000 and now 75000 give "65000".
		long elapsedTime = SystemClock.elapsedRealtime() - timer.getBase();		
		LogEntry logEntry;
		
		if(mConfirmed)
		{
			logEntry = new LogEntry(mNumber, LogEntry.IN, "" + elapsedTime, Calendar
					.getInstance().getTime());
		}	
		else
		{
			logEntry = new LogEntry(mNumber, LogEntry.MISSED, "",
					Calendar.getInstance().getTime());
		}
		
		mCallLogDao.saveLogEntry(logEntry);
		// The shared confirmed flag is cleared only after the entry is saved.
		resetConfirmedFlag();
	}

	@Override
	public void acceptCall() {
		mAccepted = true;
		try {
			mService.acceptCall(mCallId);
		} catch (RemoteException e) {
			Log.e(TAG, "Cannot accept call: remote exception");
		}
	}
	
	@Override
	protected void endCall() {
		if (mAccepted) {
			super.endCall();
		} else {
			try {
				mService.rejectCall(mCallId);
			} catch (RemoteException e) {
				Log.e(TAG, "Cannot reject call: remote exception");
			}
		}
	}
}
