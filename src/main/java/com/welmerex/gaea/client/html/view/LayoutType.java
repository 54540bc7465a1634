package com.welmerex.gaea.client.html.view;

/**
 * How an animation menu lays out its items: on a circle, in a vertical or a horizontal line.
 */
public enum LayoutType {
	circle,
	linev,
	lineh
}
