package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A system change (such as orientation or memory) passed to the pages.
 */
public class SystemEvent extends AppPaths {
	public static final int TYPE = 53;

	public SystemEvent() {
		super(TYPE);
	}
}
