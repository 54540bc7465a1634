package com.welmerex.gaea.client.html.view;

/**
 * How a page of a pager comes into view.
 */
public enum SlideEffect {
	none,
	slideright,
	slideleft,
	slidedown,
	slideup,
	zoom,
	fade
}
