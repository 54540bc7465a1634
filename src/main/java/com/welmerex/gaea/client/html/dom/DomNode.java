package com.welmerex.gaea.client.html.dom;

import com.welmerex.gaea.client.html.parser.HtmlUtil;

import java.util.ArrayList;

/**
 * One node of a parsed page: a tag with its id, name and attributes, or a text node (tag 45)
 * whose text is attribute 201. The views read the same state under several names: children and
 * nodes are one list, attributes and attrs one map.
 */
public class DomNode {

	public HtmlParser document;
	public DomNode parent;
	public int tagType;
	/** The tag name as written in lower case; "#text" for text. */
	public String name;
	public final ArrayList<DomNode> children = new ArrayList<DomNode>();
	public final ArrayList<DomNode> nodes = children;
	public final StyleAttributes attributes = new StyleAttributes();
	public final StyleAttributes attrs = attributes;
	/** The markup between the start and the end tag, as the source gave it. */
	public String innerHtml;
	/** Where the node starts and ends in the document's source. */
	public int start;
	public int end;
	/** The node whose children this node was moved under when a view took it over. */
	public DomNode tree;
	/** Position among the parent's children, set by computeIndex. */
	public int index;
	/** Path of child positions from the document root, set by buildKey. */
	public String key;

	public DomNode(HtmlParser document, DomNode parent, int start, int end) {
		this.document = document;
		this.parent = parent;
		this.start = start;
		this.end = end;
		this.tagType = TagIds.UNKNOWN;
		this.name = "";
	}

	public HtmlParser getDocument() {
		return document;
	}

	public int getTagType() {
		return tagType;
	}

	public int getType() {
		return tagType;
	}

	public String getName() {
		return name;
	}

	/** The tag's name; a node made in code with only its tagType set has the name of that id. */
	public String getTagName() {
		return name != null && name.length() > 0 ? name : TagIds.getTagName(tagType);
	}

	public StyleAttributes getAttributes() {
		return attributes;
	}

	public StyleAttributes getStyleAttributes() {
		return attributes;
	}

	/**
	 * The child at index, or null when there is none.
	 */
	public DomNode getChild(int index) {
		return index >= 0 && index < children.size() ? children.get(index) : null;
	}

	public DomNode childAt(int index) {
		return getChild(index);
	}

	public DomNode get(int index) {
		return getChild(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public int childCount() {
		return children.size();
	}

	public int size() {
		return children.size();
	}

	/**
	 * Position among the parent's children, -1 for a node without a parent.
	 */
	public int computeIndex() {
		return parent != null ? parent.children.indexOf(this) : -1;
	}

	/**
	 * The child positions from the top node down to this one, joined by "_"; "0" for a top node.
	 */
	public String buildKey() {
		if (parent == null) {
			return "0";
		}
		return parent.buildKey() + "_" + computeIndex();
	}

	/**
	 * The node written back as markup: text escaped, attributes by their names, children inside.
	 */
	public String toHtml() {
		StringBuilder out = new StringBuilder();
		if (tagType == TagIds.TEXT) {
			String text = attributes.getString(201, "");
			if (parent != null && ("script".equalsIgnoreCase(parent.getTagName()) || "style".equalsIgnoreCase(parent.getTagName()))) {
				return text;
			}
			return HtmlUtil.escape(text);
		}
		out.append('<').append(name);
		for (Integer id : attributes.keySet()) {
			String attrName = StyleAttributes.getName(id.intValue());
			if (attrName != null) {
				out.append(' ').append(attrName).append("=\"").append(HtmlUtil.escape(attributes.get(id))).append('"');
			}
		}
		if (children.isEmpty()) {
			return out.append("/>").toString();
		}
		out.append('>');
		for (DomNode child : children) {
			out.append(child.toHtml());
		}
		return out.append("</").append(name).append('>').toString();
	}
}
