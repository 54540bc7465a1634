package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A page is destroyed (to the connection module, which drops its transfers); root is its
 * document root.
 */
public class PageDestroyEvent extends AppPaths {
	public static final int TYPE = 27;
	public Object root;

	public PageDestroyEvent() {
		super(TYPE);
	}
}
