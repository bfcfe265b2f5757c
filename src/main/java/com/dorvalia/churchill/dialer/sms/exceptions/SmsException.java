/*
 * Checked exception for SMS failures that carries only a detail message.
 */
package com.dorvalia.churchill.dialer.sms.exceptions;

public class SmsException extends Exception {

	private static final long serialVersionUID = 1174927826306245920L;

	public SmsException(String detailMessage) {
        super(detailMessage);
    }
}
