/*
 * Stand-in for the native PJSIP wrapper library (the SIP stack) together with the provider's SIP
 * server, neither of which can be had here. It keeps only the members the app calls, plus a few
 * that let a run play the remote party. Like the stack it returns ids >= 0 and 0 for success, and it
 * reports what the stack reports after the call that caused it has returned, by posting to the main
 * looper of the context it was given. The server side answers from the accounts and rates in
 * pjsip-server.txt, read afresh when the stack is initialised.
 */
package com.voipswitch.pjsipwrapper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.dorvalia.churchill.service.PJSIPAudio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PJSIPWrapper {
	private static final int EARLY = 3;
	private static final int CONFIRMED = 5;
	private static final int DISCONNECTED = 6;
	/** The remote side of an outgoing call answers by itself after this time. */
	private static final long ANSWER_DELAY = 2000;
	private static final String COMMAND_USER = "voipswitch";
	private static final String COMMAND_PREFIX = "SIPLINK_COMMAND : ";

	private static Context sContext;
	private static Handler sHandler;
	private static String sUserAgent;
	private static int sTunnelPort;
	private static String sTunnelIP;
	private static final Map<String, Integer> sCodecPriorities = new HashMap<String, Integer>();
	private static String sUser;
	private static String sHost;
	private static int sNextCallId;
	private static final Map<Integer, Call> sCalls = new HashMap<Integer, Call>();
	private static short[] sLastFrame = new short[0];

	private static final Map<String, String> sPasswords = new HashMap<String, String>();
	private static final Map<String, BigDecimal> sBalances = new HashMap<String, BigDecimal>();
	private static final Map<String, String[]> sRates = new HashMap<String, String[]>();
	private static final Map<String, List<String[]>> sWaitingSms = new HashMap<String, List<String[]>>();

	/** One call as the stack and the remote party see it. */
	public static class Call {
		private final int mId;
		private final String mNumber;
		private final boolean mOutgoing;
		private int mState = EARLY;
		private long mConfirmedAt;
		private boolean mHeld;
		private boolean mInConference;
		private final StringBuilder mDtmf = new StringBuilder();
		private String mTransferTarget;
		private int mFramesSent;
		private int mFramesReceived;

		Call(int id, String number, boolean outgoing) {
			mId = id;
			mNumber = number;
			mOutgoing = outgoing;
		}

		public String getNumber() {
			return mNumber;
		}

		public int getState() {
			return mState;
		}

		public boolean isHeld() {
			return mHeld;
		}

		public boolean isInConference() {
			return mInConference;
		}

		public String getDtmf() {
			return mDtmf.toString();
		}

		public String getTransferTarget() {
			return mTransferTarget;
		}

		public int getFramesSent() {
			return mFramesSent;
		}

		public int getFramesReceived() {
			return mFramesReceived;
		}
	}

	public static void setContext(Context context) {
		sContext = context;
		sHandler = new Handler(Looper.getMainLooper());
	}

	public static void setUserAgent(String userAgent) {
		sUserAgent = userAgent;
	}

	public static synchronized int init() {
		sCalls.clear();
		sUser = null;
		try {
			loadServerData();
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	public static int main() {
		return sContext == null ? -1 : 0;
	}

	public static synchronized int shutdown() {
		sCalls.clear();
		sUser = null;
		PJSIPAudio.stopMedia();
		return 0;
	}

	public static void setCodecPriority(String codec, int priority) {
		sCodecPriorities.put(codec, priority);
	}

	public static boolean isTunnelEnabled() {
		return false;
	}

	public static void setTunnelPort(int port) {
		sTunnelPort = port;
	}

	public static void setTunnelIP(String ip) {
		sTunnelIP = ip;
	}

	/**
	 * Adds the account and starts its registration, whose outcome is reported later: 200 when the
	 * server knows the user and password, 403 when not, 408 when the registrar is not this machine.
	 */
	public static synchronized int registerAccount(String idUri, String regUri, String realm,
			String userName, String password, String proxy, boolean register) {
		sHost = regUri.replaceFirst("^sip:", "").replaceFirst(":.*$", "");
		final int regstate;
		if (!isThisMachine(sHost)) {
			regstate = 408;
		} else if (password != null && password.equals(sPasswords.get(userName))) {
			regstate = 200;
			sUser = userName;
		} else {
			regstate = 403;
		}
		final String user = userName;
		post(new Runnable() {
			public void run() {
				Intent intent = new Intent("com.dorvalia.churchill.REGSTATE_CHANGED");
				intent.putExtra("EXTRA_REGSTATE", regstate);
				sContext.sendBroadcast(intent);
				if (regstate == 200) {
					sendCommand("Account state : " + getBalance(user));
				}
			}
		});
		return 0;
	}

	public static synchronized void removeAccounts() {
		sUser = null;
	}

	public static synchronized int makeCall(int accountId, String uri) {
		if (accountId < 0 || sUser == null) {
			return -1;
		}
		final Call call = newCall(userOf(uri), true);
		post(new Runnable() {
			public void run() {
				reportState(call, EARLY, 183);
			}
		});
		sHandler.postDelayed(new Runnable() {
			public void run() {
				remoteAnswer(call.mId);
			}
		}, ANSWER_DELAY);
		return call.mId;
	}

	/** The remote party of an outgoing call answers. */
	public static synchronized void remoteAnswer(int callId) {
		Call call = sCalls.get(callId);
		if (call != null && call.mOutgoing && call.mState == EARLY) {
			confirm(call);
		}
	}

	/** The remote party ends the call, or stops ringing an unanswered one. */
	public static synchronized void remoteHangUp(int callId) {
		Call call = sCalls.get(callId);
		if (call != null) {
			end(call, call.mState == CONFIRMED ? 200 : 487);
		}
	}

	/** Someone calls the registered user: the stack hands the app the incoming call. */
	public static synchronized int ringIncoming(String fromNumber) {
		final Call call = newCall(fromNumber, false);
		final String uri = String.format("\"%s\" <sip:%s@%s>", fromNumber, fromNumber, sHost);
		post(new Runnable() {
			public void run() {
				Intent intent = new Intent("com.dorvalia.churchill.INCOMING_CALL");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("EXTRA_CALL_ID", call.mId);
				intent.putExtra("EXTRA_URI", uri);
				sContext.startActivity(intent);
			}
		});
		return call.mId;
	}

	public static synchronized Call getCall(int callId) {
		return sCalls.get(callId);
	}

	public static synchronized String getBalance(String user) {
		BigDecimal balance = sBalances.get(user);
		return balance == null ? null : balance.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static synchronized int answerCall(int callId, int statusCode) {
		Call call = sCalls.get(callId);
		if (call == null || call.mOutgoing || call.mState != EARLY) {
			return -1;
		}
		if (statusCode == 200) {
			confirm(call);
		} else {
			end(call, statusCode);
		}
		return 0;
	}

	public static synchronized int releaseCall(int callId) {
		Call call = sCalls.get(callId);
		if (call == null || call.mState == DISCONNECTED) {
			return -1;
		}
		end(call, 200);
		return 0;
	}

	public static synchronized void sendDTMF(int callId, String key) {
		Call call = sCalls.get(callId);
		if (call != null && call.mState == CONFIRMED) {
			call.mDtmf.append(key);
		}
	}

	public static synchronized void setCallHold(int callId, boolean hold) {
		Call call = sCalls.get(callId);
		if (call != null) {
			call.mHeld = hold;
		}
	}

	public static synchronized void makeConference(int callId) {
		Call call = sCalls.get(callId);
		if (call != null) {
			call.mInConference = true;
		}
	}

	/** Blind transfer: the remote party is sent to the given URI and the call ends. */
	public static synchronized void transferCall(int callId, String uri) {
		Call call = sCalls.get(callId);
		if (call != null) {
			call.mTransferTarget = userOf(uri);
			end(call, 200);
		}
	}

	/** Attended transfer: the two remote parties are joined and both calls end here. */
	public static synchronized void transferCalls(int srcCallId, int destCallId) {
		Call src = sCalls.get(srcCallId);
		Call dest = sCalls.get(destCallId);
		if (src != null && dest != null) {
			src.mTransferTarget = dest.mNumber;
			dest.mTransferTarget = src.mNumber;
			end(src, 200);
			end(dest, 200);
		}
	}

	/**
	 * Text messages: those to the command user are server commands, which are answered; others are
	 * kept at the server for their recipient until that user asks for SMS.
	 */
	public static synchronized void sendSMS(int accountId, String body, String to, String from,
			String callId) {
		String toUser = userOf(to);
		String fromUser = userOf(from);
		if (!COMMAND_USER.equals(toUser)) {
			List<String[]> waiting = sWaitingSms.get(toUser);
			if (waiting == null) {
				waiting = new ArrayList<String[]>();
				sWaitingSms.put(toUser, waiting);
			}
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			waiting.add(new String[] { fromUser, time, body });
			return;
		}
		String command = body.trim();
		if (command.startsWith(COMMAND_PREFIX + "Check rate : ")) {
			final String answer = rateAnswer(fromUser, command.substring((COMMAND_PREFIX + "Check rate : ").length()));
			post(new Runnable() {
				public void run() {
					sendCommand(answer);
				}
			});
		} else if (command.equals(COMMAND_PREFIX + "Get SMS messages")) {
			List<String[]> waiting = sWaitingSms.remove(fromUser);
			if (waiting != null) {
				final String answer = "SMS : " + smsXml(waiting);
				post(new Runnable() {
					public void run() {
						sendCommand(answer);
					}
				});
			}
		}
	}

	/** Takes a frame of the user's voice for the calls that are talking. */
	public static synchronized void sendAudio(short[] buffer, int count) {
		sLastFrame = new short[Math.max(count, 0)];
		System.arraycopy(buffer, 0, sLastFrame, 0, sLastFrame.length);
		for (Call call : sCalls.values()) {
			if (call.mState == CONFIRMED && !call.mHeld) {
				call.mFramesSent++;
			}
		}
	}

	/** Gives a frame of the remote side's voice: the remote party echoes what it hears. */
	public static synchronized void receiveAudio(short[] buffer, int count) {
		for (int i = 0; i < count; i++) {
			buffer[i] = i < sLastFrame.length ? sLastFrame[i] : 0;
		}
		for (Call call : sCalls.values()) {
			if (call.mState == CONFIRMED && !call.mHeld) {
				call.mFramesReceived++;
			}
		}
	}

	private static Call newCall(String number, boolean outgoing) {
		Call call = new Call(sNextCallId++, number, outgoing);
		sCalls.put(call.mId, call);
		return call;
	}

	private static void confirm(final Call call) {
		call.mState = CONFIRMED;
		call.mConfirmedAt = SystemClock.elapsedRealtime();
		post(new Runnable() {
			public void run() {
				reportState(call, CONFIRMED, 200);
				PJSIPAudio.startMedia();
			}
		});
	}

	/** Ends the call; a call that was talking is charged and the server sends its cost. */
	private static void end(final Call call, final int status) {
		final boolean talked = call.mState == CONFIRMED;
		call.mState = DISCONNECTED;
		sCalls.remove(call.mId);
		final String cost = talked ? charge(call) : null;
		boolean othersTalking = false;
		for (Call other : sCalls.values()) {
			othersTalking |= other.mState == CONFIRMED;
		}
		final boolean stopMedia = talked && !othersTalking;
		post(new Runnable() {
			public void run() {
				if (stopMedia) {
					PJSIPAudio.stopMedia();
				}
				reportState(call, DISCONNECTED, status);
				if (cost != null) {
					sendCommand("Call cost : " + cost);
				}
			}
		});
	}

	private static String charge(Call call) {
		long millis = SystemClock.elapsedRealtime() - call.mConfirmedAt;
		BigDecimal rate = sPasswords.containsKey(call.mNumber) ? BigDecimal.ZERO : rateOf(call.mNumber);
		BigDecimal cost = rate == null ? BigDecimal.ZERO
				: rate.multiply(BigDecimal.valueOf((millis + 59999) / 60000));
		BigDecimal balance = sBalances.get(sUser);
		if (balance != null) {
			sBalances.put(sUser, balance.subtract(cost));
		}
		return cost.setScale(4, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal rateOf(String number) {
		String[] rate = longestPrefix(number);
		return rate == null ? null : new BigDecimal(rate[1]);
	}

	private static String[] longestPrefix(String number) {
		String[] best = null;
		int bestLength = 0;
		for (Map.Entry<String, String[]> entry : sRates.entrySet()) {
			String prefix = entry.getKey();
			if (number.startsWith(prefix) && prefix.length() > bestLength) {
				best = entry.getValue();
				bestLength = prefix.length();
			}
		}
		return best;
	}

	/** Destination, rate and how many whole minutes the user's balance lasts at that rate. */
	private static String rateAnswer(String user, String prefix) {
		String[] rate = prefix.length() == 0 ? null : longestPrefix(prefix);
		BigDecimal balance = sBalances.get(user);
		if (rate == null || balance == null) {
			return "Rate : No rate";
		}
		BigDecimal price = new BigDecimal(rate[1]);
		long minutes = price.signum() == 0 ? 0 : balance.divide(price, 0, RoundingMode.DOWN).longValue();
		return "Rate : " + rate[0] + ";" + price.setScale(4, RoundingMode.HALF_UP).toPlainString()
				+ ";" + minutes + " min";
	}

	private static String smsXml(List<String[]> messages) {
		StringBuilder xml = new StringBuilder("<sms_messages>");
		for (String[] sms : messages) {
			xml.append("<sms_message><from_number>").append(escape(sms[0]))
					.append("</from_number><delivery_time>").append(sms[1])
					.append("</delivery_time><sms_text>").append(escape(sms[2]))
					.append("</sms_text></sms_message>");
		}
		return xml.append("</sms_messages>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reportState(Call call, int state, int status) {
		Intent intent = new Intent("com.dorvalia.churchill.CALLSTATE_CHANGED");
		intent.putExtra("EXTRA_CALL_ID", call.mId);
		intent.putExtra("EXTRA_CALLSTATE", state);
		intent.putExtra("EXTRA_STATUS", status);
		sContext.sendBroadcast(intent);
	}

	private static void sendCommand(String command) {
		Intent intent = new Intent("com.dorvalia.churchill.SIPLINK_COMMAND_RECEIVED");
		intent.putExtra("EXTRA_COMMAND", COMMAND_PREFIX + command);
		sContext.sendBroadcast(intent);
	}

	private static void post(Runnable runnable) {
		sHandler.post(runnable);
	}

	/** The user part of a SIP URI, e.g. "1234" for "sip:1234@host:5060". */
	private static String userOf(String uri) {
		return uri.replaceFirst("^.*sip:", "").replaceFirst("@.*$", "");
	}

	private static boolean isThisMachine(String host) {
		return host.equals("localhost") || host.startsWith("127.") || host.equals("::1");
	}

	private static void loadServerData() throws IOException {
		sPasswords.clear();
		sBalances.clear();
		sRates.clear();
		sWaitingSms.clear();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				PJSIPWrapper.class.getResourceAsStream("/pjsip-server.txt"), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				if (fields[0].equals("account")) {
					sPasswords.put(fields[1], fields[2]);
					sBalances.put(fields[1], new BigDecimal(fields[3]));
				} else if (fields[0].equals("rate")) {
					sRates.put(fields[1], new String[] { fields[2], fields[3] });
				}
			}
		} finally {
			reader.close();
		}
	}
}
