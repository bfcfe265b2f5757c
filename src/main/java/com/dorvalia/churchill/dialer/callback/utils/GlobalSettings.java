package com.dorvalia.churchill.dialer.callback.utils;

import com.dorvalia.churchill.dialer.callback.model.ResponseSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Method to fill all code to message maps and load then into memory at the 
 * start of the application.
 *
 */
public abstract class GlobalSettings {
	/** 
	 *  Main base url address where requests will be sent; the "callback_base_url" setting replaces it. 
	 */
	public static String BASE_URL = "http://203.0.113.10/vsservices/callback.aspx?";
	
	/**
	 * Data structure that contains messages for following codes:
	 * 2 - Login incorrect
	 * 101 - Failed
	 * 102 - Autorization Failed
	 * 104 - Wrong Parameters
	 * -1 - 'Server restart'(source, dest, user)
	 */
	public static Map<String, String> MAIN_ERROR_CODES = new HashMap<String, String>(5, 5); //capacity = 5, load factor = 5
	
	/**
	 * Data structure that contains messages for following codes:
	 * 2 - Login incorrect
	 * 4 - Hang up
	 * 10 - Busy
	 * 11 - No answer
	 * 12 - Call has been rejected
	 * 16 - Insufficient funds
	 * 17 - Call ended because of insufficient funds
	 * 24 - Wrong source number
	 * 25 - Wrong destination number
	 * 30 - Destination number ended the call
	 * 31 - Source number ended the call
	 * 32 - Source number has insufficient funds
	 * 33 - Destination number has insufficient funds
	 */
	public static Map<String, String> CANCEL_CONN_CODES = new HashMap<String, String>(13, 13); //capacity = 13, load factor = 13
	
	/**
	 * Data structure that contains messages for following codes:
	 * 3 - User registered successful
	 * 9 - Clients connected
	 * 26 - Destination is alerting
	 * 27 - Source is alerting
	 * 28 - Source number connected
	 * 29 - Destination number connected
	 * 103 - Login success
	 */
	public static Map<String, String> REGULAR_CODES = new HashMap<String, String>(7, 7); //capacity = 7, load factor = 7
	
	/**
	 * Method to fill all code to message maps and load then into memory at the 
	 * start of the application.
	 */
	public static void loadMultiMaps(){
		/* Main error codes*/
		MAIN_ERROR_CODES.put("2", "Login incorrect");
		MAIN_ERROR_CODES.put("101", "Failed");
		MAIN_ERROR_CODES.put("102", "Autorization Failed");
		MAIN_ERROR_CODES.put("104", "Wrong Parameters");
		MAIN_ERROR_CODES.put("-1", "Server restart");
		
		/* Cancel error codes*/
		CANCEL_CONN_CODES.put("2", "Login incorrect");
		CANCEL_CONN_CODES.put("4", "Hang up");
		CANCEL_CONN_CODES.put("10", "Busy");
		CANCEL_CONN_CODES.put("11", "No answer");
		CANCEL_CONN_CODES.put("12", "Call has been rejected");
		CANCEL_CONN_CODES.put("16", "Insufficient funds");
		CANCEL_CONN_CODES.put("17", "Call ended because of insufficient funds");
		CANCEL_CONN_CODES.put("24", "Wrong source number");
		CANCEL_CONN_CODES.put("25", "Wrong destination number");
		CANCEL_CONN_CODES.put("30", "Destination number ended the call");
		CANCEL_CONN_CODES.put("31", "Source number ended the call");
		CANCEL_CONN_CODES.put("32", "Source number has insufficient funds");
		CANCEL_CONN_CODES.put("33", "Destination number has insufficient funds");
		
		/* Regular message codes */
		REGULAR_CODES.put("3", "User registered successful");
		REGULAR_CODES.put("9", "Clients connected");
		REGULAR_CODES.put("26", "Destination is alerting");
		REGULAR_CODES.put("27", "Source is alerting");
		REGULAR_CODES.put("28", "Source number connected");
		REGULAR_CODES.put("29", "Destination number connected");
		REGULAR_CODES.put("103", "Login success");
	}
	
	/**
	 * Replaces the text message from server with the message stored in
	 * this application for known codes; otherwise the server text is kept.
	 * @param rs	message returned from server
	 * @return		status string message
	 */
	public static String replaceMessage(ResponseSet rs){
		String result = rs.getText();
		if(GlobalSettings.MAIN_ERROR_CODES.containsKey(rs.getCode())){
			result = GlobalSettings.MAIN_ERROR_CODES.get(rs.getCode());
		}
		
		if(GlobalSettings.CANCEL_CONN_CODES.containsKey(rs.getCode())){
			result = GlobalSettings.CANCEL_CONN_CODES.get(rs.getCode());
		}
		
		if(GlobalSettings.REGULAR_CODES.containsKey(rs.getCode())){
			result = GlobalSettings.REGULAR_CODES.get(rs.getCode());
		}
		
		return result;
	}
}
