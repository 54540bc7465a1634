package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Reloads the page.
 */
public class ReloadEvent extends AppPaths {
	public static final int TYPE = 57;

	public ReloadEvent() {
		super(TYPE);
	}
}
