/*
 * Manages one outgoing call to the number in the intent's EXTRA_NUMBER. The constructor starts a
 * background thread that waits 300 ms, then asks the service to place the call and stores the
 * returned id. Until then the id stays -1, so finishing the call or sending tones does nothing.
 * The log entry is always OUT, with the elapsed time when confirmed or an empty duration
 * otherwise.
 */
package com.dorvalia.churchill.dialer.callmanager;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Chronometer;

import com.dorvalia.churchill.dialer.calllog.model.LogEntry;
import com.dorvalia.churchill.dialer.callstate.Callstate;
import com.dorvalia.churchill.dialer.callstate.DialingCallstate;
import com.dorvalia.churchill.service.IPJSIPService;

import java.util.Calendar;

public class OutgoingCallManager extends CallManager{

	private static final String TAG = "OutgoingCallManager";
	
	protected OutgoingCallManager(final Context context, final IPJSIPService service, Intent intent, boolean playRingtone){
		super(context, service, playRingtone);
		
		mNumber = intent.getStringExtra("EXTRA_NUMBER");
		makeCall();		
	}

		
	@Override
	public Callstate createInitialCallstate(final Context context, boolean playRingback) {
		return new DialingCallstate(context, playRingback);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the call key without acting on it, since this call is already being placed.
		return keyCode == KeyEvent.KEYCODE_CALL;
	}

	
	private void makeCall() {
		 Thread th = new Thread(new Runnable() {
		        public void run() {
		        	try {
		        		// short delay before placing the call
						Thread.sleep(300);
					} catch (InterruptedException e) {
						Log.w(TAG, "Thread interrupted during sleep.");
					}
	        		try {
						// The id arrives on the background thread, after the constructor has
						// returned.
						mCallId = mService.makeCall(mNumber);
					} catch (RemoteException e) {
						Log.e(TAG, "Cannot make call: remote exception");
					}
		        }
		    });  
		 th.start();
	}


	@Override
	public void saveCallLog(Chronometer timer) {	
	
		long timeWhenStopped = SystemClock.elapsedRealtime() - timer.getBase();
		
		String duration = "" + timeWhenStopped;
		
		// An unconfirmed call is still logged as OUT, but with an empty duration, so duration
		// totals skip it.
		if(!mConfirmed)
			duration = "";
		
		LogEntry logEntry = new LogEntry(mNumber, LogEntry.OUT,
				duration, Calendar.getInstance().getTime());
		
		mCallLogDao.saveLogEntry(logEntry);
		resetConfirmedFlag();
	}


	/**
	 * There is nothing to accept on an outgoing call.
	 */
	@Override
	public void acceptCall() {
	}
}
