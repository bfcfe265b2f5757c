/*
 * Checked exception carrying only a message, thrown when a call-log query yields no cursor.
 */
package com.dorvalia.churchill.dialer.calllog.exceptions;

public class CallLogException extends Exception {

	private static final long serialVersionUID = -2524019167079814284L;

	public CallLogException(String string) {
		super(string);
	}

}
