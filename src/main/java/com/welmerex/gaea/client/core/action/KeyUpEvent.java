package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A key released.
 */
public class KeyUpEvent extends AppPaths {
	public static final int TYPE = 50;

	public KeyUpEvent() {
		super(TYPE);
	}
}
