package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * The back key on the page (type 20).
 */
public class LoadPageEvent extends AppPaths {
	public static final int TYPE = 20;

	public LoadPageEvent() {
		super(TYPE);
	}
}
