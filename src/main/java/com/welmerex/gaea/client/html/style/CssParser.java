package com.welmerex.gaea.client.html.style;

import android.util.Log;

import java.util.HashMap;

/**
 * Reads a page's style sheets (linked files and style blocks) into one CssStyle per selector, and
 * inline style text into property maps. Property names are kept in lower case; values as written,
 * without "!important". A selector met again, in the same sheet or a later one, adds its
 * properties to the style it has, the later value winning.
 */
public class CssParser {

	private static final String TAG = "CssParser";

	/** Selector as written (trimmed, single spaces) to its style. */
	public HashMap styles = new HashMap();

	/**
	 * Adds the rules of a style sheet. quiet leaves out the log of what could not be read, as for a
	 * page in a hidden window.
	 */
	public void parse(String css, boolean quiet) {
		if (css == null) {
			return;
		}
		css = stripComments(css);
		int pos = 0;
		while (true) {
			int open = css.indexOf('{', pos);
			if (open < 0) {
				if (css.substring(pos).trim().length() > 0 && !quiet) {
					Log.w(TAG, "parse(): text without a rule: " + css.substring(pos).trim());
				}
				return;
			}
			int close = css.indexOf('}', open);
			if (close < 0) {
				if (!quiet) {
					Log.w(TAG, "parse(): unclosed rule: " + css.substring(pos).trim());
				}
				return;
			}
			HashMap properties = new HashMap();
			parseStyle(css.substring(open + 1, close), properties, quiet);
			String[] selectors = css.substring(pos, open).split(",");
			for (int i = 0; i < selectors.length; i++) {
				String selector = selectors[i].trim().replaceAll("\\s+", " ");
				if (selector.length() == 0) {
					continue;
				}
				CssStyle style = (CssStyle) styles.get(selector);
				if (style == null) {
					style = new CssStyle();
					styles.put(selector, style);
				}
				style.putProperties(properties);
			}
			pos = close + 1;
		}
	}

	/**
	 * The style of a selector as the sheets wrote it ("div", ".title", "#main", "div.title"), or
	 * null when no sheet has it.
	 */
	public CssStyle getStyle(String selector) {
		return (CssStyle) styles.get(selector);
	}

	/**
	 * Puts the "name: value" pairs of style text (separated by ";") into map. A pair without a name
	 * or a colon is left out.
	 */
	public static void parseStyle(String text, HashMap map, boolean quiet) {
		if (text == null) {
			return;
		}
		String[] pairs = stripComments(text).split(";");
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i].trim();
			if (pair.length() == 0) {
				continue;
			}
			int colon = pair.indexOf(':');
			String name = colon > 0 ? pair.substring(0, colon).trim().toLowerCase() : "";
			if (name.length() == 0) {
				if (!quiet) {
					Log.w(TAG, "parseStyle(): no property in \"" + pair + "\"");
				}
				continue;
			}
			String value = pair.substring(colon + 1).trim();
			int important = value.toLowerCase().indexOf("!important");
			if (important >= 0) {
				value = value.substring(0, important).trim();
			}
			map.put(name, value);
		}
	}

	private static String stripComments(String css) {
		return css.replaceAll("(?s)/\\*.*?\\*/", " ");
	}
}
