/*
 * Groups an array of Message objects into one conversation and derives display values from it: the
 * other party's number comes from the first message, and the latest time and a short body preview
 * come from the last. The array is kept as given, so its order decides which message counts as
 * first and which as last.
 */
package com.dorvalia.churchill.dialer.sms.model;

import java.io.Serializable;
import java.util.Date;

public class SmsThread implements Serializable  {

	private static final long serialVersionUID = -437616681065398518L;
	
	private static final int SUBSTRING_LENGTH = 15;
	
	private Message[] messages;
	
	private Date theLatestMsg;
	
	private String msgThumbnail;
	
	public static final String INTENT_THREAD = "com.dorvalia.churchill.THREAD";

	public SmsThread(Message[] messages) {
		setMessages(messages);
	}
	
	
	public int getSize(){
		return getMessages().length;
	}
	
	/**
	 * Returns an empty string when the thread has no messages.
	 */
	public String getNumber(){
		String number = "";
		if(getSize() == 0)
			number = "";
		else
			number = getMessages()[0].getAddress();
		
		return number;
	}
	
	/**
	 * When the array is empty, this returns the value stored earlier, or null if none was ever
	 * set.
	 */
	public Date getTheLatestMsg() {
		if(getSize() > 0)
			theLatestMsg = getMessages()[getSize() - 1].getMsgTimeSent();
		return theLatestMsg;
	}
	
	public String getMessageThumbnail() {
		String messageText = "";
		if(getSize() > 0)
			messageText = getMessages()[getSize() - 1].getBody();
		
		// Bodies over 15 characters are cut, so a 20-character body becomes its first 15
		// characters plus "...". A body of exactly 15 characters is kept whole.
		if(messageText.length() > SUBSTRING_LENGTH){
			msgThumbnail = messageText.substring(0, SUBSTRING_LENGTH) + "...";
		}else{
			msgThumbnail = messageText;
		}
		
		return msgThumbnail;
	}


	/**
	 * @param messages the messages to set
	 */
	public void setMessages(Message[] messages) {
		this.messages = messages;
	}


	/**
	 * @return the messages
	 */
	public Message[] getMessages() {
		return messages;
	}

	/**
	 * Stops at the first message whose status is "NotRead".
	 */
	public boolean containsNewMsg() {
		boolean containsNewMsg = false;
		for (int i = 0; i < messages.length; i++) {
			if(messages[i].getStatus().equals(Message.MESSAGE_NOT_READ)){
				containsNewMsg = true;
				break;
			}
		}
		
		return containsNewMsg;
	}


}
