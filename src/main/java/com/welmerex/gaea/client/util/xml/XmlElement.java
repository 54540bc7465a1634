package com.welmerex.gaea.client.util.xml;

import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * An XML element read from a stream: an empty one is filled by parse, and its children come
 * back as elements of their own.
 */
public class XmlElement {

	private ConfigNode node;

	public XmlElement() {
	}

	XmlElement(ConfigNode node) {
		this.node = node;
	}

	/** Reads the stream as the document this element becomes its root of; false on bad XML. */
	public boolean parse(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			node = XmlParser.parse(new String(out.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			node = null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		return node != null;
	}

	public String getName() {
		return node != null ? node.getName() : null;
	}

	public String getText() {
		return node != null ? node.getText() : "";
	}

	public String getAttribute(String name) {
		return node != null ? node.getAttribute(name) : null;
	}

	public XmlElement getChild(String name) {
		ConfigNode child = node != null ? node.getChild(name) : null;
		return child != null ? new XmlElement(child) : null;
	}

	public XmlElementList getChildren(String name) {
		XmlElementList list = new XmlElementList();
		if (node != null) {
			for (Object child : node.getChildren(name)) {
				list.add(new XmlElement((ConfigNode) child));
			}
		}
		return list;
	}
}
