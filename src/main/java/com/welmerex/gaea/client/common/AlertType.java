package com.welmerex.gaea.client.common;

/**
 * The kinds of alert a page shows: a message, a question with OK and Cancel, an alarm.
 */
public enum AlertType {
	ALERT_INFO,
	ALERT_ASK,
	ALERT_ALARM
}
