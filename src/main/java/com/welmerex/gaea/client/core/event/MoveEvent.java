package com.welmerex.gaea.client.core.event;

/**
 * A finger moving on the canvas (type 8) at x, y.
 */
public class MoveEvent extends AppPaths {
	public static final int TYPE = 8;
	public int x;
	public int y;
	public boolean readonlyMode;

	public MoveEvent() {
		super(TYPE);
	}
}
