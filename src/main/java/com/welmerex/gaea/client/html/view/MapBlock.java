package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A block of a page that holds a map; the page releases it with its other background work.
 */
public class MapBlock extends ContainerElement {

	public MapBlock(DomNode node) {
		super(node);
	}
}
