package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Stops the transfer with this task id (to the connection module).
 */
public class CancelMessage extends AppPaths {
	public static final int TYPE = 21;
	public int taskId;

	public CancelMessage(int taskId) {
		super(TYPE);
		this.taskId = taskId;
	}
}
