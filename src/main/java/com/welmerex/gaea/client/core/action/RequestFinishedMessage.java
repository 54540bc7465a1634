package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A request of one server slot has ended; code says how (17 aborted).
 */
public class RequestFinishedMessage extends AppPaths {
	public static final int TYPE = 23;
	public int serverIndex;
	public int code;
	public int taskId;

	public RequestFinishedMessage(int serverIndex) {
		super(TYPE);
		this.serverIndex = serverIndex;
	}
}
