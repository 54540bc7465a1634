package com.welmerex.gaea.client.html.activity;

/**
 * How a closed screen goes out.
 */
public enum ExitAnimation {
	none,
	slideleft,
	slideright
}
