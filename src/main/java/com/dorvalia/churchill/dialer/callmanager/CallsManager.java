/*
 * Keeps the list of calls in progress and tracks which one is active, turning incoming intents
 * into actions on them. addIntent dispatches on the action. New outgoing and incoming calls are
 * wrapped in CallManager subclasses and become active, while select, conference, transfer, hold
 * and disconnect act on existing calls by id. One shared Chronometer is passed to each call when
 * it finishes, so it can log its duration. Calls are matched by getCallId, so a call whose id is
 * still -1 is not found by an id lookup.
 */
package com.dorvalia.churchill.dialer.callmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.Chronometer;

import com.dorvalia.churchill.dialer.callslist.CallsListEntry;
import com.dorvalia.churchill.dialer.callstate.Callstate;
import com.dorvalia.churchill.persistence.Contact;
import com.dorvalia.churchill.service.IPJSIPService;

import java.util.ArrayList;
import java.util.List;

public class CallsManager {

	private Context mContext;
	private IPJSIPService mService;
	private List<CallManager> mCalls;
	private CallManager mActiveCall;
	private Chronometer mTimer;
	/**
	 * Read once from the service at construction; stays false if that call fails. When true, a new
	 * incoming call is rejected while another call is active.
	 */
	private boolean mIsTunnelEnabled = false;
	
	public static final String ACTION_OUTGOING_CALL = "com.dorvalia.churchill.OUTGOING_CALL";
	public static final String ACTION_DISCONNECT = "com.dorvalia.churchill.DISCONNECT";
	public static final String ACTION_TRANSFER = "com.dorvalia.churchill.TRANSFER";
	public static final String ACTION_CONFERENCE = "com.dorvalia.churchill.CONFERENCE";
	public static final String ACTION_HOLD = "com.dorvalia.churchill.HOLD";
	public static final String ACTION_INCOMING_CALL = "com.dorvalia.churchill.INCOMING_CALL";
	public static final String ACTION_SELECT_ACTIVE_CALL = "com.dorvalia.churchill.SELECT_ACTIVE_CALL";

	/**
	 * Extra key holding a call id; incoming-call and select intents carry it.
	 */
	public static final String EXTRA_CALL_ID = "EXTRA_CALL_ID";
	
	public CallsManager(final Context context, final IPJSIPService service, Chronometer timer){
		mContext = context;
		mService = service;
		mTimer = timer;
		mCalls = new ArrayList<CallManager>();
		
		try {
			mIsTunnelEnabled = mService.isTunnelEnabled();
		} catch (RemoteException e) {}
	}

	public CallManager getActiveCall(){
		return mActiveCall;
	}
	
	public int getCallsCount(){
		return mCalls.size();
	}
	
	public void addIntent(Intent intent, boolean transfer) {
		
		String action = intent.getAction();
		
		if(action != null){	
			CallManager call = null;
			
			// A transfer request takes priority over the action string. call stays null, so
			// nothing is added to the list.
			if(transfer)
			{
				transferCall(intent);
			}			
			else if(action.equals(ACTION_OUTGOING_CALL)){
				// This flag reaches DialingCallstate as playRingback, so only an outgoing call
				// placed when no other call is in the list plays it.
				boolean isActive = getCallsCount() == 0;
				call = new OutgoingCallManager(mContext, mService, intent, isActive);	
			}
			else if(action.equals(ACTION_INCOMING_CALL))
			{
				if(mActiveCall != null && mIsTunnelEnabled)
				{
					rejectCall(intent);
					return;
				}
					
				call = new IncomingCallManager(mContext, mService, intent);	
			}
			else if(action.equals(ACTION_SELECT_ACTIVE_CALL))
			{
				selectActiveCall(intent);
				return;
			}
			else
			{
				callAction(intent);
				return;
			}
			
			// A newly created call becomes the active one and joins the list.
			if(call != null){
				mActiveCall = call;
			}
			
			if(call != null){
				mCalls.add(call);
			}				
		}		
	}	
	private void transferCall(Intent intent) {
		String number = intent.getStringExtra("EXTRA_NUMBER");
		
		// Hands the active call over to the number in EXTRA_NUMBER, then ends it locally. An
		// active call must exist.
		try {
			mService.transferCall(mActiveCall.getCallId(), number);
			mActiveCall.endCall();
		} catch (RemoteException e) {}
	}

	/**
	 * Makes the call named by EXTRA_CALL_ID active, holds every other call and resumes this one. A
	 * missing extra yields -1.
	 */
	private void selectActiveCall(Intent intent) {
		int callId = intent.getIntExtra(EXTRA_CALL_ID, -1);
		mActiveCall = getCall(callId);
		holdOtherCalls(callId);
		
		mActiveCall.setHold(false);
	}
		
	private void callAction(Intent intent){		
		String action = intent.getAction();		
		int[] callIds = intent.getIntArrayExtra("EXTRA_CALL_IDS");
		
		// Conference resumes each listed call; calls that are not listed keep their hold state.
		if(action.equals(ACTION_CONFERENCE)){
			for(int i : callIds){
				getCall(i).setHold(false);
			}
		}		
		else if(action.equals(ACTION_TRANSFER)){
			transferCalls(callIds);
		}		
		else if(action.equals(ACTION_HOLD)){
			for(int i : callIds){
				getCall(i).setHold(true);
			}
		}		
		else if(action.equals(ACTION_DISCONNECT)){
			for(int i : callIds){
				endCall(i);
			}
		}
	}
	
	/**
	 * When a connecting call is not the only one, the others are put on hold and this call is
	 * added to the conference.
	 */
	public void onCallConfirmed(int callId) {
		CallManager call = getCall(callId);
		
		if(getCallsCount() > 1){
			holdOtherCalls(callId);
			call.addToConference();
		}
	}
	
	/**
	 * The finished call is dropped from the list. If it was active and others remain, a new active
	 * call is chosen. For example, with calls 3 and 5 and 5 active, ending 5 leaves 3, which
	 * becomes active even if it is on hold.
	 */
	public void endCall(int id) {
		CallManager call = getCall(id);
		
		if (call != null) {
			call.onFinish(mTimer);
		}
		mCalls.remove(call);
		
		if(mActiveCall.getCallId() == id && !mCalls.isEmpty()){
			findActiveCall();
		}
	}

	/**
	 * Each call finishes and writes its log entry; the list and the active call are left
	 * unchanged.
	 */
	public void endAllCalls() {
		for(CallManager call : mCalls)
		{
			call.onFinish(mTimer);
		}
	}	
	public void setCallState(int callId, Callstate callstate){
		CallManager call = getCall(callId);
		if (call != null) {
			call.setCallstate(callstate);
		}	
	}	
	/**
	 * Builds one CallsListEntry per call, in list order. Calls without a contact get an empty name
	 * and no image.
	 */
	public Parcelable[] getCallsList() {
		Parcelable[] list = new Parcelable[getCallsCount()];
		
		for(int i = 0; i < list.length; i++)
		{
			CallManager callManager = mCalls.get(i);	
			String name = "";
			Bitmap image = null;
			Contact contact = callManager.getContact();
			
			if(contact != null){
				name = contact.getName(); 
				image = contact.getImage();
			}
			CallsListEntry callsListEntry = new CallsListEntry(callManager.getCallId(), 
																   callManager.getIsActive(), 
																   callManager.getNumber(), 
																   name, image);
			list[i] = callsListEntry;
		}		
		return list;
	}
	
	/**
	 * Linear search by id; returns the first match, or null.
	 */
	private CallManager getCall(int callId) {
		for(CallManager call : mCalls){
			if(call.getCallId() == callId){
				return call;
			}
		}
		return null;
	}
	
	private void holdOtherCalls(int id){		
		for(CallManager call : mCalls){
			if(call.getCallId() != id){
				call.setHold(true);
			}
		}
	}
	
	private void transferCalls(int[] callIds) {
		// Only a pair of ids is transferred, the first to the second; any other count does
		// nothing.
		if(callIds.length == 2)
		{
			try {
				mService.transferCalls(callIds[0], callIds[1]);
			} catch (RemoteException e) {}
		}
	}

	/**
	 * Prefers the first call not on hold, and otherwise takes the first call in the list. The list
	 * must not be empty.
	 */
	private void findActiveCall() {
		for(CallManager call : mCalls)
		{
			if(call.getIsActive())
			{
				mActiveCall = call;
				return;
			}
		}
		
		mActiveCall = mCalls.get(0);
	}
	
	private void rejectCall(Intent intent)
	{
		// Reads the id straight from the extras bundle. The rejected call is never added to the
		// list.
		int id = intent.getExtras().getInt(EXTRA_CALL_ID);
		try {
			mService.rejectCall(id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
