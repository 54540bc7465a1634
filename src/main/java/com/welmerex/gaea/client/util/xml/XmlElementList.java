package com.welmerex.gaea.client.util.xml;

import java.util.ArrayList;

/**
 * The child elements of one name, in document order.
 */
public class XmlElementList {

	private final ArrayList<XmlElement> elements = new ArrayList<XmlElement>();

	void add(XmlElement element) {
		elements.add(element);
	}

	public int size() {
		return elements.size();
	}

	public XmlElement get(int index) {
		return elements.get(index);
	}
}
