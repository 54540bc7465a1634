package com.welmerex.gaea.client.common;

/**
 * How a page element is shown; DEFAULT is the normal state.
 */
public class ElementMode {
	public static final int DEFAULT = 0;
}
