/*
 * Immutable record of one call for the calls list that can travel in an intent as a Parcelable.
 */
package com.dorvalia.churchill.dialer.callslist;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class CallsListEntry implements Parcelable {

	public CallsListEntry(int callId, boolean isActive, String number, String name, Bitmap image) {
		mCallId = callId;
		mIsActive = isActive;
		mNumber = number;
		mName = name;
		mImage = image;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them (int, byte, two strings,
	 * parcelable); changing one side without the other misreads every later field.
	 */
	private CallsListEntry(Parcel source) {
		mCallId = source.readInt();
		mIsActive = source.readByte() != 0;
		mNumber = source.readString();
		mName = source.readString();
		mImage = source.readParcelable(null);
	}

	private int mCallId;
	private boolean mIsActive;
	private String mNumber;
	private String mName;
	private Bitmap mImage;

	public int getCallId() {
		return mCallId;
	}

	public boolean getIsActive() {
		return mIsActive;
	}
	
	public String getNumber() {
		return mNumber;
	}

	public String getName() {
		return mName;
	}

	public Bitmap getImage() {
		return mImage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mCallId);
		// The boolean is stored as a byte, 1 for active and 0 for held, and read back as active
		// when nonzero.
		dest.writeByte((byte) (mIsActive ? 1 : 0));
		dest.writeString(mNumber);
		dest.writeString(mName);
		dest.writeParcelable(mImage, flags);
	}

	/**
	 * Used by Parcel to rebuild entries, including the arrays read by getParcelableArrayExtra.
	 */
	public static final Parcelable.Creator<CallsListEntry> CREATOR = new Parcelable.Creator<CallsListEntry>() {
		
		@Override
		public CallsListEntry[] newArray(int size) {
			return new CallsListEntry[size];
		}
		
		@Override
		public CallsListEntry createFromParcel(Parcel source) {
			return new CallsListEntry(source);
		}
	};
}
