package com.welmerex.gaea.client.common;

/**
 * A width and a height in pixels. Views use -1 for a size that is not known yet.
 */
public class Size {

	public int width;
	public int height;

	public Size() {
	}

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Size(Size s) {
		set(s);
	}

	public void set(Size s) {
		this.width = s.width;
		this.height = s.height;
	}
}
