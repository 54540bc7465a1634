package com.welmerex.gaea.client.common;

/**
 * A point in time, taken when it is made.
 */
public class DateTime {

	private final long millis;

	public DateTime() {
		millis = System.currentTimeMillis();
	}

	private DateTime(long millis) {
		this.millis = millis;
	}

	private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyyMMddHHmmss", "yyyyMMdd" };

	/** The time a text gives ("2024-05-01 08:30:00", "2024-05-01", ...); 1970 when it gives none. */
	public static DateTime parseDate(String text) {
		java.util.Date date = parse(text);
		return new DateTime(date != null ? date.getTime() : 0);
	}

	/** Like parseDate, except that a day without a time means the end of that day. */
	public static DateTime parseEndDate(String text) {
		java.util.Date date = parse(text);
		if (date == null) {
			return new DateTime(0);
		}
		String t = text.trim();
		boolean dayOnly = t.length() == 10 || t.length() == 8;
		return new DateTime(dayOnly ? date.getTime() + 24L * 3600 * 1000 - 1000 : date.getTime());
	}

	private static java.util.Date parse(String text) {
		if (text == null) {
			return null;
		}
		for (int i = 0; i < FORMATS.length; i++) {
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(FORMATS[i]);
			format.setLenient(false);
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			java.util.Date date = format.parse(text.trim(), pos);
			if (date != null && pos.getIndex() == text.trim().length()) {
				return date;
			}
		}
		return null;
	}

	/** Seconds since 1970. */
	public int getSeconds() {
		return (int) (millis / 1000);
	}
}
