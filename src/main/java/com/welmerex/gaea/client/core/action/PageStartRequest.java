package com.welmerex.gaea.client.core.action;

import com.welmerex.gaea.client.core.event.ClosePageRequest;

/**
 * The close request a page sends for itself (window.close, with page set) or for the back key
 * (isBack): the page manager closes the page and the one below starts again.
 */
public class PageStartRequest extends ClosePageRequest {
	public boolean isBack;
}
