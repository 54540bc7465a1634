package com.welmerex.gaea.client.core.action;

import android.content.Context;

import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Base of the modules that EventDispatcher hands events to (pages, data, connections, plugins)
 * and of the pages themselves. A module answers handleEvent for the events sent to its id and
 * sends events on to other modules with aSend.
 */
public abstract class BaseView {

	/**
	 * The id EventDispatcher registers this module under; -1 for objects that are not modules.
	 */
	public short getModuleId() {
		return -1;
	}

	/**
	 * Returns true when the event was handled. The base handles nothing and claims every event.
	 */
	public boolean handleEvent(AppPaths event, Context context) {
		return true;
	}

	/**
	 * Sends event to the module registered under moduleId.
	 */
	public boolean aSend(int moduleId, AppPaths event, Context context) {
		return EventDispatcher.getInstance().dispatch(moduleId, event, context);
	}
}
