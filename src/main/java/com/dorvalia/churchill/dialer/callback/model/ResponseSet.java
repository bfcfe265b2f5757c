package com.dorvalia.churchill.dialer.callback.model;

/**
 * Data container for one answer of the callback web service: the code, its text, the user id
 * (guid) given at login and the account state.
 */
public class ResponseSet {
	private String code;
	private String text;
	private String guid;
	private String accountState;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getAccountState() {
		return accountState;
	}

	public void setAccountState(String accountState) {
		this.accountState = accountState;
	}
}
