package com.voipswitch.pjsipwrapper;

import android.content.Context;

// PLACEHOLDER
public class PJSIPWrapper {
	public static void setContext(Context c) {}
	public static void setUserAgent(String ua) {}
	public static int init() { return 0; }
	public static int main() { return 0; }
	public static int shutdown() { return 0; }
	public static void removeAccounts() {}
	public static void setCodecPriority(String codec, int priority) {}
	public static int registerAccount(String id, String reg, String realm, String user, String pass, String proxy, boolean b) { return 0; }
	public static int makeCall(int acc, String uri) { return 0; }
	public static int releaseCall(int id) { return 0; }
	public static int answerCall(int id, int code) { return 0; }
	public static void sendDTMF(int id, String key) {}
	public static void setCallHold(int id, boolean hold) {}
	public static void makeConference(int id) {}
	public static void transferCall(int id, String uri) {}
	public static void transferCalls(int a, int b) {}
	public static boolean isTunnelEnabled() { return false; }
	public static void setTunnelPort(int p) {}
	public static void setTunnelIP(String ip) {}
	public static void sendSMS(int acc, String body, String to, String from, String callId) {}
	public static void sendAudio(short[] buf, int n) {}
	public static void receiveAudio(short[] buf, int n) {}
}
