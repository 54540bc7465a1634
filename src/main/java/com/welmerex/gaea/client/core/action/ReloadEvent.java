package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Reloads the page from its source.
 */
public class ReloadEvent extends AppPaths {

	public ReloadEvent() {
	}

	public ReloadEvent(int type) {
		super(type);
	}
}
