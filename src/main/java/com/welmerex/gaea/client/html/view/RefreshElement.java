package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A refresher placed by a pager directly above (or below) its content, so that it shows only
 * while the content is pulled past its end (view type 5).
 */
public class RefreshElement extends ContainerElement {

	public RefreshElement(DomNode node) {
		super(node);
		viewType = 5;
	}

	/** Above the content unless its position attribute says "bottom". */
	public boolean isTop() {
		return attributes == null || !attributes.getString(325, "top").trim().equalsIgnoreCase("bottom");
	}
}
