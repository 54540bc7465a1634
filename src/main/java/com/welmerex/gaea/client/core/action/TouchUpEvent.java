package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A finger lifted at x, y: the pages take it under this name, the canvas sends it as a
 * PointerEvent.
 */
public class TouchUpEvent extends AppPaths {
	public static final int TYPE = 44;
	public int x;
	public int y;

	public TouchUpEvent() {
		super(TYPE);
	}

	public TouchUpEvent(int type) {
		super(type);
	}
}
