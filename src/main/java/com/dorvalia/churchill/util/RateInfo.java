package com.dorvalia.churchill.util;

// PLACEHOLDER
public class RateInfo {
	public static RateInfo buildRateInfo(String info) { return null; }
	public String getDestination() { return null; }
	public String getRate() { return null; }
	public String getDuration() { return null; }
}
