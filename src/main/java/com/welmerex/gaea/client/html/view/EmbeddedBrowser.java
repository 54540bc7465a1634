package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.html.dom.DomNode;

/**
 * A view of type 100, the text field, while it is the current page (the one whose native input
 * the screen last opened): the page manager gives it the touches that fall in it before the
 * window sees them.
 */
public class EmbeddedBrowser extends PageView {

	public EmbeddedBrowser(DomNode node) {
		super(node);
		viewType = 100;
	}

	public boolean contains(Point3 point) {
		return bounds.contains(point.x, point.y);
	}

	public boolean dispatchTouchDown(TouchDownEvent event) {
		return dispatchEvent(event);
	}

	public boolean dispatchPointer(PointerEvent event) {
		return dispatchEvent(event);
	}

	public boolean dispatchMove(MoveEvent event) {
		return dispatchEvent(event);
	}
}
