package com.welmerex.gaea.client.core.action;

/**
 * A tap on the page at x, y.
 */
public class TapEvent extends UiEvent {
	public static final int TYPE = 37;
	public int x;
	public int y;
	public boolean readonlyMode;

	public TapEvent() {
		super(TYPE);
	}
}
