package com.dorvalia.churchill.util;

// PLACEHOLDER
public class MessageUtils {
	public static boolean isNullOrEmpty(String s) { return s == null || s.equals(""); }
	public static String formatElapsedTime(long ms) { return "" + ms; }
	public static String overwriteWithUserName(String number) { return number; }
}
