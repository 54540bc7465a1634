/*
 * Posts a new RefreshHomeRunnable, built around this task, to StringUtil's handler when run.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.util.StringUtil;

final class PostDelayedTask implements Runnable {
	final HttpReqInfo owner;

	PostDelayedTask(HttpReqInfo paramHttpReqInfo) {
		this.owner = paramHttpReqInfo;
	}

	@Override
	public void run() {
		StringUtil.handler.post(new RefreshHomeRunnable(
				this));
	}
}
