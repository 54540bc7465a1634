package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Closes a view of a page (type 75) and hands it data.
 */
public class CloseViewEvent extends AppPaths {
	public static final int TYPE = 75;
	public Object view;
	public Object data;

	public CloseViewEvent() {
		super(TYPE);
	}
}
