package com.welmerex.gaea.client.common;

/**
 * A position in pixels, such as a child's offset inside its container.
 */
public class Point2 {

	public int x;
	public int y;

	public Point2() {
	}

	public Point2(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
