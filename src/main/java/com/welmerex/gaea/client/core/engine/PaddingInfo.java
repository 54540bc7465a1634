package com.welmerex.gaea.client.core.engine;

/**
 * Space inside a dialog's border, in pixels.
 */
public class PaddingInfo {
	public int left;
	public int top;
	public int right;
	public int bottom;
}
