package com.welmerex.gaea.client.core.event;

/**
 * A finger moving, at x, y in the view and originX, originY on the screen.
 */
public class TouchEvent extends AppPaths {
	public static final int TYPE = 86;
	public int x;
	public int y;
	public int originX;
	public int originY;

	public TouchEvent() {
		super(TYPE);
	}
}
