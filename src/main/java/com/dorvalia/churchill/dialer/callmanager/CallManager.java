/*
 * Base class holding one call's state: the remote service handle, the call id and number, a log
 * DAO and the current call state object. Subclasses choose the initial state through
 * createInitialCallstate. The base constructor calls it before the subclass constructor body runs,
 * so an override cannot rely on subclass fields. A call id of -1 means no id is known yet, and
 * onFinish and sendDtmf do nothing while it holds. onFinish ends the call first, then has the
 * subclass write its log entry.
 */
package com.dorvalia.churchill.dialer.callmanager;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Chronometer;

import com.dorvalia.churchill.dialer.calllog.dao.ICallLogDao;
import com.dorvalia.churchill.dialer.calllog.dao.impl.CallLogDaoImpl;
import com.dorvalia.churchill.dialer.callstate.Callstate;
import com.dorvalia.churchill.dialer.callstate.ConfirmedCallstate;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.persistence.ContactsRepository;
import com.dorvalia.churchill.service.IPJSIPService;

public abstract class CallManager {
	
	private static final String TAG = "CallManager";

	protected IPJSIPService mService;
	protected ICallLogDao mCallLogDao;
	protected Contact mContact;
	
	/**
	 * True unless the call was put on hold through setHold.
	 */
	private boolean mIsActive = true;
	
	protected String mNumber = "";
	protected int mCallId = -1;
	private Callstate mCallstate;
	/**
	 * Set once a ConfirmedCallstate is installed and never cleared here. Subclasses use it to
	 * choose how the call is logged.
	 */
	protected boolean mConfirmed = false;

	
	protected CallManager(final Context context, final IPJSIPService service, boolean playRingtone){
		mService = service;
		mCallLogDao = new CallLogDaoImpl();

		mCallstate = createInitialCallstate(context, playRingtone);
	}
	public String getNumber(){
		return mNumber;
	}	
	public Contact getContact() {
		// Looked up lazily from the number and cached. A null result is not cached, so later calls
		// look it up again.
		if (mContact == null) {
			mContact = ContactsRepository.getInstance().fetch(mNumber);
		}
		return mContact;
	}

	public boolean getIsActive(){
		return mIsActive;
	}	
	public Callstate getCallState(){
		return mCallstate;
	}
	
	public void setCallstate(Callstate callstate){		
		mCallstate = callstate;
		if (callstate instanceof ConfirmedCallstate) mConfirmed = true;
	}	
	public int getCallId(){
		return mCallId;
	}
	protected abstract Callstate createInitialCallstate(Context context, boolean playRingtone);
	public void onFinish(Chronometer timer) {
		if(mCallId != -1){
			endCall();
			saveCallLog(timer);
		}
	}
	protected void endCall() {
		try {
			mService.releaseCall(mCallId);
		} catch (RemoteException e) {
			Log.e(TAG, "Cannot release call: remote exception");
		}
	}
	public void sendDtmf(String charAsString) {
		if(mCallId!=-1) {
			try {
				mService.sendDTMF(mCallId, charAsString);
			} catch (RemoteException e) {
				Log.e(TAG, "Cannot send DTMF: remote exception");
			}
		}
	}
	public void setHold(boolean hold) {
		// The flag changes before the remote call, so it reflects the request even when the
		// service call fails.
		mIsActive = !hold;
		try {
			mService.setCallHold(mCallId, hold);
		} catch (RemoteException e) {
			Log.e(TAG, "Cannot set call hold: remote exception");
		}
	}
	public void addToConference() {
		try {
			mService.makeConference(mCallId);
		} catch (RemoteException e) {
			Log.e(TAG, "Cannot add call to the conference: remote exception");
		}
	}
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);

	public abstract void saveCallLog(Chronometer timer);
	public abstract void acceptCall();
	
	/**
	 * Clears the flag shared on the Callstate class, unlike mConfirmed, which belongs to this call
	 * alone.
	 */
	protected void resetConfirmedFlag() {
		Callstate.is_confirmed = false;
	}
}
