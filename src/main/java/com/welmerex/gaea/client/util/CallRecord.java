package com.welmerex.gaea.client.util;

/**
 * One call of the phone's call log.
 */
public class CallRecord {
	public String phoneNumber = "";
	public String name = "";
	/** Start and end, in milliseconds since 1970. */
	public long startTime;
	public long endTime;
	/** CallLog.Calls.INCOMING_TYPE (1), OUTGOING_TYPE (2) or MISSED_TYPE (3). */
	public int callType;
}
