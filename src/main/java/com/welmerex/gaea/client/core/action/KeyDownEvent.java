package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A key pressed.
 */
public class KeyDownEvent extends AppPaths {
	public static final int TYPE = 49;

	public KeyDownEvent() {
		super(TYPE);
	}
}
