package com.welmerex.gaea.client.html;

import android.content.Context;

import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.ResetAppEvent;

/**
 * Sends an app's version check to the data manager (1) once the page has sent its request; a page
 * posts it while the network is down.
 */
final class LoadCheckTask implements Runnable {
	final HtmlPage page;
	final ResetAppEvent check;
	final Context context;

	LoadCheckTask(HtmlPage page, ResetAppEvent check, Context context) {
		this.page = page;
		this.check = check;
		this.context = context;
	}

	@Override
	public void run() {
		EventDispatcher.getInstance().post(1, check, context);
	}
}
