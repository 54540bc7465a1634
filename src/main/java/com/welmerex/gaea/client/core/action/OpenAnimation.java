package com.welmerex.gaea.client.core.action;

/**
 * How a page comes in when it opens; code is the value kept in the page's cursorX.
 */
public enum OpenAnimation {
	SWITCH_FADEIN(0), SWITCH_SLIDELEFT(1), SWITCH_SLIDERIGHT(2), SWITCH_SLIDEBOTTOM(3),
	SWITCH_SLIDETOP(4), SWITCH_ZOOM(5);

	public final int code;

	OpenAnimation(int code) {
		this.code = code;
	}
}
