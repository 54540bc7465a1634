package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Tells the connection module what to do after a client update: 1 exit, 2 exit and restart, 4
 * install the downloaded package.
 */
public class ActionMessage extends AppPaths {
	public static final int TYPE = 18;
	public int action;

	public ActionMessage(int action) {
		super(TYPE);
		this.action = action;
	}
}
