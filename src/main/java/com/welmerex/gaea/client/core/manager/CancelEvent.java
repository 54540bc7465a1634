package com.welmerex.gaea.client.core.manager;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Stops the download task with this index (to the connection module).
 */
public class CancelEvent extends AppPaths {
	public static final int TYPE = 21;
	public int taskId;

	public CancelEvent(int taskId) {
		super(TYPE);
		this.taskId = taskId;
	}
}
