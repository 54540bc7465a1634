package com.welmerex.gaea.client.core.message;

import com.welmerex.gaea.client.core.event.AppPaths;

/**
 * A page closed (to the connection module, which stops its transfers).
 */
public class PageCloseEvent extends AppPaths {
	public static final int TYPE = 25;
	public String appId = "";
	public String sessionKey = "";

	public PageCloseEvent(String appId, String sessionKey) {
		super(TYPE);
		this.appId = appId;
		this.sessionKey = sessionKey;
	}
}
