package com.dorvalia.churchill.dialer.callback.gui;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.dialer.callback.model.ResponseSet;
import com.dorvalia.churchill.dialer.callback.utils.GlobalSettings;
import com.dorvalia.churchill.dialer.callback.utils.XMLParser;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class that will check with a certain time lag (1 sec) the status of
 * call requested with this applications. 
 * If no new message is received after a hang up request the counter is
 * increased.
 * If new message is received:
 * - is checked for account_state tag and it is updated if available
 * - message is displayed on text field
 * Every message is checked for error codes, if found the connection 
 * is cancelled.
 */
public class CallbackListener implements Runnable {
	/**
	 * Flag that stop the listener. To be accessible from other class must 
	 * be static too.
	 */
	public static boolean STOP_FLAG = false;
	/**
	 * Basic counter that counts how many times no new status arrives after
	 * a hang up request; when it reaches 3 the call is cancelled.
	 */
	public static int counter = 1;
	/**
	 * Reference to the main context.
	 */
	private Context context;
	/**
	 * Current ResponseSet model.
	 */
	private ResponseSet rs;
	/**
	 * Handler that will be used for timer structure.
	 */
	private Handler mHandler;
	
	public CallbackListener(Context context, Handler handler){
		this.context = context;
		this.mHandler = handler;
	}
	
	@Override
	public void run() {
		try {
			rs = XMLParser.parseXML(composeUrl());
			
			if(rs == null){
				throw new Exception(context.getResources().getString(R.string.null_error));
			}
			
			if(newMessage()){
				getAndUpdateAccountState();
				printMessage();
			} else if(hangUpRequest()){
				counter = stopAfterSomeTime(counter);
			}
			
			if(errorOccured()){
				if(rs.getCode().equals("4")){
					stop();
				} else {
					//any other error is handled like a hang up request
					HangUpButtonListener.HANGUP_STOP_FLAG = true;
				}
			}
			
			if(!STOP_FLAG){
				mHandler.postDelayed(this, 1000);
			}
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			stop();
		} 
	}
	
	/**
	 * Check if error has occurred => if the code received is contained
	 * in the codes map.
	 * @return	{@code true} if error occurred, {@code false} otherwise
	 */
	private boolean errorOccured(){
		if(GlobalSettings.CANCEL_CONN_CODES.containsKey(rs.getCode()) 
				|| GlobalSettings.MAIN_ERROR_CODES.containsKey(rs.getCode())){
			return true;
		}
		return false;
	}
	
	/**
	 * Counter that counts how many times no new status arrives after
	 * a hang up request; when it reaches 3 the call is cancelled.
	 * @param counter	counter that will be incremented
	 * @return {@code counter} current counter
	 */
	private int stopAfterSomeTime(int counter){
		counter++;
		if(counter==3){
			stop();
		}
		return counter;
	}
	
	/**
	 * Check if user has interrupted the connection.
	 * The flag is accessed from {@code HangUpButtonListener} class.
	 * @return true if user canceled the connection, false otherwise
	 */
	private boolean hangUpRequest(){
		return HangUpButtonListener.HANGUP_STOP_FLAG;
	}
	
	/**
	 * Takes the text message from server and set it to status field.
	 * First the text message is replaced accordingly with the error codes
	 * messages ({@code replaceMessage()}) method.
	 */
	private void printMessage(){
		rs.setText(GlobalSettings.replaceMessage(rs));
		Callback.STATUS_MSG_FIELD.setText(rs.getText());
	}
	
	/**
	 * Takes the account state code from server and updates the
	 * main gui field with caption.
	 */
	private void getAndUpdateAccountState(){
		if(rs.getAccountState() != null){
			Callback.ACC_STATE_VIEW.setText(
					context.getResources().
					getString(R.string.acc_state_label)+rs.getAccountState());
		}
	}
	
	/**
	 * Check if message from server is new.
	 * If server return message with code '105' it means that nothing has
	 * changed => server has nothing to report.
	 * @return {@code true} if new message, {@code false} otherwise
	 */
	private boolean newMessage(){
		return !rs.getCode().equals("105");
	}

	/**
	 * Create URL from base string and all parameters.
	 * @return status request URL
	 * @throws MalformedURLException
	 */
	private URL composeUrl() throws MalformedURLException{
		StringBuffer url = new StringBuffer();
		url.append(GlobalSettings.BASE_URL);
		url.append("guid=");
		url.append(Callback.GUID);
		url.append("&cmd=getStatus");
		return new URL(url.toString());
	}
	
	/**
	 * Stops the listener and resets the call buttons and status field.
	 */
	private void stop() {
		STOP_FLAG = true;
		HangUpButtonListener.HANGUP_STOP_FLAG = false;
		try {
			synchronized(this){
				wait(1000);
			}
			
			Callback.CALL_BUTTON.setEnabled(true);
			Callback.HANG_UP_BUTTON.setEnabled(false);
			
			Callback.STATUS_MSG_FIELD.setText("");
			
    	} catch (InterruptedException e) {
    		
    	}
	}
}
