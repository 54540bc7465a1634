package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A container view that shows a list of items, each described by a record (BaseItem) that
 * points back to it.
 */
public class ItemHost extends ContainerElement {

	public ItemHost(DomNode node) {
		super(node);
	}
}
