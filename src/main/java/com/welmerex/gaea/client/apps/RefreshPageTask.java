/*
 * When run, refreshes the activity held by the owning SetupThread through StringUtil.refreshPage.
 */
package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.util.StringUtil;

final class RefreshPageTask implements Runnable {
	final SetupThread owner;

	RefreshPageTask(SetupThread paramSetupThread) {
		this.owner = paramSetupThread;
	}

	@Override
	public void run() {
		StringUtil.refreshPage(owner.activity);
	}
}
