package com.welmerex.gaea.client.apps;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.html.js.JScript;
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
		// The start callback wins. The stop callback is called only when there is no start callback.
		if (owner.task.startCallback != null) {
			JScript.call(owner.task.startCallback);
		} else if (owner.task.stopCallback != null) {
			JScript.call(owner.task.stopCallback);
		}
	}
}
