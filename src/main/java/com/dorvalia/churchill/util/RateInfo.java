package com.dorvalia.churchill.util;

/**
 * The server's answer to a rate check: {@code <destination>;<rate>;<duration>},
 * where the duration is how long the account's balance lasts at that rate.
 */
public class RateInfo {
	
	private static final String NO_RATE = "No rate";
	
	private String mDestination;
	private String mRate;
	private String mDuration;
	
	private RateInfo(String destination, String rate, String duration) {
		mDestination = destination;
		mRate = rate;
		mDuration = duration;
	}
	
	/**
	 * Builds the rate info from the info of a RATE command; null when the server has no rate
	 * for the prefix or the info is not three fields.
	 */
	public static RateInfo buildRateInfo(String info) {
		if (info == null || info.trim().equals(NO_RATE)) return null;
		String[] fields = info.split(";", -1);
		if (fields.length != 3) return null;
		return new RateInfo(fields[0].trim(), fields[1].trim(), fields[2].trim());
	}
	
	public String getDestination() {
		return mDestination;
	}
	
	public String getRate() {
		return mRate;
	}
	
	public String getDuration() {
		return mDuration;
	}
}
