/*
 * Static facade over PJSIPWrapper that keeps one account id plus the server, port and user name
 * read at registration. The expected order is setContext, then initialize, then register; makeCall
 * and SMS sending depend on that state. buildURI and the local identity read fields that only
 * registerAccount fills. Wrapper results that are non-zero, or negative for ids, become
 * PJSIPException, while the thin pass-through methods ignore results.
 */
package com.dorvalia.churchill.service;

import android.content.Context;

import com.dorvalia.churchill.R;
import com.dorvalia.churchill.util.CodecsManager;
import com.dorvalia.churchill.util.SettingsManager;
import com.voipswitch.pjsipwrapper.PJSIPWrapper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Map;

public class PJSIPManager {
	/**
	 * -1 means no account. A failed registration leaves its negative result here, so makeCall then
	 * refuses with "No account registered."
	 */
	private static int sAccountId = -1;
	private static Context sContext;
	private static String sServer;
	private static String sPort;
	private static String sUserName;
	private static String sCommandCallId;

	public static void setContext(Context value) {
		sContext = value;

		PJSIPWrapper.setContext(value);
	}

	public static void setCommandCallId(String value) {
		sCommandCallId = value;
	}

	public static void initialize() throws PJSIPException {
		String userAgent = sContext.getString(R.string.app_name);

		PJSIPWrapper.setUserAgent(userAgent);

		if (PJSIPWrapper.init() != 0) {
			throw new PJSIPException("Failed to initialize PJSIP.");
		}
		if (PJSIPWrapper.main() != 0) {
			throw new PJSIPException("Failed to start PJSUA.");
		}
	}

	public static void shutdown() throws PJSIPException {
		if (PJSIPWrapper.shutdown() != 0) {
			throw new PJSIPException("Cannot shut down PJSIP.");
		}
	}

	public static void register() throws PJSIPException {
		// Clears the previous registration so repeated calls replace the account instead of adding
		// another.
		if (sAccountId != -1) {
			PJSIPWrapper.removeAccounts();
		}

		initCodecs();
		sAccountId = registerAccount();

		if (sAccountId < 0) {
			throw new PJSIPException("Cannot register account.");
		}
	}

	public static int makeCall(String number) throws PJSIPException {
		if (sAccountId < 0) {
			throw new PJSIPException("No account registered.");
		}

		number = cleanupNumber(number);

		int callId = PJSIPWrapper.makeCall(sAccountId, buildURI(number));
		if (callId < 0) {
			throw new PJSIPException("Cannot make call.");
		}

		return callId;
	}

	public static void releaseCall(int callId) throws PJSIPException {
		if (PJSIPWrapper.releaseCall(callId) != 0) {
			throw new PJSIPException("Cannot release call.");
		}
	}

	public static void acceptCall(int callId) throws PJSIPException {
		// SIP status 200 accepts the call and 486 (Busy Here) rejects it.
		answerCall(callId, 200);
	}

	public static void rejectCall(int callId) throws PJSIPException {
		answerCall(callId, 486);
	}

	public static void sendSMS(String body, String to) {
		sendSMS(body, to, null);
	}

	public static void sendDTMF(int callId, String key) {
		PJSIPWrapper.sendDTMF(callId, key);
	}

	public static void checkRate(String code) {
		// For example, code "44" produces "SIPLINK_COMMAND : Check rate : 44".
		String command = String.format("SIPLINK_COMMAND : Check rate : %s",
				code);
		sendSiplinkCommand(command);
	}

	public static void checkSms() {
		String command = "SIPLINK_COMMAND : Get SMS messages";
		sendSiplinkCommand(command);
	}

	public static void setCallHold(int callId, boolean value) {
		PJSIPWrapper.setCallHold(callId, value);
	}

	public static void makeConference(int callId) {
		PJSIPWrapper.makeConference(callId);
	}

	public static void transferCall(int callId, String number) {
		PJSIPWrapper.transferCall(callId, buildURI(number));
	}

	public static void transferCalls(int srcCallId, int destCallId) {
		PJSIPWrapper.transferCalls(srcCallId, destCallId);
	}

	public static void stopMedia() {
		PJSIPAudio.stopMedia();
	}

	public static boolean isTunnelEnabled() {
		return PJSIPWrapper.isTunnelEnabled();
	}

	private static void answerCall(int callId, int statusCode)
			throws PJSIPException {
		int result = PJSIPWrapper.answerCall(callId, statusCode);

		if (result != 0) {
			throw new PJSIPException("Cannot answer call.");
		}
	}

	private static int registerAccount() throws PJSIPException {
		SettingsManager settingsManager = new SettingsManager(sContext);

		sServer = settingsManager.getServer();
		sUserName = settingsManager.getUserName();

		// With the tunnel on, its port replaces the SIP port both in the registrar URI and in
		// every URI buildURI makes later.
		if (PJSIPWrapper.isTunnelEnabled()) {
			sPort = String.valueOf(settingsManager.getTunnelPort());
		} else {
			sPort = settingsManager.getSipPort();
		}

		String idURI = buildSIPLinkUserURI();
		// For example, server example.com with port 5060 gives "sip:example.com:5060".
		String regURI = String.format("sip:%s:%s", sServer, sPort);

		if (PJSIPWrapper.isTunnelEnabled()) {
			initTunnel(settingsManager);
		}

		return PJSIPWrapper.registerAccount(idURI, regURI, "*",
				settingsManager.getUserName(), settingsManager.getPassword(),
				"", true);
	}

	private static void initCodecs() {
		CodecsManager codecsManager = new CodecsManager(sContext);
		Hashtable<String, Integer> priorities = codecsManager.getPriorities();

		for (Map.Entry<String, Integer> entry : priorities.entrySet()) {
			PJSIPWrapper.setCodecPriority(entry.getKey(), entry.getValue());
		}
	}

	private static void sendSiplinkCommand(String body) {
		// Commands travel as SMS to the fixed user "voipswitch", tagged with the last id passed to
		// setCommandCallId (null until it is set).
		sendSMS(body, "voipswitch", sCommandCallId);
	}

	private static void sendSMS(String body, String to, String callId) {
		String from = buildSIPLinkUserURI();
		// A one-character body gets a trailing space, so "1" is sent as "1 ".
		if (body.length() == 1) {
			body = body + " ";
		}

		PJSIPWrapper.sendSMS(sAccountId, body, buildURI(to), from, callId);
	}

	private static String cleanupNumber(String number) {
		// Keeps only digits, '+', '*' and '#': "+1 (555) 010-2000" becomes "+15550102000".
		// transferCall skips this step.
		return number.replaceAll("[^0-9+*#]", "");
	}

	private static void initTunnel(SettingsManager settings)
			throws PJSIPException {
		// This runs only when the tunnel is enabled, where sPort came from String.valueOf of an
		// int, so the parse gets a numeric string.
		PJSIPWrapper.setTunnelPort(Integer.parseInt(sPort));

		String ip;

		try {
			// The tunnel is given a resolved address rather than a host name, and a lookup failure
			// surfaces as PJSIPException.
			ip = InetAddress.getByName(settings.getServer()).getHostAddress();
		} catch (UnknownHostException e) {
			throw new PJSIPException("Cannot resolve domain address.");
		}

		PJSIPWrapper.setTunnelIP(ip);
	}

	private static String buildURI(String number) {
		return String.format("sip:%s@%s:%s", number, sServer, sPort);
	}

	private static String buildSIPLinkUserURI() {
		// The local identity uses this fixed host instead of the configured server.
		String SIPLINK_HOST_NAME = "SIPLinkUser3_1";
		return String.format("sip:%s@%s", sUserName,
				SIPLINK_HOST_NAME);
	}
}
