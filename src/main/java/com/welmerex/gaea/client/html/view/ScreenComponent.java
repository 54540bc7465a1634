package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A view whose drags scroll the screen: it hands them on to the page manager.
 */
public class ScreenComponent extends PageView {

	public ScreenComponent(DomNode node) {
		super(node);
	}
}
