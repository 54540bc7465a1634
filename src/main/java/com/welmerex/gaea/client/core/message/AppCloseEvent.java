package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * An app's stack closed (to the connection module, which stops its transfers).
 */
public class AppCloseEvent extends AppPaths {
	public static final int TYPE = 24;
	public String appId = "";
	public int closeType;

	public AppCloseEvent(String appId) {
		super(TYPE);
		this.appId = appId;
	}
}
