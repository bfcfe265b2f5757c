/*
 * Shared names for intent extras and for the broadcast actions that report call state,
 * registration state and command messages.
 */
package com.dorvalia.churchill.service;

public class PJSIPCallbacks {
	public static final String EXTRA_CALL_ID = "EXTRA_CALL_ID";
	public static final String EXTRA_REGSTATE = "EXTRA_REGSTATE";
	public static final String EXTRA_CALLSTATE = "EXTRA_CALLSTATE";
	public static final String EXTRA_STATUS = "EXTRA_STATUS";
	public static final String EXTRA_STATUS_INFO = "EXTRA_STATUS_INFO";
	public static final String EXTRA_COMMAND = "EXTRA_COMMAND";
	public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
	public static final String EXTRA_URI = "EXTRA_URI";
	public static final String EXTRA_DATE = "EXTRA_DATE";
	public static final String EXTRA_FROM_NUMBER = "EXTRA_FROM_NUMBER";

	/**
	 * Actions use the app's package prefix; senders and receivers must use these exact strings to
	 * match.
	 */
	public static final String INTENT_CALLSTATE_CHANGED = "com.dorvalia.churchill.CALLSTATE_CHANGED";
	public static final String INTENT_REGSTATE_CHANGED = "com.dorvalia.churchill.REGSTATE_CHANGED";
	public static final String INTENT_SIPLINK_COMMAND_RECEIVED = "com.dorvalia.churchill.SIPLINK_COMMAND_RECEIVED";
}
