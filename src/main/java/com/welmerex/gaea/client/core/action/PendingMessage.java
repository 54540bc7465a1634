package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * An event kept on a request and sent to the data module once the request has finished.
 */
public class PendingMessage extends AppPaths {
	public static final int TYPE = 88;

	public PendingMessage() {
		super(TYPE);
	}
}
