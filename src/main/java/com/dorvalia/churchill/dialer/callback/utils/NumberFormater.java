package com.dorvalia.churchill.dialer.callback.utils;

/**
 * Remove dashes from mobile phone number. Dash is not obligatory for
 * callback service. In other words is used for format mobile phone number.
 *
 */
public abstract class NumberFormater {
	
	/**
	 * Remove from mobile phone number dashes ("-").
	 * @param original	mobile phone number
	 * @return mobile phone number without dashes
	 */
	public static String checkAndRemoveDashes(String original) {
		return original.replaceAll("-", "");
	}
}
