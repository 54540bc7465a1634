package com.welmerex.gaea.client.core;

/**
 * Turns the alignment words of a style into positions along the axis, in percent: 0 for left or
 * top, 50 for center or middle, 100 for right or bottom. The words are matched in any case;
 * anything else, or no value, gives the caller's default.
 */
public class StyleValues {

	public static int parseAlign(String value, int defalt) {
		return parse(value, "left", "center", "right", defalt);
	}

	public static int parseTextAlign(String value, int defalt) {
		return parseAlign(value, defalt);
	}

	public static int parseVerticalAlign(String value, int defalt) {
		return parse(value, "top", "middle", "bottom", defalt);
	}

	public static int parseTextValign(String value, int defalt) {
		return parseVerticalAlign(value, defalt);
	}

	private static int parse(String value, String start, String middle, String end, int defalt) {
		if (value == null) {
			return defalt;
		}
		value = value.trim();
		if (value.equalsIgnoreCase(start)) {
			return 0;
		} else if (value.equalsIgnoreCase(middle)) {
			return 50;
		} else if (value.equalsIgnoreCase(end)) {
			return 100;
		}
		return defalt;
	}
}
