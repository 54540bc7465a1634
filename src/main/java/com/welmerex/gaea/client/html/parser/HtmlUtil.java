package com.welmerex.gaea.client.html.parser;

import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.TagIds;

/**
 * Markup helpers: entities, the text of a piece of markup, and a piece of markup read into an
 * existing document.
 */
public class HtmlUtil {

	private static final String[][] entities = { { "&lt;", "<" }, { "&gt;", ">" }, { "&quot;", "\"" },
			{ "&apos;", "'" }, { "&nbsp;", "\u00a0" }, { "&amp;", "&" } };

	/**
	 * Reads markup into parser's document and returns its first tag, or null when it has none. The
	 * node is not added anywhere; the caller places it.
	 */
	public DomNode parse(String markup, HtmlParser parser) {
		DomNode holder = parser.parseFragment(markup);
		for (DomNode node : holder.children) {
			if (node.tagType != TagIds.TEXT) {
				return node;
			}
		}
		return null;
	}

	/**
	 * The text that markup shows: its text nodes joined by spaces, without tags, scripts and
	 * styles; "" for markup without text.
	 */
	public static String getText(String markup) {
		StringBuilder text = new StringBuilder();
		appendText(new HtmlParser(null).parseFragment(markup), text);
		return text.toString().trim();
	}

	private static void appendText(DomNode node, StringBuilder text) {
		for (DomNode child : node.children) {
			if (child.tagType == TagIds.TEXT) {
				text.append(child.attributes.getString(201, "")).append(' ');
			} else if (child.tagType != 87 && child.tagType != 88) {
				appendText(child, text);
			}
		}
	}

	/**
	 * Decodes the named entities of the markup and numeric ones (&#65; &#x41;). An unknown or
	 * unfinished entity stays as it is.
	 */
	public static String unescape(String text) {
		int amp = text.indexOf('&');
		if (amp < 0) {
			return text;
		}
		StringBuilder out = new StringBuilder(text.length());
		int pos = 0;
		while (amp >= 0) {
			out.append(text, pos, amp);
			int semi = text.indexOf(';', amp);
			String decoded = semi > amp ? decode(text.substring(amp, semi + 1)) : null;
			if (decoded != null) {
				out.append(decoded);
				pos = semi + 1;
			} else {
				out.append('&');
				pos = amp + 1;
			}
			amp = text.indexOf('&', pos);
		}
		return out.append(text.substring(pos)).toString();
	}

	private static String decode(String entity) {
		for (String[] pair : entities) {
			if (pair[0].equals(entity)) {
				return pair[1];
			}
		}
		if (entity.startsWith("&#")) {
			try {
				String digits = entity.substring(2, entity.length() - 1);
				int code = digits.startsWith("x") || digits.startsWith("X") ? Integer.parseInt(digits.substring(1), 16)
						: Integer.parseInt(digits);
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Writes text for markup: & < > and " as entities.
	 */
	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
