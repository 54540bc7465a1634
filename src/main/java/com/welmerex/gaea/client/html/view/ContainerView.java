package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A container that does not scroll: its children are shown only inside its own rect (clipRect
 * is the part of it left visible by the containers above it).
 */
public class ContainerView extends ContainerElement {

	public ContainerView(DomNode node) {
		super(node);
	}
}
