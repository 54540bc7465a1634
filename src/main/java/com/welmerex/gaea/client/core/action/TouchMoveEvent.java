package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A finger moving at x, y.
 */
public class TouchMoveEvent extends AppPaths {
	public int x;
	public int y;

	public TouchMoveEvent() {
	}

	public TouchMoveEvent(int type) {
		super(type);
	}
}
