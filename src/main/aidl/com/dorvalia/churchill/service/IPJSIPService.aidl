package com.dorvalia.churchill.service;

interface IPJSIPService {
	void acceptCall(int callId);
	void sendDTMF(int callId, String key);
	void sendSMS(String body, String to);
	void checkRate(String code);
	void checkSms();
	void setCallHold(int callId, boolean value);
	void setMuted(boolean value);
	void makeConference(int id);
	void transferCall(int id, String number);
	void transferCalls(int id1, int id2);
	void stopMedia();
	int makeCall(String number);
	void rejectCall(int callId);
	void releaseCall(int callId);
	void register();
	void adjustVolume(int speakerVolume);
	boolean isTunnelEnabled();
}
