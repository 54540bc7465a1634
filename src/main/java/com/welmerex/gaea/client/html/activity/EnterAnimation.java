package com.welmerex.gaea.client.html.activity;

/**
 * How a newly opened screen comes in.
 */
public enum EnterAnimation {
	none,
	slideleft,
	slideright
}
