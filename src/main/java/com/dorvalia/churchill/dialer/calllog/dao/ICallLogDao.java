/*
 * Declares the call-log storage contract: listing entries, saving one, deleting one or all, and
 * summing durations for a single call type.
 */
package com.dorvalia.churchill.dialer.calllog.dao;

import com.dorvalia.churchill.dialer.calllog.exceptions.CallLogException;
import com.dorvalia.churchill.dialer.calllog.model.LogEntry;

public interface ICallLogDao {
	public LogEntry[] getLogEntries() throws CallLogException;
	LogEntry saveLogEntry(LogEntry logEntry);
	void removeLogEntry(Long id);
	void removeAllEntries();
	long getTotalDurationByCallType(String type) throws CallLogException;
}
