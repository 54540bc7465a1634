package com.welmerex.gaea.client.core.action;

/**
 * How a page goes out when it closes; code is the value kept in the page's cursorY.
 */
public enum CloseAnimation {
	SWITCH_FADEOUT(0), SWITCH_SLIDELEFT(1), SWITCH_SLIDERIGHT(2), SWITCH_SLIDEBOTTOM(3),
	SWITCH_SLIDETOP(4), SWITCH_ZOOM(5);

	public final int code;

	CloseAnimation(int code) {
		this.code = code;
	}
}
