package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.parser.HtmlUtil;

import java.util.ArrayList;

/**
 * Reads a page's markup into a tree of DomNodes and keeps it as the page's document: the source,
 * the top node, and the page it belongs to. Tags and attribute names are matched in any case;
 * entities are decoded; comments, the xml declaration and the doctype are skipped. The content
 * of script and style is kept as it is, without a CDATA wrapper.
 *
 * The markup is well formed when every tag is closed in order and there is one top node. Anything
 * else still gives a tree (unclosed tags end with their parent, stray end tags are dropped), but
 * parse(String) returns false and parse() null.
 */
public class HtmlParser {

	/** Tags that never have content, also when the markup does not close them. */
	private static final String[] emptyTags = { "br", "hr", "img", "input", "meta", "link" };

	/** The page this document belongs to (an HtmlPage), or null for markup read on its own. */
	public Object page;
	private String source;
	private DomNode root;
	private boolean wellFormed;

	public HtmlParser(Object page) {
		this.page = page;
	}

	public void setPage(Object page) {
		this.page = page;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public DomNode getRoot() {
		return root;
	}

	public DomNode getRootNode() {
		return root;
	}

	/**
	 * Parses the source given to setSource; the top node when it is well formed, otherwise null.
	 */
	public DomNode parse() {
		return parse(source) ? root : null;
	}

	/**
	 * Parses source into this document. The tree is kept whether or not the markup is well formed;
	 * the result tells which.
	 */
	public boolean parse(String source) {
		this.source = source;
		root = null;
		if (source == null) {
			return false;
		}
		DomNode holder = parseFragment(source);
		int elements = 0;
		for (DomNode node : holder.children) {
			if (node.tagType != TagIds.TEXT) {
				elements++;
				if (root == null) {
					root = node;
				}
			}
		}
		return wellFormed && elements == 1;
	}

	/**
	 * Reads markup into the children of a new node that is not part of the tree. Its top nodes
	 * have no parent; they belong to this document.
	 */
	public DomNode parseFragment(String markup) {
		DomNode holder = new DomNode(this, null, 0, markup.length());
		ArrayList<DomNode> open = new ArrayList<DomNode>();
		ArrayList<Integer> contentStarts = new ArrayList<Integer>();
		open.add(holder);
		contentStarts.add(Integer.valueOf(0));
		wellFormed = true;
		int length = markup.length();
		int pos = 0;
		while (pos < length) {
			DomNode current = open.get(open.size() - 1);
			int next = markup.indexOf('<', pos);
			if (next < 0) {
				next = length;
			}
			if (next > pos) {
				addText(current, HtmlUtil.unescape(markup.substring(pos, next)), true, pos, next);
				pos = next;
				continue;
			}
			if (markup.startsWith("<!--", pos)) {
				pos = skipPast(markup, "-->", pos + 4);
			} else if (markup.startsWith("<![CDATA[", pos)) {
				int close = markup.indexOf("]]>", pos + 9);
				if (close < 0) {
					wellFormed = false;
					close = length;
				}
				addText(current, markup.substring(pos + 9, close), false, pos, close);
				pos = Math.min(close + 3, length);
			} else if (markup.startsWith("<?", pos) || markup.startsWith("<!", pos)) {
				pos = skipPast(markup, ">", pos + 2);
			} else if (markup.startsWith("</", pos)) {
				int close = markup.indexOf('>', pos);
				if (close < 0) {
					wellFormed = false;
					break;
				}
				String name = markup.substring(pos + 2, close).trim().toLowerCase();
				int level = open.size() - 1;
				while (level > 0 && !open.get(level).name.equals(name)) {
					level--;
				}
				if (level == 0) {
					// an end tag without its start; one of an empty tag is allowed
					if (!isEmptyTag(name)) {
						wellFormed = false;
					}
				} else {
					if (level != open.size() - 1) {
						wellFormed = false;
					}
					while (open.size() > level) {
						DomNode node = open.remove(open.size() - 1);
						int contentStart = contentStarts.remove(contentStarts.size() - 1).intValue();
						node.innerHtml = markup.substring(contentStart, pos);
						node.end = close + 1;
					}
				}
				pos = close + 1;
			} else {
				pos = readTag(markup, pos, current, open, contentStarts);
			}
		}
		if (open.size() > 1) {
			wellFormed = false;
			while (open.size() > 1) {
				DomNode node = open.remove(open.size() - 1);
				node.innerHtml = markup.substring(contentStarts.remove(contentStarts.size() - 1).intValue());
				node.end = length;
			}
		}
		for (DomNode node : holder.children) {
			node.parent = null;
		}
		return holder;
	}

	/**
	 * Reads the start tag at pos with its attributes and adds its node to current. A tag with
	 * content is opened; script and style take their content as one text node. Returns the
	 * position after what was read.
	 */
	private int readTag(String markup, int pos, DomNode current, ArrayList<DomNode> open, ArrayList<Integer> contentStarts) {
		int length = markup.length();
		int at = pos + 1;
		int nameStart = at;
		while (at < length && isNameChar(markup.charAt(at))) {
			at++;
		}
		if (at == nameStart) {
			// a "<" that starts no tag is text
			wellFormed = false;
			addText(current, "<", true, pos, pos + 1);
			return pos + 1;
		}
		DomNode node = new DomNode(this, current, pos, pos);
		node.name = markup.substring(nameStart, at).toLowerCase();
		node.tagType = TagIds.getTagId(node.name);
		boolean closed = false;
		while (true) {
			while (at < length && Character.isWhitespace(markup.charAt(at))) {
				at++;
			}
			if (at >= length) {
				wellFormed = false;
				break;
			}
			char c = markup.charAt(at);
			if (c == '>') {
				at++;
				break;
			}
			if (c == '/' && at + 1 < length && markup.charAt(at + 1) == '>') {
				closed = true;
				at += 2;
				break;
			}
			int attrStart = at;
			while (at < length && isNameChar(markup.charAt(at))) {
				at++;
			}
			if (at == attrStart) {
				// a character that starts no attribute
				wellFormed = false;
				at++;
				continue;
			}
			String attrName = markup.substring(attrStart, at);
			while (at < length && Character.isWhitespace(markup.charAt(at))) {
				at++;
			}
			String value = "true";
			if (at < length && markup.charAt(at) == '=') {
				at++;
				while (at < length && Character.isWhitespace(markup.charAt(at))) {
					at++;
				}
				int valueStart;
				int valueEnd;
				if (at < length && (markup.charAt(at) == '"' || markup.charAt(at) == '\'')) {
					valueStart = at + 1;
					valueEnd = markup.indexOf(markup.charAt(at), valueStart);
					if (valueEnd < 0) {
						wellFormed = false;
						valueEnd = length;
					}
					at = Math.min(valueEnd + 1, length);
				} else {
					valueStart = at;
					while (at < length && !Character.isWhitespace(markup.charAt(at)) && markup.charAt(at) != '>') {
						at++;
					}
					valueEnd = at;
				}
				value = HtmlUtil.unescape(markup.substring(valueStart, valueEnd));
			}
			node.attributes.set(StyleAttributes.getId(attrName), value);
		}
		current.children.add(node);
		node.end = at;
		if (closed || isEmptyTag(node.name)) {
			node.innerHtml = "";
			return at;
		}
		if (node.tagType == 87 || node.tagType == 88) {
			int close = indexOfIgnoreCase(markup, "</" + node.name, at);
			if (close < 0) {
				wellFormed = false;
				close = length;
			}
			node.innerHtml = markup.substring(at, close);
			String content = node.innerHtml.trim();
			if (content.startsWith("<![CDATA[") && content.endsWith("]]>")) {
				content = content.substring(9, content.length() - 3);
			}
			addText(node, content, false, at, close);
			int end = markup.indexOf('>', close);
			node.end = end < 0 ? length : end + 1;
			return node.end;
		}
		open.add(node);
		contentStarts.add(Integer.valueOf(at));
		return at;
	}

	/**
	 * Adds a text node unless the text is blank. Text between tags is trimmed and its runs of
	 * white space become one space; raw text (scripts, CDATA) stays as it is.
	 */
	private void addText(DomNode parent, String text, boolean collapse, int start, int end) {
		if (text.trim().length() == 0) {
			return;
		}
		if (collapse) {
			text = text.trim().replaceAll("\\s+", " ");
		}
		DomNode node = new DomNode(this, parent, start, end);
		node.tagType = TagIds.TEXT;
		node.name = TagIds.getTagName(TagIds.TEXT);
		node.attributes.set(201, text);
		parent.children.add(node);
	}

	private int skipPast(String markup, String end, int from) {
		int at = markup.indexOf(end, from);
		if (at < 0) {
			wellFormed = false;
			return markup.length();
		}
		return at + end.length();
	}

	private static int indexOfIgnoreCase(String text, String part, int from) {
		for (int at = from; at + part.length() <= text.length(); at++) {
			if (text.regionMatches(true, at, part, 0, part.length())) {
				return at;
			}
		}
		return -1;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == ':' || c == '.';
	}

	private static boolean isEmptyTag(String name) {
		for (String tag : emptyTags) {
			if (tag.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
