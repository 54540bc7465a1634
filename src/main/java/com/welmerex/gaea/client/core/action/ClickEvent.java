package com.welmerex.gaea.client.core.action;

import android.view.KeyEvent;

/**
 * A key pressed on the canvas (type 42); keyEvent is the platform event.
 */
public class ClickEvent extends NativeEvent {
	public static final int TYPE = 42;
	public int keyCode;
	public KeyEvent keyEvent;
	public boolean readonlyMode;

	public ClickEvent() {
		super(TYPE);
	}
}
