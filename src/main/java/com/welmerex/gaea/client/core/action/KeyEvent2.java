package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A key for the page (type 43); code is the platform key code.
 */
public class KeyEvent2 extends AppPaths {
	public static final int TYPE = 43;
	public int code;

	public KeyEvent2() {
		super(TYPE);
	}
}
