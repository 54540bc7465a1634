package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;

import java.util.HashMap;

/**
 * Opens a page from the app's local files.
 */
public class LocalPageRequest extends AppPaths {
	public static final int TYPE = 59;
	public String url = "";
	public String appId = "";
	public HashMap params;
	public short mode;
	public boolean isNew;
	public String pushIdentifier = "";
	public String channelId = "";
	public String extension = "";

	public LocalPageRequest() {
		super(TYPE);
	}
}
