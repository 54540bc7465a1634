package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;

final class CloseAppTask implements Runnable {
	final BackgroundStartThread owner;

	CloseAppTask(BackgroundStartThread paramBackgroundStartThread) {
		this.owner = paramBackgroundStartThread;
	}

	@Override
	public void run() {
		// With no activity on top, both the loading dismissal and the callback are skipped.
		if (GaeaManager.getTopActivity() == null) {
			return;
		}
		StringUtil.dismissLoading();
		// The info callback wins. owner.owner.owner is called only when info is null.
		if (owner.owner.info != null) {
			owner.owner.info.call();
		} else if (owner.owner.owner != null) {
			owner.owner.owner.call();
		}
	}
}
