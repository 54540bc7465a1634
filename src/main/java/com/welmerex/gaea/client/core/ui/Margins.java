package com.welmerex.gaea.client.core.ui;

/**
 * Space around a view, in pixels.
 */
public class Margins {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Margins(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
