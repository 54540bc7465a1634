package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A view whose clicks send action requests to the connection manager.
 */
public class RequestSenderView extends PageView {

	public RequestSenderView(DomNode node) {
		super(node);
	}
}
