package com.welmerex.gaea.client.html.activity;

/**
 * How a newly opened page comes in, by the name a page's "openanimation" gives; code is the value
 * kept in the page's cursorX, the same as OpenAnimation's.
 */
public enum EnterAnimation {
	fadein(0),
	slideleft(1),
	slideright(2),
	slidebottom(3),
	slidetop(4),
	zoom(5);

	public final int code;

	EnterAnimation(int code) {
		this.code = code;
	}
}
