package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.view.ContainerElement;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.view.ViewFactory;

/**
 * Builds the views of a document: the top node (html, or the htmlgroup of a two-level page) is the
 * container of the page's parts; every other node gets the view ViewFactory makes for its tag, or
 * null when it shows nothing.
 */
public class ElementBuilder {

	public static PageView build(DomNode node) {
		if (node == null) {
			return null;
		}
		if (node.getTagType() == 0 || node.getTagType() == 1) {
			return new ContainerElement(node);
		}
		return ViewFactory.create(node);
	}
}
