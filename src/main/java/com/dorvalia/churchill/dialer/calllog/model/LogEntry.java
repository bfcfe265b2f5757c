/*
 * Holds one call-log record: an id that stays null until the entry is stored, the phone number, a
 * type taken from the OUT, IN and MISSED constants, a duration kept as text, and a date. The icon
 * and nameCache fields are carried alongside; the DAO does not read or write them.
 */
package com.dorvalia.churchill.dialer.calllog.model;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class LogEntry {
	
	private Long logId;
	private String logNumber;
	private String logType;
	private String logDuration;
	private Date logDate;
	private Drawable icon;
	public String nameCache;
	
	public static final String OUT = "OUT";
	public static final String IN = "IN";
	public static final String MISSED = "MISSED";

	public LogEntry() {
	}

	/**
	 * For new entries: the id stays null, so saving one inserts a row and fills the id in.
	 */
	public LogEntry(String logNumber, String logType,
			String logDuration, Date date) {
		this.logNumber = logNumber;
		this.logType = logType;
		this.logDuration = logDuration;
		this.logDate = date;
	}

	public Long getLogId() {
		return logId;
	}

	public void setLogId(Long logId) {
		this.logId = logId;
	}

	public String getLogNumber() {
		return logNumber;
	}

	public void setLogNumber(String logNumber) {
		this.logNumber = logNumber;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getLogDuration() {
		return logDuration;
	}

	public void setLogDuration(String logDuration) {
		this.logDuration = logDuration;
	}

	public Date getLogDate() {
		return logDate;
	}

	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}	
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}
}
