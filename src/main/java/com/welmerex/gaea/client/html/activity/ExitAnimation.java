package com.welmerex.gaea.client.html.activity;

/**
 * How a closed page goes out, by the name a page's "closeanimation" gives; code is the value kept
 * in the page's cursorY, the same as CloseAnimation's.
 */
public enum ExitAnimation {
	fadeout(0),
	slideleft(1),
	slideright(2),
	slidebottom(3),
	slidetop(4),
	zoom(5);

	public final int code;

	ExitAnimation(int code) {
		this.code = code;
	}
}
