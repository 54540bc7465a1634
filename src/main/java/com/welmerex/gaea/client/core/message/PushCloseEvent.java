package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Closes the pages opened by the push message with this identifier (type 71).
 */
public class PushCloseEvent extends AppPaths {
	public static final int TYPE = 71;
	public String identifier;

	public PushCloseEvent() {
		super(TYPE);
	}
}
