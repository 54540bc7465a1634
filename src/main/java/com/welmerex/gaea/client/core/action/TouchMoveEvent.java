package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A finger moving at x, y.
 */
public class TouchMoveEvent extends AppPaths {
	public static final int TYPE = 46;
	public int x;
	public int y;

	public TouchMoveEvent() {
		super(TYPE);
	}
}
