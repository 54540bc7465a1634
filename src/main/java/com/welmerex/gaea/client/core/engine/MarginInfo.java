package com.welmerex.gaea.client.core.engine;

/**
 * Space around a dialog, in pixels.
 */
public class MarginInfo {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
