package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A horizontal swipe on the page (type 72) at x, y; toRight and movingRight tell its way.
 */
public class ScrollEvent extends AppPaths {
	public static final int TYPE = 72;
	public int x;
	public int y;
	public boolean toRight;
	public boolean movingRight;
	public boolean readonlyMode;

	public ScrollEvent() {
		super(TYPE);
	}
}
