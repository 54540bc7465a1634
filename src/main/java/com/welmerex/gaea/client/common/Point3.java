package com.welmerex.gaea.client.common;

/**
 * A touch or drawing point in pixels. width and height give the extent of the area the point lies
 * in, where a caller keeps one (the last pointer position on the page view, for example).
 */
public class Point3 {

	public int x;
	public int y;
	public int width;
	public int height;

	public Point3() {
	}

	public Point3(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void set(Point3 p) {
		this.x = p.x;
		this.y = p.y;
	}
}
