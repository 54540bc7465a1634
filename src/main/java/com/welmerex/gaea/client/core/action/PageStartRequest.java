package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Starts a page, or brings it back (isBack) after the page above it closes.
 */
public class PageStartRequest extends AppPaths {
	public static final int TYPE = 58;
	public HtmlPage page;
	public boolean isBack;

	public PageStartRequest() {
		super(TYPE);
	}
}
