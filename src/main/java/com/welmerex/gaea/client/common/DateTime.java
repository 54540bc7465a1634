package com.welmerex.gaea.client.common;

/**
 * A point in time, taken when it is made.
 */
public class DateTime {

	private final long millis;

	public DateTime() {
		millis = System.currentTimeMillis();
	}

	/** Seconds since 1970. */
	public int getSeconds() {
		return (int) (millis / 1000);
	}
}
