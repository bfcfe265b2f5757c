package com.dorvalia.churchill.dialer.callback.model;

// PLACEHOLDER
public class ResponseSet {
	private String code, text, guid, accountState;
	public String getCode() { return code; }
	public void setCode(String v) { code = v; }
	public String getText() { return text; }
	public void setText(String v) { text = v; }
	public String getGuid() { return guid; }
	public void setGuid(String v) { guid = v; }
	public String getAccountState() { return accountState; }
	public void setAccountState(String v) { accountState = v; }
}
