package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A long press at x, y.
 */
public class LongPressEvent extends AppPaths {
	public static final int TYPE = 40;
	public int x;
	public int y;

	public LongPressEvent() {
		super(TYPE);
	}
}
