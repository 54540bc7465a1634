package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Posts the events that views raise (timer kills on rotation, ...) to the page manager, to be
 * handled after the current one.
 */
public class ViewEventHandler {

	private static ViewEventHandler instance;

	private ViewEventHandler() {
	}

	public static synchronized ViewEventHandler getInstance() {
		if (instance == null) {
			instance = new ViewEventHandler();
		}
		return instance;
	}

	public void post(AppPaths event) {
		EventDispatcher.getInstance().postEvent((short) 0, event, GaeaManager.getAppContext());
	}
}
