/*
 * Posts the held reset-app event to the shared EventDispatcher under event code 1, with the
 * application context, when the Runnable is executed.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.event.ResetAppEvent;
import com.welmerex.gaea.client.core.engine.EventDispatcher;

final class ResetAppEventRunnable
implements Runnable {

	ResetAppEventRunnable(JSUtil util, ResetAppEvent appEvent) {
		this.jsUtil = util;
		this.resetAppEvent = appEvent;
	}

	@Override
	public void run() {
		EventDispatcher.getInstance().post(1, resetAppEvent, GaeaManager.getAppContext());
	}

	final JSUtil jsUtil;
	final ResetAppEvent resetAppEvent;
}
