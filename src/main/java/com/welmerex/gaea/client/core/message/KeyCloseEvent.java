package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * Closes the pages opened for this key (type 74); returnValue goes to the page below.
 */
public class KeyCloseEvent extends AppPaths {
	public static final int TYPE = 74;
	public int keyCode;
	public String returnValue;

	public KeyCloseEvent() {
		super(TYPE);
	}
}
