package com.welmerex.gaea.client.launch.startup.task;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.ConnManager;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.StartupImageRequest;

/**
 * Start-up work that waits for the server checks: once the client has been checked, the start-up
 * images are asked for, so that the splash of a later start shows the newest one. Runs once per
 * process.
 */
public class StartupTask {
	private static boolean started = false;

	/**
	 * clientChecked is true when called from the client check itself; an app check that ends
	 * before the client check leaves the work to it.
	 */
	public static synchronized void execute(Context context, boolean clientChecked) {
		if (started) {
			return;
		}
		ConnManager conn = (ConnManager) EventDispatcher.getInstance().getModule(3);
		if (!clientChecked && (conn == null || !conn.clientChecked)) {
			return;
		}
		started = true;
		EventDispatcher.getInstance().dispatch(1, new StartupImageRequest(), context);
	}
}
