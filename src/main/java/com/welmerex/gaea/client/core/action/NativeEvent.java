package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A platform event passed to the page as it is.
 */
public class NativeEvent extends AppPaths {

	public NativeEvent() {
	}

	public NativeEvent(int type) {
		super(type);
	}
}
