package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A double tap at x, y.
 */
public class DoubleTapEvent extends AppPaths {
	public static final int TYPE = 39;
	public int x;
	public int y;

	public DoubleTapEvent() {
		super(TYPE);
	}
}
