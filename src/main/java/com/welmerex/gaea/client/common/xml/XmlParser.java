package com.welmerex.gaea.client.common.xml;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.welmerex.gaea.client.util.FileUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads XML text or files (paths as FileUtil takes them) into ConfigNode trees.
 */
public class XmlParser {

	/** The root element of the XML text, or null when it is not well-formed XML. */
	public static ConfigNode parse(String xml) {
		if (xml == null || xml.length() == 0) {
			return null;
		}
		return parse(new StringReader(xml), null);
	}

	/** The root element of the XML file at path, or null when it can't be read or parsed. */
	public static ConfigNode parse(String path, Context context) {
		return parseFile(path, context);
	}

	public static ConfigNode parseFile(String path, Context context) {
		InputStream in = FileUtil.openStream(path, context);
		if (in == null) {
			return null;
		}
		try {
			return parse(null, in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	private static ConfigNode parse(Reader reader, InputStream in) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			if (reader != null) {
				parser.setInput(reader);
			} else {
				parser.setInput(in, null);
			}
			ArrayList<ConfigNode> stack = new ArrayList<ConfigNode>();
			ArrayList<StringBuffer> texts = new ArrayList<StringBuffer>();
			ConfigNode root = null;
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					ConfigNode node = new ConfigNode(parser.getName());
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					if (stack.isEmpty()) {
						root = node;
					} else {
						stack.get(stack.size() - 1).children.add(node);
					}
					stack.add(node);
					texts.add(new StringBuffer());
				} else if (type == XmlPullParser.TEXT && !texts.isEmpty()) {
					texts.get(texts.size() - 1).append(parser.getText());
				} else if (type == XmlPullParser.END_TAG) {
					ConfigNode node = stack.remove(stack.size() - 1);
					node.text = texts.remove(texts.size() - 1).toString().trim();
				}
				type = parser.next();
			}
			return root;
		} catch (Exception e) {
			Log.e("XmlParser", "parse(): " + e.getMessage());
			return null;
		}
	}
}
