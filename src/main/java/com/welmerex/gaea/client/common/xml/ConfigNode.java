package com.welmerex.gaea.client.common.xml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One element of a parsed XML file: its name, attributes, text and child elements.
 */
public class ConfigNode {

	public String name;

	public String text = "";

	public HashMap<String, String> attributes = new HashMap<String, String>();

	public ArrayList<ConfigNode> children = new ArrayList<ConfigNode>();

	public ConfigNode() {
	}

	public ConfigNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The element's text, trimmed; "" when it has none. */
	public String getText() {
		return text;
	}

	/** The attribute's value, or null when the element has no such attribute. */
	public String getAttribute(String key) {
		return attributes.get(key);
	}

	/** The first child element with that name (case ignored), or null. */
	public ConfigNode getChild(String childName) {
		for (int i = 0; i < children.size(); i++) {
			ConfigNode child = children.get(i);
			if (child.name != null && child.name.equalsIgnoreCase(childName)) {
				return child;
			}
		}
		return null;
	}

	/** Every child element with that name (case ignored), in document order. */
	public ArrayList getChildren(String childName) {
		ArrayList<ConfigNode> list = new ArrayList<ConfigNode>();
		for (int i = 0; i < children.size(); i++) {
			ConfigNode child = children.get(i);
			if (child.name != null && child.name.equalsIgnoreCase(childName)) {
				list.add(child);
			}
		}
		return list;
	}

	public ArrayList getChildrenByName(String childName) {
		return getChildren(childName);
	}

	/** Drops the subtree so that its memory can go at once. */
	public void release() {
		for (int i = 0; i < children.size(); i++) {
			children.get(i).release();
		}
		children.clear();
		attributes.clear();
	}
}
