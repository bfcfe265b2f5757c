/*
 * Holds one contact merged from the app's SIP table and the Android address book: a name, a photo,
 * a SIP number and login, and up to four phone numbers by type. Each phone setter call bumps a
 * counter that getSingleNumber uses to decide whether one number can stand for the whole contact.
 */
package com.dorvalia.churchill.persistence;

import android.graphics.Bitmap;

public class Contact {

	/**
	 * Returned by getSingleNumber when more than one number is known.
	 */
	public static final String MORE = "More";
	private Long mId;
	private String mName;
	private String mSipNumber;
	private String mSipLogin;
	private String mHomeNumber;
	private String mMobileNumber;
	private String mWorkNumber;
	private String mOtherNumber;
	/**
	 * Counts phone setter calls, not distinct values, so setting the mobile number twice gives 2.
	 */
	private int mNumberCount;
	private Bitmap mImage;
	
	
	public Long getId() {
		return mId;
	}
	public void setId(Long id) {
		this.mId = id;
	}
	
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getSipNumber() {
		return mSipNumber;
	}
	public void setSipNumber(String sipNumber) {
		this.mSipNumber = sipNumber;
	}
	public String getSipLogin() {
		return mSipLogin;
	}
	
	public void setSipLogin(String sipLogin) {
		this.mSipLogin = sipLogin;
	}
	
	public void setMobileNumber(String number) {
		mMobileNumber = number;
		mNumberCount++;
	}
	public String getMobileNumber() {
		return mMobileNumber;
	}
	
	public void setHomeNumber(String number) {
		mHomeNumber = number;
		mNumberCount++;
	}
	public String getHomeNumber() {
		return mHomeNumber;
	}
	
	public void setWorkNumber(String number) {
		mWorkNumber = number;
		mNumberCount++;
	}
	public String getWorkNumber() {
		return mWorkNumber;
	}
	
	public void setOtherNumber(String number) {
		mOtherNumber = number;
		mNumberCount++;
	}
	public String getOtherNumber() {
		return mOtherNumber;
	}
	
	public void setImage(Bitmap image){
		mImage = image;
	}
	public Bitmap getImage(){
		return mImage;
	}
	
	public boolean containsSipData() {
		return mSipNumber != null && !mSipNumber.equals("");
	}

	public boolean isNewAndroidContact() {
		return (mId == null);
	}
	
	/**
	 * A SIP number with no phone numbers gives the SIP number. One phone number and no SIP number
	 * gives that phone number. A SIP number plus any phone number, or two or more phone setter
	 * calls, gives MORE. Nothing at all gives null.
	 */
	public String getSingleNumber() {
		String toReturn = null;
		if (mSipNumber != null && !mSipNumber.equals(""))
			toReturn = mSipNumber;
		if (mNumberCount != 0){
			if (mNumberCount==1 && toReturn==null)
				toReturn = findTheNumber();
			else
				toReturn = MORE;
		}
		return toReturn;
	}
	
	/**
	 * Picks the first non-empty slot in the order mobile, home, work, other.
	 */
	private String findTheNumber() {
		String toReturn = null;
		if (mMobileNumber != null && !mMobileNumber.equals(""))
			toReturn = mMobileNumber;
		else if (mHomeNumber != null && !mHomeNumber.equals(""))
			toReturn = mHomeNumber;
		else if (mWorkNumber != null && !mWorkNumber.equals(""))
			toReturn = mWorkNumber;
		else if (mOtherNumber != null && !mOtherNumber.equals(""))
			toReturn = mOtherNumber;
		
		return toReturn;
	}

}
