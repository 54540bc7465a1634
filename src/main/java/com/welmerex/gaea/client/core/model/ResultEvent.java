package com.welmerex.gaea.client.core.model;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * The result of an app install, update or removal for the view that asked.
 */
public class ResultEvent extends AppPaths {
	public static final int TYPE = 100;
	public boolean success;

	public ResultEvent() {
		super(TYPE);
	}
}
