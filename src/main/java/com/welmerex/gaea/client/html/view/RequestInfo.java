package com.welmerex.gaea.client.html.view;

import android.webkit.WebView;

/**
 * What a browser view hands to the main view when it shows a page: the web view, the session,
 * the view id and whether the page fills the screen.
 */
public class RequestInfo {

	public WebView webView;
	public String sessionId;
	public int viewId;
	public boolean fullPage;
	/** Set once the web view finished loading its page. */
	public boolean ready;
}
