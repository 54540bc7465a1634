package com.welmerex.gaea.client.core.dispatch;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * The text of an input field changed.
 */
public class TextEvent extends AppPaths {
	public static final int TYPE = 63;
	public String text = "";

	public TextEvent() {
		super(TYPE);
	}
}
