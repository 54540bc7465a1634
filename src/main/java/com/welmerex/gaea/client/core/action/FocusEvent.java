package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * The page gains or loses focus.
 */
public class FocusEvent extends AppPaths {
	public static final int TYPE = 48;

	public FocusEvent() {
		super(TYPE);
	}
}
