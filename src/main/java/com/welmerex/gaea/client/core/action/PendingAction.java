package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * An event kept on a request in simple mode and sent to the data module once the request has
 * finished.
 */
public class PendingAction extends AppPaths {
	public static final int TYPE = 35;

	public PendingAction() {
		super(TYPE);
	}
}
