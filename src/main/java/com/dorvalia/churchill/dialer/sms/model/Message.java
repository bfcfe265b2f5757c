package com.dorvalia.churchill.dialer.sms.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Plain serializable SMS record; folder and status hold the string constants below, though nothing
 * here enforces that.
 */
public class Message implements Serializable {

    /**
     * The actual text body of the message
     */
    private String msgBody; 

    /**
     * Phone number of the other party of the message
     */
    private String msgAddress; 
    
    /**
     * The Primary Key of the Message
     */
    private Long msgId;
    
    /**
     * The status of this message (Read / Unread)
     */
    private String msgStatus;
    
    /**
     * The Message Folder (inbox / outbox)
     */
    private String msgFolder;
    

    
    /**
     * Date sent.
     */
    private Date msgTimeSent;
    
    /**
     * Status of a message that has not been read yet.
     */
    public static final String MESSAGE_NOT_READ = "NotRead";
    
    
    /**
     * Folder of received messages.
     */
    public static final String MESSAGE_INBOX = "Inbox";
    
    
    /**
     * Folder of sent messages.
     */
    public static final String MESSAGE_OUTBOX = "Outbox";
    
    /**
     * Status of a message that has been read.
     */
    public static final String MESSAGE_READ = "Read";
    
    /**
     * Key for the destination number.
     */
    public static final String DEST_NUMBER = "DestinationNumber";
    
	private static final long serialVersionUID = -7027801932598288569L;
    
    
    
    public Message(){
    }
    /**
     * Stores every argument as given, with no null checks or copies, so the caller's Date instance
     * is shared.
     */
    public Message(Long id, String address, String body, String status, String folder, Date timeSent) {
        this.msgId = id;
        this.msgAddress = address;
        this.msgBody = body;
        this.msgStatus = status;
        this.msgFolder = folder;
        this.msgTimeSent = timeSent;
    }

    
    /**
     * Retrieves the body of this SMS.
     * 
     * @return the message body.
     */
    public String getBody() {
        return msgBody;
    }

   
    /**
     * @param contentText the body of this new message.
     */
    public void setBody(String contentText) {
        this.msgBody = contentText;
    }

    
	/**
	 * @param status The status of this message to set
	 */
	public void setStatus(String status) {
		this.msgStatus = status;
	}
	


    /**
     * @return status of this message.
     */
    public String getStatus() {
        return msgStatus;
    }


	/**
	 * @param id the msgId to set
	 */
	public void setId(Long id) {
		this.msgId = id;
	}


	/**
	 * @return the id
	 */
	public Long getId() {
		return msgId;
	}


	/**
	 * @param address the msgAddress to set
	 */
	public void setAddress(String address) {
		this.msgAddress = address;
	}


	/**
	 * @return the msgAddress
	 */
	public String getAddress() {
		return msgAddress;
	}

	/**
	 * @param msgFolder the msgFolder to set
	 */
	public void setMsgFolder(String msgFolder) {
		this.msgFolder = msgFolder;
	}


	/**
	 * @return the msgfolder
	 */
	public String getMsgFolder() {
		return msgFolder;
	}


	/**
	 * @param msgTimeSent the msgtimesent to set
	 */
	public void setMsgTimeSent(Date msgTimeSent) {
		this.msgTimeSent = msgTimeSent;
	}


	/**
	 * @return the msgtimesent
	 */
	public Date getMsgTimeSent() {
		return msgTimeSent;
	}



}
