package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Base of the gestures a page passes down to its elements.
 */
public class UiEvent extends AppPaths {

	public UiEvent() {
	}

	public UiEvent(int type) {
		super(type);
	}
}
