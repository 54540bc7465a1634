package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Reloads a view of a page (type 68).
 */
public class RefreshViewEvent extends AppPaths {
	public static final int TYPE = 68;
	public Object view;

	public RefreshViewEvent() {
		super(TYPE);
	}
}
