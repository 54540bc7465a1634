package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Focus moves on the page (type 15); elementType is the type of the element that has it.
 */
public class LoadEvent extends AppPaths {
	public static final int TYPE = 15;
	public int elementType;

	public LoadEvent() {
		super(TYPE);
	}

	public LoadEvent(int type) {
		super(type);
	}
}
