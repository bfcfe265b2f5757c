/*
 * Checked exception that PJSIPManager throws when a wrapper call reports failure.
 */
package com.dorvalia.churchill.service;

public class PJSIPException extends Exception {
	private static final long serialVersionUID = 6834103837700138412L;

	public PJSIPException(String message) {
		super(message);
	}
}
